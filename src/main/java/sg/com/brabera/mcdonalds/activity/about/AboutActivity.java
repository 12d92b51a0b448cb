/*
 * Lists the static pages held in the shared app data and opens the chosen one by its page code.
 * initContent pushes an "openScreen" event to the Tag Manager data layer only when tag management
 * is enabled and no containers are present. onResumeContent tracks a screen view through
 * AnalyticsTracker only when containers are present, so at most one of the two reports fires. When
 * the loaded page list is empty, one external page built from a configured link is added so the
 * list still has an entry. The pages field is shared by the adapter and the click handler, so a
 * row position indexes the same page in both.
 */
package sg.com.brabera.mcdonalds.activity.about;

import address.format.CustomerService;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.config.AppData;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import res.ColorIds;
import res.LayoutIds;
import res.MenuIds;
import res.StringIds;
import res.ViewIds;

import java.util.List;

import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.StaticPage;

import app.navigation.AppListActivity;
import app.navigation.IntentLauncher;

/**
 * The activity to display About screen
 */
public class AboutActivity extends AppListActivity {
	/**
	 * Backs the adapter and is indexed by row position in onListItemClick, so its order must match
	 * the rows shown.
	 */
	List<StaticPage> pages;

	@Override
	protected void initContent(Bundle savedInstanceState) {
		setContentView(LayoutIds.activity_about);
		if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)) {
			if (!AnalyticsTracker.getInstance().isContainersPresent()) {
				TagManager tagManager = TagManager.getInstance(this);
				DataLayer dataLayer = tagManager.getDataLayer();
				dataLayer.pushEvent("openScreen",
						DataLayer.mapOf("customerType", CustomerService.getInstance().getCustomerType(),
								"loginStatus", CustomerService.getInstance().getLoginStatus(), "screenName", "AboutScreen"));
			}
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Passing 0 with the DISPLAY_SHOW_HOME mask clears only that flag, which hides the home
		// icon while keeping the Up arrow enabled above.
		getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
		AppData appData = AppData.getInstance();
		pages = appData.getStaticPages();
		// Fall back to the configured external link when no static pages are available
		if (pages.size() == 0) {
			// The link is used only when it is not blank; a blank or empty setting leaves the list
			// with no rows.
			String riPage = AppData.getSetting(MarketUtils.ConfigKey.mobile_about_additional_link);
			if (!(StringUtils.isBlank(riPage))) {
				StaticPage page = new StaticPage();
				// The page keeps the link as its content and is flagged external, so it is treated
				// as a URL rather than HTML when opened.
				page.setExternalPage(true);
				page.setPageContent(riPage);
				page.setDescription(getString(StringIds.about_backup_page));
				// The ABOUT_BACKUP_PAGE code is what onListItemClick passes on when this row is
				// tapped.
				page.setPageCode(MarketUtils.StaticPageType.ABOUT_BACKUP_PAGE.getCode());
				pages.add(page);
			}
		}
		PageAdapter adapter = new PageAdapter(this, pages);
		setListAdapter(adapter);
	}

	@Override
	protected void onResumeContent() {
		if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)) {
			if (AnalyticsTracker.getInstance().isContainersPresent()) {
				AnalyticsTracker.getInstance().trackScreenView("About");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuIds.menu_about, menu);
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Only the clicked page's code is passed on, not the page object itself.
		IntentLauncher.openAboutPage(AboutActivity.this, pages.get(position).getPageCode());

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// Up goes to the home screen instead of just finishing this activity.
			IntentLauncher.openHome(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Passes 0 as the row resource to the superclass because getView inflates row_static_page
	 * itself.
	 */
	class PageAdapter extends ArrayAdapter<StaticPage> {

		private List<StaticPage> pages;
		private LayoutInflater inflater;

		public PageAdapter(Context context, List<StaticPage> objects) {
			super(context, 0, objects);

			this.pages = objects;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final StaticPage page = pages.get(position);

			// A null entry returns the incoming convertView unchanged.
			if (page != null) {
				convertView = inflater.inflate(LayoutIds.row_static_page, null);

				TextView tv = (TextView) convertView.findViewById(ViewIds.text_title);
				tv.setText(page.getDescription());
				// The match ignores case, so a description equal to the highlighted_page string in
				// any casing is drawn in the highlight color.
				if (page.getDescription().equalsIgnoreCase(
						getString(StringIds.highlighted_page))) {
					tv.setTextColor(getResources().getColor(ColorIds.highlight));
				}

			}

			return convertView;

		}
	}

}
