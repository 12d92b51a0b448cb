package address.format;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.content.Context;
import android.text.TextUtils;

import app.config.AppData;
import app.config.CartManager;
import app.config.NutritionCache;
import app.config.ProductCatalog;
import app.config.StoreInfoHolder;
import app.navigation.App;
import res.DrawableIds;
import res.StringIds;
import sg.com.brabera.mcdonalds.util.CalendarUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;
import sg.com.brabera.mcdonalds.util.MarketUtils.DayPart;
import sg.com.brabera.wos.rests.v2.data.business.Choice;
import sg.com.brabera.wos.rests.v2.data.business.ChoiceInfo;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItem;
import sg.com.brabera.wos.rests.v2.data.business.ComponentInfo;
import sg.com.brabera.wos.rests.v2.data.business.Customization;
import sg.com.brabera.wos.rests.v2.data.business.CustomizationInfo;
import sg.com.brabera.wos.rests.v2.data.business.DisplayCategory;
import sg.com.brabera.wos.rests.v2.data.business.OrderedCategory;
import sg.com.brabera.wos.rests.v2.data.business.Product;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItemCustomization;
import sg.com.brabera.wos.rests.v2.data.business.StoreInfo;
import sg.com.brabera.wos.rests.v2.data.response.menu.GetBrowseMenuResponse;

/**
 * The menu that the ordering and browsing screens show: which categories and products are displayable,
 * available and orderable now. The loaded menu holds each category once per day part; the screens see
 * the categories and products of the menu's day part (the basic day part of its store).
 */
public class OrderMenuController {

    private static final OrderMenuController instance = new OrderMenuController();
    /**
     * Offline mode browses the menu without a store or an order.
     */
    private static boolean offlineMode;

    private List<OrderedCategory> categories;
    private Set<Integer> condimentCategoryIds = new HashSet<Integer>();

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
     * Takes a loaded menu: a new product catalog with the menu's store, the nutrition cache, and the
     * categories. A cancelled load changes nothing.
     */
    public void loadBrowseMenu(GetBrowseMenuResponse response, boolean cancelled) {
        if (cancelled) {
            return;
        }
        StoreInfoHolder catalog = StoreInfoHolder.newInstance();
        catalog.setProducts(orEmpty(response.getProducts()));
        catalog.setChoices(orEmpty(response.getChoices()));
        catalog.setCustomizations(orEmpty(response.getCustomizations()));
        catalog.setStoreInfo(response.getStoreInfo());

        NutritionCache nutrition = NutritionCache.resetInstance();
        nutrition.setClassifications(orEmpty(response.getNutritionClassifications()));
        nutrition.setNutritionTypes(orEmpty(response.getNutritionTypes()));
        nutrition.setAllergens(orEmpty(response.getAllergens()));
        nutrition.setIngredients(orEmpty(response.getIngredients()));
        nutrition.setProductNutritionInfos(orEmpty(response.getProductNutritionInfos()));

        List<OrderedCategory> sorted = new ArrayList<OrderedCategory>(orEmpty(response.getCategories()));
        Collections.sort(sorted, new Comparator<OrderedCategory>() {
            @Override
            public int compare(OrderedCategory a, OrderedCategory b) {
                return Integer.compare(a.getDisplayOrder() == null ? 0 : a.getDisplayOrder(),
                        b.getDisplayOrder() == null ? 0 : b.getDisplayOrder());
            }
        });
        categories = sorted;
        condimentCategoryIds = new HashSet<Integer>(orEmpty(response.getCondimentCategoryIds()));
    }

    private static <T> List<T> orEmpty(List<T> list) {
        return list == null ? new ArrayList<T>() : list;
    }

    /**
     * The catalog holds a menu; ProductCatalog.load() drops it, so that the screens load it again.
     */
    public boolean isBrowseMenuLoaded() {
        return ProductCatalog.getInstance().getProducts() != null;
    }

    /**
     * The menu's day part: the basic day part of the menu's store (before a load, of the order's
     * store), or unknown.
     */
    private int getMenuDayPart() {
        StoreInfo store = ((StoreInfoHolder) ProductCatalog.getInstance()).getStoreInfo();
        if (store == null) {
            store = CartManager.getInstance().getStore();
        }
        if (store == null || store.getBasicDayPart() == null) {
            return DayPart.UNKNOWN_NP.getCode();
        }
        return store.getBasicDayPart();
    }

    /**
     * The categories of the loaded menu in the day part; none before the menu has loaded.
     */
    private List<OrderedCategory> getCategoriesOf(int dayPart) {
        List<OrderedCategory> result = new ArrayList<OrderedCategory>();
        if (categories != null && isBrowseMenuLoaded()) {
            for (OrderedCategory category : categories) {
                if (category.getTimeGroupId() != null && category.getTimeGroupId() == dayPart) {
                    result.add(category);
                }
            }
        }
        return result;
    }

