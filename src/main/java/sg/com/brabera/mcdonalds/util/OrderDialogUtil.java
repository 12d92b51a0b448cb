/*
 * Shows the two order prompts and reports the user's choice through an OrderPromptListener,
 * sharing one static flag with isRecentOrder. enableRecentOrderCheck sets the flag, and the order
 * dialog's negative button and the options dialog's accept button clear it. While the flag is
 * clear, isRecentOrder always returns false. Neither dialog can be dismissed with back or an
 * outside touch, so only its buttons close it.
 */
package sg.com.brabera.mcdonalds.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import app.config.AppData;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.StyleIds;
import res.ViewIds;

/**
 * Contains static methods related to showing the order dialog
 */
public class OrderDialogUtil {
	
	public interface OrderPromptListener {

		/**
		 * Called when the negative button of the order dialog is clicked
		 */
		void onCancel();

		/**
		 * Called when the user wants to repeat the order again
		 */
		void onAccept();
		
		/**
		 * Called when the user declines to repeat the order
		 */
		void onDecline();
		
		/**
		 * Called when the user wants be prompted again later
		 */
		void onRemindLater();
	}
	/**
	 * Gates the recent-order check: enableRecentOrderCheck sets it, and cancel or accept clears
	 * it.
	 */
	private static boolean dialogShown;
	
	/**
	 * Checks, when enabled, if the time since lastOrderTime is shorter than the
	 * setting for recent order minutes
	 */
	public static boolean isRecentOrder(long lastOrderTime) {
		if (!dialogShown) {
			return false;
		}
		Integer minutes = AppData.getInteger(MarketUtils.ConfigKey.recent_order_minutes);
		// A missing or non-positive setting turns the check off.
		if (minutes == null || minutes < 1) {
			return false;
		}
		long currentTimeMillis = CalendarUtils.getCalendar().getTimeInMillis();
		// A lastOrderTime of -1 is never recent. With 30 minutes the limit is 1,800,000 ms, so an
		// order placed 600,000 ms ago counts as recent.
		return lastOrderTime != -1 && (currentTimeMillis - lastOrderTime) < (minutes * 60 * 1000);
	}
	
	public static void enableRecentOrderCheck() {
		dialogShown = true;
	}

	public static void showOrderDialog(final Activity activity, final OrderPromptListener listener) {
		AlertDialog.Builder builder = DialogUtils.createBuilder(activity, StyleIds.dialogStyle);
		builder.setIcon(DrawableIds.dialogIcon);
		builder.setTitle(StringIds.orderDialogTitle);
		LayoutInflater inflater = activity.getLayoutInflater();
		View layoutView = inflater.inflate(LayoutIds.orderDialog, null);
		builder.setNegativeButton(StringIds.orderDialogNegative, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogShown = false;
				listener.onCancel();
			}
		});

		// With a null listener the click still closes the dialog, but it calls no listener method
		// and leaves the flag set.
		builder.setPositiveButton(StringIds.orderDialogPositive, null);
		AlertDialog dialog = builder.create();
		dialog.setView(layoutView, 0, 0, 0, 0);
		dialog.setCancelable(false);

		DialogUtils.showWithButtonStyle(dialog);
	}


	public static void showOrderOptionsDialog(final Activity activity, final OrderPromptListener listener) {
		AlertDialog.Builder builder = DialogUtils.createBuilder(activity, StyleIds.dialogStyle);
		builder.setIcon(DrawableIds.dialogIcon);
		builder.setTitle(StringIds.orderDialogTitle);
		LayoutInflater inflater = activity.getLayoutInflater();
		View layoutView = inflater.inflate(LayoutIds.orderOptionsDialog, null);
		final AlertDialog dialog = builder.create();
		dialog.setView(layoutView, 0, 0, 0, 0);
		dialog.setCancelable(false);

		DialogUtils.showWithButtonStyle(dialog);
		// These buttons live in the inflated layout rather than the builder, so each click must
		// dismiss the dialog itself. Decline and remind-later leave the flag set.
		layoutView.findViewById(ViewIds.acceptButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogShown = false;
				dialog.dismiss();
				listener.onAccept();
			}
		});
		layoutView.findViewById(ViewIds.declineButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onDecline();
			}
		});
		layoutView.findViewById(ViewIds.remindLaterButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onRemindLater();
			}
		});
	}
}
