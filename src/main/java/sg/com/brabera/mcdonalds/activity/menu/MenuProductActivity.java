/*
 * Shows one product's details on one or two action-bar tabs over a ViewPager. The product is found
 * in NutritionCache through the PRODUCT_CODE string extra. Page 0 is a nutrition table. Page 1,
 * present only when the product has allergen or ingredient codes, lists allergens and ingredients.
 * Both page fragments read the product code from the hosting activity's intent instead of their
 * own arguments, so they rely on being shown inside this activity. The daily-percentage column of
 * the nutrition table follows the Gender named by the display_daily_perentage config property.
 */
package sg.com.brabera.mcdonalds.activity.menu;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import res.LayoutIds;
import res.MenuIds;
import res.StringIds;
import res.ViewIds;

import app.config.NutritionCache;
import app.navigation.AppActivity;
import app.navigation.AppFragment;

import java.util.List;
import java.util.Locale;

import sg.com.brabera.mcdonalds.util.ConfigManager;
import sg.com.brabera.mcdonalds.util.LocaleManager;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.MarketUtils.Gender;
import sg.com.brabera.mcdonalds.util.MarketUtils.ParamKey;
import sg.com.brabera.mcdonalds.util.MenuLoaderImageView;
import sg.com.brabera.mcdonalds.util.FontSpan;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.Allergen;
import sg.com.brabera.wos.rests.v2.data.business.Ingredient;
import sg.com.brabera.wos.rests.v2.data.business.NutritionEntry;
import sg.com.brabera.wos.rests.v2.data.business.NutritionType;
import sg.com.brabera.wos.rests.v2.data.business.ProductNutritionInfo;

/**
 *         The MenuProductActivity represents the product details
 */
