package app.cart.summary;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.ProductCatalog;
import app.navigation.ItemListActivity;
import sg.com.brabera.wos.rests.v2.data.business.Customization;
import sg.com.brabera.wos.rests.v2.data.business.CustomizationInfo;

/**
 * One ingredient or extra of a product with its quantity, between the customization's minimum and
 * maximum; no quantity given means the default.
 */
@SuppressLint("ViewConstructor")
public class CustomizationRow extends QuantityPickerComponent {

    private final CustomizationInfo customization;

    public CustomizationRow(ItemListActivity activity, String productCode, CustomizationInfo customization, Integer quantity) {
        super(activity, customization.getMinQuantity(), customization.getMaxQuantity(),
                quantity == null ? customization.getDefaultQuantity() : quantity);
        this.customization = customization;
    }

    @Override
    public View createContent(LayoutInflater inflater) {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(16, 8, 16, 8);
        Customization info = ProductCatalog.getInstance().getCustomization(customization.getCustomizationCode());
        TextView name = new TextView(getActivity());
        name.setText(info == null ? customization.getCustomizationCode() : info.getName());
        content.addView(name);
        content.addView(super.createContent(inflater));
        return content;
    }

    public CustomizationInfo getCustomization() {
        return customization;
    }

    public int getQuantity() {
        return getCurrentQuantity();
    }
}
