/*
 * Shows a list of AddressInfo rows, each with the formatted address, an optional phone line, a
 * checkbox and a background highlight. The adapter keeps two separate selection states.
 * selectedIndex marks the single ticked checkbox; it starts from the session's delivery address
 * and changes on checkbox taps or setSelectedIndex. The selectedPositions map drives the highlight
 * and changes only through select, setSelected, deselect and clearSelection. Every mutator calls
 * notifyDataSetChanged so getView re-binds the rows, and taps on a row's content or long presses
 * on the row are passed to the AddressAdapterListener.
 */
package sg.com.brabera.mcdonalds.activity.address;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.config.AppData;
import app.config.CustomerSession;

import address.format.AddressFormatter;

import res.R;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.AddressInfo;

/**
 * The Class AddressAdapter.
 */
@SuppressLint("UseSparseArrays")
public class AddressAdapter extends ArrayAdapter<AddressInfo> {

	/**
	 * getView and getAddressCount read rows from the list given to the constructor, by position.
	 */
	private List<AddressInfo> addresses;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Maps position to highlighted flag. A key stored with false still counts for
	 * getSelectedPositions and isSelectionEmpty, but not for isSelected or getSelectedCount.
	 */
	private HashMap<Integer, Boolean> selectedPositions = new HashMap<Integer, Boolean>();
	private AddressAdapterListener listener;
	/**
	 * Position of the one ticked checkbox. It stays 0 when the session has no delivery address or
	 * no row matches, so the first row is ticked by default.
	 */
	private int selectedIndex;

	public interface AddressAdapterListener {
		void onItemClick(int position);

		boolean onItemLongClick(int position);
	}

	/**
	 * Instantiates a new address adapter.
	 *
	 * @param context the app context
	 * @param vendors the addresses
	 */
	public AddressAdapter(Context context, List<AddressInfo> vendors, AddressAdapterListener listener) {
		super(context, 0, vendors);
		this.context = context;
		this.addresses = vendors;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		selectedIndex = 0;
		AddressInfo selectedAddress = CustomerSession.getInstance().getDeliveryAddress();
		if(selectedAddress != null) {
			// The loop does not break, so the last row with a matching address type wins. For
			// example, types [1, 2, 1] with a session type of 1 give selectedIndex 2.
			for(int i = 0; i < vendors.size(); i++) {
				if(vendors.get(i).getAddressType() == selectedAddress.getAddressType()) {
					selectedIndex = i;
				}
			}
		}
	}
	
	public void select(int position) {
		setSelected(position, true);
	}

