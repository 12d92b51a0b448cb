/*
 * Shows one customization line of a product inside the quantity picker of its superclass. The
 * picker's range is the customization's minimum and maximum, and it starts at the quantity given
 * or, when that is null, at the customization's default. The label is the catalog's name for the
 * code, or the code itself when the catalog has none. The text for each quantity comes from
 * OrderMenuController for this product and code.
 */
package app.cart.summary;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import address.format.OrderMenuController;
import app.config.ProductCatalog;
import app.navigation.ItemListActivity;
import res.ViewIds;
import sg.com.brabera.wos.rests.v2.data.business.Customization;
import sg.com.brabera.wos.rests.v2.data.business.CustomizationInfo;

/**
 * One customization of a product (an ingredient or an extra): its name and its quantity between the
 * customization's minimum and maximum; with no quantity chosen it shows the default.
 */
@SuppressLint("ViewConstructor")
public class CustomizationRow extends QuantityPickerComponent {

    private final String productCode;
    private final CustomizationInfo customization;

    public CustomizationRow(ItemListActivity activity, String productCode, CustomizationInfo customization, Integer quantity) {
        super(activity, customization.getMinQuantity(), customization.getMaxQuantity(),
                quantity == null ? customization.getDefaultQuantity() : quantity);
        this.productCode = productCode;
        this.customization = customization;
    }

    @Override
    public View createContent(LayoutInflater inflater) {
        View view = super.createContent(inflater);
        Customization named = ProductCatalog.getInstance().getCustomization(customization.getCustomizationCode());
        ((TextView) view.findViewById(ViewIds.name)).setText(
                named == null ? customization.getCustomizationCode() : named.getName());
        return view;
    }

    @Override
    protected String getQuantityText(int quantity) {
        return OrderMenuController.getInstance().getQuantityText(productCode, customization.getCustomizationCode(), quantity);
    }

    public CustomizationInfo getCustomization() {
        return customization;
    }

    /**
     * Reads the picker's current value, not the starting quantity passed to the constructor.
     */
    public int getQuantity() {
        return getCurrentQuantity();
    }
}
