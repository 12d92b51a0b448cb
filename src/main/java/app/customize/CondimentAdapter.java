/*
 * Shows condiment rows with name, price and plus/minus quantity buttons, and keeps the edited
 * quantities in a working list apart from the condiment objects. Button taps change only that
 * working list and redraw the rows. saveCondiments copies the quantities back, prices each line
 * from the catalog and hands the list to the cart. resetQuantities zeroes the working list, so
 * edits reach the condiments only when saveCondiments runs.
 */
package app.customize;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.config.AppData;
import app.config.CartManager;
import app.config.ProductCatalog;

import res.LayoutIds;
import res.ViewIds;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.FormatUtils;
import sg.com.brabera.wos.rests.v2.data.business.Product;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartCondimentInfo;

public class CondimentAdapter extends ArrayAdapter<ShoppingCartCondimentInfo> {

	private final List<ShoppingCartCondimentInfo> condiments;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Parallel to condiments by index, with null condiments starting at 0; only saveCondiments
	 * writes these values into the condiment objects.
	 */
	private ArrayList<Integer> quantities;

	public CondimentAdapter(Context context, List<ShoppingCartCondimentInfo> modList) {
		super(context, 0, modList);
		this.context = context;
		this.condiments = modList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		quantities = new ArrayList<>(condiments.size());

		for(ShoppingCartCondimentInfo item : condiments) {
			quantities.add(item == null ? 0 : item.getQuantity());
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ShoppingCartCondimentInfo item = condiments.get(position);
		// A null entry still needs a view for its position, so an empty hidden row is returned.
		if (item == null) {
			convertView = inflater.inflate(LayoutIds.modifier_item, null);
			convertView.setVisibility(View.GONE);
			return convertView;
		}
		if (convertView == null) {
			convertView = inflater.inflate(LayoutIds.modifier_item, null);
		}


		String modCode = item.getCondimentCode();
		Product product = ProductCatalog.getInstance().getProduct(modCode);

		// A condiment code missing from the catalog hides its row instead of showing a name and
		// price.
		if (product == null) {
			convertView.setVisibility(View.GONE);
		} else {
			convertView.setVisibility(View.VISIBLE);
			TextView name = (TextView) convertView.findViewById(ViewIds.name);
			name.setText(product.getMenuName());
			TextView price = (TextView) convertView.findViewById(ViewIds.price);
			price.setText("+" + FormatUtils.formatPrice(FormatUtils.toDouble(product.getPrice()).doubleValue()));
			TextView quantity = (TextView) convertView.findViewById(ViewIds.quantity);
			quantity.setText(String.valueOf(quantities.get(position)));
			View savedValue = convertView.findViewById(ViewIds.saved_value);
			savedValue.setVisibility(View.INVISIBLE);

			// Listeners are set again on every bind because the row may be recycled from another
			// position.
			convertView.findViewById(ViewIds.addModifier).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeQuantity(position, true);
				}
			});

			convertView.findViewById(ViewIds.removeModifier).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeQuantity(position, false);
				}
			});
			// Only the last row shows its divider.
			if (position == condiments.size() - 1) {
				convertView.findViewById(ViewIds.divider).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(ViewIds.divider).setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Keeps each quantity between 0 and the configured cart maximum: with a maximum of 3, an add
	 * at 3 does nothing, and a remove at 0 does nothing. The log records the value from before the
	 * change.
	 */
	private void changeQuantity(int modIndex, boolean add) {
		int value = quantities.get(modIndex);
		if(add) {
			int maxQuantity = AppData.getInteger(ConfigKey.cart_item_quantity_max);
			if(value + 1 <= maxQuantity) {
				quantities.set(modIndex, value + 1);
				DebugLogger.info(this.getClass(), "add " + value);
				notifyDataSetChanged();
			}
		}
		else {
			if(value - 1 >= 0) {
				quantities.set(modIndex, value - 1);
				DebugLogger.info(this.getClass(), "remove " + value);
				notifyDataSetChanged();
			}
		}
	}

	public void resetQuantities() {
		for(int i = 0 ; i < condiments.size(); i++)
		{
			quantities.set(i, 0);
			notifyDataSetChanged();
		}
	}

	/**
	 * Each line price is the catalog unit price times the chosen quantity, so 1.5 times 2 gives
	 * 3.0. A code absent from the catalog gets quantity 0 and keeps its old computed price.
	 */
	public void saveCondiments() {

		for(int i = 0; i < condiments.size(); i ++) {
			condiments.get(i).setQuantity(quantities.get(i));
			Product condimentProduct = ProductCatalog.getInstance().getProduct(condiments.get(i).getCondimentCode());
			if(condimentProduct == null) {
				condiments.get(i).setQuantity(0);
			}
			else {
				double price = FormatUtils.toDouble(condimentProduct.getPrice());
				BigDecimal calculatedPrice = BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(quantities.get(i)));
				condiments.get(i).setComputedPrice(calculatedPrice);
				DebugLogger.info(this.getClass(), "ii:" + condiments.get(i).getComputedPrice());
			}
		}
		// The same list, now updated in place, becomes the cart's condiment list.
		CartManager.getInstance().getCart().setCondiments(condiments);
	}
}
