/*
 * Lists the social media links held in the shared app data and opens the chosen link's URL.
 * initContent pushes an "openScreen" event to the Tag Manager data layer only when tag management
 * is enabled and no containers are present. onResumeContent tracks the screen view through
 * AnalyticsTracker only when containers are present. An adapter is attached only when the link
 * list is non-null and non-empty, so otherwise the list has no rows. Each row's icon is picked by
 * a case-insensitive match of the link's social media type against four names.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.config.AppData;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import res.DrawableIds;
import res.LayoutIds;
import res.MenuIds;
import res.ViewIds;

import java.util.List;

import sg.com.brabera.mcdonalds.util.AnalyticsTracker;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.wos.rests.v2.data.FollowUsLink;

import app.navigation.AppListActivity;
import app.navigation.IntentLauncher;

public class FollowUsActivity extends AppListActivity {
	/**
	 * Indexed by row position in onListItemClick, so it must stay the same list the adapter was
	 * given.
	 */
	List<FollowUsLink> links;

	@Override
	protected void initContent(Bundle savedInstanceState) {
		setContentView(LayoutIds.activity_follow_us);
		if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)) {
			if (!AnalyticsTracker.getInstance().isContainersPresent()) {
				TagManager tagManager = TagManager.getInstance(this);
				DataLayer dataLayer = tagManager.getDataLayer();
				dataLayer.pushEvent("openScreen",
						DataLayer.mapOf("customerType", CustomerService.getInstance().getCustomerType(),
								"loginStatus", CustomerService.getInstance().getLoginStatus(), "screenName",
								"FollowUsScreen"));
			}
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Passing 0 with the DISPLAY_SHOW_HOME mask clears only that flag, hiding the home icon
		// while keeping the Up arrow.
		getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
		AppData appData = AppData.getInstance();
		links = appData.getFollowUsLinks();
        // String concatenation writes "null" here when no links are set, before the guard below.
        DebugLogger.info(getClass(), "the links:" + links); 
        // With a null or empty list no adapter is set, so the screen shows an empty list and no
        // row can be clicked.
        if(links!=null && !links.isEmpty()) {
        LinkAdapter adapter = new LinkAdapter(this, links);
		setListAdapter(adapter);
        }
	}

	@Override
	protected void onResumeContent() {
		if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)) {
			if (AnalyticsTracker.getInstance().isContainersPresent()) {
				AnalyticsTracker.getInstance().trackScreenView("Follow Us");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the same menu_about resource that AboutActivity uses.
		getMenuInflater().inflate(MenuIds.menu_about, menu);
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		String url = links.get(position).getUrlLink();
		// A link with a null URL makes the click do nothing beyond the superclass handling.
		if (url != null) {
			IntentLauncher.openUrlAndFinish(FollowUsActivity.this, url, false);
		}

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
	 * Passes 0 as the row resource to the superclass because getView inflates row_follow_us_link
	 * itself.
	 */
	class LinkAdapter extends ArrayAdapter<FollowUsLink> {

		private List<FollowUsLink> links;
		private LayoutInflater inflater;

		public LinkAdapter(Context context, List<FollowUsLink> objects) {
			super(context, 0, objects);

			this.links = objects;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final FollowUsLink link = links.get(position);

			
			if (link != null) {
				convertView = inflater.inflate(LayoutIds.row_follow_us_link, null);
				DebugLogger.info(getClass(), "the link-->:" + link.getSocialMediaType());
				ImageView icon = (ImageView) convertView.findViewById(ViewIds.image_icon);
				// Matching ignores case, so a type of "Facebook" or "facebook" both take this
				// branch.
				if (link.getSocialMediaType().equalsIgnoreCase("FACEBOOK")) {
					icon.setImageResource(DrawableIds.icon_facebook);
				} else if (link.getSocialMediaType().equalsIgnoreCase("INSTAGRAM")) {
					icon.setImageResource(DrawableIds.icon_instagram);
				} else if (link.getSocialMediaType().equalsIgnoreCase("TWITTER")) {
					icon.setImageResource(DrawableIds.icon_twitter);
				} else if (link.getSocialMediaType().equalsIgnoreCase("YOUTUBE")) {
					// A type matching none of the four names, for example "LINKEDIN", sets no
					// image, so the icon keeps whatever the row layout defines.
					icon.setImageResource(DrawableIds.icon_youtube);
				}

				// The title is set for every non-null link, whether or not an icon was matched.
				TextView tv = (TextView) convertView.findViewById(ViewIds.text_title);
				tv.setText(link.getLinkName());

			}

			return convertView;

		}

	}
}
