/*
 * Turns cart contents, catalog products and home banners into analytics parameter bundles and
 * sends them to Firebase Analytics, with a Google Tag Manager data-layer push as the alternative
 * path for cart removal. buildCartItems walks the cart quantities and builds one bundle per
 * product through buildItemBundleWithQuantity. When asked, it also appends zero-priced bundles for
 * each product's components and default choices via buildComponentItems and addChoiceItems. The
 * one lazily created instance holds no per-call state; the containersPresent flag is computed when
 * that instance is built and decides which path trackCartRemoval takes.
 */
package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.config.AppData;
import app.config.CartManager;
import app.config.ProductCatalog;
import app.navigation.App;
import sg.com.brabera.wos.rests.v2.data.business.Advertisement;
import sg.com.brabera.wos.rests.v2.data.business.Choice;
import sg.com.brabera.wos.rests.v2.data.business.ChoiceInfo;
import sg.com.brabera.wos.rests.v2.data.business.ComponentInfo;
import sg.com.brabera.wos.rests.v2.data.business.Product;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItem;

public class AnalyticsTracker{

    /**
     * Static, but set only by the constructor, so it reads false until getInstance has been called
     * once.
     */
    private static boolean containersPresent;

    /**
     * Produces lowercase hex with two characters per byte. Masking with 0xFF turns a negative byte
     * such as -1 into 255 ("ff"), and a byte such as 0x0A gives "a", so a leading '0' is added to
     * make "0a".
     */
    private String toHexString(byte[] bytes) {
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    private static AnalyticsTracker instance = null;

    /**
     * Created on the first call and reused afterwards; creating it also runs the asset check that
     * sets containersPresent.
     */
    public static AnalyticsTracker getInstance() {
        if(instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    private AnalyticsTracker() {
        containersPresent = hasAssetFolder("containers");
    }

    /**
     * Reads the key from app settings on every call and converts it with the platform default
     * charset; hashSha256 feeds it to the digest before the input.
     */
    private byte[] getHashKey () throws NoSuchAlgorithmException {
        String hashKey = AppData.getSettingOrDefault(MarketUtils.ConfigKey.preference_tools_key, "");
        return hashKey.getBytes();
    }

    /**
     * True only when the asset folder lists at least one entry; an IOException from the listing
     * counts as absent.
     */
    private boolean hasAssetFolder(String folder) {
        AssetManager manager = App.getInstance().getAssets();
        String arr[];
        try {
            arr = manager.list(folder);
        } catch (IOException e) {
            return false;
        }

        // The asset manager lists a missing folder, like a file, as empty.
        return arr != null && arr.length > 0;
    }

    /**
     * Computes SHA-256 over the key bytes followed by the input string's bytes and returns 64
     * lowercase hex characters; if SHA-256 is unavailable, the input is returned unchanged.
     */
    public String hashSha256(String product) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(getHashKey());
            byte[] bytes = md.digest(product.getBytes());

            product = toHexString(bytes);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return  product;
    }

    /**
     * Runs only when the shopping cart has at least one item, then builds one bundle per product
     * code in the cart quantity map, skipping codes the catalog cannot resolve. With the flag set,
     * each product's bundle is followed by its component and choice bundles. Iteration follows the
     * HashMap, so the output order is not the cart order.
     */
    public ArrayList buildCartItems(boolean withComponentForInstManagementView) {
        CartManager cartManager = CartManager.getInstance();
        HashMap<String, Integer> cartMap = CartManager.getInstance().getCartQuantities();
        ArrayList itemList = new ArrayList();
        // Indexes cart lines by product code so each quantity entry can find its line; if two
        // lines share a code, the later one wins.
        HashMap<String, ShoppingCartItem> shoppingCartitemsMap = new HashMap<>();

        if(CartManager.getInstance().getShoppingCart() != null && CartManager.getInstance().getShoppingCart().getCartItems() != null && !CartManager.getInstance().getShoppingCart().getCartItems().isEmpty()) {
            for (ShoppingCartItem shcartitem : CartManager.getInstance().getShoppingCart().getCartItems()) {
                shoppingCartitemsMap.put(shcartitem.getProductCode(), shcartitem);
            }

            for (Map.Entry<String, Integer> map : cartMap.entrySet()) {
                Product product = ProductCatalog.getInstance().getProduct(map.getKey());
                if (product == null) {
                    continue;
                }
                ShoppingCartItem item = shoppingCartitemsMap.get(map.getKey());

                // intValue truncates, so a computed price of 0.40 also counts as zero here; in
                // that case the line's computed price is copied onto the product before its bundle
                // is built.
                if (item != null && item.getComputedPrice().intValue() == 0) {
                    product.setPrice(item.getComputedPrice());
                }
                itemList.add(getInstance().buildItemBundleWithQuantity(product, cartManager.getCouponCode(), map.getValue().intValue()));
                if (withComponentForInstManagementView) {
                    itemList.addAll(buildComponentItems(product, cartManager.getCouponCode(), map.getValue().intValue()));
                }
            }
        }
        return itemList;
    }

    /**
     * Same item fields as buildItemBundleWithQuantity, but without quantity or coupon.
     */
    public Bundle buildItemBundle(Product singleItem)
    {
        String priceCurrency = AppData.getSetting(MarketUtils.ConfigKey.price_currency);
        Bundle finalItem = new Bundle();
        finalItem.putString("item_id", singleItem.getProductCode());
        finalItem.putString("item_name", !TextUtils.isEmpty(singleItem.getCartName()) ? singleItem.getCartName() : singleItem.getMenuName());
        if (!TextUtils.isEmpty(singleItem.getCategoryName())) {
            finalItem.putString("item_category", singleItem.getCategoryName());
        }
        finalItem.putString("item_variant", singleItem.getVariationName());
        finalItem.putString("item_brand", "examplebrand");
        // Rounded half-up to two places before converting to double, e.g. 3.455 becomes "3.46" and
        // then 3.46.
        String price = singleItem.getPrice().setScale(2, RoundingMode.HALF_UP).toString();
        finalItem.putDouble("price", Double.parseDouble(price));

        // The Firebase-specific currency setting wins. Otherwise the general price currency is
        // used with "$" replaced by "D" and one "D" appended when shorter than three characters,
        // e.g. "US$" becomes "USD". If both settings are empty, the empty general value is passed
        // through.
        String currency;
        if (!TextUtils.isEmpty(getInstance().getPriceCurrency())) {
            currency = getInstance().getPriceCurrency();
        } else {
            if (!TextUtils.isEmpty(AppData.getSetting(MarketUtils.ConfigKey.price_currency))) {
                currency = AppData.getSetting(MarketUtils.ConfigKey.price_currency);
                currency = currency.replace("$", "D");
                if (currency.length() < 3){
                    currency = currency + "D";
                }
            }else{
                currency = priceCurrency;
            }
        }
        finalItem.putString("currency", currency);
        return  finalItem;
    }

    /**
     * Builds the full item bundle: id, cart name (else menu name), optional category, variant,
     * fixed brand, rounded price, currency, quantity and, when non-empty, the coupon. Component
     * and choice bundles reuse it and then overwrite the price with 0.0.
     */
    public Bundle buildItemBundleWithQuantity(Product singleItem, String couponCode, int quantity)
    {
        String priceCurrency = AppData.getSetting(MarketUtils.ConfigKey.price_currency);
        Bundle finalItem = new Bundle();
        finalItem.putString("item_id", singleItem.getProductCode());
        finalItem.putString("item_name", !TextUtils.isEmpty(singleItem.getCartName()) ? singleItem.getCartName() : singleItem.getMenuName());
        if (!TextUtils.isEmpty(singleItem.getCategoryName())) {
            finalItem.putString("item_category", singleItem.getCategoryName());
        }
        finalItem.putString("item_variant", singleItem.getVariationName());
        finalItem.putString("item_brand", "examplebrand");
        String price = singleItem.getPrice().setScale(2, RoundingMode.HALF_UP).toString();
        finalItem.putDouble("price", Double.parseDouble(price));

        String currency;
        if (!TextUtils.isEmpty(getInstance().getPriceCurrency())) {
            currency = getInstance().getPriceCurrency();
        } else {
            if (!TextUtils.isEmpty(AppData.getSetting(MarketUtils.ConfigKey.price_currency))) {
                currency = AppData.getSetting(MarketUtils.ConfigKey.price_currency);
                currency = currency.replace("$", "D");
                if (currency.length() < 3){
                    currency = currency + "D";
                }
            }else{
                currency = priceCurrency;
            }
        }
        finalItem.putString("currency", currency);

        finalItem.putLong("quantity", quantity);

        if(!TextUtils.isEmpty(couponCode)) {
            finalItem.putString("coupon", couponCode);
        }
        return finalItem;
    }

    /**
     * Slot numbers are one-based, so index 0 gives "Home 1"; the name falls back to the
     * advertisement's extra ID when it has none.
     */
    public Bundle buildBannerBundle(Advertisement advertisement, int numIdx, String context) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", advertisement.getExtraId());
        bundle.putString("item_name", !TextUtils.isEmpty(advertisement.getName()) ? advertisement.getName() : advertisement.getExtraId());
        bundle.putString("creative_name", "Home Banner");
        bundle.putString("creative_slot", "Home " + (numIdx + 1));
        return bundle;
    }

    public Bundle buildPromotionBundle(Advertisement advertisement, int numIdx, String context) {
        Bundle bundle = new Bundle();
        bundle.putString("promotion_id", advertisement.getExtraId());
        bundle.putString("promotion_name", !TextUtils.isEmpty(advertisement.getName()) ? advertisement.getName() : advertisement.getExtraId());
        bundle.putString("creative_name", "Home Banner");
        bundle.putString("creative_slot", "Home " + (numIdx + 1));
        return bundle;
    }


    /**
     * Returns, in order, each resolvable component followed by its own default choices, then the
     * default choices of the product itself. Every bundle carries the parent's quantity and a
     * price of 0.0, so only the parent bundle reports a price.
     */
    public ArrayList buildComponentItems(Product singleItem, String couponCode, int quantity)
    {
        ArrayList componentItems = new ArrayList();

        if (singleItem.getComponentInfos() != null) {
            for (ComponentInfo componentInfo : singleItem.getComponentInfos()) {
                Product sc = ProductCatalog.getInstance().getProduct(componentInfo.getProductCode());
                if(sc != null)
                {
                    Bundle scItem = buildItemBundleWithQuantity(sc, couponCode, quantity);

                    scItem.putDouble("price", 0.0);
                    componentItems.add(scItem);

                    addChoiceItems(sc, componentItems, couponCode, quantity);
                }
            }
        }

        // Runs even when the product has no components, so a plain product can still yield choice
        // bundles.
        addChoiceItems(singleItem, componentItems, couponCode, quantity);

        return componentItems;
    }

    public void logEvent(String eventName, Bundle bundle)
    {
        FirebaseAnalytics firebaseAnalytics = App.getInstance().getAnalytics();
        firebaseAnalytics.logEvent(eventName ,bundle );
    }

    public String getPriceCurrency() {

        return AppData.getSetting(MarketUtils.ConfigKey.firebase_price_currency);
    }


    /**
     * Appends one zero-priced bundle for each choice whose default solution code is non-empty and
     * resolves in the catalog. Its quantity is the choice's default quantity times the parent
     * quantity, e.g. 2 per item and 3 items give 6.
     */
    public void addChoiceItems(Product product, ArrayList itemList, String couponCode, int quantity)
    {
        if (product.getChoiceInfos() != null) {
            for (ChoiceInfo choiceInfo: product.getChoiceInfos()) {
                Choice value = ProductCatalog.getInstance().getChoice(choiceInfo.getChoiceId());
                if ((value != null) && !TextUtils.isEmpty(value.getDefaultSolutionCode())) {
                    Product defaultProduct = ProductCatalog.getInstance().getProduct(value.getDefaultSolutionCode());
                    if (defaultProduct == null) {
                        continue;
                    }
                    Bundle choiceBundle = buildItemBundleWithQuantity(defaultProduct, couponCode, choiceInfo.getDefaultQuantity() * quantity);
                    choiceBundle.putDouble("price", 0.0);
                    itemList.add(choiceBundle);
                }
            }
        }
    }

    /**
     * With containers present, logs remove_from_cart with the current cart items and reason, and
     * sends nothing when the cart yields no items. Otherwise it pushes a fixed cart-clearance
     * event to the Tag Manager data layer; only that path uses the context, and the reason is not
     * sent there.
     */
    public void trackCartRemoval(Context context, String reason) {

            if(AnalyticsTracker.getInstance().isContainersPresent()) {
                ArrayList menuItems = buildCartItems(false);
                if (menuItems.isEmpty()) return;
                    Bundle removeCartBundle = new Bundle();
                    removeCartBundle.putParcelableArrayList("items", menuItems);
                    removeCartBundle.putString("cart_removal_reason",reason);
                    AnalyticsTracker.getInstance().logEvent( "remove_from_cart", removeCartBundle);
            } else {
                DataLayer layer = TagManager.getInstance(context).getDataLayer();
                layer.pushEvent("trackEvent", DataLayer.mapOf("eventDetails.category","cart clearance","eventDetails.action","cart is cleared","eventDetails.label","guest signin"));
                // Values pushed to the data layer persist, so the three keys are set back to null
                // to keep them out of later pushes.
                layer.push(DataLayer.mapOf("eventDetails.category",null, "eventDetails.action", null, "eventDetails.label", null));
            }
    }

    public FirebaseAnalytics getFirebaseAnalytics()
    {
        return App.getInstance().getAnalytics();
    }

    public boolean isContainersPresent() {
        return containersPresent;
    }

    /**
     * trackerName becomes the event name; eventAction is stored under the eventLabel key, and null
     * or empty is sent as "".
     */
    public void trackEvent(String eventCategory, String eventAction, String trackerName) {
        Bundle bundle = new Bundle();

        bundle.putString("eventCategory", eventCategory);
        if (!TextUtils.isEmpty(eventAction)) {
            bundle.putString("eventLabel", eventAction);
        } else {
            bundle.putString("eventLabel", "");
        }

        App.getInstance().getAnalytics().logEvent(trackerName, bundle);
    }



    /**
     * Extra parameters are added last, so a params key of eventCategory or eventLabel replaces the
     * value set above.
     */
    public void trackEventWithParams(String eventCategory, String eventAction, Map<String, String> params, String trackerName) {
        Bundle bundle = new Bundle();

        bundle.putString("eventCategory", eventCategory);
        if (!TextUtils.isEmpty(eventAction)) {
            bundle.putString("eventLabel", eventAction);
        } else {
            bundle.putString("eventLabel", "");
        }

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }

        App.getInstance().getAnalytics().logEvent(trackerName, bundle);
    }

    public void trackScreenView(String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenName);
        App.getInstance().getAnalytics().logEvent("screen_view", bundle);
    }

    /**
     * Same as isContainersPresent.
     */
    public boolean isEnabled() {
        return isContainersPresent();
    }

    /**
     * Same as trackScreenView.
     */
    public void trackScreen(String screenName) {
        trackScreenView(screenName);
    }
}
