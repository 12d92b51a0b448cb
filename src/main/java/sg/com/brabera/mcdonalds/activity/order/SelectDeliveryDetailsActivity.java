/*
 * Drives one delivery lookup, or two for an advance order. `confirm` calls `lookUp` with no slot.
 * For an advance order, that first answer only supplies the store number for `offerSlots`. The
 * slot picked there goes back through `lookUp`, and only that second answer is checked for store
 * status and saved. The address adapter is rebuilt on every resume, so an address added in
 * `AddressEditActivity` shows up on return.
 */
package sg.com.brabera.mcdonalds.activity.order;

import address.format.AddressFormatter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.api.ApiException;
import app.api.StoreApi;
import app.config.AppData;
import app.config.CartManager;
import app.config.CustomerSession;
import app.navigation.AppActivity;
import app.navigation.IntentLauncher;
import app.navigation.TaskRunner;
import app.tasks.CallbackTask;
import app.tasks.FetchStoreIdsTask;
import app.tasks.ProgressDialogTask;

import res.LayoutIds;
import res.StringIds;
import res.StyleIds;
import res.ViewIds;

import sg.com.brabera.mcdonalds.activity.address.AddressAdapter;
import sg.com.brabera.mcdonalds.activity.address.AddressEditActivity;
import sg.com.brabera.mcdonalds.activity.address.OobSaveEmail;
import sg.com.brabera.mcdonalds.util.CalendarUtils;
import sg.com.brabera.mcdonalds.util.DialogUtils;
import sg.com.brabera.mcdonalds.util.FormatUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.BlockedSlot;
import sg.com.brabera.wos.rests.v2.data.business.AddressInfo;
import sg.com.brabera.wos.rests.v2.data.response.store.GetDeliveryStoreResponse;

/**
 * Chooses the delivery details of an order: one of the customer's addresses (or a new one), the one
 * tapped or ticked, and an immediate or advance delivery time. The server must find a store that
 * delivers there and then; an address outside every delivery area leads to OobSaveEmail, a closed
 * store is refused. An advance order is offered the store's time slots (FetchStoreIdsTask) less the
 * blocked ones (AppData.getBlockedSlots) in a NumberPickerDialog. The choice is kept
 * (address_timeout, firstSelectAddress) and the order screen opens.
 */
public class SelectDeliveryDetailsActivity extends AppActivity implements AddressAdapter.AddressAdapterListener {