	/**
	 * Clear selection.
	 */
	public void clearSelection() {
		// Replaces the map instead of clearing it, so a Set returned earlier by
		// getSelectedPositions still shows the old keys.
		selectedPositions = new HashMap<Integer, Boolean>();
		notifyDataSetChanged();
	}
	
	
	/**
	 * Gets the selected positions.
	 *
	 * @return the selected positions
	 */
	public Set<Integer> getSelectedPositions() {
		// A live key view of the map, including positions stored with false.
		return selectedPositions.keySet();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Ticks the row at the position, as its checkbox does.
	 */
	public void setSelectedIndex(int position) {
		// A position outside 0..count-1 matches no row, so every checkbox is unticked.
		selectedIndex = position;
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		int i = 0;
		// Counts only the entries whose value is true. isSelectionEmpty, by contrast, counts every
		// key.
		for (Integer position: selectedPositions.keySet()) {
			if(isSelected(position)) {
				i++;
			}
		}
		return i;
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		AddressInfo address = addresses.get(position);
		View view = convertView;
		// Recycled rows are reused as they are. Every branch below therefore sets both states of
		// each view, so no value is left over from an earlier position.
		if (view == null) {
			view = inflater.inflate(R.layout.address_item_layout,
					null);
		}

		TextView address1 = (TextView) view.findViewById(R.id.address1);
		String formattedAddress = AddressFormatter.getInstance().format(address);
		AppData.getInteger(ConfigKey.market_id).intValue();

		if (AppData.getBoolean(ConfigKey.data_protection_enabled)) {
			String endWith = "";
			// If several fields carry code 16, the last one wins, and only its first alias value
			// is used.
			for (int i = 0; i < address.getAddressFields().size(); i++) {
				if (address.getAddressFields().get(i).getAddressFieldCode() == 16) {
					endWith = address.getAddressFields().get(i).getAliases().get(0).getValue();
				}
			}
			// an empty value would insert the mask between every character
			if (!TextUtils.isEmpty(endWith)) {
				// Every occurrence of the alias text is replaced. For example, "12 Main St, Tower
				// B" with the alias "Tower B" becomes "12 Main St, **".
				formattedAddress = formattedAddress.replace(endWith, "**");
			}
			address1.setText(formattedAddress);
		} else {
			address1.setText(formattedAddress);
		}

		DebugLogger.debug(getClass(), "~~~~~"+ AddressFormatter.getInstance().format(address));
		// The highlight comes from selectedPositions and does not depend on the checkbox state
		// below.
		if(isSelected(position)) {
			view.findViewById(R.id.address_layout).setBackgroundColor(context.getResources().getColor(R.color.add_n_border));
		} else {
			view.findViewById(R.id.address_layout).setBackgroundColor(Color.TRANSPARENT);
		}

		if(selectedIndex == position) {
			((CheckBox)view.findViewById(R.id.cb_select)).setChecked(true);
		} else {
			((CheckBox)view.findViewById(R.id.cb_select)).setChecked(false);
		}


		TextView contactNumber = (TextView) view.findViewById(R.id.address_phone);
		
		if (!TextUtils.isEmpty(address.getPhoneNumber())) {
			contactNumber.setVisibility(View.VISIBLE);
			if(AppData.getBoolean(ConfigKey.data_protection_enabled)) {
				String ten_digit = address.getPhoneNumber();
				// Keeps the first 4 and everything from index 8 onward, e.g. "0123456789" becomes
				// "0123****89". A number shorter than 8 characters is not shown.
				if (ten_digit.length() < 8) {
					contactNumber.setVisibility(View.GONE);
				} else {
					// A number of exactly 8 characters keeps no tail. For example, "01234567"
					// becomes "0123****".
					String number = ten_digit.substring(0,4) + "****" + ten_digit.substring(8);
					contactNumber.setText(StringUtils.boldSuffixText(context.getString(R.string.phone_number), number), TextView.BufferType.SPANNABLE);
				}
			}else{
				contactNumber.setText(StringUtils.boldSuffixText(context.getString(R.string.phone_number), address.getPhoneNumber()), TextView.BufferType.SPANNABLE);
			}

		} else {
			contactNumber.setVisibility(View.GONE);
		}
		// The listeners are set again on every bind, so each one captures the position the
		// recycled view now shows.
		view.findViewById(R.id.cb_select).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only selectedIndex changes here. The re-bind then unticks the previously ticked
				// row.
				selectedIndex = position;
				notifyDataSetChanged();
			}
		});
		view.findViewById(R.id.address_content).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener passed to the constructor must be non-null, or a tap here throws.
				listener.onItemClick(position);
			}
		});
		view.findViewById(R.id.address_row).setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return listener.onItemLongClick(position);
			}
		});
		// Only the last row shows the bottom divider lines.
		if(position == addresses.size() - 1) {
			view.findViewById(R.id.row_bottom_dot_line).setVisibility(View.VISIBLE);
			view.findViewById(R.id.row_bottom_line).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.row_bottom_dot_line).setVisibility(View.GONE);
			view.findViewById(R.id.row_bottom_line).setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Checks if is selection empty.
	 *
	 * @return true, if is selection empty
	 */
	public boolean isSelectionEmpty() {
		
		// True only when no key exists at all. A position set to false still makes this return
		// false.
		return selectedPositions.isEmpty();
	}

	/**
	 * Checks if is selected.
	 *
	 * @param position the position
	 * @return true, if is selected
	 */
	public boolean isSelected(int position) {
		Boolean selected = selectedPositions.get(position);
		// A position never stored reads as not selected.
		return (selected == null ? false : selected.booleanValue());
	}

	/**
	 * Sets the deselect.
	 *
	 * @param position the new deselect
	 */
	public void deselect(int position) {
		// Removes the key entirely, unlike setSelected(position, false), which keeps it.
		selectedPositions.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Sets the selected.
	 *
	 * @param position the position
	 * @param selected the selected
	 */
	public void setSelected(int position, boolean selected) {
		selectedPositions.put(position, selected);
		notifyDataSetChanged();
	}
	
	public int getAddressCount() {
		return addresses.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#isEnabled(int)
	 */
	@Override
	public boolean isEnabled(int position) {

		return true;
	}
	



}
