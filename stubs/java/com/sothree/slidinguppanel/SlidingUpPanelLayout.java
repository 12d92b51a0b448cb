package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the sliding-up panel layout of com.sothree.slidinguppanel:library 3.4.0 (served, but
 * its classes need the old support library and the library's own R): only the members the app calls,
 * under their 3.x names. The first child is the main content, the second the panel; the panel shows
 * unless HIDDEN. The state and the fade colour can be read back.
 */
public class SlidingUpPanelLayout extends LinearLayout {

    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    private PanelState panelState = PanelState.COLLAPSED;
    private int coveredFadeColor;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setPanelState(PanelState state) {
        panelState = state;
        View panel = getChildAt(1);
        if (panel != null) {
            panel.setVisibility(state == PanelState.HIDDEN ? View.GONE : View.VISIBLE);
        }
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public void setCoveredFadeColor(int color) {
        coveredFadeColor = color;
    }

    public int getCoveredFadeColor() {
        return coveredFadeColor;
    }
}
