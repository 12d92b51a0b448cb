/*
 * Base for compound views that inflate a layout into this ConstraintLayout and then hand set-up to
 * subclasses. The constructor inflates the layout, stores the attribute set, then calls initViews.
 * initViews reads the styled attributes into the protected attributes field and runs the three
 * setup hooks in a fixed order: listeners, view state, layout. setTitle stores the title and
 * reruns that same sequence, so every hook must be safe to run more than once.
 */
package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import res.ResStyleable;

public abstract class BaseCustomLayout extends ConstraintLayout {
    protected TypedArray attributes;
    protected String title;
    private  AttributeSet attrs;
    private  int defStyleRes;

    /**
     * The abstract hooks run inside this constructor, before any field initialisers of a subclass
     * have executed.
     */
    public BaseCustomLayout(Context context, int layoutId, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateLayout(layoutId);
        // attrs must be stored before initViews, since loadStyledAttributes reads it.
        setAttributes(attrs);
        setDefStyleRes(defStyleRes);
        initViews();
    }

    private void setAttributes(AttributeSet attrs)
    {
        this.attrs = attrs;
    }

    private void inflateLayout(int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(layoutId, this, true);
    }

    private void setDefStyleRes(int defStyleRes) {
        this.defStyleRes = defStyleRes;
    }

    private void loadStyledAttributes()
    {
        attributes = getContext().getTheme().obtainStyledAttributes(
                attrs,
                ResStyleable.base_custom_layout,
                0,0
            );

    }

    private void initViews() {
        loadStyledAttributes();
        setupListeners();
        setupViewState();
        setupLayout();
    }

    public void setTitle(String title)
    {
        this.title = title;
        this.initViews();
        this.invalidate();
    }

    public abstract TextView getDisplayText();

    public abstract void setupListeners();

    public abstract void setupLayout();

    public abstract void setupViewState();

    public abstract void setRoundUpVisibility(int visibility);

    public abstract View getCancelButton();


}
