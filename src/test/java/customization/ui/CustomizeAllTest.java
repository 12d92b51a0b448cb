/*
 * Drives the customize-all screen for one burger with three extra cheeses. It passes the burger
 * list in the customizations_list intent extra, then reads the price the adapter draws for the
 * cheese row. It checks that the done action will not close the screen while the count is over the
 * add-on limit. After one decrement, the same action finishes the activity and returns the edited
 * list in its result intent under the same extra key.
 */
package customization.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

import res.ViewIds;
import sg.com.brabera.mcdonalds.activity.grilling.CustomizeAllActivity;
import testing.OrderTest;

public class CustomizeAllTest extends OrderTest {

    @Test
    public void extrasPastTheAddOnLimitKeepTheScreenOpenAndOnlyUnitsPastTheThresholdAreCharged() {
        // The extras map is keyed by ingredient code with a unit count. The second map given to
        // ProductCustomizations stays empty, so cheese is the only change from the burger's
        // defaults.
        HashMap<String, Integer> extras = new HashMap<>();
        extras.put("I-CHEESE", 3);
        ArrayList<ProductCustomizations> burgers = new ArrayList<>();
        burgers.add(new ProductCustomizations("R02", extras, new HashMap<>()));
        CustomizeAllActivity screen = launch(CustomizeAllActivity.class,
                new Intent().putExtra("customizations_list", burgers));
        ExpandableListView list = screen.findViewById(ViewIds.customization_list);
        CustomizationAdapter adapter = (CustomizationAdapter) list.getExpandableListAdapter();

        // Child 0 is the pickles (an ingredient), child 1 the cheese: 3 x 0.50 past threshold 0.
        View cheese = adapter.getChildView(0, 1, false, null, list);
        assertEquals("+ $1.50", ((TextView) cheese.findViewById(ViewIds.customization_price)).getText().toString());

        // Three cheeses are past the burger's add-on limit of 2.
        adapter.doneClickListener.onClick(null);
        assertFalse(screen.isFinishing());

        // The decrement on the cheese row takes the count from 3 to 2, which is within the limit.
        // That is why the second press of done finishes the screen, and the returned quantity is
        // 2.
        cheese.findViewById(ViewIds.decrement_button).performClick();
        adapter.doneClickListener.onClick(null);
        assertTrue(screen.isFinishing());
        @SuppressWarnings("unchecked")
        ArrayList<ProductCustomizations> result = (ArrayList<ProductCustomizations>)
                shadowOf(screen).getResultIntent().getSerializableExtra("customizations_list");
        assertEquals(Integer.valueOf(2), result.get(0).getQuantities().get("I-CHEESE"));
    }
}
