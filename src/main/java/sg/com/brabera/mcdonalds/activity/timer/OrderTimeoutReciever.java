/*
 * Handles the order session timeout broadcast. When tag manager analytics are active, it first
 * logs a remove_from_cart event for the current cart. It then resets the cart state and two
 * preferences, logs a session_timeout event and shows the timeout popup.
 */
package sg.com.brabera.mcdonalds.activity.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import app.config.AppData;
import app.config.CartManager;
import app.config.CartSession;
import app.config.FavouriteOrderStore;

import app.navigation.App;

import res.StringIds;

import java.util.ArrayList;

import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.PreferenceStore.PrefKey;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCart;

public class OrderTimeoutReciever extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		// Runs before CartManager.reset below, so the cart is read while it still holds its items.
		if(AppData.getBoolean(ConfigKey.google_tag_manager_enabled) && AnalyticsTracker.getInstance().isContainersPresent() ){
            ShoppingCart scc = CartManager.getInstance().getShoppingCart();

            ArrayList<Parcelable> items = AnalyticsTracker.getInstance().buildCartItems(false);
            // The event is sent only when both the analytics item list and the cart's own item
            // list are non-empty and a cart exists.
            if(!items.isEmpty() && scc != null && !scc.getCartItems().isEmpty()){
                Bundle removeCartBundle = new Bundle();
                removeCartBundle.putParcelableArrayList("items", items);
                removeCartBundle.putString("cart_removal_reason", "session timeout");
                AnalyticsTracker.getInstance().logEvent("remove_from_cart", removeCartBundle);
            }
		}

		// Reset the cart when order times out
		CartSession.clear();
		CartManager.reset();
		FavouriteOrderStore.resetInstance();

		// Clears the address-timeout flag and the cashless payment attempt count, so the next
		// order starts from zero.
		PreferenceStore.setBoolean(PrefKey.address_timeout, false);
		PreferenceStore.setInt(PrefKey.cashlesspaymenttried, 0);

		String l1 = context.getResources().getString(StringIds.sessionTimeoutTitle);
		String l2 = context.getResources().getString(StringIds.sessionTimeoutMessage);

		if(AppData.getBoolean(ConfigKey.google_tag_manager_enabled) && AnalyticsTracker.getInstance().isContainersPresent()) {
			AnalyticsTracker.getInstance().trackEvent("session", "", "session_timeout");
		}
		// Passes true, as the day-part receiver does on its cart-clearing path, after the cart has
		// been reset.
		App.showPopupAlert(l1,l2, true);
	}
}
