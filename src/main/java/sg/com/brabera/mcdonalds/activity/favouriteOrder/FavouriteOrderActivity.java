/*
 * Lists the logged-in customer's favourite orders, loaded anew on each resume through
 * FavouriteOrdersLoadTask. A list tap opens a dialog to reorder, rename or delete. Deleting and
 * adding run their tasks and then reload the list. Adding first fetches the last order number,
 * then asks for a name. The favourites field and the list adapter are built from the same result
 * in the same order, so a list position indexes the field.
 */
package sg.com.brabera.mcdonalds.activity.favouriteOrder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import address.format.CustomerService;
import app.config.CartManager;
import app.navigation.AppListActivity;
import app.navigation.IntentLauncher;
import app.navigation.TaskRunner;
import app.tasks.CallControllerTask;
import app.tasks.FavouriteOrderDeleteTask;
import app.tasks.FavouriteOrdersLoadTask;
import app.tasks.ProgressDialogTask;
import app.tasks.TrackLastOrderNumberTask;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.FavouriteOrder;
import sg.com.brabera.wos.rests.v2.data.business.ShoppingCartItem;
import sg.com.brabera.wos.rests.v2.data.response.order.TrackLastOrderNumberResponse;

/**
 * The customer's favourite orders: tapping one orders it again, renames or deletes it; the last
 * order can be saved as a new favourite. A guest has none.
 */
public class FavouriteOrderActivity extends AppListActivity {

    /**
     * Starts empty and is replaced only by a successful load. A guest's list therefore stays
     * empty.
     */
    private List<FavouriteOrder> favourites = new ArrayList<>();

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_favourite_order);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // A guest cannot add favourites, so the add button is hidden. onResumeContent also skips
        // loading for a guest.
        if (!CustomerService.getInstance().isLoggedIn()) {
            findViewById(ViewIds.favourite_add).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResumeContent() {
        if (CustomerService.getInstance().isLoggedIn()) {
            // Loading on every resume lets a rename made in FavouriteRenameActivity show on
            // return.
            loadFavourites();
        }
    }

    private void loadFavourites() {
        ProgressDialogTask<List<FavouriteOrder>> callback = new ProgressDialogTask<List<FavouriteOrder>>(this) {
            @Override
            protected void onResult(Throwable error, List<FavouriteOrder> result) {
                if (error != null) {
                    Toast.makeText(FavouriteOrderActivity.this, StringUtils.getErrorText(error),
                            Toast.LENGTH_LONG).show();
                    // After a failed load the earlier list and adapter stay as they were.
                    return;
                }
                favourites = result;
                // The names keep the result's order, so a row's position matches the same index in
                // favourites.
                List<String> names = new ArrayList<>();
                for (FavouriteOrder favourite : result) {
                    names.add(favourite.getName());
                }
                setListAdapter(new ArrayAdapter<>(FavouriteOrderActivity.this,
                        android.R.layout.simple_list_item_1, names));
            }
        };
        TaskRunner.execute(new FavouriteOrdersLoadTask(callback));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        final FavouriteOrder favourite = favourites.get(position);
        String[] actions = {getString(StringIds.favourite_reorder), getString(StringIds.favourite_rename),
                getString(StringIds.favourite_delete)};
        new AlertDialog.Builder(this).setTitle(favourite.getName())
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index in actions: 0 reorders, 1 renames, and anything else
                        // (2) deletes.
                        if (which == 0) {
                            reorder(favourite);
                        } else if (which == 1) {
                            startActivity(new Intent(FavouriteOrderActivity.this, FavouriteRenameActivity.class)
                                    .putExtra("FAVOURITE_ORDER_ID", favourite.getFavouriteOrderId()));
                        } else {
                            delete(favourite);
                        }
                    }
                }).show();
    }

    /**
     * Puts the favourite's lines into the cart and opens it.
     */
    private void reorder(FavouriteOrder favourite) {
        // A favourite without cart items still opens the cart. Its lines are added after whatever
        // the cart already holds, not in place of it.
        if (favourite.getCartItems() != null) {
            for (ShoppingCartItem item : favourite.getCartItems()) {
                CartManager.getCart().getCartItems().add(item);
            }
        }
        IntentLauncher.continueOrder(this);
    }

    private void delete(FavouriteOrder favourite) {
        ProgressDialogTask<Void> callback = new ProgressDialogTask<Void>(this) {
            @Override
            protected void onResult(Throwable error, Void result) {
                if (error != null) {
                    Toast.makeText(FavouriteOrderActivity.this, StringUtils.getErrorText(error),
                            Toast.LENGTH_LONG).show();
                }
                // The list is reloaded whether or not the delete failed.
                loadFavourites();
            }
        };
        TaskRunner.execute(new FavouriteOrderDeleteTask(callback), favourite.getFavouriteOrderId());
    }

    /**
     * Saves the customer's last order as a favourite under the name typed in.
     */
    public void addButtonClick(View view) {
        ProgressDialogTask<TrackLastOrderNumberResponse> callback = new ProgressDialogTask<TrackLastOrderNumberResponse>(this) {
            @Override
            protected void onResult(Throwable error, TrackLastOrderNumberResponse result) {
                // Thanks to ||, the order number is read only when there was no error. With no
                // order number, the "no order" text is shown instead of an error.
                if (error != null || result.getOrderNumber() == null) {
                    Toast.makeText(FavouriteOrderActivity.this, error != null ? StringUtils.getErrorText(error)
                            : getString(StringIds.favourite_no_order), Toast.LENGTH_LONG).show();
                    return;
                }
                askName(result.getOrderNumber());
            }
        };
        TaskRunner.execute(new TrackLastOrderNumberTask(callback));
    }

    private void askName(final String orderNumber) {
        final EditText name = new EditText(this);
        // Gives the typed-in field the id favourite_name.
        name.setId(ViewIds.favourite_name);
        new AlertDialog.Builder(this).setTitle(getString(StringIds.favourite_add)).setView(name)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a wholly empty name is refused, and untrimmed spaces count as a
                        // name. The dialog still closes, so the user starts again from the add
                        // button.
                        if (name.getText().toString().isEmpty()) {
                            Toast.makeText(FavouriteOrderActivity.this, getString(StringIds.favourite_name_required),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ProgressDialogTask<Void> callback = new ProgressDialogTask<Void>(FavouriteOrderActivity.this) {
                            @Override
                            protected void onResult(Throwable error, Void result) {
                                if (error != null) {
                                    Toast.makeText(FavouriteOrderActivity.this, StringUtils.getErrorText(error),
                                            Toast.LENGTH_LONG).show();
                                }
                                loadFavourites();
                            }
                        };
                        // The task gets the order number, then the name, as its two parameters.
                        // The list is reloaded after it whether or not it failed.
                        TaskRunner.execute(new CallControllerTask(callback), orderNumber, name.getText().toString());
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow, turned on in initContent, just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
