/*
 * Drives the home screen: an endlessly paging advertisement banner with dot indicators and a
 * five-second auto-advance, a bottom-left promotional image, an optional offer grid of up to four
 * offers, and a chain of consent and profile checks for logged-in customers. initScreenContent
 * builds it in order: header and analytics, bottom-left image, setupPromotionViews, the offer
 * load, setupAutoScroll, the consent flow, and finally a one-time height split of the scroll area.
 * Auto-advance is not a timer loop. The runnable moves one page, the page-selected callback posts
 * it again, onResumeContent starts it and onPause removes it. Advertisement, offer and setting
 * data are read from the shared AppData and CustomerSession singletons. The result of the
 * mandatory-field check is kept in PreferenceStore between launches.
 */
package sg.com.brabera.mcdonalds.activity.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.config.AppData;
import app.config.CustomerSession;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import app.tasks.LoginTask;
import app.tasks.OfferWalletLoadTask;
import app.tasks.FetchMandatoryDetailsTask;
import app.tasks.ProgressDialogTask;

import res.DrawableIds;
import res.ViewIds;
import res.StyleIds;
import res.LayoutIds;
import res.ColorIds;
import res.StringIds;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ui.home.MenuNavigationActivity;
import ui.home.ZoomOutPageTransformer;
import ui.home.FixedSpeedScroller;
import ui.home.HalfScreenBannerFragment;

import sg.com.brabera.mcdonalds.util.LoaderImageView;
import sg.com.brabera.mcdonalds.util.TextViewCustomFont;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.PreferenceStore.PrefKey;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;
import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.LocaleManager;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.DialogUtils;
import sg.com.brabera.mcdonalds.util.FormatUtils;
import app.offers.OfferWalletAdapter;
import address.format.CustomerService;
import app.navigation.TaskRunner;
import app.navigation.IntentLauncher;
import sg.com.brabera.wos.rests.v2.data.OfferWallet;
import sg.com.brabera.wos.rests.v2.data.business.Advertisement;
import sg.com.brabera.wos.rests.v2.data.business.AdvertisementLeftBottom;
import sg.com.brabera.wos.rests.v2.data.business.Advertisementpromo;
import sg.com.brabera.wos.rests.v2.data.business.ContentRevisions;
import sg.com.brabera.wos.rests.v2.data.business.CustomerInfo;
import sg.com.brabera.wos.rests.v2.data.business.PrivacyInfo;
import sg.com.brabera.wos.rests.v2.data.business.UnacceptedRevisions;
import sg.com.brabera.wos.rests.v2.data.response.customer.MandatoryDetailEnforcementResponse;

/**
 * Content setup happens in the initScreenContent override and resume work in onResumeContent, both
 * hooks of MenuNavigationActivity.
 */
public class HomePagerHalfScreenActivity extends MenuNavigationActivity {
	/**
	 * Copy of at most the first four loaded offer wallets, filled when the offer load succeeds and
	 * handed to offerAdapter.
	 */
	List<OfferWallet> offerWallets;
	/**
	 * Read from the global_alignment_enabled setting in initScreenContent; when true, a logged-in
	 * customer with a blank email or default phone number is sent to the profile screen.
	 */
	boolean globalAlignmentEnabled = false;
	/**
	 * Stays null until offers load and at least one exists; onResumeContent refreshes it only when
	 * it is non-null.
	 */
	OfferWalletAdapter offerAdapter = null;

	private ViewPager viewPager;
	/**
	 * One slot per advertisement, sized to the ad count at setup; the ImageViews are created only
	 * for two or more ads, so with a single ad the one slot stays null.
	 */
	private ImageView indicators[];
	private PagerAdapter pagerAdapter;
	/**
	 * Created in setupAutoScroll only when there are at least two ads; every use is behind that
	 * same count check or a null check.
	 */
	private Handler autoScrollHandler;
	private Runnable autoScrollRunnable;
	/**
	 * Holds the mandatory-fields dialog so dismissDialog can close it from its own button.
	 */
	private AlertDialog dialog;
	/**
	 * First bottom-left ad from AppData, or null; when present it supplies both the image and the
	 * click binding.
	 */
	private AdvertisementLeftBottom leftBottomAdvertisement;
	/**
	 * First promo ad from AppData, or null; only its image URL is used.
	 */
	private Advertisementpromo promoAdvertisement;

	/**
	 * Supplies banner fragments to the ViewPager; as a state pager adapter it drops off-screen
	 * fragments and keeps only their saved state.
	 */
	private class HomePagerAdapter extends FragmentStatePagerAdapter {
		public HomePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Reports a very large page count so swiping and auto-advance can keep moving forward;
			// for 3 ads this is 29,999,997 pages. The length comes from the indicator array built
			// at setup, not from a fresh ad count.
			return indicators.length * 9999999;
		}

