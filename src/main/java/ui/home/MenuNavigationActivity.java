/*
 * Provides the shared frame for drawer screens. initContent installs the frame layout, wires the
 * drawer list's tap and long-press handlers, and then hands over to the subclass's
 * initScreenContent, whose setContentView calls land inside the frame's content area. Each resume
 * rebuilds the drawer entries. The drawer opens and closes only by toggling the list's visibility.
 * The static helpers route advertisement types and drawer action ids to screens, and the banner
 * fragment reuses them.
 */
package ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import adapter.LocaleAdapter;
import address.format.AppLauncher;
import address.format.CustomerService;
import app.config.AppData;
import app.navigation.App;
import app.navigation.AppActivity;
import app.navigation.IntentLauncher;
import app.viewmodel.LoginViewModel;
import drawer.menu.DrawerHeaderItem;
import drawer.menu.DrawerItem;
import drawer.menu.DrawerRow;
import drawer.menu.DrawerMenu;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;
import sg.com.brabera.mcdonalds.util.LoaderImageView;
import sg.com.brabera.mcdonalds.util.LocaleManager;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.TestServerDialog;
import sg.com.brabera.wos.rests.v2.data.business.AdvertisementLeftBottom;

/**
 * Base of the screens with the side drawer: the screen's content sits beside the drawer, whose
 * entries (DrawerMenu, from the drawer_items.* configuration) depend on whether the customer is
 * logged in. The action bar's home button opens and closes the drawer.
 */
public abstract class MenuNavigationActivity extends AppActivity {
    /**
     * Assigned in initContent, so the visibility, resume and back methods assume initContent has
     * already run; before that, the field is null.
     */
    private ListView drawerList;

