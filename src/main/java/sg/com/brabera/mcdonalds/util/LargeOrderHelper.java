/*
 * Works out order-size limits for a store from store data and app configuration, and shows a
 * blocking dialog that lists limited promotions. getLargeOrderLimit builds on
 * getLargeOrderThreshold, and the dialog's confirm button empties the cart's limited-promotion
 * list.
 */
package sg.com.brabera.mcdonalds.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import app.config.AppData;
import app.config.CartManager;
import res.StringIds;
import res.StyleIds;
import sg.com.brabera.wos.rests.v2.data.business.StoreInfo;
import sg.com.brabera.wos.rests.v2.data.response.order.LimitedPromotion;

public class LargeOrderHelper {
	private static LargeOrderHelper instance;

	/**
	 * Creates the single instance on the first call and returns that same object on every later
	 * call.
	 */
	public static LargeOrderHelper getInstance() {
		if (instance == null) {
			instance = new LargeOrderHelper();
		}
		return instance;
	}

	public static int getLargeOrderThreshold(StoreInfo storeInfo) {
		MarketUtils.ConfigKey defaultThresholdKey = MarketUtils.ConfigKey.default_large_order_cash_threshold;
		// The configured default cash threshold is preferred; when it is missing, the
		// large_order_limit setting is used instead.
		Integer defaultThreshold = AppData.getInteger(defaultThresholdKey) == null
				? AppData.getInteger(MarketUtils.ConfigKey.large_order_limit)
				: AppData.getInteger(defaultThresholdKey);
		// A given store's own threshold takes precedence over both configured values.
		if (storeInfo != null) {
			return storeInfo.getLargeOrderThreshold().intValue();
		}

		return defaultThreshold;
	}

	/**
	 * Picks the limit in order: a positive large_order_limit setting wins; otherwise, if large
	 * orders are not accepted, the cash threshold applies; otherwise there is no cap. For example,
	 * a setting of 0 with accept_large_order true yields Integer.MAX_VALUE.
	 */
	public static int getLargeOrderLimit(StoreInfo storeInfo) {
		Integer cashThreshold = getLargeOrderThreshold(storeInfo);
		Integer largeOrderLimit = AppData.getInteger(MarketUtils.ConfigKey.large_order_limit);

		if (largeOrderLimit != null && largeOrderLimit > 0) {
			return largeOrderLimit;
		}

		if(!AppData.getBoolean(MarketUtils.ConfigKey.accept_large_order)) {
			return cashThreshold;
		}

		return Integer.MAX_VALUE;
	}

	public void showLimitedPromotions(Context context, ArrayList<LimitedPromotion> limitedPromotons){
		AlertDialog.Builder alertDialogBuilder = DialogUtils.createBuilder(context, StyleIds.dialogStyle);

		// Not cancelable, so the dialog closes only through the confirm button.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setTitle(context.getResources().getString(StringIds.limitedPromotionsTitle));

		StringBuilder promoString = new StringBuilder();
		promoString.append(context.getResources().getString(StringIds.limitedPromotionsMessage));

		// Each promotion adds one line below the intro message, made of a bullet and its title.
		for (LimitedPromotion promo : limitedPromotons){
			promoString.append("\n");
			promoString.append("•");
			promoString.append(" ");
			promoString.append(promo.getTitle());
		}

		alertDialogBuilder.setMessage(promoString.toString());
		alertDialogBuilder.setPositiveButton(context.getResources().getString(StringIds.limitedPromotionsConfirm), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogParam, int which) {
				// The cart's list is cleared and set back, so the promotions just shown are
				// dropped from the cart before the dialog is dismissed.
				final List<LimitedPromotion> promos = CartManager.getCart().getLimitedPromotions();
				promos.clear();
				CartManager.getCart().setLimitedPromotions(promos);
				if (dialogParam != null) {
					dialogParam.dismiss();
				}
			}
		});
		alertDialogBuilder.show();
	}

}
