/*
 * Tests the order detail screen and the cart. A meal is changed (its drink and its burger's
 * ingredients) and added twice. The quantity stepper stops at the cart maximum. A cart line whose
 * units are customized apart is split into separate lines. open() launches the detail screen for a
 * product code. answer hands the screen that a click opens to the lambda, and the assertions then
 * read the resulting cart through CartManager.
 */
package sg.com.brabera.mcdonalds.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;

import app.config.CartManager;
import res.ViewIds;
import sg.com.brabera.mcdonalds.activity.grilling.CustomizeItemSelectionActivity;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItem;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItemCustomization;
import testing.OrderTest;

public class CustomizeAndAddTest extends OrderTest {

    /**
     * The product code extra is all the detail screen needs to show a product.
     */
    private static OrderProductDetailAddActivity open(String productCode) {
        return launch(OrderProductDetailAddActivity.class, new Intent()
                .putExtra(MarketUtils.ParamKey.PRODUCT_CODE.name(), productCode));
    }

    @Test
    public void aMealWithAnotherDrinkNoPicklesAndCheeseGoesToTheCartTwice() {
        OrderProductDetailAddActivity detail = open("R10");

        // The drink: Cola becomes Coffee.
        ((ViewGroup) viewWithText(detail, "Cola").getParent()).findViewById(ViewIds.choice_button).performClick();
        answer(detail, choice -> {
            ListView list = (ListView) ((ViewGroup) choice.findViewById(android.R.id.content)).getChildAt(0);
            // Position 1 in the choice list is the Coffee option, which the cart line later holds
            // as D10.
            list.performItemClick(null, 1, 1);
        });
        // The burger: no pickles, one cheese.
        viewWithText(detail, "Customize").performClick();
        answer(detail, grill -> {
            // clickNear taps the control next to a label: "-" by Pickles removes them, and "+" by
            // Cheese adds one.
            clickNear(grill, "Pickles", "-");
            clickNear(grill, "Cheese", "+");
            viewWithText(grill, "DONE").performClick();
        });
        // The quantity starts at 1, so one tap on "+" makes it 2.
        viewWithText(detail, "+").performClick();
        viewWithText(detail, "ADD TO ORDER").performClick();

        Activity cart = next(detail);
        assertEquals(CartActivity.class, cart.getClass());
        ShoppingCartItem line = CartManager.getCart().getCartItems().get(0);
        // Both units share one line with quantity 2, not two lines.
        assertEquals(1, CartManager.getCart().getCartItems().size());
        assertEquals(Integer.valueOf(2), line.getQuantity());
        assertEquals("D10", line.getChoiceSelections().get(0).getProductCode());
        ShoppingCartItem burger = line.getComponents().get(0);
        // The removed pickles are kept as ingredient I-PICKLE with quantity 0, while the added
        // cheese is listed among the extras.
        assertEquals("I-PICKLE", burger.getCustomizations().getIngredients().get(0).getCustomizationCode());
        assertEquals(Integer.valueOf(0), burger.getCustomizations().getIngredients().get(0).getQuantity());
        ShoppingCartItemCustomization cheese = burger.getCustomizations().getExtras().get(0);
        assertEquals(Integer.valueOf(1), cheese.getQuantity());
        // (9.40 + one cheese at 0.50) x 2
        assertEquals(0, new BigDecimal("19.80").compareTo(line.getComputedPrice()));
        assertTrue(visibleTexts(cart).contains("Total: $19.80"));
        // The line shows the meal's burger with its changes, and the drink chosen.
        assertTrue(visibleTexts(cart).containsAll(Arrays.asList("Big Burger", "No Pickles, Cheese x1", "Coffee")));
    }

    @Test
    public void theQuantityStopsAtTheCartMaximum() {
        OrderProductDetailAddActivity detail = open("D01");
        // Starting from 1, four taps reach 5; the other three land on a disabled "+" and change
        // nothing.
        for (int i = 0; i < 7; i++) {
            viewWithText(detail, "+").performClick();
        }
        assertFalse(viewWithText(detail, "+").isEnabled());
        assertTrue(visibleTexts(detail).contains("5"));
        viewWithText(detail, "ADD TO ORDER").performClick();
        assertEquals(Integer.valueOf(5), CartManager.getCart().getCartItems().get(0).getQuantity());
    }

    @Test
    public void theUnitsOfALineCustomizedApartBecomeLinesOfTheirOwn() {
        // One R10 line of quantity 2 is in the cart before the cart screen opens.
        addLine("R10", 2);
        CartActivity cart = launch(CartActivity.class);
        viewWithText(cart, "CUSTOMIZE ALL").performClick();
        answer(cart, selection -> {
            ((CustomizeItemSelectionActivity) selection).onPositionClick(0);
            answer(selection, all -> {
                ExpandableListView list = all.findViewById(ViewIds.customization_list);
                // Child 1 of group 0 in the customization list is the cheese row, whose "+" and
                // confirm buttons sit inside that child view.
                View cheese = list.getExpandableListAdapter().getChildView(0, 1, false, null, list);
                cheese.findViewById(ViewIds.increment_button).performClick();
                cheese.findViewById(ViewIds.child_confirm_button).performClick();
            });
            ((CustomizeItemSelectionActivity) selection).backToOrderBtnClick(null);
        });

        // The customized unit is split off: 9.40 + 0.50 cheese = 9.90 on one line, and 9.40 stays
        // on the other, for 19.30 in all.
        assertEquals(2, CartManager.getCart().getCartItems().size());
        assertEquals(0, new BigDecimal("9.90").compareTo(CartManager.getCart().getCartItems().get(0).getComputedPrice()));
        assertEquals(0, new BigDecimal("9.40").compareTo(CartManager.getCart().getCartItems().get(1).getComputedPrice()));
        assertTrue(visibleTexts(cart).contains("Total: $19.30"));
    }
}
