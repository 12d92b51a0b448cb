/*
 * Lists the products offered for one choice code and, on a tap, returns the tapped product's code
 * as the result. It also echoes back the position it was started with, so the caller knows which
 * row to update. The parent product's name, when given, becomes the title.
 */
package sg.com.brabera.mcdonalds.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import address.format.OrderMenuController;
import app.navigation.AppActivity;
import sg.com.brabera.wos.rests.v2.data.business.Product;

/**
 * Picks the product for a choice slot of a meal (a drink, a side): the result carries the picked
 * product's code and the row position it was asked for.
 */
public class ChoiceActivity extends AppActivity {

    public static final String EXTRA_CHOICE_CODE = "EXTRA_CHOICE_CODE";
    public static final String EXTRA_PARENT_PRODUCT_NAME = "EXTRA_PARENT_PRODUCT_NAME";
    public static final String EXTRA_POSITION = "EXTRA_POSITION";
    /**
     * Result extra holding the picked product's code; `EXTRA_POSITION` is used both as the request
     * extra and the result extra.
     */
    public static final String EXTRA_CHOICE = "EXTRA_CHOICE";

    @Override
    protected void initContent(Bundle savedInstanceState) {
        final List<Product> products = OrderMenuController.getInstance()
                .getChoiceProducts(getIntent().getStringExtra(EXTRA_CHOICE_CODE));
        List<String> names = new ArrayList<String>();
        for (Product product : products) {
            // Names are added in the same order as `products`, so a tapped list position indexes
            // straight into `products`.
            names.add(product.getCartName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra(EXTRA_CHOICE, products.get(position).getProductCode());
                // Returns the caller's position unchanged, or -1 if the caller sent none.
                result.putExtra(EXTRA_POSITION, getIntent().getIntExtra(EXTRA_POSITION, -1));
                setResult(RESULT_OK, result);
                finish();
            }
        });
        setContentView(list);
        String parentName = getIntent().getStringExtra(EXTRA_PARENT_PRODUCT_NAME);
        if (parentName != null && getActionBar() != null) {
            getActionBar().setTitle(parentName);
        }
    }
}
