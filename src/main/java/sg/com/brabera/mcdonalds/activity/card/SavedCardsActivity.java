/*
 * Shows the customer's saved payment tokens in a list and decides, from market and config, which
 * of view d0, view e and the list are visible. initContent builds the screen once. onResumeContent
 * then reloads on every resume by running CustomerTokenListTask, whose result callback stores the
 * full list in cards, gives a possibly shortened copy to a new SavedCardsAdapter and updates
 * visibility. addNewCard checks cards against the configured maximum before opening
 * AddNewCardActivity. The adapter calls back into onResumeContent after a deletion, so the list is
 * rebuilt from a fresh load.
 */
package sg.com.brabera.mcdonalds.activity.card;

import address.format.CustomerService;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import app.config.AppData;

import app.navigation.AppListActivity;
import app.navigation.TaskRunner;

import app.tasks.CustomerTokenListTask;
import app.tasks.ProgressDialogTask;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import java.util.List;

import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;
import sg.com.brabera.mcdonalds.util.MarketUtils.CountryDialingCode;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.CustomerTokenInfo;

/**
 * Allows the user to view, add, modify and delete their saved cards.
 */
public class SavedCardsActivity extends AppListActivity
{
    /**
     * Full token list from the last successful load, never truncated; null until the first load
     * returns, a case addNewCard handles on its own.
     */
    List<CustomerTokenInfo> cards;
    /**
     * Replaced with a new instance on every successful load rather than updated in place.
     */
    SavedCardsAdapter adapter;

    /**
     * Built once and reused so addNewCard can check whether it is already on screen before showing
     * it again.
     */
    private Toast toast;

    /**
     * Returns the maximum allowed number of cards to store, according to config.
     * @return The maximum allowed number of cards, or 0 if it is not set
     */
    private Integer getMaxQuantity()
    {
        Integer maxQuantity = AppData.getInteger(ConfigKey.cashless_max_quantity_my_cards);
        if (maxQuantity == null)
        {
            maxQuantity = Integer.valueOf(0);
        }

        return maxQuantity;
    }