		@Override
		public Fragment getItem(int position) {
			// Get the right index of the current fragment given the mapping
			while (position - getAdCount() >= 0) {
				position -= getAdCount();
			}

			/*
			 * The remainder is the right index of the image resource.
			 */
			return HalfScreenBannerFragment.newInstance(position);
		}
	}

	/**
	 * Closes only the dialog held in the dialog field, which is the mandatory-fields dialog; the
	 * PDPA dialog is never stored there.
	 */
	private void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Read from AppData on every call, so each loop bound and check in this class sees the current
	 * count.
	 */
	public static int getAdCount() {
		return AppData.getInstance().getAdvertisementCount();
	}

	// Whether the PDPA authorisation is missing or older than the configured PDPA change time
	private boolean isPdpaChangeRequired() {
		// A missing privacy record or a missing last-modified time both count as requiring a
		// change. Otherwise the result is true only when the stored authorisation time is before
		// the configured change time. A missing setting or a parse failure of either string gives
		// false.
		PrivacyInfo privacyInfo=CustomerSession.getInstance().getCustomerInfo().getPrivacyInfo();
		if (privacyInfo != null) {
			if (privacyInfo.getPdpaAuthLastModified() != null) {
				String mPdpaChangeTime = AppData.getSetting(ConfigKey.pdpa_change_datetime);
				if (mPdpaChangeTime == null) {
					return false;
				}
				// The stored authorisation time uses ISO form with milliseconds and a quoted Z,
				// while the setting is a plain date and time, so each string needs its own
				// pattern.
				SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
				SimpleDateFormat mInputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				try {
					Date pdpaMDate = inputFormat.parse(privacyInfo.getPdpaAuthLastModified());
					Date changePdpaDate = mInputFormat.parse(mPdpaChangeTime);
					// before is strict, so an authorisation at exactly the change time does not
					// require a new one.
					if (pdpaMDate.before(changePdpaDate)) {
						return true;
					} else {
						return false;
					}
				} catch (ParseException e) {
				}
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * Builds the indicator dots and the analytics bundles, then wires the pager, its two listeners
	 * and the slower scroller.
	 */
	private void setupPromotionViews(Bundle savedInstanceState) {

		LinearLayout pagerLayout = (LinearLayout) findViewById(ViewIds.indicator_layout);

		ArrayList<Bundle> listBundle = new ArrayList<Bundle>();
		ArrayList<Bundle> promotionBundles = new ArrayList<Bundle>();

		// Sized before the check below, so the array exists even for zero or one ad; getCount
		// multiplies this length.
		indicators = new ImageView[getAdCount()];

		if (getAdCount() > 1) {
			for (int i = 0; i < getAdCount(); i++) {

				Advertisement advertisement = AppData.getInstance().getAdvertisement(i);

				// Each ad yields two bundles, one for the banner list event and one for the
				// promotion event, both tagged with a one-based index, so ad 0 gets index 1.
				Bundle item = AnalyticsTracker.getInstance().buildBannerBundle(advertisement, i,
						"home");
				item.putLong("index", i + 1);
				listBundle.add(item);

				Bundle promotionItem = AnalyticsTracker.getInstance().buildPromotionBundle(advertisement, i,
						"home");
				promotionItem.putLong("index", i + 1);
				promotionBundles.add(promotionItem);

				indicators[i] = new ImageView(this);
				// Each dot is 60 pixels wide and is added to the indicator row in ad order.
				android.widget.LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(60,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				indicators[i].setLayoutParams(param);
				indicators[i].setImageResource(DrawableIds.widget_indicator);
				pagerLayout.addView(indicators[i]);
			}

			// The static promotionsTracked flag limits these two events to one logging until
			// onDestroy resets it. Nothing is logged when the tracker has no containers.
			if (AnalyticsTracker.getInstance().isContainersPresent() && !promotionsTracked) {
				promotionsTracked = true;

				Bundle imageBannerBundle = new Bundle();
				imageBannerBundle.putParcelableArrayList("promotions", listBundle);

				AnalyticsTracker.getInstance().logEvent("view_item_list", imageBannerBundle);

				Bundle promotionBundle = new Bundle();
				promotionBundle.putParcelableArrayList("items", promotionBundles);

				AnalyticsTracker.getInstance().logEvent("view_promotion", promotionBundle);
			}

			// The pager starts at item 0, which maps to ad 0, so that dot starts as current.
			indicators[0].setImageResource(DrawableIds.widget_indicator_current);
		}

		// Bind the viewpager and set the adapters
		viewPager = (ViewPager) findViewById(ViewIds.view_pager);

		// Set the adapter to handle the image fragments in the viewpager
		pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		// Set page transformer to apply animations to pages swiping
		viewPager.setPageTransformer(true, new ZoomOutPageTransformer());

		// Only onPageSelected does any work; the other two callbacks are empty.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			// Update the page indicator
			@Override
			public void onPageSelected(int index) {
				int indicatorResource = DrawableIds.widget_indicator;
				int currentIndicatorResource = DrawableIds.widget_indicator_current;

				int position = index;
				if (getAdCount() > 1) {


					// Set the indicator of the correct index of the advertisements
					while (position - getAdCount() >= 0) {
						position -= getAdCount();
					}

					// Reset indicators to inactive
					for (int i = 0; i < getAdCount(); i++) {
						indicators[i].setImageResource(indicatorResource);
					}

					// Set active indicator
					indicators[position].setImageResource(currentIndicatorResource);

					// Reset time before next slide
					autoScrollHandler.removeCallbacks(autoScrollRunnable);
					autoScrollHandler.postDelayed(autoScrollRunnable, 5000);
				}
			}
		});
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Auto-scroll reset
				if (getAdCount() > 1) {
					autoScrollHandler.removeCallbacks(autoScrollRunnable);
					autoScrollHandler.postDelayed(autoScrollRunnable, 5000);
				}

				// Returning false leaves the event to the ViewPager, so swiping still works; a
				// touch only pushes the next auto-advance back by 5000 ms.
				return false;
			}
		});

		// Set slower transition speed for scrolling and zooming of images in
		// the viewpager
		try {
			// Uses reflection to replace the ViewPager's private mScroller with a
			// FixedSpeedScroller that has a decelerating curve. Any of the three reflection
			// exceptions is ignored, and the default scroller stays in place.
			DecelerateInterpolator sInterpolator = new DecelerateInterpolator();
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			FixedSpeedScroller myScroller = new FixedSpeedScroller(viewPager.getContext(), sInterpolator);
			scroller.set(viewPager, myScroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}

	/**
	 * Wires the see-all link, then loads offers in the background and either fills or hides the
	 * offer section depending on the result.
	 */
	private void loadOfferWallet() {
		TextViewCustomFont seeall = (TextViewCustomFont) findViewById(ViewIds.txt_see_all);
		seeall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Analytics Tracking
				if (AnalyticsTracker.getInstance().isContainersPresent()) {
					AnalyticsTracker.getInstance().trackEvent("Offers", "Offer", "click");
				}
				IntentLauncher.openOfferWallet(HomePagerHalfScreenActivity.this);
			}
		});
		final ProgressDialogTask<Void> offerWalletLoadTask = new ProgressDialogTask<Void>(this) {

			// The task carries no value; on success the offers are read back from AppData.
			@Override
			protected void onResult(Throwable throwable, Void obj) {
				if (throwable == null) {

					final List<OfferWallet> list = AppData.getInstance().getOfferWallets();
					// A null or empty list hides the section just as a load error does, but
					// without a toast.
					if (!(list == null || list.size() == 0)) {

						ExpandableHeightGridView grid_availableOffers = (ExpandableHeightGridView) findViewById(ViewIds.grid_available_offers);
						grid_availableOffers.setExpanded(true);

						// Shows min(size, 4) offers, e.g. 7 loaded shows the first 4, and 2 loaded
						// shows both.
						int maxOffers = 4;
						if (list.size() < 4) {
							maxOffers = list.size();
						}

						offerWallets = new ArrayList<OfferWallet>();

						for (int i = 0; i < maxOffers; i++) {
							OfferWallet offerWallet = list.get(i);
							offerWallets.add(offerWallet);
						}

						offerAdapter = new OfferWalletAdapter(HomePagerHalfScreenActivity.this, offerWallets,
								HomePagerHalfScreenActivity.this);
						grid_availableOffers.setAdapter(offerAdapter);
					} else {
						((RelativeLayout) findViewById(ViewIds.rl_offer_wallet)).setVisibility(View.GONE);
					}
				} else {
					((RelativeLayout) findViewById(ViewIds.rl_offer_wallet)).setVisibility(View.GONE);
					Toast.makeText(HomePagerHalfScreenActivity.this, StringUtils.getErrorText(throwable),
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		OfferWalletLoadTask loadTask = new OfferWalletLoadTask(offerWalletLoadTask);
		// Runs with no arguments; the outcome reaches the onResult override of the wrapped task
		// above.
		TaskRunner.execute(loadTask, new Void[0]);

	}

	/**
	 * Creates the handler and runnable only for two or more ads; every later use checks the same
	 * count or checks for null.
	 */
	private void setupAutoScroll() {
		if (getAdCount() > 1) {
			// Reference elapsed duration through handler
			autoScrollHandler = new Handler();

			// Runnable to execute after preset duration
			autoScrollRunnable = new Runnable() {

				// Moves one page forward; with the very large page count from getCount the pager
				// keeps finding a next page.
				@Override
				public void run() {
					// Increment to next item in viewpager
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				}
			};
		}
	}

	/**
	 * Starts auto-advance again after a pause, since onPause removes the pending runnable.
	 */
	@Override
	public void onResumeContent() {
		super.onResumeContent();

		if (AnalyticsTracker.getInstance().isContainersPresent()) {
			AnalyticsTracker.getInstance().trackScreenView("Home");
		}

		// Resume the auto timer to scroll if more than 1 advertisement
		if (HomePagerHalfScreenActivity.getAdCount() > 1) {
			// Relies on setupAutoScroll having created the handler, which initScreenContent does
			// whenever the ad count is above one.
			autoScrollHandler.postDelayed(autoScrollRunnable, 5000);
		}

		// Refreshes the offer grid on return in case the shared offer data changed while the
		// screen was hidden.
		if(offerAdapter!=null) {
			if (AppData.getInstance().getOfferWallets() != null) {
				offerAdapter.notifyDataSetChanged();
			}
		}

	}
	/**
	 * Splits the scroll view's height between the ad row and the banner once, after the first
	 * layout pass, when real heights are known.
	 */
	private void adjustLayoutHeights()
	{
		@SuppressWarnings("deprecation")
		final ScrollView sv_mainScroll = (ScrollView) findViewById(ViewIds.sv_main_scroll);
		ViewTreeObserver vto_mainView = sv_mainScroll.getViewTreeObserver();
		vto_mainView.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Remove the global layout listener
				if (Build.VERSION.SDK_INT < 16) {
					sv_mainScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					sv_mainScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}

				RelativeLayout rl_bannerContainer = (RelativeLayout) findViewById(ViewIds.rl_banner_container);
				LinearLayout ll_adContainer = (LinearLayout) findViewById(ViewIds.ll_ad_container);
				RelativeLayout rl_ordr_btn = (RelativeLayout) findViewById(ViewIds.rl_offer_wallet);

				DisplayMetrics metrics = new DisplayMetrics();
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				wm.getDefaultDisplay().getMetrics(metrics);
				// The height of the default display in pixels picks one of three bands of fixed
				// offsets.
				int height = metrics.heightPixels;
				// Split the remaining scroll height between the ad and banner containers by screen height
				int totalHeight = sv_mainScroll.getHeight() - rl_ordr_btn.getLayoutParams().height;
				float adLayoutMultiplier = 0.45f;
				if (height <= 1280) {
					ll_adContainer.getLayoutParams().height = (int) (totalHeight * adLayoutMultiplier - 100);
					rl_bannerContainer.getLayoutParams().height = totalHeight
							- ll_adContainer.getLayoutParams().height - 300;
				} else if (height > 1280 && height <= 1920) {
					ll_adContainer.getLayoutParams().height = (int) (totalHeight * adLayoutMultiplier - 300);
					rl_bannerContainer.getLayoutParams().height = totalHeight
							- ll_adContainer.getLayoutParams().height - 520;
				} else if (height > 1920) {
					ll_adContainer.getLayoutParams().height = (int) (totalHeight * adLayoutMultiplier - 380);
					rl_bannerContainer.getLayoutParams().height = totalHeight
							- ll_adContainer.getLayoutParams().height - 620;
				}
				// Setting the same edited params object again requests a new layout with the
				// changed heights.
				ll_adContainer.setLayoutParams(ll_adContainer.getLayoutParams());
				rl_bannerContainer.setLayoutParams(rl_bannerContainer.getLayoutParams());

				// Ensure automated scroll down is completed on the new layout
				sv_mainScroll.fullScroll(ScrollView.FOCUS_UP);
				sv_mainScroll.pageScroll(ScrollView.FOCUS_UP);
				sv_mainScroll.postDelayed(new Runnable() {

					@Override
					public void run() {
						sv_mainScroll.fullScroll(ScrollView.FOCUS_UP);
					}
				}, 600);
			}
		});

	}
	/**
	 * Builds the whole screen in order, and consent checks that open the profile return early and
	 * skip the final height split.
	 */
	@Override
	protected void initScreenContent(Bundle savedInstanceState) {
		setContentView(LayoutIds.activity_home_half_screen);

		// Launch extras: is_sso_login opens an info dialog, and home_tab_clicked logs a
		// bottom-navigation event only when Tag Manager is enabled and containers exist.
		if(getIntent().getBooleanExtra("is_sso_login",false))
		{
			DialogUtils.showInfoDialog(this);
		}

		if (this.getIntent().getBooleanExtra("home_tab_clicked", false)) {
			if (AppData.getBoolean(ConfigKey.google_tag_manager_enabled)) {
				if (AnalyticsTracker.getInstance().isContainersPresent()) {
					AnalyticsTracker.getInstance().trackEvent("navigation", "home", "bottom_navigation_click");
				}
			}
		}
		globalAlignmentEnabled = AppData.getBoolean(ConfigKey.global_alignment_enabled);

		getActionBar().setTitle(StringUtils.blackFontText(getString(StringIds.home_title)));

		// One image view shows the promo and then the bottom-left ad; when both exist, the
		// bottom-left ad's image replaces the promo's.
		LoaderImageView loaderImageView = (LoaderImageView) findViewById(ViewIds.img_bottom_left_ad);

		//**for promotional banner***//
		promoAdvertisement = AppData.getInstance().getPromo(0);
		DebugLogger.debug(getClass(), "mAdvertismentpromo = " + promoAdvertisement);
		if (promoAdvertisement != null) {
			DebugLogger.debug(getClass(), "mAdvertismentpromo mAdvertismentpromo.getImageUrl()= " + promoAdvertisement.getImageUrl());
			loaderImageView.setImageDrawable(promoAdvertisement.getImageUrl());
		}

		leftBottomAdvertisement = AppData.getInstance().getBottomAd(0);
		DebugLogger.debug(getClass(), "mAdvertismentLeftBottom = " + leftBottomAdvertisement);

		if (leftBottomAdvertisement != null) {
			DebugLogger.debug(getClass(),
					"mAdvertismentLeftBottom mAdvertismentLeftBottom.getImageUrl()= " + leftBottomAdvertisement.getImageUrl());
			// Clears the background resource before the ad image is set.
			loaderImageView.setBackgroundResource(0);
			loaderImageView.setImageDrawable(leftBottomAdvertisement.getImageUrl());
			bindAdvertisementLeftBottomClick(loaderImageView, leftBottomAdvertisement);
		} else {
			// Without a bottom-left ad, tapping the image opens order tracking through
			// clickTrackOrder.
			loaderImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickTrackOrder(v);
				}
			});
		}
		String customerHotline = AppData.getSetting(ConfigKey.default_cs_hotline);
		// The default customer-service hotline setting is stored encrypted under the
		// customer_hotline key.
		PreferenceStore.saveEncryptedString(PrefKey.customer_hotline, customerHotline);

		if (AppData.getBoolean(ConfigKey.google_tag_manager_enabled)) {
			// The openScreen push to the Tag Manager data layer is sent only when Tag Manager is
			// enabled and the tracker has no containers.
			if (!AnalyticsTracker.getInstance().isContainersPresent()) {
				TagManager.getInstance(this)
						.getDataLayer()
						.pushEvent(
								"openScreen",
								DataLayer.mapOf("customerType", CustomerService.getInstance().getCustomerType(),
										"loginStatus", CustomerService.getInstance().getLoginStatus(), "screenName",
										"HomeScreen"));

				DebugLogger.debug(this.getClass(), "GTM: HomeScreen");
			}
		}

		//**Added for Changing Home Header for Cyprus**//
		String languageTag = LocaleManager.getCurrentLanguageTag();
		Drawable imgOrderNow = null;
		// Only an exact el-CY tag selects the Greek order-now header image; any other tag gets the
		// default image.
		if (languageTag.equals("el-CY")) {
			imgOrderNow = getResources().getDrawable(DrawableIds.home_bottomlefttext_el);
		} else {
			imgOrderNow = getResources().getDrawable(DrawableIds.home_bottomlefttext);
		}
		TextView txtOrderNow = (TextView) findViewById(ViewIds.txt_order_now);
		TextView txtDriveThru = (TextView) findViewById(ViewIds.txt_drive_thru);
		txtOrderNow.setCompoundDrawablesWithIntrinsicBounds(null, imgOrderNow, null, null);
		txtDriveThru.setTextColor(getResources().getColor(ColorIds.fn_offer_applied_text));

		// The pager listeners post to the auto-advance handler, which setupAutoScroll creates
		// below; they run only after setup finishes.
		setupPromotionViews(savedInstanceState);


		// Set up offer wallet
		if (Boolean.valueOf(AppData.getBoolean(ConfigKey.offer_wallet_enabled))) {
			((RelativeLayout) findViewById(ViewIds.rl_offer_wallet)).setVisibility(View.VISIBLE);
			// Offers are loaded only when the feature is on. The section is made visible first and
			// may be hidden again by the load result.
			loadOfferWallet();
		}

		// Set up autoscroll
		setupAutoScroll();

		//**start for pdpa requirement and ssologin process**//
		Boolean pdpa = AppData.getBoolean(ConfigKey.pdpa_enabled);
		// The market id is mapped to a dialing-code enum, which is used to detect the Korea
		// market.
		final MarketUtils.CountryDialingCode country = MarketUtils.enumFromCode(
				MarketUtils.CountryDialingCode.class, AppData.getInteger(MarketUtils.ConfigKey.market_id));

		final PrefKey checkmandatoryfield = PrefKey.checkmandatoryfield;
		// Stored result of the last mandatory-field check: blank or "true" means check again, and
		// "false" means skip.
		String checkErrorImmediateOrder = PreferenceStore.getStringOrDefault(
				checkmandatoryfield, "");
		DebugLogger.debug(getClass(), "checkErrorImmediateOrder: " + checkErrorImmediateOrder);
		// Three exclusive consent paths. Korea without mobile SSO and with a change date set
		// compares content acknowledgements with that date. Otherwise a market with PDPA enabled
		// checks the privacy record. Otherwise a logged-in customer gets the profile and
		// mandatory-field checks.
		if (!AppData.getBoolean(ConfigKey.mobile_sso_enabled)
				&& country == MarketUtils.CountryDialingCode.KOREA
				&& CustomerService.getInstance().isLoggedIn()
				&& AppData.getDate(ConfigKey.kr_pdpa_change_date) != null) {
			CustomerInfo mCustomerInfo = CustomerSession.getInstance().getCustomerInfo();
			if (mCustomerInfo != null) {
				List<ContentRevisions> mContentRevision = mCustomerInfo.getContentRevisions();
				if (mContentRevision != null) {
					// An empty revision list has nothing to compare, so consent is asked for
					// directly; a null list skips all further checks on this path.
					if (mCustomerInfo.getContentRevisions()
							.isEmpty()) {
						// User is a new user without any content version, check only for pdpa check
						IntentLauncher.showTermsConsent(this);
					} else {
						List<ContentRevisions> mRevision = mCustomerInfo.getContentRevisions();
						Date mPdpaChangedDate = AppData.getDate(ConfigKey.kr_pdpa_change_date);
						Calendar mPdpalCalender = Calendar.getInstance();
						mPdpalCalender.setTime(mPdpaChangedDate);

						Boolean needPdpaLaunch = false;
						Calendar ackDateCal = null;
						Calendar CurrentDateCal = Calendar.getInstance();
						// needPdpaLaunch becomes true if any acknowledgement predates the change
						// date while today is on or after it. For example, an acknowledgement a
						// month before the change date, checked a week after it, opens the consent
						// screen.
						for (ContentRevisions mAckRevisionDate : mRevision) {
							ackDateCal = Calendar.getInstance();
							try {
								// If the date fails to parse, ackDateCal keeps the current time
								// set by getInstance just above.
								ackDateCal.setTime(FormatUtils.parseIsoDateTime(mAckRevisionDate.getAckDate()));
							} catch (ParseException e) {

							}

							if (ackDateCal.before(mPdpalCalender)
									&& (CurrentDateCal.after(mPdpalCalender) || CurrentDateCal.equals(mPdpalCalender)))
								needPdpaLaunch = true;
						}
						if (needPdpaLaunch) {
							IntentLauncher.showTermsConsent(this);
						} else if (pdpa != null && pdpa.booleanValue()
								&& CustomerService.getInstance().isLoggedIn()) {
							// Passed to LoginTask below; after a successful login it opens the
							// unaccepted-revisions screen when any revision is pending.
							ProgressDialogTask<Void> unacceptedRevisionTask = new ProgressDialogTask<Void>(this) {

								@Override
								protected void onResult(Throwable throwable, Void result) {
									if (throwable == null) {
										List<UnacceptedRevisions> unacceptedRevisions = CustomerSession
												.getInstance().getCustomerInfo()
												.getUnacceptedRevisions();
										if (unacceptedRevisions != null
												&& unacceptedRevisions.size() > 0) {
											IntentLauncher.showUnacceptedRevisions(getActivity());
										}
									}
								}

							};
							CustomerSession customerSession = CustomerSession.getInstance();
							if (customerSession != null) {
								PrivacyInfo privacyInfo =mCustomerInfo.getPrivacyInfo();
								// A missing privacy record, a missing authorisation time, or an
								// authorisation older than the configured change time asks the
								// user to review the terms.
								if (privacyInfo == null||privacyInfo.getPdpaAuthLastModified() == null||isPdpaChangeRequired()) {
									showPdpaDialog();
								}
							} else {
								LoginTask loginTask = new LoginTask(unacceptedRevisionTask);
								TaskRunner.execute(loginTask, new Void[0]);
							}
						} else if (CustomerService.getInstance().isLoggedIn()) {
							String mandatoryfields = AppData.getSettingOrDefault(
									MarketUtils.ConfigKey.mandatory_fields, "");
							// Global alignment requires both an email and a default phone number.
							// The first blank one opens the profile and returns, which also skips
							// adjustLayoutHeights at the end of this method.
							if (globalAlignmentEnabled){

								if (StringUtils.isBlank(mCustomerInfo.getEmailAddress())) {
									IntentLauncher.openProfile(this);
									return;
								}

								if (StringUtils.isBlank(mCustomerInfo.getDefaultPhoneNumber())) {
									IntentLauncher.openProfile(this);
									return;
								}
							}
							// Checks again only when no result is stored or the last check found
							// missing fields.
							if (StringUtils.isBlank(checkErrorImmediateOrder)
									|| checkErrorImmediateOrder.equals("true")) {
								if (!StringUtils.isBlank(mandatoryfields)) {
									ProgressDialogTask<MandatoryDetailEnforcementResponse> mTask = new ProgressDialogTask<MandatoryDetailEnforcementResponse>(
											this) {
										@Override
										protected void onResult(Throwable throwable,
																MandatoryDetailEnforcementResponse object) {
											// A failed request only shows a toast and stores
											// nothing, so the check runs again next launch. A
											// successful one stores the answer and shows the
											// dialog when fields are missing.
											if (throwable != null) {
												Toast.makeText(HomePagerHalfScreenActivity.this,
														StringUtils.getErrorText(throwable),
														Toast.LENGTH_LONG).show();
											} else if (object.getIsMandatoryFieldsMissing()) {
												PreferenceStore.saveEncryptedString(
														checkmandatoryfield, "true");
												showMandatoryFieldsDialog();
											} else {
												PreferenceStore.saveEncryptedString(
														checkmandatoryfield, "false");
											}
										}
									};
									FetchMandatoryDetailsTask checkMandatoryFields = new FetchMandatoryDetailsTask(
											mTask);
									checkMandatoryFields.execute(mCustomerInfo);
								} else {
									// With no mandatory fields configured nothing can be missing,
									// so "false" is stored and later launches skip the check.
									PreferenceStore.saveEncryptedString(checkmandatoryfield,
											"false");
								}
							}
						}
					}
				}
			} else if (pdpa != null && pdpa.booleanValue() && CustomerService.getInstance().isLoggedIn()) {
				ProgressDialogTask<Void> unacceptedRevisionTask = new ProgressDialogTask<Void>(this) {

					@Override
					protected void onResult(Throwable throwable, Void result) {
						if (throwable == null) {
							List<UnacceptedRevisions> unacceptedRevisions = CustomerSession
									.getInstance().getCustomerInfo().getUnacceptedRevisions();
							if (unacceptedRevisions != null && unacceptedRevisions.size() > 0) {
								IntentLauncher.showUnacceptedRevisions(getActivity());
							}
						}
					}

				};
				// Without customer info the customer is logged in again through LoginTask, whose
				// result may open the unaccepted-revisions screen.
				CustomerSession customerSession = CustomerSession.getInstance();
				if (customerSession != null) {
					if (mCustomerInfo != null) {
						PrivacyInfo privacyInfo = mCustomerInfo.getPrivacyInfo();
						if (privacyInfo == null||
								privacyInfo.getPdpaAuthLastModified() == null||
								isPdpaChangeRequired()) {
							showPdpaDialog();
						}
					} else {
						LoginTask loginTask = new LoginTask(unacceptedRevisionTask);
						TaskRunner.execute(loginTask, new Void[0]);
					}
				} else {
					LoginTask loginTask = new LoginTask(unacceptedRevisionTask);
					TaskRunner.execute(loginTask, new Void[0]);
				}
			} else if (CustomerService.getInstance().isLoggedIn()) {
				// On this path the email and phone checks also require customer info to be
				// present.
				if (globalAlignmentEnabled && mCustomerInfo != null){

					if (StringUtils.isBlank(mCustomerInfo.getEmailAddress())) {
						IntentLauncher.openProfile(this);
						return;
					}

					if (StringUtils.isBlank(mCustomerInfo.getDefaultPhoneNumber())) {
						IntentLauncher.openProfile(this);
						return;
					}
				}
				// Same stored-flag rule as above: blank or "true" triggers the server check, and
				// any "false" skips it.
				if (StringUtils.isBlank(checkErrorImmediateOrder) || checkErrorImmediateOrder.equals("true")) {
					String mandatoryfields = AppData.getSettingOrDefault(
							MarketUtils.ConfigKey.mandatory_fields, "");
					if (!StringUtils.isBlank(mandatoryfields)) {
						ProgressDialogTask<MandatoryDetailEnforcementResponse> mTask = new ProgressDialogTask<MandatoryDetailEnforcementResponse>(
								this) {
							@Override
							protected void onResult(Throwable throwable,
													MandatoryDetailEnforcementResponse object) {
								if (throwable != null) {
									Toast.makeText(HomePagerHalfScreenActivity.this,
											StringUtils.getErrorText(throwable),
											Toast.LENGTH_LONG).show();
								} else if (object.getIsMandatoryFieldsMissing()) {
									PreferenceStore.saveEncryptedString(checkmandatoryfield,
											"true");
									showMandatoryFieldsDialog();
								} else {
									PreferenceStore.saveEncryptedString(checkmandatoryfield,
											"false");
								}
							}
						};
						FetchMandatoryDetailsTask checkMandatoryFields = new FetchMandatoryDetailsTask(
								mTask);
						checkMandatoryFields.execute(mCustomerInfo);
					} else {
						PreferenceStore.saveEncryptedString(checkmandatoryfield, "false");
					}
				}
			}
		} else if (pdpa != null && pdpa.booleanValue() && CustomerService.getInstance().isLoggedIn()) {
			ProgressDialogTask<Void> unacceptedRevisionTask = new ProgressDialogTask<Void>(this) {

				@Override
				protected void onResult(Throwable throwable, Void result) {
					if (throwable == null) {
						List<UnacceptedRevisions> unacceptedRevisions = CustomerSession
								.getInstance().getCustomerInfo().getUnacceptedRevisions();
						if (unacceptedRevisions != null && unacceptedRevisions.size() > 0) {
							IntentLauncher.showUnacceptedRevisions(getActivity());
						}
					}
				}

			};
			CustomerSession customerSession = CustomerSession.getInstance();
			if (customerSession != null) {
				// Customer info is read fresh from the session; if it is absent, a login fetches
				// it and then checks for unaccepted revisions.
				CustomerInfo mCustomerInfo_new = customerSession.getCustomerInfo();
				if (mCustomerInfo_new != null) {
					PrivacyInfo privacyInfo = mCustomerInfo_new.getPrivacyInfo();
					if (privacyInfo == null||
							privacyInfo.getPdpaAuthLastModified() == null||
							isPdpaChangeRequired()) {
						showPdpaDialog();
					}
				} else {
					LoginTask loginTask = new LoginTask(unacceptedRevisionTask);
					TaskRunner.execute(loginTask, new Void[0]);
				}
			} else {
				LoginTask loginTask = new LoginTask(unacceptedRevisionTask);
				TaskRunner.execute(loginTask, new Void[0]);
			}
		} else if (CustomerService.getInstance().isLoggedIn()) {
			//**for global alignment reqiurement if logged in then email and phone number should be compulsory**//
			CustomerInfo mCustomerInfo = CustomerSession.getInstance().getCustomerInfo();
			// Same global alignment rule; an early return here also skips adjustLayoutHeights.
			if (globalAlignmentEnabled){

				if (StringUtils.isBlank(mCustomerInfo.getEmailAddress())) {
					IntentLauncher.openProfile(this);
					return;
				}

				if (StringUtils.isBlank(mCustomerInfo.getDefaultPhoneNumber())) {
					IntentLauncher.openProfile(this);
					return;
				}
			}
			// Same mandatory-field check as on the other paths, keyed by the same stored flag.
			if (StringUtils.isBlank(checkErrorImmediateOrder) || checkErrorImmediateOrder.equals("true")) {
				String mandatoryfields = AppData.getSettingOrDefault(MarketUtils.ConfigKey.mandatory_fields,
						"");
				if (!StringUtils.isBlank(mandatoryfields)) {
					ProgressDialogTask<MandatoryDetailEnforcementResponse> mTask = new ProgressDialogTask<MandatoryDetailEnforcementResponse>(
							this) {
						@Override
						protected void onResult(Throwable throwable,
												MandatoryDetailEnforcementResponse object) {
							if (throwable != null) {
								Toast.makeText(HomePagerHalfScreenActivity.this,
										StringUtils.getErrorText(throwable), Toast.LENGTH_LONG)
										.show();
							} else if (object.getIsMandatoryFieldsMissing()) {
								PreferenceStore.saveEncryptedString(checkmandatoryfield, "true");
								showMandatoryFieldsDialog();
							} else {
								PreferenceStore.saveEncryptedString(checkmandatoryfield, "false");
							}
						}
					};
					FetchMandatoryDetailsTask checkMandatoryFields = new FetchMandatoryDetailsTask(
							mTask);
					checkMandatoryFields.execute(mCustomerInfo);
				} else {
					PreferenceStore.saveEncryptedString(checkmandatoryfield, "false");
				}
			}
		}

		//**end for pdpa requirement and ssologin process**//
		// Set layout height and make view stable after loading
		adjustLayoutHeights();

	}

	/**
	 * Non-cancellable dialog whose only button closes it and opens the profile, so the user must
	 * go there to leave it.
	 */
	private void showMandatoryFieldsDialog() {

		AlertDialog.Builder builder = DialogUtils.createBuilder(this, StyleIds.DialogStyleDelivery);
		int dialogIcon = DrawableIds.ic_launcher_with_border;
		builder.setIcon(dialogIcon);
		builder.setTitle(getString(StringIds.KR_MANDATORY_POPUP_HEADER));
		builder.setMessage(getString(StringIds.KR_MANDATORY_POPUP_MESSAGE)).setCancelable(false);

		builder.setPositiveButton(getString(StringIds.please_address_confirm), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dismissDialog();
				IntentLauncher.openProfile(HomePagerHalfScreenActivity.this);
			}
		});

		// Kept in the dialog field so the button handler can dismiss it; back presses and outside
		// touches are disabled on both the builder and the dialog.
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setIcon(dialogIcon);
		DialogUtils.showWithButtonStyle(dialog);
	}

	/**
	 * Takes a View as click handlers do. On the Tag Manager fallback it logs a registration click
	 * for guests and an order click for logged-in users. With tracker containers present both
	 * cases log the same navigation event, and ordering starts either way.
	 */
	public void clickOrderNow(View view) {

		if (!CustomerService.getInstance().isLoggedIn()) {
			if (AnalyticsTracker.getInstance().isContainersPresent()) {
				AnalyticsTracker.getInstance().trackEvent("navigation", "Order Now", "navigation_click");
			} else {
				TagManager.getInstance(this)
						.getDataLayer()
						.pushEvent(
								"trackEvent",
								DataLayer.mapOf("eventDetails.category", "registration", "eventDetails.action",
										"click", "eventDetails.label", "register_bottom_button"));
			}

			DebugLogger.debug(this.getClass(), "GTM: register_bottom_button");
		} else {
			if (AnalyticsTracker.getInstance().isContainersPresent()) {
				AnalyticsTracker.getInstance().trackEvent("navigation", "Order Now", "navigation_click");
			} else {
				TagManager.getInstance(this)
						.getDataLayer()
						.pushEvent(
								"trackEvent",
								DataLayer.mapOf("eventDetails.category", "order", "eventDetails.action", "click",
										"eventDetails.label", "order_now_bottom_button"));
			}

			DebugLogger.debug(this.getClass(), "GTM: order_now_bottom_button");
		}

		IntentLauncher.startOrder(this);
	}

	// Asks the user to review the revised PDPA terms
	private void showPdpaDialog() {
		// Non-cancellable; the proceed button opens the PDPA revision screen. The dialog is not
		// stored, so dismissDialog never closes it.
		AlertDialog.Builder builder = DialogUtils.createBuilder(this, StyleIds.DialogStyleDelivery);
		builder.setCancelable(false);
		builder.setTitle(StringIds.pdpa_title);
		builder.setMessage(StringIds.pdpa_revision_message);
		builder.setPositiveButton(StringIds.pdpa_proceed, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				IntentLauncher.showPdpaRevision(HomePagerHalfScreenActivity.this);
			}
		});
		builder.show();
	}

	/**
	 * Also serves as the tap action of the bottom-left image when no bottom-left ad exists; logs
	 * the click and opens order tracking.
	 */
	public void clickTrackOrder(View view) {

		if (AnalyticsTracker.getInstance().isContainersPresent()) {
			AnalyticsTracker.getInstance().trackEvent("navigation", "Track_order", "navigation_click");
		} else {
			TagManager
					.getInstance(this)
					.getDataLayer()
					.pushEvent(
							"trackEvent",
							DataLayer.mapOf("eventDetails.category", "Track_order", "eventDetails.action", "click",
									"eventDetails.label", "Track_order"));
		}

		DebugLogger.debug(this.getClass(), "GTM: Track_order");

		IntentLauncher.openTrackOrder(HomePagerHalfScreenActivity.this);
	}

	/**
	 * Static, so every instance of this screen shares it: the first instance to log promotion
	 * impressions sets it, and onDestroy clears it so the next instance logs again.
	 */
	private static boolean promotionsTracked = false;

	@Override
	protected void onDestroy() {


		super.onDestroy();

		// Looked up after super.onDestroy; the image resource and drawable are cleared only if
		// this view exists in the layout.
		ImageView super_promotion = (ImageView) findViewById(ViewIds.img_super_promotion);

		promotionsTracked = false;

		if (super_promotion != null) {
			super_promotion.setImageResource(0);
			super_promotion.setImageDrawable(null);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The handler exists only with two or more ads. Removing the pending runnable stops
		// auto-advance while the screen is hidden, until onResumeContent posts it again.
		if (autoScrollHandler != null) {
			autoScrollHandler.removeCallbacks(autoScrollRunnable);
		}
	}
}
