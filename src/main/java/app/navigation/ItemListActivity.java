package app.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import res.ViewIds;

/**
 * A screen built from a list of rows (ItemView) placed in the layout's item_list container. The
 * rows come from the list hook, which the screens override under one of its three names.
 */
public abstract class ItemListActivity extends AppActivity {

    /**
     * One row of the list: its content comes from createContent; a click on an enabled row goes to
     * onClick.
     */
    public static abstract class ItemView extends LinearLayout implements View.OnClickListener {
        private final ItemListActivity activity;

        public ItemView(ItemListActivity activity) {
            super(activity);
            this.activity = activity;
            setOrientation(LinearLayout.VERTICAL);
        }

        public ItemListActivity getActivity() {
            return activity;
        }

        public abstract View createContent(LayoutInflater inflater);

        /**
         * Called once the row's content is in place.
         */
        public void onReady() {
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void onClick(View v) {
        }

        /**
         * Builds the row's content again.
         */
        public void refresh() {
            removeAllViews();
            addView(createContent(activity.getLayoutInflater()));
            onReady();
        }
    }

    protected List<ItemView> createItemViews() {
        return buildItemViews();
    }

    protected List<ItemView> buildItemViews() {
        return createItems();
    }

    protected List<ItemView> createItems() {
        throw new UnsupportedOperationException(getClass().getName() + " has no rows");
    }

    /**
     * Replaces the rows in the item_list container with a fresh list from the list hook.
     */
    public void populateItems() {
        ViewGroup list = (ViewGroup) findViewById(ViewIds.item_list);
        list.removeAllViews();
        for (ItemView item : createItemViews()) {
            item.refresh();
            item.setOnClickListener(item);
            list.addView(item);
        }
    }
}
