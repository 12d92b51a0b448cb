package address.format;

import java.util.ArrayList;
import java.util.List;

import app.config.CartManager;
import app.config.ProductCatalog;
import res.DrawableIds;
import sg.com.brabera.wos.rests.v2.data.business.Choice;
import sg.com.brabera.wos.rests.v2.data.business.Customization;
import sg.com.brabera.wos.rests.v2.data.business.DisplayCategory;
import sg.com.brabera.wos.rests.v2.data.business.Product;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItem;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItemCustomization;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItemCustomizations;

/**
 * The menu that the ordering and browsing screens show: which categories and products are displayable,
 * available and orderable now.
 */
public class OrderMenuController {

    private static final OrderMenuController instance = new OrderMenuController();
    /**
     * Offline mode browses the menu without a store or an order.
     */
    private static boolean offlineMode;
    private List<DisplayCategory> nonCondimentCategories = new ArrayList<DisplayCategory>();

    public static OrderMenuController getInstance() {
        return instance;
    }

    public static boolean isOfflineMode() {
        return offlineMode;
    }

    public static void setOfflineMode(boolean offline) {
        offlineMode = offline;
    }

    /**
     * The menu's products are loaded.
     */
    public boolean isBrowseMenuLoaded2() {
        List<Product> products = ProductCatalog.getInstance().getProducts();
        return products != null && !products.isEmpty();
    }

    /**
     * The store can serve the product now.
     */
    public boolean isProductAvailable(Product product) {
        List<String> unavailable = CartManager.getInstance().getUnavailableProductInfo();
        return unavailable == null || !unavailable.contains(product.getProductCode());
    }

    /**
     * The products that can fill the choice.
     */
    public List<Product> getChoiceProducts(String choiceCode) {
        List<Product> products = new ArrayList<Product>();
        Choice choice = ProductCatalog.getInstance().getChoice(choiceCode);
        if (choice != null && choice.getSolutionCodes() != null) {
            for (String code : choice.getSolutionCodes()) {
                Product product = ProductCatalog.getInstance().getProduct(code);
                if (product != null) {
                    products.add(product);
                }
            }
        }
        return products;
    }

    /**
     * The item's changes from its product's recipe: "No name" for a removed ingredient, "name xN"
     * for another quantity of an ingredient or an extra.
     */
    public String getCustomizationSummary(ShoppingCartItem item) {
        StringBuilder summary = new StringBuilder();
        ShoppingCartItemCustomizations customizations = item.getCustomizations();
        if (customizations != null) {
            if (customizations.getIngredients() != null) {
                for (ShoppingCartItemCustomization customization : customizations.getIngredients()) {
                    append(summary, customization);
                }
            }
            if (customizations.getExtras() != null) {
                for (ShoppingCartItemCustomization customization : customizations.getExtras()) {
                    append(summary, customization);
                }
            }
        }
        return summary.toString();
    }

    private void append(StringBuilder summary, ShoppingCartItemCustomization customization) {
        Customization info = ProductCatalog.getInstance().getCustomization(customization.getCustomizationCode());
        String name = info == null ? customization.getCustomizationCode() : info.getName();
        if (summary.length() > 0) {
            summary.append(", ");
        }
        summary.append(customization.getQuantity() == 0 ? "No " + name : name + " x" + customization.getQuantity());
    }

    /**
     * The text that shows a customization's quantity.
     */
    public String getQuantityText(String productCode, String customizationCode, Integer quantity) {
        return String.valueOf(quantity);
    }

    /**
     * The icon of the cart for the menu's day part.
     */
    public int getDayPartIconRes() {
        return DrawableIds.action_bar_icon;
    }

    /**
     * The menu's categories other than the condiments.
     */
    public List<DisplayCategory> getNonCondimentCategories() {
        return nonCondimentCategories;
    }

    public void setNonCondimentCategories(List<DisplayCategory> categories) {
        nonCondimentCategories = categories;
    }
}
