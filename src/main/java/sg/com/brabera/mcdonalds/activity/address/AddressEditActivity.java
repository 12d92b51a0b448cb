package sg.com.brabera.mcdonalds.activity.address;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.List;

import address.format.CustomerService;
import app.api.RestClient;
import app.config.CustomerSession;
import app.navigation.AppActivity;
import app.navigation.IntentLauncher;
import app.navigation.TaskRunner;
import app.tasks.ProgressDialogTask;
import app.tasks.SaveAddressTask;

import res.LayoutIds;
import res.ViewIds;

import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.AddressField;
import sg.com.brabera.wos.rests.v2.data.business.AddressInfo;

/**
 * Adds a delivery address through the address page: the app's frame page (assets/apa_frame.html)
 * in a web view frames the outside address service (setting apa_mobile_iframe_url) and talks to it
 * through AddressEditJsBridge, its JavaScript interface "apa". Save asks the page for the address
 * (UPDATE_REQUESTED); the page's answer comes back through submitAddress. A logged-in customer's
 * address is saved on the server (SaveAddressTask); a guest's is kept in the session. Extra
 * GUEST_CHECKOUT: a guest starting an order, who then chooses the delivery details.
 */
public class AddressEditActivity extends AppActivity {

    public enum AddressEditState {
        LOADING, LOADED, UPDATE_REQUESTED, SAVING, ERROR
    }

    private volatile AddressEditState state = AddressEditState.LOADING;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.address_edit);
        AddressEditJsBridge bridge = new AddressEditJsBridge(this, null);
        bridge.setGuest(RestClient.getAuthToken() == null);
        WebView page = (WebView) findViewById(ViewIds.web_view);
        page.getSettings().setJavaScriptEnabled(true);
        page.addJavascriptInterface(bridge, "apa");
        page.loadUrl("file:///android_asset/apa_frame.html");
        findViewById(ViewIds.address_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == AddressEditState.LOADED || state == AddressEditState.ERROR) {
                    setState(AddressEditState.UPDATE_REQUESTED);
                }
            }
        });
    }

    public AddressEditState getState() {
        return state;
    }

    public void setState(AddressEditState state) {
        this.state = state;
    }

    /**
     * Saves the address made of these fields (the stores that serve it are the server's to find)
     * and makes it the delivery address. The page's answer arrives off the main thread.
     */
    public void submitAddress(final List<AddressField> addressFields, List<String> stores) {
        setState(AddressEditState.SAVING);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                save(addressFields);
            }
        });
    }

    private void save(List<AddressField> addressFields) {
        final AddressInfo address = new AddressInfo();
        address.setAddressFields(addressFields);
        if (RestClient.getAuthToken() == null) {
            CustomerSession session = CustomerSession.getInstance();
            address.setAddressType(CustomerService.getInstance().findFreeAddressType());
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
