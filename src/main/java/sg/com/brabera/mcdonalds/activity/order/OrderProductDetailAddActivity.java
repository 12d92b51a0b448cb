package sg.com.brabera.mcdonalds.activity.order;

import android.view.Menu;
import android.view.View;

import address.format.CartOrderManager;
import app.config.AppData;
import app.config.ProductCatalog;
import app.customize.ProductCustomizeActivity;
import app.navigation.IntentLauncher;
import res.MenuIds;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItem;

/**
 * Product detail of the ordering menu: the product is customized and its line added to the cart.
 */
public class OrderProductDetailAddActivity extends ProductCustomizeActivity {

    @Override
    protected ShoppingCartItem createNewItem() {
        String productCode = getIntent().getStringExtra(MarketUtils.ParamKey.PRODUCT_CODE.name());
        return CartOrderManager.getInstance().createCartItem(ProductCatalog.getInstance().getProduct(productCode));
    }

    @Override
    protected int getMaxQuantity() {
        return AppData.getInteger(MarketUtils.ConfigKey.cart_item_quantity_max);
    }

    @Override
    protected int getMinQuantity() {
        return 1;
    }

    /**
     * The primary button adds the line to the cart, then the cart opens.
     */
    @Override
    public void onClick(View v) {
        CartOrderManager.getInstance().addToCart(buildCartItem());
        IntentLauncher.continueOrder(this);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.product_detail_add, menu);
        return true;
    }
}
