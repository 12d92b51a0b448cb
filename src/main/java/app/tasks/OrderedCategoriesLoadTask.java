package app.tasks;

import app.api.MenuApi;
import app.config.CartSession;

/**
 * Loads the ordering menu's categories, in their display order per time group, into the cart session.
 */
public class OrderedCategoriesLoadTask extends CallbackTask<Void, Void, Void> {

    public OrderedCategoriesLoadTask(ProgressDialogTask<Void> callback) {
        super(callback);
    }

    @Override
    protected Void work(Void... params) throws Exception {
        CartSession.getInstance().setCategoryList(MenuApi.getOrderedCategories());
        return null;
    }
}
