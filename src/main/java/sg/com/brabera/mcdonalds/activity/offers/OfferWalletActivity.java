/*
 * Shows the offer wallet in a grid and lets the customer apply an offer to the order.
 * onResumeContent starts OfferWalletLoadTask through TaskRunner, and when it ends the grid gets a
 * new adapter over the offers held in AppData, with this activity as the selection listener.
 * Selecting an offer sends a guest to log in; otherwise ApplyOfferWalletPromoTask applies the
 * offer's promotion id, and a toast shows either the error text or the applied message.
 */
package sg.com.brabera.mcdonalds.activity.offers;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.Toast;

import java.util.List;

import address.format.CustomerService;
import app.config.AppData;
import app.navigation.AppActivity;
import app.navigation.IntentLauncher;
import app.navigation.TaskRunner;
import app.offers.OfferWalletAdapter;
import app.tasks.ApplyOfferWalletPromoTask;
import app.tasks.OfferWalletLoadTask;
import app.tasks.ProgressDialogTask;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.OfferWallet;
import sg.com.brabera.wos.rests.v2.data.response.offer.ApplyOfferWalletPromoResponse;

/**
 * The offer wallet: the offers valid now; tapping one applies it to the order, after a log-in.
 */
public class OfferWalletActivity extends AppActivity implements OfferWalletAdapter.OnOfferSelectedListener {

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_offer_wallet);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        GridView grid = (GridView) findViewById(ViewIds.offer_grid);
        // With no adapter, or an empty one, the grid shows the offer_empty view instead.
        grid.setEmptyView(findViewById(ViewIds.offer_empty));
    }

    @Override
    protected void onResumeContent() {
        ProgressDialogTask<Void> callback = new ProgressDialogTask<Void>(this) {
            @Override
            protected void onResult(Throwable error, Void result) {
                // After a failed load only the toast appears, and the grid keeps whatever adapter
                // it had before.
                if (error != null) {
                    Toast.makeText(OfferWalletActivity.this, StringUtils.getErrorText(error), Toast.LENGTH_LONG).show();
                    return;
                }
                // The load task's result is Void, so the offers are read from AppData, where the
                // task leaves them.
                List<OfferWallet> offers = AppData.getInstance().getOfferWallets();
                ((GridView) findViewById(ViewIds.offer_grid)).setAdapter(
                        new OfferWalletAdapter(OfferWalletActivity.this, offers, OfferWalletActivity.this));
            }
        };
        TaskRunner.execute(new OfferWalletLoadTask(callback));
    }

    @Override
    public void onOfferSelected(final OfferWallet offer) {
        // A guest is sent to log in and the offer is not applied; nothing here keeps the chosen
        // offer, so it must be selected again.
        if (!CustomerService.getInstance().isLoggedIn()) {
            IntentLauncher.openLogin(this);
            return;
        }
        ProgressDialogTask<ApplyOfferWalletPromoResponse> callback = new ProgressDialogTask<ApplyOfferWalletPromoResponse>(this) {
            @Override
            protected void onResult(Throwable error, ApplyOfferWalletPromoResponse result) {
                // offer is final so that this callback can put its title into the success message.
                Toast.makeText(OfferWalletActivity.this, error != null ? StringUtils.getErrorText(error)
                        : getString(StringIds.offer_applied, offer.getTitle()), Toast.LENGTH_LONG).show();
            }
        };
        TaskRunner.execute(new ApplyOfferWalletPromoTask(callback), offer.getPromotionId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button, enabled in initContent, closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
