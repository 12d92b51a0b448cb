package sg.com.brabera.mcdonalds.activity.address;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.api.RestClient;
import app.config.AppData;
import app.config.CustomerSession;
import app.navigation.AppActivity;
import app.navigation.IntentLauncher;
import app.navigation.TaskRunner;
import app.tasks.ProgressDialogTask;
import app.tasks.SaveAddressTask;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.AddressAlias;
import sg.com.brabera.wos.rests.v2.data.business.AddressField;
import sg.com.brabera.wos.rests.v2.data.business.AddressInfo;

/**
 * Adds a delivery address: a form with the address fields the market's address format shows and a
 * phone number. A logged-in customer's address is saved on the server (SaveAddressTask); a guest's
 * is kept in the session. Extra GUEST_CHECKOUT: a guest starting an order, who then chooses the
 * delivery details. The address page's bridge (AddressEditJsBridge) submits through the same
 * submitAddress.
 */
public class AddressEditActivity extends AppActivity {

    public enum AddressEditState {
        LOADING, LOADED, UPDATE_REQUESTED, SAVING, ERROR
    }

    /** The fields of the form, in the order of the market's address format, and their labels. */
    private static final MarketUtils.AddressField2[] FIELDS = {
            MarketUtils.AddressField2.BLOCK, MarketUtils.AddressField2.HOUSENUMBER,
            MarketUtils.AddressField2.STREET, MarketUtils.AddressField2.UNIT,
            MarketUtils.AddressField2.BUILDING, MarketUtils.AddressField2.ZIPCODE};
    private static final int[] LABELS = {
            StringIds.address_block, StringIds.address_house_number, StringIds.address_street,
            StringIds.address_unit, StringIds.address_building, StringIds.address_zipcode};

    private volatile AddressEditState state = AddressEditState.LOADING;
    private final List<EditText> fieldInputs = new ArrayList<EditText>();
    private EditText phoneInput;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.address_edit);
        LinearLayout form = (LinearLayout) findViewById(ViewIds.address_fields);
        for (int label : LABELS) {
            fieldInputs.add(addInput(form, label, InputType.TYPE_CLASS_TEXT));
        }
        phoneInput = addInput(form, StringIds.phone_number, InputType.TYPE_CLASS_PHONE);
        findViewById(ViewIds.address_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<AddressField> fields = new ArrayList<AddressField>();
                for (int i = 0; i < FIELDS.length; i++) {
                    String value = fieldInputs.get(i).getText().toString().trim();
                    if (!StringUtils.isBlank(value)) {
                        fields.add(field(FIELDS[i], value));
                    }
                }
                submitAddress(fields, null);
            }
        });
        setState(AddressEditState.LOADED);
    }

    private EditText addInput(LinearLayout form, int label, int inputType) {
        EditText input = new EditText(this);
        input.setHint(label);
        input.setInputType(inputType);
        form.addView(input);
        return input;
    }

    private static AddressField field(MarketUtils.AddressField2 code, String value) {
        AddressAlias alias = new AddressAlias();
        Integer aliasType = AppData.getInteger(MarketUtils.ConfigKey.default_alias_type);
        alias.setAliasCode(aliasType == null ? 0 : aliasType);
        alias.setValue(value);
        AddressField field = new AddressField();
        field.setAddressFieldCode(code.getCode());
        field.setAliases(Collections.singletonList(alias));
        return field;
    }

    public AddressEditState getState() {
        return state;
    }

    public void setState(AddressEditState state) {
        this.state = state;
    }

    /**
     * Saves the address made of these fields (the stores that serve it are the server's to find)
     * and makes it the delivery address.
     */
    public void submitAddress(List<AddressField> addressFields, List<String> stores) {
        setState(AddressEditState.SAVING);
        final AddressInfo address = new AddressInfo();
        address.setAddressFields(addressFields);
        if (phoneInput != null && !StringUtils.isBlank(phoneInput.getText().toString())) {
            address.setPhoneNumber(phoneInput.getText().toString().trim());
        }
        if (RestClient.getAuthToken() == null) {
            CustomerSession session = CustomerSession.getInstance();
            session.getAddresses().add(address);
            session.setGuestAddress(address);
            session.setDefaultAddress(address);
            done();
            return;
        }
        TaskRunner.execute(new SaveAddressTask(new ProgressDialogTask<Void>(this) {
            @Override
            protected void onResult(Throwable error, Void result) {
                if (error != null) {
                    setState(AddressEditState.ERROR);
                    Toast.makeText(AddressEditActivity.this, StringUtils.getErrorText(error), Toast.LENGTH_LONG).show();
                } else {
                    CustomerSession.getInstance().setDefaultAddress(address);
                    done();
                }
            }
        }), address);
    }

    private void done() {
        if (getIntent().getBooleanExtra(MarketUtils.ParamKey.GUEST_CHECKOUT.name(), false)) {
            IntentLauncher.openDeliveryDetails(this);
        }
        IntentLauncher.finishWithOk(this);
    }
}