    /**
     * Replaced in `onResumeContent` each time the screen comes back, so it always reflects the
     * session's current addresses.
     */
    private AddressAdapter adapter;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.select_delivery_details);
        findViewById(ViewIds.delivery_new_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is awaited; the new address appears when `onResumeContent` rebuilds
                // the adapter.
                startActivity(new Intent(SelectDeliveryDetailsActivity.this, AddressEditActivity.class));
            }
        });
        findViewById(ViewIds.delivery_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    @Override
    protected void onResumeContent() {
        adapter = new AddressAdapter(this, CustomerSession.getInstance().getAddresses(), this);
        ((ListView) findViewById(ViewIds.address_list)).setAdapter(adapter);
    }

    @Override
    public void onItemClick(int position) {
        adapter.setSelectedIndex(position);
    }

    @Override
    public boolean onItemLongClick(int position) {
        // Long presses do nothing on this screen.
        return false;
    }

    private void confirm() {
        // Blocks the lookup when the customer has no address at all.
        if (adapter.getCount() == 0) {
            Toast.makeText(this, StringIds.delivery_select_address, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the `delivery_advance` button means advance. Any other checked button, or none
        // (-1), means immediate.
        boolean advance = ((RadioGroup) findViewById(ViewIds.delivery_order_type)).getCheckedRadioButtonId() == ViewIds.delivery_advance;
        // The null slot marks the first pass; for an advance order it leads to the slot picker
        // instead of finishing.
        lookUp(adapter.getItem(adapter.getSelectedIndex()), advance ? MarketUtils.OrderType.ADV : MarketUtils.OrderType.IMM, null);
    }

    /**
     * Asks the server for the store that delivers to the address: now, or at the advance order's
     * slot. An advance order without its slot yet goes on to the store's slots.
     */
    private void lookUp(final AddressInfo address, final MarketUtils.OrderType orderType, final Calendar slot) {
        // With no slot, the lookup uses the current time.
        final Calendar date = slot != null ? slot : CalendarUtils.getCalendar();
        ProgressDialogTask<GetDeliveryStoreResponse> callback = new ProgressDialogTask<GetDeliveryStoreResponse>(this) {
            @Override
            protected void onResult(Throwable error, GetDeliveryStoreResponse response) {
                // Out of bounds is checked first. The address still becomes the default so
                // `OobSaveEmail` can work with it.
                if (error instanceof ApiException
                        && ((ApiException) error).getCode() == MarketUtils.ResultCode.ADDRESS_OUT_OF_BOUND.getCode()) {
                    CustomerSession.getInstance().setDefaultAddress(address);
                    startActivity(new Intent(SelectDeliveryDetailsActivity.this, OobSaveEmail.class));
                } else if (error != null) {
                    Toast.makeText(SelectDeliveryDetailsActivity.this, StringUtils.getErrorText(error), Toast.LENGTH_LONG).show();
                } else if (orderType == MarketUtils.OrderType.ADV && slot == null && response.getStoreInfo() != null) {
                    offerSlots(address, response.getStoreInfo().getStoreNumber());
                } else if (response.getStoreInfo() == null || response.getStoreInfo().getStoreStatus() == null
                        || response.getStoreInfo().getStoreStatus() != 1) {
                    Toast.makeText(SelectDeliveryDetailsActivity.this, StringIds.info_store_can_not_take_onlineOrder, Toast.LENGTH_LONG).show();
                } else {
                    // Order type, time and store are saved only here, after a store accepted the
                    // order.
                    CustomerSession.getInstance().setDefaultAddress(address);
                    CartManager.getInstance().setOrderType(orderType);
                    CartManager.getInstance().setOrderDate(date);
                    CartManager.getInstance().setStoreInfo(response.getStoreInfo());
                    PreferenceStore.setBoolean(PreferenceStore.PrefKey.address_timeout, true);
                    PreferenceStore.saveStringToAppPrefs(PreferenceStore.PrefKey.firstSelectAddress,
                            AddressFormatter.getInstance().format(address));
                    IntentLauncher.startOrder(SelectDeliveryDetailsActivity.this);
                    finish();
                }
            }
        };
        TaskRunner.execute(new CallbackTask<Void, Void, GetDeliveryStoreResponse>(callback) {
            @Override
            protected GetDeliveryStoreResponse runTask(Void... params) throws Exception {
                // The last argument is 1 for advance and 0 for immediate.
                return StoreApi.getDeliveryStore(address, date.getTime(), orderType == MarketUtils.OrderType.ADV ? 1 : 0);
            }
        });
    }

    /**
     * Offers the store's slots from the earliest order time, less the blocked ones, in a picker;
     * the one picked is looked up as the advance order's time.
     */
    private void offerSlots(final AddressInfo address, final String storeNumber) {
        ProgressDialogTask<List<String>> callback = new ProgressDialogTask<List<String>>(this) {
            @Override
            protected void onResult(Throwable error, List<String> times) {
                if (error != null) {
                    Toast.makeText(SelectDeliveryDetailsActivity.this, StringUtils.getErrorText(error), Toast.LENGTH_LONG).show();
                    return;
                }
                List<Calendar> slots = new ArrayList<Calendar>();
                List<String> labels = new ArrayList<String>();
                for (String time : times) {
                    Calendar slot = CalendarUtils.getCalendar();
                    slot.setTime(FormatUtils.parseDateWithPattern(time, "yyyy-MM-dd'T'HH:mm:ss'Z'"));
                    // Blocked times are dropped from both lists together, so `labels[i]` still
                    // describes `slots[i]`.
                    if (!isBlocked(storeNumber, slot)) {
                        slots.add(slot);
                        labels.add(FormatUtils.formatDateTime(slot.getTime()));
                    }
                }
                // If every slot is blocked or none came back, the same refusal as for a closed
                // store is shown.
                if (slots.isEmpty()) {
                    Toast.makeText(SelectDeliveryDetailsActivity.this, StringIds.info_store_can_not_take_onlineOrder, Toast.LENGTH_LONG).show();
                    return;
                }
                new DialogUtils.NumberPickerDialog(SelectDeliveryDetailsActivity.this, StyleIds.dialogTheme,
                        new DialogUtils.NumberPickerDialog.OnValueSelectedListener() {
                            @Override
                            public void onValueSelected(NumberPicker picker, Calendar calendar) {
                                // The picked time comes back as a non-null slot, so this lookup
                                // finishes the order instead of offering slots again.
                                lookUp(address, MarketUtils.OrderType.ADV, calendar);
                            }
                        }, slots, labels.toArray(new String[0])).show();
            }
        };
        // Queries only this one store, from the earliest allowed order time; the other two query
        // parameters are left null.
        TaskRunner.execute(new FetchStoreIdsTask(callback), new FetchStoreIdsTask.StoreQueryParams(
                Collections.singletonList(storeNumber), CalendarUtils.getEarliestOrderTime(), null, null));
    }

    /** Whether one of the store's blocked slots holds the time of day of the slot. */
    private static boolean isBlocked(String storeNumber, Calendar slot) {
        // Zero-padded 24-hour "HH:mm" strings sort in time order, so string comparison works. With
        // from "11:00" and to "14:00", 11:00 and 13:45 are blocked but 14:00 is not.
        String time = String.format(Locale.US, "%02d:%02d", slot.get(Calendar.HOUR_OF_DAY), slot.get(Calendar.MINUTE));
        List<BlockedSlot> blockedSlots = AppData.getInstance().getBlockedSlots();
        // With no blocked slots loaded, no time is blocked.
        if (blockedSlots != null) {
            for (BlockedSlot blocked : blockedSlots) {
                if (storeNumber.equals(blocked.getStoreNumber())
                        && time.compareTo(blocked.getFrom()) >= 0 && time.compareTo(blocked.getTo()) < 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
