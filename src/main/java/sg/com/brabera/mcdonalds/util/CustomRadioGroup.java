/*
 * Constraint layout that makes its BaseCustomLayout children act as one single-choice group. Each
 * such child is wired as it is added. Tapping a child first resets every child to the unselected
 * look, then highlights the tapped one and reports it to the listener. A child's cancel button
 * reports a cancel and returns that child to unselected. Selection is shown only by background
 * drawable, cancel-button visibility and two text colours; no selected index is stored.
 */
package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import res.ColorIds;
import res.DrawableIds;
import res.ViewIds;

public class CustomRadioGroup extends ConstraintLayout {
    /**
     * Static, so one listener is shared by every CustomRadioGroup; the last call to
     * setOnClickListener applies to all groups.
     */
    private static OnDialogClickListener clickListener;

    public CustomRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Selected look: selected background, visible cancel button, and the selected colour on both
     * the display text and the round-up text.
     */
    private void setButtonToSelectedState(final BaseCustomLayout layout) {
        layout.findViewById(ViewIds.buttonBackground).setBackground(getContext().getResources().getDrawable(DrawableIds.buttonSelected));
        layout.getCancelButton().setVisibility(View.VISIBLE);
        TextView displayText = layout.getDisplayText();
        Resources resources = getContext().getResources();
        displayText.setTextColor(resources.getColor(ColorIds.selectedText));
        ((TextView)layout.findViewById(ViewIds.roundUpText)).setTextColor(getContext().getResources().getColor(ColorIds.selectedText));
    }

    private void setButtonToUnselectedState(final BaseCustomLayout layout) {
        layout.findViewById(ViewIds.buttonBackground).setBackground(getContext().getResources().getDrawable(DrawableIds.buttonUnselected));
        layout.getCancelButton().setVisibility(View.GONE);
        TextView displayText = layout.getDisplayText();
        Resources resources = getContext().getResources();
        displayText.setTextColor(resources.getColor(ColorIds.unselectedText));
        ((TextView)layout.findViewById(ViewIds.roundUpText)).setTextColor(getContext().getResources().getColor(ColorIds.unselectedText));
    }

    public static void setOnClickListener(OnDialogClickListener clickListener) {
        CustomRadioGroup.clickListener = clickListener;
    }

    private void notifyItemSelected(BaseCustomLayout layout) {
        if (clickListener != null) {
            clickListener.onClick(layout);
        }
    }

    /**
     * Children that are not BaseCustomLayout are skipped and keep whatever state they have.
     */
    private void resetAllButtons() {
        for (int i = 0; i < this.getChildCount(); ++i) {
            View child = this.getChildAt(i);
            if (child instanceof BaseCustomLayout) {
                setButtonToUnselectedState((BaseCustomLayout)child);
            }
        }
    }

    @Override
    public void addView(View child, int index, final ViewGroup.LayoutParams params) {
        if (child instanceof BaseCustomLayout) {
            final BaseCustomLayout layout = (BaseCustomLayout)child;
            child.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    resetAllButtons();
                    setButtonToSelectedState(layout);
                    notifyItemSelected(layout);
                }
            });

            layout.getCancelButton().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickListener.onCancelClick(v);
                    setButtonToUnselectedState(layout);
                }

            });

            // New children start unselected, so the group shows no selection until a tap.
            setButtonToUnselectedState(layout);
        }

        super.addView(child, index, params);
    }
}
