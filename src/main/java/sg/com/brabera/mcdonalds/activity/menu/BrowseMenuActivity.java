/*
 * Shows the browse-only menu: a grid of display categories for the current store, a day-part
 * header, breakfast and lunch hours, and a control that reloads the menu for the next day part.
 * refreshMenu runs on every resume. It starts a background BrowseMenuLoadTask when the menu
 * controller has no browse menu yet, then binds whatever categories the controller holds. Category
 * taps open BrowseMenuCategoryActivity by position; while the menu is still missing, they wait for
 * a load through CategoryTask. changeMenu computes a future delivery time from store settings and
 * reloads the menu for it, calling refreshMenu again on success.
 */
package sg.com.brabera.mcdonalds.activity.menu;

import address.format.CustomerService;
import address.format.OrderMenuController;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppData;
import app.config.ProductCatalog;
import app.customize.CategoryAdapter;
import app.navigation.AppActivity;
import app.navigation.IntentLauncher;
import app.navigation.TaskRunner;
import app.config.StoreInfoHolder;

import app.tasks.BrowseMenuLoadTask;
import app.tasks.ProgressDialogTask;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import res.ColorIds;
import res.DimenIds;
import res.DrawableIds;
import res.LayoutIds;
import res.MenuIds;
import res.StringIds;
import res.ViewIds;

import java.util.Calendar;
import java.util.List;

import sg.com.brabera.mcdonalds.activity.order.OrderProductActivity;
import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.CalendarUtils;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.LocaleManager;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.DisplayCategory;
import sg.com.brabera.wos.rests.v2.data.business.StoreInfo;

public class BrowseMenuActivity extends AppActivity {

