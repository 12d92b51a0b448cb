/*
 * Tests the nutrition menu screens: the classification list, a product's nutrition table with its
 * daily-share column, allergens and ingredients, the way the display_daily_perentage property
 * picks that column, and a product that has no nutrition data. Each test runs on the 13:00 menu
 * loaded through BrowseMenuTest.loadMenuAt. The @After step puts the property back to FEMALE, so
 * the MALE, CHILD and NONE values that one test sets do not reach the others.
 */
package sg.com.brabera.mcdonalds.activity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.config.AppData;
import app.navigation.App;
import sg.com.brabera.mcdonalds.util.ConfigManager;
import sg.com.brabera.mcdonalds.util.MarketUtils.ParamKey;
import testing.AppTest;

public class NutritionMenuTest extends AppTest {

    @Before
    public void menuLoaded() throws Exception {
        App.setForeground(true);
        ConfigManager.load2();
        AppData.refresh();
        BrowseMenuTest.loadMenuAt(13);
    }

    @After
    public void womenShareAgain() {
        // FEMALE is the value under which the first test expects the "% daily (women)" column with
        // 28 for energy.
        ConfigManager.getProperties().setProperty("display_daily_perentage", "FEMALE");
    }

    /**
     * Opens the product screen for one code and returns the texts it shows, so each gender setting
     * is read from a fresh screen.
     */
    static List<String> productTexts(String productCode) {
        Intent intent = new Intent().putExtra(ParamKey.PRODUCT_CODE.name(), productCode);
        return visibleTexts(launch(MenuProductActivity.class, intent));
    }

    @Test
    public void aClassificationListsItsProductsAndAProductShowsItsNutritionAndAllergens() {
        Activity menu = launch(MenuActivity.class);
        assertTrue(visibleTexts(menu).containsAll(Arrays.asList("Burgers", "Breakfast", "Sides & Drinks")));
        tap(menu, "Burgers");
        Activity category = next(menu);
        assertTrue(visibleTexts(category).containsAll(Arrays.asList("Cheeseburger", "Big Burger")));
        tap(category, "Big Burger");
        List<String> product = visibleTexts(next(category));
        // The list is the failure message, so a missing text can be found among everything that
        // was shown.
        assertTrue(product.toString(), product.containsAll(Arrays.asList(
                "% daily (women)", "Energy (kcal)", "550", "28", "Sodium (mg)", "1010", "42",
                "Wheat", "Sesame", "Bun", "Wheat flour, water, sugar, yeast, sesame seeds.")));
    }

    @Test
    public void theDailyShareFollowsTheGenderSetting() {
        ConfigManager.getProperties().setProperty("display_daily_perentage", "MALE");
        // The 550 kcal energy is the same for every setting; only the share changes: women 28, men
        // 22, child 31.
        assertTrue(productTexts("R02").containsAll(Arrays.asList("% daily (men)", "550", "22")));
        ConfigManager.getProperties().setProperty("display_daily_perentage", "CHILD");
        assertTrue(productTexts("R02").containsAll(Arrays.asList("% daily (child)", "550", "31")));
        ConfigManager.getProperties().setProperty("display_daily_perentage", "NONE");
        // With NONE the energy value stays, but both the share and the column heading go.
        List<String> none = productTexts("R02");
        assertTrue(none.contains("550"));
        assertFalse(none.contains("28") || none.contains("% daily (women)"));
    }

    @Test
    public void aProductWithoutNutritionDataShowsNoTableAndNoAllergenTab() {
        List<String> coffee = productTexts("D10");
        assertFalse(coffee.contains("Energy (kcal)"));
        assertFalse(coffee.contains("Allergens"));
        // indexOf returns -1 only when no shown text equals "Per serving".
        assertEquals(-1, coffee.indexOf("Per serving"));
    }
}
