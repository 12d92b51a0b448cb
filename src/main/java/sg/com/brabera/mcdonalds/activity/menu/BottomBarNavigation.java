/*
 * Builds the bottom navigation bar as a fragment. When its view is built, it inflates the bar and
 * uses the offer-wallet config flag to show either the track-order tab or the offers tab. For the
 * el-CY language tag it strips the labels, it dims tabs for guest customers, and it wires each tab
 * icon and label to a launcher call. The lifecycle methods are final and run the overridable hooks
 * only while App reports the app in the foreground. The locale tag and guest flag are read once in
 * buildView and kept in fields, so the click listeners created there can consult them later.
 */
package sg.com.brabera.mcdonalds.activity.menu;

import address.format.CustomerService;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.AppData;
import app.navigation.App;
import app.navigation.IntentLauncher;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import res.DimenIds;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import sg.com.brabera.mcdonalds.activity.home.HomePagerHalfScreenActivity;
import sg.com.brabera.mcdonalds.activity.orderConfirmation.OrderConfirmationActivity;
import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.LocaleManager;
import sg.com.brabera.mcdonalds.util.MarketUtils;

public class BottomBarNavigation extends Fragment {
    /**
     * Language tag captured in buildView before any listener is wired; the favourites label
     * listener compares it against el-CY at click time.
     */
    private String locale;
    /**
     * Guest flag captured once per view build. The menu tab listeners treat a guest like a
     * logged-in customer and start an order instead of only opening the menu. It is not re-read
     * until the view is rebuilt.
     */
    private boolean isGuest;