    @Override
    protected final void initContent(Bundle savedInstanceState) {
        // Calls the parent's setContentView, because this class's own override inflates into the
        // frame's content area, which exists only after this layout is set.
        super.setContentView(LayoutIds.menu_navigation);
        drawerList = (ListView) findViewById(ViewIds.drawer_list);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DrawerRow item = (DrawerRow) parent.getItemAtPosition(position);
                // Only DrawerItem rows act on a tap, and other row kinds are ignored. The drawer
                // closes before the action starts, so it is already hidden when the user returns
                // to this screen.
                if (item instanceof DrawerItem) {
                    closeDrawer();
                    openDrawerAction(MenuNavigationActivity.this, ((DrawerItem) item).getActionId());
                }
            }
        });
        // A long press on the version row switches the server.
        drawerList.setOnItemLongClickListener((parent, view, position, id) -> {
            // Returning true only for the header row marks the long press as consumed there. For
            // any other row, it returns false, which leaves the press unhandled.
            boolean versionRow = parent.getItemAtPosition(position) instanceof DrawerHeaderItem;
            if (versionRow) {
                TestServerDialog.showTestServerDialog(this);
            }
            return versionRow;
        });
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initScreenContent(savedInstanceState);
    }

    /**
     * The screen's own content; its setContentView places the layout beside the drawer.
     */
    protected abstract void initScreenContent(Bundle savedInstanceState);

    @Override
    public void setContentView(int layoutResID) {
        // Must run only after initContent has set the frame layout; otherwise findViewById returns
        // null and this line throws. Clearing the area first means a second call replaces the
        // screen's layout rather than stacking on it.
        ViewGroup content = (ViewGroup) findViewById(ViewIds.navigation_content);
        content.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, content, true);
    }

    @Override
    public void onResumeContent() {
        super.onResumeContent();
        // The entries follow the login state, which may have changed on another screen.
        DrawerMenu.getInstance().loadItems(this);
        // The adapter is rebuilt with the current login flag after loadItems, so the rows reflect
        // both the freshly loaded entries and the present login state.
        drawerList.setAdapter(DrawerMenu.getInstance().buildAdapter(this, CustomerService.getInstance().isLoggedIn()));
    }

    public Activity getActivity() {
        return this;
    }

    public boolean isDrawerOpen() {
        // The open state is just the list's visibility, with no separate flag, so INVISIBLE would
        // count as closed as well as GONE.
        return drawerList.getVisibility() == View.VISIBLE;
    }

    public void openDrawer() {
        drawerList.setVisibility(View.VISIBLE);
    }

    public void closeDrawer() {
        drawerList.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (isDrawerOpen()) {
                closeDrawer();
            } else {
                openDrawer();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The bottom-left tile opens what its advertisement names.
     */
    protected void bindAdvertisementLeftBottomClick(LoaderImageView imageView, final AdvertisementLeftBottom advertisement) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAdvertisement(MenuNavigationActivity.this, advertisement.getType(), advertisement.getExtraId());
            }
        });
    }

    /**
     * An advertisement of a product opens that product, one of an offer the offers, one of the
     * company's apps their list, a video plays that video; any other opens the ordering screen.
     */
    public static void openAdvertisement(Activity activity, String type, String extraId) {
        // Checks run in order and each comparison starts from the literal, so a null type does not
        // throw and falls through to startOrder. PRODUCT and VIDEO also need a non-null extraId;
        // for example, type PRODUCT with extraId null ends in startOrder too. OFFER and APP ignore
        // extraId.
        if ("PRODUCT".equals(type) && extraId != null) {
            IntentLauncher.openProduct(activity, extraId);
        } else if ("OFFER".equals(type)) {
            IntentLauncher.openOfferWallet(activity);
        } else if ("APP".equals(type)) {
            IntentLauncher.openApplications(activity);
        } else if ("VIDEO".equals(type) && extraId != null) {
            IntentLauncher.playVideo(activity, extraId);
        } else {
            IntentLauncher.startOrder(activity);
        }
    }

    /**
     * Opens the screen of a drawer or More entry, named by the entry's action id.
     */
    public static void openDrawerAction(Activity activity, int actionId) {
        // Ids are compared one after another, and an id that matches no branch does nothing, so a
        // new drawer entry needs its own branch here.
        if (actionId == ViewIds.action_home) {
            IntentLauncher.openHome(activity);
        } else if (actionId == ViewIds.action_login) {
            IntentLauncher.openLogin(activity);
        } else if (actionId == ViewIds.action_profile) {
            IntentLauncher.openProfile(activity);
        } else if (actionId == ViewIds.action_address) {
            IntentLauncher.openAddresses(activity);
        } else if (actionId == ViewIds.action_cards) {
            IntentLauncher.openSavedCards(activity);
        } else if (actionId == ViewIds.action_logout) {
            // The server's session ends first (LoginViewModel.logoutCustomer); then the phone's, and home.
            FragmentActivity screen = (FragmentActivity) activity;
            // The cast requires a FragmentActivity, and any other Activity throws
            // ClassCastException. The view model is scoped to that screen, so a repeated logout on
            // the same screen reuses the same instance.
            LoginViewModel viewModel = new ViewModelProvider(screen).get(LoginViewModel.class);
            // The observer skips loading states and acts on the first non-loading result, success
            // or failure alike, so the phone logs out and restarts home even when the server call
            // fails.
            viewModel.getLogoutResult().observe(screen, result -> {
                if (!result.isLoading()) {
                    CustomerService.getInstance().logout();
                    IntentLauncher.restartHome(activity);
                }
            });
            viewModel.logoutCustomer();
        } else if (actionId == ViewIds.action_track_order) {
            IntentLauncher.openTrackOrder(activity);
        } else if (actionId == ViewIds.action_recent_order) {
            IntentLauncher.openRecentOrders(activity);
        } else if (actionId == ViewIds.action_favourite_orders) {
            IntentLauncher.openFavouriteOrders(activity);
        } else if (actionId == ViewIds.action_offers) {
            IntentLauncher.openOfferWallet(activity);
        } else if (actionId == ViewIds.action_nutritions) {
            IntentLauncher.openNutritionMenu(activity);
        } else if (actionId == ViewIds.action_store_locator) {
            IntentLauncher.openStoreLocator(activity);
        } else if (actionId == ViewIds.action_about) {
            IntentLauncher.openAbout(activity);
        } else if (actionId == ViewIds.action_contact_us) {
            IntentLauncher.openContactUs(activity);
        } else if (actionId == ViewIds.action_follow_us) {
            IntentLauncher.openFollowUs(activity);
        } else if (actionId == ViewIds.action_language) {
            showLanguages(activity);
        } else if (actionId == ViewIds.action_region) {
            AppLauncher.launchApp(activity, AppData.getSetting(MarketUtils.ConfigKey.app_id_to_launch));
        }
    }

    /**
     * Lists the app's languages; the one picked is saved and the app restarts through start-up in it.
     */
    public static void showLanguages(final Activity activity) {
        // Builds one Locale per supported language, each paired with the app's country. For
        // example, languages en and zh with country SG give en_SG and zh_SG, in that order.
        final List<Locale> locales = new ArrayList<>();
        for (String language : App.getInstance().getSupportedLanguages()) {
            locales.add(new Locale(language, App.getInstance().getCountry()));
        }
        new AlertDialog.Builder(activity)
                .setTitle(StringIds.drawer_sub_language_title)
                .setAdapter(new LocaleAdapter(activity, locales), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped position, used as an index into locales, the same
                        // list the adapter was given. The chosen Locale becomes a language tag
                        // before it is saved.
                        LocaleManager.setLocaleAndRestart(LocaleManager.toLanguageTag(locales.get(which)), activity);
                    }
                })
                .show();
    }
}