    @Override
    protected void initContent(Bundle savedInstanceState)
    {
        setContentView(LayoutIds.v0);


        // The openScreen event goes straight to the Tag Manager data layer only when tag
        // management is on and the tracker has no containers; onResumeContent handles the opposite
        // case, so at most one of the two paths reports this screen.
        if (AppData.getBoolean(ConfigKey.google_tag_manager_enabled) && (!AnalyticsTracker.getInstance().isContainersPresent()))
        {
            TagManager tagManager = TagManager.getInstance(this);
            DataLayer dl = tagManager.getDataLayer();
            dl.pushEvent("openScreen", DataLayer
                    .mapOf("customerType", CustomerService.getInstance().getCustomerType(), "loginStatus", CustomerService.getInstance().getLoginStatus(), "screenName", "MyCardsScreen"));
        }


        toast = Toast.makeText(this, getString(StringIds.h3), Toast.LENGTH_LONG);

        // The up arrow is enabled while DISPLAY_SHOW_HOME is cleared; onOptionsItemSelected
        // handles the up arrow by finishing.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);

        // The enum is compared by identity with the constants below.
        CountryDialingCode countrycode = MarketUtils.enumFromCode(CountryDialingCode.class, AppData.getInteger(ConfigKey.market_id));

        // hidden for these markets
        if (countrycode == CountryDialingCode.BAHRAIN || countrycode == CountryDialingCode.UAE || countrycode == CountryDialingCode.LEBANON || countrycode == CountryDialingCode.VIETNAM)
        {
            // Each load result can make d0 visible again, so loadCards hides it once more for
            // these same four markets.
            findViewById(ViewIds.d0).setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResumeContent()
    {
        if (AppData.getBoolean(ConfigKey.google_tag_manager_enabled) && AnalyticsTracker.getInstance().isContainersPresent())
            AnalyticsTracker.getInstance().trackScreenView("My Cards");


        // Runs on every resume, so coming back from adding, editing or deleting a card shows
        // freshly loaded data.
        loadCards();

    }

    /**
     * Sends a request to the backend for a list of cards.
     */
    private void loadCards()
    {
        // The callback gets either a Throwable or the token list; on failure only an error toast
        // appears, and cards, adapter and visibility keep their previous state.
        final ProgressDialogTask<List<CustomerTokenInfo>> task = new ProgressDialogTask<List<CustomerTokenInfo>>(this, true)
        {
            @Override
            protected void onResult(Throwable t, List<CustomerTokenInfo> tokens)
            {
                if (t != null)
                {
                    Toast.makeText(getActivity(), StringUtils.getErrorText(t), Toast.LENGTH_LONG).show();
                }
                else
                {
                    // setCards runs before the visibility checks, so the list gets its new adapter
                    // even when it is then hidden.
                    setCards(tokens);
                    final CountryDialingCode countrycode = MarketUtils.enumFromCode(MarketUtils.CountryDialingCode.class, AppData.getInteger(ConfigKey.market_id));
                    // With an empty list, Japan shows both d0 and e, Vietnam and Cyprus hide d0
                    // and show e, and every other market shows d0 and hides e; the list itself is
                    // hidden in all three cases.
                    if (tokens.isEmpty())
                    {
                        if (countrycode == CountryDialingCode.VIETNAM || countrycode == CountryDialingCode.CYPRUS)
                        {
                            findViewById(ViewIds.d0).setVisibility(View.GONE);
                            findViewById(ViewIds.e).setVisibility(View.VISIBLE);
                            
                        }
                        else if(countrycode == CountryDialingCode.JAPAN){
                            findViewById(ViewIds.d0).setVisibility(View.VISIBLE);
                            findViewById(ViewIds.e).setVisibility(View.VISIBLE);                		
                        }
                        else
                        {
                            findViewById(ViewIds.d0).setVisibility(View.VISIBLE);
                            findViewById(ViewIds.e).setVisibility(View.GONE);
                        }
                        getListView().setVisibility(View.GONE);
                    }
                    else
                    {
                        // View e is not touched here, so it keeps whatever state an earlier empty
                        // load gave it.
                        findViewById(ViewIds.d0).setVisibility(View.GONE);
                        getListView().setVisibility(View.VISIBLE);
                    }
                	
                    /*
                     * Hidden for these markets
                     */
                    if (countrycode == CountryDialingCode.BAHRAIN || countrycode == CountryDialingCode.UAE || countrycode == CountryDialingCode.KUWAIT || countrycode == CountryDialingCode.RIYADH
                            || countrycode == CountryDialingCode.JEDDAH || countrycode == CountryDialingCode.HONGKONG || countrycode == CountryDialingCode.SOUTH_AFRICA || countrycode == CountryDialingCode.JORDAN
                            || countrycode == CountryDialingCode.QATAR || countrycode == CountryDialingCode.PAKISTAN || countrycode == CountryDialingCode.SRI_LANKA || countrycode == CountryDialingCode.LEBANON || countrycode == CountryDialingCode.EGYPT || countrycode== CountryDialingCode.VIETNAM)
                    {
                        // This runs after the empty/non-empty branch, so for these markets d0 ends
                        // up hidden whatever that branch chose.
                        findViewById(ViewIds.d0).setVisibility(View.GONE);
                    }


                    else if (!AppData.getBooleanOrDefault(ConfigKey.cashless_mycard_mobile_add_button_enabled, true))
                    {
                        // When the add-button config is off (it defaults to on), d0 is hidden in
                        // the remaining markets too, and Japan keeps view e visible even with a
                        // non-empty list.
                        findViewById(ViewIds.d0).setVisibility(View.GONE);
                        if(countrycode == CountryDialingCode.JAPAN){
                            findViewById(ViewIds.e).setVisibility(View.VISIBLE);
                        }
                        
                    }
                }
            }
        };

        // Hands the callback task to CustomerTokenListTask, which reports back through onResult
        // above.
        TaskRunner.execute(new CustomerTokenListTask(task), new String[]{"SOP"});
    }

    /**
     * Keeps the whole list in cards but shows at most the configured maximum. Example: a limit of
     * 3 with 5 tokens gives the adapter tokens 0 to 2, while cards still holds 5, so addNewCard
     * sees the full count.
     */
    private void setCards(List<CustomerTokenInfo> tokens)
    {
        this.cards = tokens;
        // With no limit configured, getMaxQuantity gives 0, so any non-empty list is cut to an
        // empty sublist here.
        int maxQuantity = getMaxQuantity().intValue();
        if (maxQuantity < tokens.size())
        {
            tokens = tokens.subList(0, maxQuantity);
            adapter = new SavedCardsAdapter(SavedCardsActivity.this, tokens);
        }
        else
        {
            adapter = new SavedCardsAdapter(SavedCardsActivity.this, tokens);
        }
        // Setting a new adapter redraws every row from the (possibly shortened) list.
        getListView().setAdapter(adapter);
    }

    /**
     * Opens the AddCard activity.
     *
     * @param view The View used to generate the call.
     */
    public void addNewCard(View view)
    {
        // check if the max quantity is set or not

        Integer maxQuantity = getMaxQuantity();
        if (maxQuantity != null)
        {
            System.out.println("MAXQUANTITY:" + maxQuantity.toString());
            // && binds tighter than ||, so this reads as (loaded and below the limit) or (not
            // loaded yet and a positive limit). Example: with a limit of 3, two cards open the add
            // screen and three show the toast.
            if (cards != null && cards.size() < maxQuantity.intValue() || cards == null && maxQuantity.intValue() > 0)
            {
                Intent intent = new Intent(this, AddNewCardActivity.class);
                startActivity(intent);
            }
            else
            {
                // Skipping show() while the toast is visible keeps repeated taps from queuing the
                // same message.
                if (!toast.getView().isShown())
                {
                    toast.show();
                }
            }

        }
        else
        {
            Intent intent = new Intent(this, AddNewCardActivity.class);
            startActivity(intent);
        }

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The action-bar up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
