package sg.com.brabera.mcdonalds.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Alert dialog builder that passes all texts through StringUtils before setting them
 */
public class TextAlertDialogBuilder extends AlertDialog.Builder {

    /**
     * Only the title, the message and the positive and negative buttons are routed through
     * StringUtils; every other setter passes through unchanged.
     */
    public TextAlertDialogBuilder(Context context, int themeResId) {
		super(context, themeResId);
	}
    
	/**
	 * The CharSequence overloads convert their argument to a String, so styling spans in the input
	 * are lost, and a null argument throws.
	 */
	@Override
	public AlertDialog.Builder setMessage(CharSequence message) {
		return super.setMessage(StringUtils.condensedFontText(message.toString()));
	}
	@Override
	public AlertDialog.Builder setNegativeButton(CharSequence text,
			DialogInterface.OnClickListener listener) {
		return super.setNegativeButton(StringUtils.condensedFontText(text.toString()), listener);
	}
	@Override
	public AlertDialog.Builder setPositiveButton(CharSequence text,
			DialogInterface.OnClickListener listener) {
		return super.setPositiveButton(StringUtils.condensedFontText(text.toString()), listener);
	}
	@Override
	public AlertDialog.Builder setTitle(CharSequence title) {
		return super.setTitle(StringUtils.condensedFontText(title.toString()));
	}

	/**
	 * The resource-id overloads resolve the text through StringUtils rather than the builder, so
	 * both paths get the same formatting.
	 */
	@Override
	public AlertDialog.Builder setMessage(int messageId) {
		return super.setMessage(StringUtils.condensedFontResText(messageId));
	}
	@Override
	public AlertDialog.Builder setNegativeButton(int textId,
			DialogInterface.OnClickListener listener) {
		return super.setNegativeButton(StringUtils.condensedFontResText(textId), listener);
	}
	@Override
	public AlertDialog.Builder setPositiveButton(int textId,
			DialogInterface.OnClickListener listener) {
		return super.setPositiveButton(StringUtils.condensedFontResText(textId), listener);
	}
	@Override
	public AlertDialog.Builder setTitle(int titleId) {
		return super.setTitle(StringUtils.condensedFontResText(titleId));
	}
}