public class MenuProductActivity extends AppActivity implements
		ActionBar.TabListener {
	ProductPagerAdapter pagerAdapter;
	ViewPager viewPager;

	@Override
	protected void initContent(Bundle savedInstanceState) {
		setContentView(LayoutIds.activity_menu_product);
		// The code must resolve in NutritionCache, because the lookup result is dereferenced at
		// once here, in getCount and in the nutrition fragment.
		String productCode = getIntent().getStringExtra(
				ParamKey.PRODUCT_CODE.name());
		setTitle(NutritionCache.getInstance()
				.getProductNutritionInfo(productCode).getProductName());
		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayHomeAsUpEnabled(true);
		pagerAdapter = new ProductPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(ViewIds.pager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});
		// Tab fonts follow the same vi-VN and el-CY rule as the category screen, and one tab is
		// added per page the adapter reports.
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			Locale locale = getResources().getConfiguration().locale;
			String languageCountry = locale.getLanguage() + "-"
					+ locale.getCountry();
			if (languageCountry.equals("vi-VN")||languageCountry.equals("el-CY")) {
				SpannableString s = StringUtils.applyFontSpan(pagerAdapter.getProductTabTitle(i).toString(),new FontSpan(this, "fonts/OpenSans-CondBold.ttf"));
				actionBar.addTab(actionBar.newTab().setText(s).setTabListener(this));

			} else {
				SpannableString s = StringUtils.applyFontSpan(pagerAdapter.getProductTabTitle(i).toString(),new FontSpan(this, "fonts/flamacondensed-medium-webfont.ttf"));
				actionBar.addTab(actionBar.newTab().setText(s).setTabListener(this));
			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuIds.menu_product, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up only finishes this screen and returns to whatever screen is below it, with no
			// parent stack rebuilt.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResumeContent() {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {

	}

	// the PagerAdapter creates the nutrition tab and, when the product has
	// allergens or ingredients, the allergens and ingredients tab
	public class ProductPagerAdapter extends FragmentPagerAdapter {
		public ProductPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The product is looked up again on every call. A null list and an empty list both
			// count as none. For example, no allergen codes and three ingredient codes still give
			// 2 pages.
			String productCode = getIntent().getStringExtra(
					ParamKey.PRODUCT_CODE.name());
			ProductNutritionInfo product = NutritionCache.getInstance()
					.getProductNutritionInfo(productCode);

			if (product.getAllergenCodes() != null
					&& !product.getAllergenCodes().isEmpty())
				return 2;
			else if (product.getIngredientCodes() != null
					&& !product.getIngredientCodes().isEmpty())
				return 2;
			else
				return 1;
		}

		@Override
		public Fragment getItem(int position) {
			// Position 1 is the allergen and ingredient page, and any other position is nutrition.
			// With a count of 1, only position 0 is requested.
			return position != 1 ? new NutritionFragment()
					: new AllergensIngredientsFragment();
		}

		public CharSequence getProductTabTitle(int position) {
			// Same position mapping as getItem, so each tab title matches its page.
			if (position != 1) {
				return getString(StringIds.tab_nutrition).toUpperCase(
						LocaleManager.getDefaultLocale());
			} else {
				return getString(StringIds.tab_allergens_ingredients).toUpperCase(
						LocaleManager.getDefaultLocale());
			}
		}
	}

	/**
	 * A fragment containing nutrition info
	 */
	public static class NutritionFragment extends AppFragment {

		// hides the daily percentage column and moves the value column to the edge
		private View adjustNutritionColumn(View header) {
			// ChildDailyPercent holds the entry_value view and containDaily holds the percent
			// column. The percent column is removed from layout, and the value view is given a
			// right margin of 40 pixels so it takes the freed edge. The value view's layout params
			// must be RelativeLayout params for the cast to succeed.
			TextView ChildDailyPercent = (TextView) header
					.findViewById(ViewIds.entry_value);
			TextView containDaily = (TextView) header
					.findViewById(ViewIds.entry_daily_percent);
			containDaily.setVisibility(View.GONE);
			RelativeLayout.LayoutParams paramFeed = (RelativeLayout.LayoutParams) ChildDailyPercent
					.getLayoutParams();
			paramFeed.setMargins(0, 0, 40, 0);
			ChildDailyPercent.setLayoutParams(paramFeed);
			return header;
		}

		@Override
		public View createContentView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			// The product image is drawn from the cached product info at LARGE size, and the table
			// rows are added below it.
			View scrollView = inflater.inflate(LayoutIds.fragment_nutrition,
					container, false);
			String productCode = getActivity().getIntent()
					.getStringExtra(ParamKey.PRODUCT_CODE.name());
			ProductNutritionInfo productInfo = NutritionCache.getInstance()
					.getProductNutritionInfo(productCode);
			MenuLoaderImageView productImage = (MenuLoaderImageView) scrollView
					.findViewById(ViewIds.product_image);
			productImage
					.setImageDrawable(new MenuLoaderImageView.ProductImage(productInfo,
							MarketUtils.ImageSize.LARGE));
			addNutritionEntries(inflater, scrollView,
					productInfo.getEntries());
			return scrollView;
		}

		public void addNutritionEntries(LayoutInflater inf,
				View scrollView, List<NutritionEntry> entries) {
			LinearLayout nutLayout = (LinearLayout) scrollView
					.findViewById(ViewIds.nutrition_layout);
			// Without entries, no header or rows are added and the nutrition layout stays empty.
			if (entries == null || entries.isEmpty())
				return;
			NutritionCache cache = NutritionCache.getInstance();
			// The property must hold the exact name of a Gender constant, such as NONE or MALE.
			// Enum.valueOf throws on any other text.
			Gender gender = Enum.valueOf(Gender.class,
					ConfigManager.getProperty("display_daily_perentage"));
			View nutHeader = inf.inflate(LayoutIds.item_nutrition_header,
					null, false);
			// NONE hides the percent column in the header here, and in every row through the same
			// check further down.
			if (gender == null || gender == Gender.NONE) {
				nutHeader = adjustNutritionColumn(nutHeader);
			} else {
				// FEMALE keeps the header text from the layout. CHILD and MALE replace it with
				// their own daily-percent label.
				if (gender != Gender.FEMALE) {
					TextView heardTxt = (TextView) nutHeader
							.findViewById(ViewIds.entry_daily_percent);
					if (gender == Gender.CHILD) {
						heardTxt.setText(getResources().getString(
								StringIds.daily_percent_child));
					} else if (gender == Gender.MALE) {
						heardTxt.setText(getResources().getString(
								StringIds.daily_percent_male));
					}
				}
			}
			nutLayout.addView(nutHeader);
			for (NutritionEntry entry : entries) {
				// Inflating without a parent drops the root layout params from the XML; the row
				// gets default ones when added to nutLayout.
				View row = inf.inflate(LayoutIds.item_nutrition_entry, null,
						false);
				TextView nutentryName = (TextView) row
						.findViewById(ViewIds.entry_name);
				TextView nutentryValue = (TextView) row
						.findViewById(ViewIds.entry_value);
				TextView percentage = (TextView) row
						.findViewById(ViewIds.entry_daily_percent);
				// A null entry, or a type code the cache doesn't know, still adds a row, but its
				// text stays as the layout default.
				if (entry != null) {
					NutritionType nutritionType = cache.getNutritionType(entry
							.getNutritionTypeCode());
					if (nutritionType != null) {
						nutentryName.setText(nutritionType.getName() + " ("
								+ nutritionType.getUnit() + ")");
						if (gender == null || gender == Gender.NONE) {
							row = adjustNutritionColumn(row);
						} else {
							Integer dailyPercentage = null;
							// MALE and FEMALE read their own percentages, and any other gender,
							// such as CHILD, reads the child value. For example, a child percent
							// of 25 is shown as "25", with no percent sign added here.
							if (gender.equals(Gender.MALE)) {
								dailyPercentage = entry.getMaleDailyPercent();
							} else if (gender.equals(Gender.FEMALE)) {
								dailyPercentage = entry.getFemaleDailyPercent();
							} else {
								dailyPercentage = entry.getChildDailyPercent();
							}
							if (dailyPercentage != null) {
								percentage.setText(dailyPercentage + "");
							} else {
								percentage
										.setText(getString(StringIds.not_available));
							}
						}
						// A missing value shows the not_available string. A null percentage in the
						// branch above is handled the same way.
						if (entry.getValue() != null) {
							nutentryValue.setText(entry.getValue() + "");
						} else {
							nutentryValue
									.setText(getString(StringIds.not_available));
						}
					}
				}
				nutLayout.addView(row);
			}
		}

	}

	/**
	 * A fragment containing ingreadients and allergens info
	 */
	public static class AllergensIngredientsFragment extends
			AppFragment {
		@Override
		protected View createContentView(LayoutInflater inf,
				ViewGroup container, Bundle savedInstanceState) {

			View scroll = inf.inflate(LayoutIds.fragment_allergens_ingredients, container,
					false);
			NutritionCache cache = NutritionCache.getInstance();

			String productCode = getActivity().getIntent()
					.getStringExtra(ParamKey.PRODUCT_CODE.name());
			// Both lists come from the cache by product code and must be non-null, since each add
			// method calls size() on its list.
			List<Allergen> allergenList = cache
					.getAllergensForProduct(productCode);
			List<Ingredient> ingredientList = cache
					.getIngredientsForProduct(productCode);
			addAllergens(inf, scroll, allergenList);
			addIngredients(inf, scroll, ingredientList);

			return scroll;
		}

		public void addAllergens(LayoutInflater inf, View scrollView,
				List<Allergen> allergenList) {
			LinearLayout allerLayout = (LinearLayout) scrollView
					.findViewById(ViewIds.allergen_layout);
			// An empty allergen list hides the whole allergen section instead of showing an empty
			// block. addIngredients does the same for ingredients.
			if (allergenList.size() > 0) {
				for (Allergen allergen : allergenList) {
					View allerRow = inf.inflate(
							LayoutIds.item_allergen_ingredient, null, false);
					TextView allerName = (TextView) allerRow
							.findViewById(ViewIds.entry_name);
					allerName.setText(allergen.getName());
					allerLayout.addView(allerRow);
				}
			} else {
				allerLayout.setVisibility(View.GONE);
			}
		}

		public void addIngredients(LayoutInflater inf, View scrollView,
				List<Ingredient> ingredientList) {
			LinearLayout ingredLayout = (LinearLayout) scrollView
					.findViewById(ViewIds.ingredient_layout);
			if (ingredientList.size() > 0) {
				for (Ingredient ingredient : ingredientList) {
					View ingredRow = inf.inflate(
							LayoutIds.item_allergen_ingredient, null, false);
					TextView ingredName = (TextView) ingredRow
							.findViewById(ViewIds.entry_name);
					ingredName.setText(ingredient.getName());
					// getComposition must not be null. When it is empty, the composition view
					// keeps the visibility set in the layout.
					if (ingredient.getComposition().length() > 0) {
						TextView ingredComp = (TextView) ingredRow
								.findViewById(ViewIds.entry_composition);
						ingredComp.setText(ingredient.getComposition());
						ingredComp.setVisibility(View.VISIBLE);
					}
					ingredLayout.addView(ingredRow);
				}
			} else {
				ingredLayout.setVisibility(View.GONE);
			}
		}
	}
}
