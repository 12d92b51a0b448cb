/*
 * Radio-group item showing one line of text, taken from the title if set and otherwise from the
 * text attribute. It also has a cancel button and a round-up label that the group toggles.
 */
package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import res.LayoutIds;
import res.ResStyleable;
import res.ViewIds;

public class SingleTextRadioButton extends BaseCustomLayout {

    private String displayedText;

    private TextView displayView;

    public SingleTextRadioButton(Context context, AttributeSet attrs) {
        super(context, LayoutIds.singleTextRadioButton, attrs, 0, ResStyleable.SingleTextRadioButton_text);
    }

    /**
     * A non-empty title wins over the XML attribute; with neither, displayedText stays null and
     * the text view ends up empty.
     */
    private void loadText(int textStringId) {
        if (!TextUtils.isEmpty(title))
            displayedText = title;
        else if (hasAttributeValue(textStringId))
            displayedText = attributes.getString(textStringId);
    }

    private boolean hasAttributeValue(int textStringId) {
        return attributes.hasValue(textStringId);
    }

    @Override
    public void setupListeners() {
        displayView = (TextView) findViewById(ViewIds.displayText);
    }

    @Override
    public void setupViewState() {
        loadText(ResStyleable.SingleTextRadioButton_text);
    }

    /**
     * Needs setupListeners to have found displayView and setupViewState to have loaded the text,
     * so it must run after both.
     */
    @Override
    public void setupLayout() {
        displayView.setText(displayedText);
    }

    @Override
    public View getCancelButton() {
        return ((ImageView)(findViewById(ViewIds.cancelButton)));
    }

    @Override
    public TextView getDisplayText() {
        return displayView;
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    @Override
    public void setRoundUpVisibility(int invisible) {
        findViewById(ViewIds.roundUpText).setVisibility(invisible);
    }
}