    /**
     * Tags the user as browse-only for analytics when tag manager is enabled and containers exist.
     * It picks the UAE layout when the market id equals the UAE dialing code, and the common
     * layout for every other market; either layout must hold each view id refreshMenu looks up.
     */
    @Override
    public void initContent(Bundle savedInstanceState) {
        int marketId = AppData.getInteger(MarketUtils.ConfigKey.market_id);
        if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)) {
            if (AnalyticsTracker.getInstance().isContainersPresent()) {
                AnalyticsTracker.getInstance().getFirebaseAnalytics().setUserProperty("user_type", "browse-only");
            }
        }
        if (marketId == MarketUtils.CountryDialingCode.UAE.getCode())
            setContentView(LayoutIds.browseMenuUae);
        else
            setContentView(LayoutIds.browseMenu);
    }

    /**
     * Rebuilds the options menu and reruns refreshMenu on each resume, so the screen shows current
     * categories and hours after returning from another screen.
     */
    @Override
    protected void onResumeContent() {
        if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)) {
            if (AnalyticsTracker.getInstance().isContainersPresent()) {
                AnalyticsTracker.getInstance().trackScreenView("Menu Categories");
            }
        }
        invalidateOptionsMenu();
        refreshMenu();
    }

    /**
     * Rebinds the screen from OrderMenuController and the current store, and runs several times:
     * on each resume and after each successful menu change. Everything after the action bar setup
     * is skipped when the current store info is not a StoreInfoHolder.
     */
    public void refreshMenu() {
        Drawable img;
        // el-CY uses the selected menu icon drawn without label space, matching the no-label bar.
        if (LocaleManager.getCurrentLanguageTag().equals("el-CY")) {
            img = getResources().getDrawable(DrawableIds.menuTabIconSelectedNoLabel);
        } else
            img = getResources().getDrawable(DrawableIds.menuTabIconSelected);
        TextView orderTextView = (TextView) findViewById(ViewIds.menuTab);
        TextView ourproducts = (TextView) findViewById(ViewIds.menuTabLabel);
        orderTextView.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);

        ourproducts.setTextColor(getResources().getColor(ColorIds.menuTabLabelSelected));
        if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)) {
            // The data-layer openScreen push is used only when the tracker has no containers; with
            // containers, onResumeContent tracks the screen view instead.
            if (!AnalyticsTracker.getInstance().isContainersPresent()) {
                //Log screen load event
                DataLayer dataLayer = TagManager.getInstance(BrowseMenuActivity.this).getDataLayer();
                dataLayer.pushEvent("openScreen", DataLayer.mapOf("customerType", CustomerService.getInstance().getCustomerType(),
                        "loginStatus", CustomerService.getInstance().getLoginStatus(), "screenName", "BrowseMenuScreen"));
            }
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Options 0 with mask DISPLAY_SHOW_HOME clears only the show-home bit, hiding the home
        // icon while the up arrow enabled on the line above stays.
        getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        if (ProductCatalog.getCurrentStoreInfo() instanceof StoreInfoHolder) {
            StoreInfoHolder store = (StoreInfoHolder) ProductCatalog.getCurrentStoreInfo();
            // Load the menu unless it is already loaded or loading.
            if (!OrderMenuController.getInstance().isBrowseMenuLoaded()) {
                BrowseMenuLoadTask BrowseMenutask = TaskRunner.getTask(BrowseMenuLoadTask.class);
                // A load task that is still pending or running is left alone, so repeated resumes
                // do not start parallel loads; a new load starts with no callback and a null
                // delivery time.
                if (BrowseMenutask == null || BrowseMenutask.getStatus() == AsyncTask.Status.FINISHED) {
                    // Load Menu
                    TaskRunner.execute(new BrowseMenuLoadTask(null), new BrowseMenuLoadTask.DeliveryTimeParams(null));
                }
            }
            GridView gridView = (GridView) findViewById(ViewIds.categoryGrid);
            StoreInfo storeinfo = store.getStoreInfo();
            // The grid binds whatever categories the controller holds at this moment, which can be
            // before the load finishes; the adapter also receives the store's basic day part as an
            // int.
            List<DisplayCategory> cat = OrderMenuController.getInstance().getDisplayCategories();
            CategoryAdapter categoryAdapter = new CategoryAdapter(this, cat, storeinfo.getBasicDayPart().intValue());


            gridView.setAdapter(categoryAdapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // When a tap arrives before the menu has loaded, a CategoryTask holding the
                    // position becomes the callback of a new load, or is attached to the load
                    // already running, so the category opens once loading ends.
                    if (!OrderMenuController.getInstance().isBrowseMenuLoaded()) {
                        CategoryTask task = new CategoryTask(position);
                        BrowseMenuLoadTask browseTask = TaskRunner.getTask(BrowseMenuLoadTask.class);
                        if (browseTask == null || browseTask.getStatus() == AsyncTask.Status.FINISHED) {
                            // Starts a task with the callback
                            TaskRunner.execute(new BrowseMenuLoadTask(task), new BrowseMenuLoadTask.DeliveryTimeParams(null));
                        } else {
                            browseTask.attachCallback(task);
                        }


                    } else {
                        // Positions outside the current category list are ignored; with 5
                        // categories, a tap at position 5 or above does nothing.
                        if (position < OrderMenuController.getInstance().getDisplayCategories().size()) {
                            String displayCategoryKey = OrderMenuController.getInstance().getDisplayCategories().get(position).getCategoryName();
                            if (AnalyticsTracker.getInstance().isContainersPresent()) {
                                AnalyticsTracker.getInstance().trackEvent("menu", displayCategoryKey, "category_click");
                            }
                            // Start the activity
                            Intent intent = new Intent(getBaseContext(), BrowseMenuCategoryActivity.class);
                            // Telling the Category Name that user clicked
                            intent.putExtra(MarketUtils.ParamKey.CATEGORY_ID.name(), position);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);

                        }
                    }

                }
            });
            // Open the product directly when a product code was passed in.
            String productCode = getIntent().getStringExtra(MarketUtils.ParamKey.PRODUCT_CODE.name());
            if (!StringUtils.isBlank(productCode)) {
                Intent detailIntent = new Intent(this, OrderProductActivity.class);
                detailIntent.putExtra(MarketUtils.ParamKey.PRODUCT_CODE.name(), productCode);
                startActivity(detailIntent);
                // The extra is removed after launching so the next resume, which reruns
                // refreshMenu, does not open the product again.
                getIntent().removeExtra(MarketUtils.ParamKey.PRODUCT_CODE.name());
            }

            getString(StringIds.browseMenuTitle);
            String header;
            String breakfastHours = getString(StringIds.breakfastMenu);
            String lunchHours = getString(StringIds.regularMenu);
            TextView changeMenuLabel = (TextView) findViewById(ViewIds.changeMenuLabel);

            // In breakfast the header shows the breakfast title and the change-menu label offers
            // the regular menu; otherwise it is the reverse. UAE only swaps in its own header
            // strings.
            if (AppData.getInteger(MarketUtils.ConfigKey.market_id) == MarketUtils.CountryDialingCode.UAE.getCode()) {
                if (storeinfo.getBasicDayPart() == MarketUtils.DayPart.BREAKFAST.getCode()) {
                    header = getString(StringIds.breakfastMenuUae);
                    lunchHours = getString(StringIds.regularMenu);
                    changeMenuLabel.setText(lunchHours);
                } else {
                    header = getString(StringIds.regularMenuUae);
                    breakfastHours = getString(StringIds.breakfastMenu);
                    changeMenuLabel.setText(breakfastHours);
                }
            } else {
                if (storeinfo.getBasicDayPart() == MarketUtils.DayPart.BREAKFAST.getCode()) {
                    header = getString(StringIds.breakfastMenu);
                    lunchHours = getString(StringIds.regularMenu);
                    changeMenuLabel.setText(lunchHours);
                } else {
                    header = getString(StringIds.regularMenu);
                    breakfastHours = getString(StringIds.breakfastMenu);
                    changeMenuLabel.setText(breakfastHours);
                }
            }

            getActionBar().setTitle(StringUtils.formatTitle(header));

            // Both variables are reused here for the store hours text of each day part; the label
            // texts chosen above were already applied.
            breakfastHours = OrderMenuController.getInstance().getStoreHoursText(this, MarketUtils.DayPart.BREAKFAST.getCode());
            ((TextView) findViewById(ViewIds.breakfastHours)).setText(breakfastHours);
            lunchHours = OrderMenuController.getInstance().getStoreHoursText(this, MarketUtils.DayPart.LUNCH.getCode());

            // Identical breakfast and lunch hours collapse into the breakfast row alone, except in
            // UAE, whose layout always shows the lunch row.
            if (breakfastHours.equals(lunchHours)) {
                if ((AppData.getInteger(MarketUtils.ConfigKey.market_id) == MarketUtils.CountryDialingCode.UAE.getCode())) {
                    findViewById(ViewIds.lunchHoursTitle).setVisibility(View.VISIBLE);
                    TextView lunchHoursTextView = (TextView) findViewById(ViewIds.lunchHours);
                    lunchHoursTextView.setVisibility(View.VISIBLE);
                    lunchHoursTextView.setText(lunchHours);
                } else {
                    findViewById(ViewIds.lunchHoursTitle).setVisibility(View.GONE);
                    findViewById(ViewIds.lunchHours).setVisibility(View.GONE);
                }
            } else {
                findViewById(ViewIds.lunchHoursTitle).setVisibility(View.VISIBLE);
                TextView lunchHoursTextView = (TextView) findViewById(ViewIds.lunchHours);
                lunchHoursTextView.setVisibility(View.VISIBLE);
                lunchHoursTextView.setText(lunchHours);
            }
            // For these six markets menu switching is turned off: the button gets a no-op
            // listener, its icon hides, the label shows the regular menu string resource, and only
            // the lunch hours row stays visible.
            if (AppData.getInteger(MarketUtils.ConfigKey.market_id) == MarketUtils.CountryDialingCode.RIYADH.getCode() ||
                    AppData.getInteger(MarketUtils.ConfigKey.market_id) == MarketUtils.CountryDialingCode.JEDDAH.getCode() ||
                    AppData.getInteger(MarketUtils.ConfigKey.market_id) == MarketUtils.CountryDialingCode.QATAR.getCode() ||
                    AppData.getInteger(MarketUtils.ConfigKey.market_id) == MarketUtils.CountryDialingCode.LEBANON.getCode() ||
                    AppData.getInteger(MarketUtils.ConfigKey.market_id) == MarketUtils.CountryDialingCode.CYPRUS.getCode() ||
                    AppData.getInteger(MarketUtils.ConfigKey.market_id) == MarketUtils.CountryDialingCode.DELHI.getCode()) {

                (findViewById(ViewIds.changeMenuButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switching the menu is disabled for these markets.
                    }
                });
                (findViewById(ViewIds.changeMenuIcon)).setVisibility(View.GONE);
                changeMenuLabel.setText(StringIds.regularMenu);
                RelativeLayout.LayoutParams changeMenuLayoutParams = (RelativeLayout.LayoutParams) changeMenuLabel.getLayoutParams();
                changeMenuLayoutParams.rightMargin = (int) getResources().getDimension(DimenIds.changeMenuLabelRightMargin);

                (findViewById(ViewIds.breakfastHoursTitle)).setVisibility(View.GONE);
                (findViewById(ViewIds.breakfastHours)).setVisibility(View.GONE);
                (findViewById(ViewIds.lunchHoursTitle)).setVisibility(View.VISIBLE);
                TextView lunchHoursTextView = (TextView) findViewById(ViewIds.lunchHours);
                lunchHoursTextView.setVisibility(View.VISIBLE);
                lunchHoursTextView.setText(lunchHours);
            }
        }

    }

    /**
     * Handles only the action bar home/up item, which cancels and finishes through IntentLauncher;
     * any other id has no effect.
     */
    public void handleMenuItem(int itemId) {
        switch (itemId) {
            case android.R.id.home:
                IntentLauncher.cancelAndFinish(this);
                break;

        }

    }

    /**
     * Reloads the browse menu for the start of the other day part. In breakfast it targets today's
     * regular start hour. Otherwise it moves the calendar to the next breakfast day and uses the
     * weekday or weekend breakfast start hour for that shifted day. The View argument is not read.
     */
    public void changeMenu(View view) {
        // Get store info
        StoreInfoHolder storeInfoHolder = (StoreInfoHolder) ProductCatalog.getCurrentStoreInfo();
        StoreInfo storeInfo = storeInfoHolder.getStoreInfo();

        // Get current time
        Calendar now = CalendarUtils.getCalendar();
        int currentDayOfWeek = now.get(Calendar.DAY_OF_WEEK);
        // Taken from today and used to choose the weekend start-hour settings. The breakfast
        // branch takes it again from the shifted day.
        boolean isWeekend = CalendarUtils.isWeekend(currentDayOfWeek);


        Integer hourValue;
        // If, it is now Breakfast
        if (storeInfo.getBasicDayPart() == MarketUtils.DayPart.BREAKFAST.getCode()) {

            // Set to next lunch start time
            String lunchStartHour = AppData.getSetting(MarketUtils.ConfigKey.store_regular_startHour);
            if (isWeekend) {
                lunchStartHour = AppData.getSetting(MarketUtils.ConfigKey.store_regular_startHour_weekend);
            }
            hourValue = StringUtils.parseLeadingInt(lunchStartHour);
        } else {

            // if Vietnam
            if (AppData.getInteger(MarketUtils.ConfigKey.market_id) == MarketUtils.CountryDialingCode.VIETNAM.getCode()) {

                // Vietnam always targets the next calendar day.
                now.add(Calendar.DATE, 1);
            }
            // any other country
            else {

                // Calendar numbers Sunday as 1 through Saturday as 7. Friday jumps 3 days to
                // Monday, Saturday 1 day to Sunday, Sunday 6 days to Saturday, and any other day 1
                // day ahead; a Wednesday request, for example, targets Thursday.
                switch (Integer.valueOf(now.get(Calendar.DAY_OF_WEEK))) {
                    // if it is Friday
                    case 6:
                        now.add(Calendar.DATE, 3);
                        break;
                    // if it is Saturday
                    case 7:
                        now.add(Calendar.DATE, 1);
                        break;
                    // if it is Sunday
                    case 1:
                        now.add(Calendar.DATE, 6);
                        break;
                    // otherwise.
                    default:
                        now.add(Calendar.DATE, 1);
                }

            }
            isWeekend = CalendarUtils.isWeekend(now.get(Calendar.DAY_OF_WEEK));
            // Set to next breakfast start time
            String breakfastStartHour = AppData.getSetting(MarketUtils.ConfigKey.store_breakfast_startHour);
            if (isWeekend) {
                breakfastStartHour = AppData.getSetting(MarketUtils.ConfigKey.store_breakfast_startHour_weekend);
            }
            hourValue = StringUtils.parseLeadingInt(breakfastStartHour);
        }


        // A negative parse result counts as no usable hour and ends in a warning and a toast. Only
        // the hour is replaced, and minutes and seconds keep the current time before the buffer is
        // added. At 14:37 with start hour 7 and a 15-minute buffer, the target is 07:52 on the
        // target day.
        if (hourValue > -1) {
            now.set(Calendar.HOUR_OF_DAY, hourValue);
            now.add(Calendar.MINUTE, AppData.getInteger(MarketUtils.ConfigKey.advance_order_start_buffer_minute));

            // On success refreshMenu redraws from the controller's reloaded menu; on failure the
            // error text appears as a short toast.
            ProgressDialogTask<Void> task = new ProgressDialogTask<Void>(this) {
                @Override
                protected void onResult(Throwable e, Void sessionId) {
                    if (e == null) {
                        // Switch the change Menu with current timing
                        BrowseMenuActivity.this.refreshMenu();
                    } else {
                        Toast.makeText(BrowseMenuActivity.this, StringUtils.getErrorText(e), Toast.LENGTH_SHORT).show();
                    }
                }
            };
            // This will call the Menu request
            TaskRunner.execute(new BrowseMenuLoadTask(task), new BrowseMenuLoadTask.DeliveryTimeParams(now));
        } else {
            DebugLogger.warn(getClass(), "Unable to parse and get a valid hourValue");
            Toast.makeText(getBaseContext(), getString(StringIds.changeMenuFailed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inflates the browse menu resource into the action bar; returning true makes it shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.browseMenu, menu);
        return true;
    }

    /**
     * Every selection goes to handleMenuItem and is reported as handled, including ids it ignores.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        this.handleMenuItem(item.getItemId());
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Progress-dialog callback for a category tap that had to wait for the browse menu load. It
     * keeps the tapped position and opens that category when the load reports success; on failure
     * it shows the error as a toast and stays on the grid.
     */
    private class CategoryTask extends ProgressDialogTask<Void> {

        int categoryIndex;

        public CategoryTask(int categoryIndex) {
            super(BrowseMenuActivity.this);
            this.categoryIndex = categoryIndex;

        }

        @Override
        protected void onResult(Throwable e, Void sessionId) {
            if (e != null) {
                Toast.makeText(getBaseContext(), StringUtils.getErrorText(e), Toast.LENGTH_SHORT).show();
            } else {
                // Start the activity
                Intent intent = new Intent(getBaseContext(), BrowseMenuCategoryActivity.class);
                // Telling the Category Name that user clicked
                intent.putExtra(MarketUtils.ParamKey.CATEGORY_ID.name(), categoryIndex);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        }
    }
}
