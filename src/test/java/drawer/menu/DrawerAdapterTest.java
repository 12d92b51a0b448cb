/*
 * Builds a drawer adapter over four rows of three kinds: one header, two sections and one item. It
 * draws chosen positions through getView into a bare FrameLayout and checks the item's title in
 * the item row and the section title in the titled section. It also checks that a section with an
 * empty title still has its divider view but makes it INVISIBLE, while the titled section leaves
 * it VISIBLE.
 */
package drawer.menu;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import res.DrawableIds;
import res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class DrawerAdapterTest {

    @Test
    public void eachRowDrawsItsOwnItemAndAnUntitledSectionHidesItsDivider() {
        Context context = RuntimeEnvironment.getApplication();
        // Positions follow the list order: 0 is the header, 1 the titled section, 2 the item and 3
        // the untitled section.
        DrawerAdapter adapter = new DrawerAdapter(context, Arrays.asList(
                new DrawerHeaderItem("1.0"),
                new DrawerSectionItem("Account"),
                new DrawerItem("Store locator", null, ViewIds.action_home, DrawableIds.dialog_icon),
                new DrawerSectionItem("")));
        FrameLayout parent = new FrameLayout(context);

        View item = adapter.getView(2, null, parent);
        assertEquals("Store locator", ((TextView) item.findViewById(ViewIds.drawerItemTitle)).getText().toString());

        View titled = adapter.getView(1, null, parent);
        assertEquals("Account", ((TextView) titled.findViewById(ViewIds.sectionTitle)).getText().toString());
        assertEquals(View.VISIBLE, titled.findViewById(ViewIds.sectionDivider).getVisibility());
        View untitled = adapter.getView(3, null, parent);
        assertEquals(View.INVISIBLE, untitled.findViewById(ViewIds.sectionDivider).getVisibility());
    }
}
