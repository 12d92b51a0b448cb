/*
 * Handles a day-part start broadcast carrying a title, a message and an "isClearCart" flag that
 * defaults to false. Without the flag it only shows the popup. With it, it first clears the cart
 * session, resets the cart manager and favourite order store, then shows the same popup with true
 * as its third argument.
 */
package sg.com.brabera.mcdonalds.activity.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.config.CartManager;
import app.config.CartSession;
import app.config.FavouriteOrderStore;

import app.navigation.App;

import sg.com.brabera.mcdonalds.util.DebugLogger;

/**
 * 
 * Shows the day part start alert, clearing the cart first when requested.
 */
public class DayPartStartBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String dayPartMessage = intent.getStringExtra("dayPartMessage");
		String title = intent.getStringExtra("title");
		boolean isClearCart = intent.getBooleanExtra("isClearCart", false);
		DebugLogger.verbose(getClass(), title + " " +dayPartMessage);

		if(!isClearCart){
			App.showPopupAlert(title, dayPartMessage, false);
		} else {
			CartSession.clear();
			CartManager.reset();
			FavouriteOrderStore.resetInstance();				
			
			App.showPopupAlert(title, dayPartMessage, true);
		}
	}


}