    /**
     * The categories of the menu's day part, without the condiment categories, in display order.
     */
    public List<DisplayCategory> getDisplayCategories() {
        List<DisplayCategory> result = new ArrayList<DisplayCategory>();
        for (OrderedCategory category : getCategoriesOf(getMenuDayPart())) {
            if (!condimentCategoryIds.contains(category.getCategoryId())) {
                DisplayCategory display = new DisplayCategory();
                display.setCategoryId(category.getCategoryId());
                display.setCategoryName(category.getCategoryName());
                display.setImageUrl(category.getImageUrl());
                result.add(display);
            }
        }
        return result;
    }

    public List<DisplayCategory> getNonCondimentCategories() {
        return getDisplayCategories();
    }

    /**
     * The products of a category in the menu's day part; codes the catalog lacks are left out.
     */
    public List<Product> getProductsByDayPart(Integer categoryId) {
        List<Product> result = new ArrayList<Product>();
        for (OrderedCategory category : getCategoriesOf(getMenuDayPart())) {
            if (category.getCategoryId().equals(categoryId) && category.getProducts() != null) {
                for (String code : category.getProducts()) {
                    Product product = ProductCatalog.getInstance().getProduct(code);
                    if (product != null) {
                        result.add(product);
                    }
                }
            }
        }
        return result;
    }

    public List<Product> getProducts(Integer categoryId) {
        return getProductsByDayPart(categoryId);
    }

    public boolean isMenuAvailable() {
        return isBrowseMenuLoaded() && !getDisplayCategories().isEmpty();
    }

    /**
     * The codes of the products a day part sells: its categories' products with their variants,
     * meal components and choice products.
     */
    private Set<String> getProductCodesOf(int dayPart) {
        Set<String> codes = new HashSet<String>();
        for (OrderedCategory category : getCategoriesOf(dayPart)) {
            if (category.getProducts() != null) {
                for (String code : category.getProducts()) {
                    addWithParts(code, codes);
                }
            }
        }
        return codes;
    }

    private void addWithParts(String code, Set<String> codes) {
        if (!codes.add(code)) {
            return;
        }
        Product product = ProductCatalog.getInstance().getProduct(code);
        if (product == null) {
            return;
        }
        if (product.getDimensions() != null) {
            for (String variant : product.getDimensions()) {
                addWithParts(variant, codes);
            }
        }
        if (product.getComponentInfos() != null) {
            for (ComponentInfo component : product.getComponentInfos()) {
                addWithParts(component.getProductCode(), codes);
            }
        }
        if (product.getChoiceInfos() != null) {
            for (ChoiceInfo choiceInfo : product.getChoiceInfos()) {
                for (Product choiceProduct : getChoiceProducts(choiceInfo.getChoiceId())) {
                    addWithParts(choiceProduct.getProductCode(), codes);
                }
            }
        }
    }

    /**
     * A product is visible when some day part of the menu sells it.
     */
    public boolean isProductVisible(Product product) {
        for (DayPart dayPart : new DayPart[]{DayPart.BREAKFAST, DayPart.LUNCH}) {
            if (getProductCodesOf(dayPart.getCode()).contains(product.getProductCode())) {
                return true;
            }
        }
        return false;
    }

    public boolean isDisplayable(Product product) {
        return isProductVisible(product);
    }

    /**
     * A product is available when the menu's day part sells it and the cart's store has not
     * reported it unavailable.
     */
    public boolean isProductAvailable(Product product) {
        List<String> unavailable = CartManager.getInstance().getUnavailableProductInfo();
        if (unavailable != null && unavailable.contains(product.getProductCode())) {
            return false;
        }
        return getProductCodesOf(getMenuDayPart()).contains(product.getProductCode());
    }

    public boolean isOrderable(Product product) {
        return isProductAvailable(product) && product.getPrice() != null;
    }

    /**
     * A product is restricted when the menu is for another day part than the store's present one
     * (an advance order) and the store does not sell it now.
     */
    public boolean isRestricted(Product product) {
        StoreInfo store = ((StoreInfoHolder) ProductCatalog.getInstance()).getStoreInfo();
        if (store == null || store.getStoreDayPart() == null || store.getStoreDayPart() == getMenuDayPart()) {
            return false;
        }
        return !getProductCodesOf(store.getStoreDayPart()).contains(product.getProductCode());
    }

