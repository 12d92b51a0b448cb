/*
 * Lets the user rename one stored favourite order. initContent looks the order up by the
 * FAVOURITE_ORDER_ID extra and fills the name field and action bar title from it.
 * submitButtonClick sends the new name through a background task, which closes the screen on
 * success or shows the error text as a toast. Screen tracking takes one of two paths depending on
 * whether analytics containers are present: a Tag Manager data layer push at creation, or a
 * tracked screen view on each resume. Each resume also closes the screen when the cart manager
 * reports that it is not ready for an order.
 */
package sg.com.brabera.mcdonalds.activity.favouriteOrder;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppData;
import app.config.FavouriteOrderStore;
import app.navigation.AppActivity;
import app.navigation.IntentLauncher;
import app.navigation.TaskRunner;
import app.tasks.ProcessLongStringTask;
import app.tasks.ProgressDialogTask;

import address.format.CartOrderManager;
import address.format.CustomerService;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.LocaleManager;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.FavouriteOrder;

public class FavouriteRenameActivity extends AppActivity {

    FavouriteOrder favouriteOrder;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_favourite_rename);

        //Track Screen
        if(AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled) && !AnalyticsTracker.getInstance().isContainersPresent()){
            // The openScreen event is pushed only when tag management is enabled and no analytics
            // containers are present; the containers case is tracked in onResumeContent instead,
            // so each visit is recorded one way, not both.
            DataLayer dataLayer = TagManager.getInstance(this).getDataLayer();
            dataLayer.pushEvent(
                    "openScreen",DataLayer.mapOf("customerType", CustomerService.getInstance().getCustomerType(),
                            "loginStatus", CustomerService.getInstance().getLoginStatus(),
                            "screenName","RenameFavouriteOrderScreen"));
        }

        // The el-CY language tag selects its own delivery icon and any other tag gets the default
        // one; the chosen drawable is placed above the delivery time text.
        Drawable drawable = LocaleManager.getCurrentLanguageTag().equals("el-CY") ?  getResources().getDrawable(DrawableIds.delivery_icon_el_cy) : getResources().getDrawable(DrawableIds.delivery_icon);
        TextView deliveryTime = (TextView) findViewById(ViewIds.delivery_time);
        TextView deliveryMethod = (TextView) findViewById(ViewIds.delivery_method);

        deliveryTime.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        deliveryMethod.setTextColor(getResources().getColor(ColorIds.highlight_text));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        EditText nameEditText = (EditText) findViewById(ViewIds.favourite_name);
        // A missing extra gives 0; when the store returns null for the id, the name field and
        // title keep whatever the layout set.
        Long  foId =   getIntent().getLongExtra("FAVOURITE_ORDER_ID",0);

        favouriteOrder = FavouriteOrderStore.getInstance().getFavouriteOrder(foId);

        if (favouriteOrder != null) {
            nameEditText.setText(favouriteOrder.getName());
            getActionBar().setTitle(StringUtils.blackFontText(favouriteOrder.getName()));
        }

        // Tapping empty space in the layout hides the keyboard.
        LinearLayout parent = (LinearLayout) findViewById(ViewIds.favourite_rename_layout);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissKeyboard(v);
            }
        });
    }

    @Override
    protected void onResumeContent() {

        //Track Screen
        if(AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled) && AnalyticsTracker.getInstance().isContainersPresent()) {
            AnalyticsTracker.getInstance().trackScreenView("Edit Favorite Order");
        }

        // This runs on every resume, so coming back to this screen after the cart stops being
        // ready for an order closes it.
        if (!CartOrderManager.getInstance().isReadyForOrder()) {
            finish();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up opens the order screen explicitly and then finishes this activity, rather than
        // leaving it to the default up handling.
        if (id == android.R.id.home) {
            IntentLauncher.startOrder(this);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void submitButtonClick(View view) {
        dismissKeyboard(view);
        EditText nameEditText = (EditText) findViewById(ViewIds.favourite_name);
        String name = nameEditText.getText().toString();
        // Only a zero-length name is rejected with a toast and no request; the text is not
        // trimmed, so a name of spaces passes this check.
        if (name.isEmpty()) {
            Toast.makeText(this,getString(StringIds.favourite_name_required),Toast.LENGTH_SHORT).show();
        }
        else {
            // The dialog task receives the outcome of the rename: a null error closes the screen,
            // and any other error is shown as a short toast while the screen stays open so the
            // user can try again.
            ProgressDialogTask<Void> cartTask = new ProgressDialogTask<Void>(this) {
                @Override
                protected void onResult(Throwable error, Void result) {
                    if (error == null) {
                        FavouriteRenameActivity.this.finish();
                    } else {
                        Toast.makeText(FavouriteRenameActivity.this.getBaseContext(), StringUtils.getErrorText(error), Toast.LENGTH_SHORT).show();
                    }


                }
            };

            // The id is read from the intent again rather than taken from favouriteOrder, so the
            // request does not depend on the lookup in initContent.
            Long foId = getIntent().getLongExtra("FAVOURITE_ORDER_ID",0);
            // The outcome of this call is delivered to onResult in cartTask above, by way of the
            // ProcessLongStringTask wrapper.
            TaskRunner.renameFavouriteOrder(new ProcessLongStringTask(cartTask),foId,name);

        }

    }

}
