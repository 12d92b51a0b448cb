/*
 * Shows the nutrition classifications as action-bar tabs over a ViewPager, where each page lists
 * one classification's products and tapping a product opens MenuProductActivity. The pager adapter
 * reads the classification list from the NutritionCache singleton for its count, its fragments and
 * its titles, so tab index, page index and list index all match. Tab taps and page swipes are kept
 * in step both ways, through onTabSelected and the page change listener. The starting page comes
 * from the CATEGORY_ID intent extra. On recreation, that extra is first restored into the intent
 * from the saved state and then read.
 */
package sg.com.brabera.mcdonalds.activity.menu;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;
import java.util.Locale;

import adapter.ProductListAdapter;
import app.config.NutritionCache;
import app.navigation.AppActivity;
import app.navigation.AppFragment;
import res.LayoutIds;
import res.MenuIds;
import res.ViewIds;
import sg.com.brabera.mcdonalds.util.FontSpan;
import sg.com.brabera.mcdonalds.util.LocaleManager;
import sg.com.brabera.mcdonalds.util.MarketUtils.ParamKey;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.NutritionClassification;
import sg.com.brabera.wos.rests.v2.data.business.ProductNutritionInfo;

import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

/**
 *         The MenuCategoryActivity represents the Category list with a tab layout
 *         where each tab shows a fragment with the list of Products .
 */
public class MenuCategoryActivity extends AppActivity implements
		ActionBar.TabListener {
	/**
	 * Created in initContent. Its count fixes how many tabs are added, and that happens only once.
	 */
	CategoryPagerAdapter pagerAdapter;//the tab layout content is managed by a pager adapter
	ViewPager viewPager;

	@Override
	protected void initContent(Bundle savedInstanceState) {
		// The value must be back in the intent before the tabs are built, because the final
		// setCurrentItem call reads it from the intent and not from the bundle.
		if(savedInstanceState!=null){
			//restore CATEGORY_ID from the saved state into the intent
			getIntent().putExtra(ParamKey.CATEGORY_ID.name(), savedInstanceState.getInt(ParamKey.CATEGORY_ID.name()));
		}
		//setup and layout
		setContentView(LayoutIds.activity_menu_category);
		// The framework action bar, not the support one, is switched to tab navigation. Each tab
		// added below reports to this activity through the TabListener methods.
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(ViewIds.pager);
		viewPager.setAdapter(pagerAdapter);
		// Mirrors a swiped page onto the tab bar. onTabSelected does the reverse when a tab is
		// tapped.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});
		//add a tab for each category found
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
        	// The locale is read from the resource configuration on every pass. A locale of
        	// language vi and country VN gives "vi-VN", which gets the OpenSans condensed bold
        	// font. Every pair other than vi-VN and el-CY gets the flama condensed font.
        	Locale locale = getResources().getConfiguration().locale;
            String languageCountry  = locale.getLanguage() + "-" + locale.getCountry();    
            if(languageCountry.equals("vi-VN")|| languageCountry.equals("el-CY")){
            	SpannableString s=StringUtils.applyFontSpan(pagerAdapter.getCategoryTitle(i).toString(),new FontSpan(this, "fonts/OpenSans-CondBold.ttf"));
            	actionBar.addTab( actionBar.newTab().setText(s).setTabListener(this));
            }
            else{
            	SpannableString s=StringUtils.applyFontSpan(pagerAdapter.getCategoryTitle(i).toString(),new FontSpan(this, "fonts/flamacondensed-medium-webfont.ttf"));
            	actionBar.addTab(actionBar.newTab().setText(s).setTabListener(this));
            }
            
		}
		// select tab
		viewPager.setCurrentItem(getIntent().getIntExtra(
				ParamKey.CATEGORY_ID.name(), 0), true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuIds.menu_category, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up always targets MenuActivity explicitly, whatever started this screen.
		if (item.getItemId() == android.R.id.home) {
			//go to MenuActivity
			Intent upIntent = new Intent(this, MenuActivity.class);
			upIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// When this screen runs in a task that is not its own, the parent stack is rebuilt in
			// a new task. Otherwise the existing MenuActivity is brought back.
			if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
				TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
			} else {
				NavUtils.navigateUpTo(this, upIntent);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//save tab selection
		Intent intent=getIntent();
		// Saves the CATEGORY_ID extra as it is in the intent, or -1 when it is absent. Swiping
		// pages never updates the intent, so the value saved is the one the screen was started
		// with.
		outState.putInt(ParamKey.CATEGORY_ID.name(), intent.getIntExtra(ParamKey.CATEGORY_ID.name(), -1));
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

	//the PagerAdapter creates a CategoryFragment
	//for each of the tabs (categories)
	public class CategoryPagerAdapter extends FragmentPagerAdapter {
		public CategoryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// The tab count and the page count both come from this size, so they agree as long as
			// the cached list keeps its size.
			return NutritionCache.getInstance().getClassifications().size();
		}

		@Override
		public Fragment getItem(int position) {
			// The page receives the classification's class code, not its position, and uses that
			// code to look up its products.
			return CategoryFragment.newInstance(((NutritionClassification) NutritionCache.getInstance()
					.getClassifications().get(position)).getClassCode());
		}

		public CharSequence getCategoryTitle(int position) {
			Locale locale = LocaleManager.getDefaultLocale();
			// Uppercases with LocaleManager's default locale, not the configuration locale that
			// chooses the tab font.
			return ((NutritionClassification) NutritionCache.getInstance().getClassifications()
					.get(position)).getName().toUpperCase(locale);
		}
	}

	public static class CategoryFragment extends AppFragment {

		List<ProductNutritionInfo> products;

		/**
		 * The class code is kept in the fragment arguments, so a fragment recreated by the
		 * framework can still find its category.
		 */
		public static CategoryFragment newInstance(final int classcode) {
			CategoryFragment fragment = new CategoryFragment();
			Bundle args = new Bundle();
			args.putInt(ParamKey.CATEGORY_ID.name(), classcode);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onAppCreated(Bundle savedInstanceState) {
			// Loads this category's products once into the field. createContentView builds the
			// adapter over this same list, and the click handler indexes into it.
			int categoryId = getArguments().getInt(ParamKey.CATEGORY_ID.name());
			products = NutritionCache.getInstance().getProductsByClass(
					categoryId);
		}

		@Override
		protected View createContentView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			//CategoryFragment is simpy a list-view of products for the selected category
			//(a ProductListAdapter is created)
			View rootView = inflater.inflate(LayoutIds.fragment_menu_category, container, false);
			//list of products
			ProductListAdapter productAdapter = new ProductListAdapter(getActivity(), products);
			ListView productListView = (ListView) rootView
					.findViewById(ViewIds.product_list);
			productListView.setAdapter(productAdapter);
			productListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parentView,
								View view, int position, long id) {
							//start MenuProductActivity
							Intent productIntent = new Intent(getActivity(),
									MenuProductActivity.class);
							// The row position indexes the same list the adapter shows, so it
							// picks the tapped product. Its code is passed under PRODUCT_CODE, the
							// key MenuProductActivity reads.
							productIntent.putExtra(
									ParamKey.PRODUCT_CODE.name(), products
											.get(position).getProductCode());
							startActivity(productIntent);
						}
					});
			return rootView;
		}
	}
}