    /**
     * The products one can pick for a choice; codes the catalog lacks are left out.
     */
    public List<Product> getChoiceProducts(String choiceCode) {
        List<Product> result = new ArrayList<Product>();
        Choice choice = ProductCatalog.getInstance().getChoice(choiceCode);
        if (choice != null && choice.getSolutionCodes() != null) {
            for (String code : choice.getSolutionCodes()) {
                Product product = ProductCatalog.getInstance().getProduct(code);
                if (product != null) {
                    result.add(product);
                }
            }
        }
        return result;
    }

    /**
     * The changes made to a chosen product, such as "No Onions, Cheese x2": each customization whose
     * quantity differs from the product's default, with the text of getQuantityText.
     */
    public String getCustomizationSummary(ShoppingCartItem item) {
        List<String> parts = new ArrayList<String>();
        if (item.getCustomizations() != null) {
            List<ShoppingCartItemCustomization> all = new ArrayList<ShoppingCartItemCustomization>();
            if (item.getCustomizations().getIngredients() != null) {
                all.addAll(item.getCustomizations().getIngredients());
            }
            if (item.getCustomizations().getExtras() != null) {
                all.addAll(item.getCustomizations().getExtras());
            }
            for (ShoppingCartItemCustomization customization : all) {
                CustomizationInfo info = getCustomizationInfo(item.getProductCode(), customization.getCustomizationCode());
                int defaultQuantity = info == null || info.getDefaultQuantity() == null ? 0 : info.getDefaultQuantity();
                if (customization.getQuantity() != null && customization.getQuantity() != defaultQuantity) {
                    parts.add(getQuantityText(item.getProductCode(), customization.getCustomizationCode(),
                            customization.getQuantity()));
                }
            }
        }
        return TextUtils.join(", ", parts);
    }

    private CustomizationInfo getCustomizationInfo(String productCode, String customizationCode) {
        Product product = ProductCatalog.getInstance().getProduct(productCode);
        if (product == null || product.getCustomizationsInfo() == null) {
            return null;
        }
        List<CustomizationInfo> infos = new ArrayList<CustomizationInfo>();
        if (product.getCustomizationsInfo().getIngredients() != null) {
            infos.addAll(product.getCustomizationsInfo().getIngredients());
        }
        if (product.getCustomizationsInfo().getExtras() != null) {
            infos.addAll(product.getCustomizationsInfo().getExtras());
        }
        for (CustomizationInfo info : infos) {
            if (info.getCustomizationCode().equals(customizationCode)) {
                return info;
            }
        }
        return null;
    }

    /**
     * The text of a customization's quantity: "No Onions" for none, the name for the default, "Extra
     * Onions" above the default, and "Cheese x2" for a countable customization.
     */
    public String getQuantityText(String productCode, String customizationCode, Integer quantity) {
        Customization customization = ProductCatalog.getInstance().getCustomization(customizationCode);
        String name = customization == null ? customizationCode : customization.getName();
        CustomizationInfo info = getCustomizationInfo(productCode, customizationCode);
        int defaultQuantity = info == null || info.getDefaultQuantity() == null ? 0 : info.getDefaultQuantity();
        if (quantity == null || quantity == 0) {
            return App.getInstance().getString(StringIds.customizationNone, name);
        }
        if (customization != null && customization.getCountable()) {
            return App.getInstance().getString(StringIds.customizationCount, name, quantity);
        }
        if (quantity > defaultQuantity) {
            return App.getInstance().getString(StringIds.customizationExtra, name);
        }
        return name;
    }

    /**
     * The hours of a day part's menu from the store hour settings (the weekend ones on a weekend).
     */
    public String getStoreHoursText(Context activity, int dayPart) {
        boolean weekend = CalendarUtils.isWeekend(CalendarUtils.getCalendar().get(Calendar.DAY_OF_WEEK));
        String start;
        String end;
        if (dayPart == DayPart.BREAKFAST.getCode()) {
            start = AppData.getSetting(weekend ? ConfigKey.store_breakfast_startHour_weekend : ConfigKey.store_breakfast_startHour);
            end = AppData.getSetting(weekend ? ConfigKey.store_breakfast_endHour_weekend : ConfigKey.store_breakfast_endHour);
        } else {
            start = AppData.getSetting(weekend ? ConfigKey.store_regular_startHour_weekend : ConfigKey.store_regular_startHour);
            end = AppData.getSetting(weekend ? ConfigKey.store_regular_endHour_weekend : ConfigKey.store_regular_endHour);
        }
        return activity.getString(StringIds.storeHoursFormat, start, end);
    }

    /**
     * The icon of the menu's day part.
     */
    public int getDayPartIconRes() {
        return getMenuDayPart() == DayPart.BREAKFAST.getCode() ? DrawableIds.daypartBreakfast : DrawableIds.daypartRegular;
    }

    public int getCartIcon() {
        return getDayPartIconRes();
    }

    public int getMenuIcon() {
        return getDayPartIconRes();
    }
}