    /**
     * Replaces the top drawable of the five icon tabs with their no-label variants, passing null
     * for the left, right and bottom slots so each tab carries only a top icon. The argument must
     * be a view that contains all five tab ids, since each one is looked up from it.
     */
    private void setTabIcons(View view) {

        TextView placeOrderHalf = (TextView) view.findViewById(ViewIds.homeTab);
        TextView placeOrder = (TextView) view.findViewById(ViewIds.menuTab);
        TextView orders = (TextView) view.findViewById(ViewIds.favouritesTab);
        TextView trackOrders = (TextView) view.findViewById(ViewIds.trackOrderTab);
        TextView more = (TextView) view.findViewById(ViewIds.moreTab);

        placeOrderHalf.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(DrawableIds.homeTabIconNoLabel), null, null);
        placeOrder.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(DrawableIds.menuTabIconNoLabel), null, null);
        orders.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(DrawableIds.favouritesTabIconNoLabel), null, null);
        trackOrders.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(DrawableIds.trackOrderTabIconNoLabel), null, null);
        more.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(DrawableIds.moreTabIconNoLabel), null, null);
    }
    
    /**
     * Final, so subclasses hook in through onCreateContent instead; that hook runs only while App
     * reports the foreground, so a background re-creation skips content setup.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (App.isForeground()) {
            onCreateContent(savedInstanceState);
        }
    }
    
    /**
     * Builds the bar through buildView unless the hosting activity is already finishing, in which
     * case it falls back to the Fragment default, which supplies no view, so no bar is inflated or
     * wired.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!getActivity().isFinishing()) {
            return buildView(inflater, container, savedInstanceState);
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    /**
     * Runs the resume hook in the foreground; otherwise sends the activity back to startup through
     * App, so content never resumes while App reports the app as backgrounded.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (App.isForeground()) {
            onResumeContent();
        } else {
            App.restartToStartup(getActivity());
        }
    }

    /**
     * Empty hooks for subclasses, reached from onCreate and onResume only in the foreground.
     */
    protected void onCreateContent(Bundle savedInstanceState) {
    }

    protected void onResumeContent() {
    }

    /**
     * Restores the saved locale, inflates the bar without attaching it (attach flag false, as
     * onCreateView requires), then configures it in a fixed order. The order is: read the guest
     * flag, pick the track-order or offers tab, apply the el-CY layout, apply guest dimming, then
     * attach click listeners.
     */
    protected View buildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

            LocaleManager.restoreSavedLocale(getActivity());

            view = inflater.inflate(LayoutIds.bottomBarNavigation, container, false);

            isGuest = CustomerService.getInstance().isGuest();

            TextView trackOrder = (TextView) view.findViewById(ViewIds.favouritesTab);
            TextView trackOrderLabel = (TextView) view.findViewById(ViewIds.favouritesTabLabel);
            // Config flag that makes the offers tab replace the track-order tab; exactly one
            // icon-and-label pair stays visible, and the other is set to GONE so it takes no space
            // in the bar.
            Boolean isOfferWalletEnabled = AppData.getBoolean(MarketUtils.ConfigKey.offer_wallet_enabled);

            TextView trackOrders = (TextView) view.findViewById(ViewIds.trackOrderTab);
            TextView trackOrdersLabel = (TextView) view.findViewById(ViewIds.trackOrderTabLabel);

            TextView offersTab = (TextView) view.findViewById(ViewIds.offersTab);
            TextView offersTabLabel = (TextView) view.findViewById(ViewIds.offersTabLabel);

            if (isOfferWalletEnabled) {
                trackOrders.setVisibility(View.GONE);
                trackOrdersLabel.setVisibility(View.GONE);
                offersTab.setVisibility(View.VISIBLE);
                offersTabLabel.setVisibility(View.VISIBLE);

            } else {
                trackOrders.setVisibility(View.VISIBLE);
                trackOrdersLabel.setVisibility(View.VISIBLE);
                offersTab.setVisibility(View.GONE);
                offersTabLabel.setVisibility(View.GONE);
            }
            // Kept in the field as well as tested here, because the favourites label listener
            // checks it again on each click.
            locale = LocaleManager.getCurrentLanguageTag();

            if (locale.equals("el-CY")) {

                // Shrinks the bar to the no-label height by changing its existing LayoutParams
                // object in place; the freshly inflated bar picks the height up when it is first
                // laid out.
                LinearLayout rightTabLayout = (LinearLayout) view.findViewById(ViewIds.bottomBarLayout);
                ViewGroup.LayoutParams params = rightTabLayout
                        .getLayoutParams();
                params.height = (int) (getResources().getDimension(DimenIds.bottomBarHeightNoLabel));
                //-----------------remove labels--------------
                view.findViewById(ViewIds.homeTabLabel).setVisibility(View.GONE);
                view.findViewById(ViewIds.favouritesTabLabel).setVisibility(View.GONE);
                view.findViewById(ViewIds.trackOrderTabLabel).setVisibility(View.GONE);
                view.findViewById(ViewIds.menuTabLabel).setVisibility(View.GONE);
                view.findViewById(ViewIds.moreTabLabel).setVisibility(View.GONE);

                // With labels gone, each remaining icon tab gets the same top padding so icons sit
                // inside the shorter bar; setTabIcons then swaps in icons drawn without label
                // space.
                TextView homeTabView = (TextView) view.findViewById(ViewIds.menuTab);
                homeTabView.setPadding(0, (int) getResources().getDimension(DimenIds.tabIconPaddingTop), 0, 0);
                trackOrder.setPadding(0, (int) getResources().getDimension(DimenIds.tabIconPaddingTop), 0, 0);
                trackOrders.setPadding(0, (int) getResources().getDimension(DimenIds.tabIconPaddingTop), 0, 0);
                TextView more = (TextView) view.findViewById(ViewIds.moreTab);
                more.setPadding(0, (int) getResources().getDimension(DimenIds.tabIconPaddingTop), 0, 0);
                setTabIcons(view);

            }
            if (isGuest) {
                // Guests get the favourites tab disabled, and the track order tab too outside order confirmation
                trackOrder.setEnabled(false);
                // Index 1 of getCompoundDrawables is the top slot, where the tab icon is set;
                // alpha 50 out of 255 draws it at about 20% opacity.
                trackOrder.getCompoundDrawables()[1].setAlpha(50);

                trackOrderLabel.setEnabled(false);
                // withAlpha returns the label's colour state list with alpha 50 applied, so the
                // text dims alike in every state.
                trackOrderLabel.setTextColor(trackOrderLabel.getTextColors().withAlpha(50));

                // Compares exact classes, so only OrderConfirmationActivity itself, not a subclass
                // of it, keeps the guest's track-order tab enabled.
                if (getActivity().getClass() != OrderConfirmationActivity.class) {
                    trackOrders.setEnabled(false);
                    trackOrders.getCompoundDrawables()[1].setAlpha(50);
                    trackOrdersLabel.setEnabled(false);
                    trackOrdersLabel.setTextColor(trackOrdersLabel.getTextColors().withAlpha(50));
                } else {
                    trackOrders.setEnabled(true);
                    trackOrders.getCompoundDrawables()[1].setAlpha(255);
                    trackOrdersLabel.setEnabled(true);
                    trackOrdersLabel.setTextColor(trackOrdersLabel.getTextColors().withAlpha(255));
                }
            } else {
                // Non-guests get both tabs enabled at alpha 255, so each branch leaves every tab
                // in a defined state.
                trackOrder.setEnabled(true);
                trackOrder.getCompoundDrawables()[1].setAlpha(255);

                trackOrderLabel.setEnabled(true);
                trackOrderLabel.setTextColor(trackOrderLabel.getTextColors().withAlpha(255));

                trackOrders.setEnabled(true);
                trackOrders.getCompoundDrawables()[1].setAlpha(255);
                trackOrdersLabel.setEnabled(true);
                trackOrdersLabel.setTextColor(trackOrdersLabel.getTextColors().withAlpha(255));

            }

            // Home icon and label share one action: start the home pager with the home_tab_clicked
            // extra set to true, with no intent flags, on every tap.
            view.findViewById(ViewIds.homeTab).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent navBarIntent = new Intent(getActivity(), HomePagerHalfScreenActivity.class);
                    navBarIntent.putExtra("home_tab_clicked", true);
                    getActivity().startActivity(navBarIntent);
                }
            });
            view.findViewById(ViewIds.homeTabLabel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent navBarIntent = new Intent(getActivity(), HomePagerHalfScreenActivity.class);
                    navBarIntent.putExtra("home_tab_clicked", true);
                    getActivity().startActivity(navBarIntent);
                }
            });
            // Menu label and icon share this logic. The analytics event is sent only when the
            // tag-manager config flag is on and the tracker has containers. A logged-in customer
            // or a guest (flag captured at build time) starts an order; anyone else only browses
            // the menu.
            view.findViewById(ViewIds.menuTabLabel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //----------For Google Tag Manager----------------------
                    if(AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)){
                        if( AnalyticsTracker.getInstance().isContainersPresent()) {
                            AnalyticsTracker.getInstance().trackEvent("navigation", "menu", "bottom_navigation_click");
                        }
                    }
                    if (CustomerService.getInstance().isLoggedIn() || isGuest)
                        IntentLauncher.startOrder(getActivity());
                    else {
                        IntentLauncher.openMenu(getActivity());
                    }
                }

            });
            view.findViewById(ViewIds.menuTab).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //----------For Google Tag Manager----------------------
                    if(AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)){
                        if( AnalyticsTracker.getInstance().isContainersPresent()) {
                            AnalyticsTracker.getInstance().trackEvent("navigation", "menu", "bottom_navigation_click");
                        }
                    }

                    if (CustomerService.getInstance().isLoggedIn() || isGuest)
                        IntentLauncher.startOrder(getActivity());
                    else {
                        IntentLauncher.openMenu(getActivity());
                    }
                }

            });

            // Favourites icon: tracks the favourites event under the same flag and container
            // checks, then opens favourite orders.
            view.findViewById(ViewIds.favouritesTab).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //----------For Google Tag Manager----------------------
                    if(AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)){
                        if( AnalyticsTracker.getInstance().isContainersPresent()) {
                            AnalyticsTracker.getInstance().trackEvent("navigation", "favourites", "bottom_navigation_click");
                        }
                    }
                    IntentLauncher.openFavouriteOrders(getActivity());
                }
            });
            view.findViewById(ViewIds.favouritesTabLabel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //----------For Google Tag Manager----------------------
                    if(AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)){
                        if( AnalyticsTracker.getInstance().isContainersPresent()) {
                            AnalyticsTracker.getInstance().trackEvent("navigation", "favourites", "bottom_navigation_click");
                        }
                    }
                    if(locale.equals("el-CY")) {
                        setTabIcons(v);
                    }
                    IntentLauncher.openFavouriteOrders(getActivity());
                }
            });
            // Track-order icon: with tracker containers it sends the navigation event, otherwise
            // it pushes a trackEvent with category, action and label keys onto the tag manager
            // data layer. The debug log and the launch follow in both cases.
            view.findViewById(ViewIds.trackOrderTab).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //----------For Google Tag Manager----------------------
                    if( AnalyticsTracker.getInstance().isContainersPresent()) {
                        AnalyticsTracker.getInstance().trackEvent("navigation", "track order", "bottom_navigation_click");
                    }else{
                        // call Google Tag Manager
                        DataLayer dataLayer = TagManager.getInstance(getActivity()).getDataLayer();
                        dataLayer.pushEvent("trackEvent", DataLayer.mapOf
                                ("eventDetails.category", "Track_order",
                                        "eventDetails.action", "click",
                                        "eventDetails.label", "Track_order"));
                    }
                    // logging for Google Tag Manager.
                    DebugLogger.debug(getClass(), "GTM: Track_order");
                    IntentLauncher.openTrackOrder(getActivity());
                }
            });
            // Track-order label: the same two-way tracking as the icon, but both paths sit behind
            // the tag-manager config flag, so with the flag off only the debug log and the launch
            // happen.
            view.findViewById(ViewIds.trackOrderTabLabel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //----------For Google Tag Manager----------------------
                    if(AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)){
                        if( AnalyticsTracker.getInstance().isContainersPresent()) {
                            AnalyticsTracker.getInstance().trackEvent("navigation", "track order", "bottom_navigation_click");
                        }else{
                            // call Google Tag Manager
                            DataLayer dataLayer = TagManager.getInstance(getActivity()).getDataLayer();
                            dataLayer.pushEvent("trackEvent", DataLayer.mapOf
                                    ("eventDetails.category", "Track_order",
                                            "eventDetails.action", "click",
                                            "eventDetails.label", "Track_order"));
                        }

                    }
                    // logging for Google Tag Manager.
                    DebugLogger.debug(getClass(), "GTM: Track_order");
                    IntentLauncher.openTrackOrder(getActivity());
                }
            });

            // Offers icon: tracks the offers event under the flag and container checks, then opens
            // the offer wallet; the offers label below opens it without tracking.
            view.findViewById(ViewIds.offersTab).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //----------For Google Tag Manager----------------------
                    if(AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)){
                        if( AnalyticsTracker.getInstance().isContainersPresent()) {
                            AnalyticsTracker.getInstance().trackEvent("navigation", "offers", "bottom_navigation_click");
                        }
                    }
                    IntentLauncher.openOfferWallet(getActivity());
                }
            });

            view.findViewById(ViewIds.offersTabLabel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentLauncher.openOfferWallet(getActivity());
                }
            });

            // More icon and label both open the more menu directly, without tracking.
            view.findViewById(ViewIds.moreTab).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentLauncher.openMoreMenu(getActivity());
                }
            });
            view.findViewById(ViewIds.moreTabLabel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentLauncher.openMoreMenu(getActivity());
                }
            });
        return view;
    }
}
