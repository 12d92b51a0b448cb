package sg.com.brabera.mcdonalds.activity.order;

import address.format.AddressFormatter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.api.ApiException;
import app.api.StoreApi;
import app.config.CartManager;
import app.config.CustomerSession;
import app.navigation.AppActivity;
import app.navigation.IntentLauncher;
import app.navigation.TaskRunner;
import app.tasks.CallbackTask;
import app.tasks.ProgressDialogTask;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import sg.com.brabera.mcdonalds.activity.address.AddressAdapter;
import sg.com.brabera.mcdonalds.activity.address.AddressEditActivity;
import sg.com.brabera.mcdonalds.activity.address.OobSaveEmail;
import sg.com.brabera.mcdonalds.util.CalendarUtils;
import sg.com.brabera.mcdonalds.util.FormatUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.AddressInfo;
import sg.com.brabera.wos.rests.v2.data.response.store.GetDeliveryStoreResponse;

/**
 * Chooses the delivery details of an order: one of the customer's addresses (or a new one) and an
 * immediate or advance delivery time. The server must find a store that delivers there and then;
 * an address outside every delivery area leads to OobSaveEmail, a closed store is refused. The
 * choice is kept (address_timeout, firstSelectAddress) and the order screen opens.
 */
public class SelectDeliveryDetailsActivity extends AppActivity implements AddressAdapter.AddressAdapterListener {

    /** Advance orders: the slots offered, every half hour from an hour ahead, for a day. */
    private static final int SLOT_MINUTES = 30;
    private static final int SLOT_COUNT = 48;

    private AddressAdapter adapter;
    private final List<Calendar> slots = new ArrayList<Calendar>();

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.select_delivery_details);
        final Spinner timeSpinner = (Spinner) findViewById(ViewIds.delivery_advance_time);
        List<String> slotTexts = new ArrayList<String>();
        Calendar slot = CalendarUtils.getCalendar();
        slot.add(Calendar.MINUTE, 60 + SLOT_MINUTES - slot.get(Calendar.MINUTE) % SLOT_MINUTES);
        slot.set(Calendar.SECOND, 0);
        slot.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < SLOT_COUNT; i++) {
            slots.add((Calendar) slot.clone());
            slotTexts.add(FormatUtils.formatDateTime(slot.getTime()));
            slot.add(Calendar.MINUTE, SLOT_MINUTES);
        }
        timeSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, slotTexts));
        ((RadioGroup) findViewById(ViewIds.delivery_order_type)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                timeSpinner.setVisibility(checkedId == ViewIds.delivery_advance ? View.VISIBLE : View.GONE);
            }
        });
        findViewById(ViewIds.delivery_new_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        adapter.select(position);
    }

    @Override
    public boolean onItemLongClick(int position) {
        return false;
    }

    private void confirm() {
        if (adapter.getCount() == 0) {
            Toast.makeText(this, StringIds.delivery_select_address, Toast.LENGTH_SHORT).show();
            return;
        }
        final AddressInfo address = adapter.getItem(adapter.getSelectedIndex());
        boolean advance = ((RadioGroup) findViewById(ViewIds.delivery_order_type)).getCheckedRadioButtonId() == ViewIds.delivery_advance;
        final MarketUtils.OrderType orderType = advance ? MarketUtils.OrderType.ADV : MarketUtils.OrderType.IMM;
        final Calendar date = advance
                ? slots.get(((Spinner) findViewById(ViewIds.delivery_advance_time)).getSelectedItemPosition())
                : CalendarUtils.getCalendar();

        ProgressDialogTask<GetDeliveryStoreResponse> callback = new ProgressDialogTask<GetDeliveryStoreResponse>(this) {
            @Override
            protected void onResult(Throwable error, GetDeliveryStoreResponse response) {
                if (error instanceof ApiException
                        && ((ApiException) error).getCode() == MarketUtils.ResultCode.ADDRESS_OUT_OF_BOUND.getCode()) {
                    CustomerSession.getInstance().setDefaultAddress(address);
                    startActivity(new Intent(SelectDeliveryDetailsActivity.this, OobSaveEmail.class));
                } else if (error != null) {
                    Toast.makeText(SelectDeliveryDetailsActivity.this, StringUtils.getErrorText(error), Toast.LENGTH_LONG).show();
                } else if (response.getStoreInfo() == null || response.getStoreInfo().getStoreStatus() == null
                        || response.getStoreInfo().getStoreStatus() != 1) {
                    Toast.makeText(SelectDeliveryDetailsActivity.this, StringIds.info_store_can_not_take_onlineOrder, Toast.LENGTH_LONG).show();
                } else {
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
                return StoreApi.getDeliveryStore(address, date.getTime(), orderType == MarketUtils.OrderType.ADV ? 1 : 0);
            }
        });
    }
}
