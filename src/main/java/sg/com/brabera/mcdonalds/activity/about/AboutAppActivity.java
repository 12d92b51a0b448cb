/*
 * Shows a fixed list of third-party libraries, each with a name, a link and a description, in the
 * screen's ListView. initContent builds the list with buildLibraries and hands it to
 * LibraryAdapter, which inflates one three-text row per entry. Up returns to the home screen.
 * Unlike the other about screens here, it sends no tracking events and does nothing when a row is
 * clicked.
 */
package sg.com.brabera.mcdonalds.activity.about;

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

import res.LayoutIds;
import res.MenuIds;
import res.ViewIds;

import java.util.ArrayList;
import java.util.List;

import app.navigation.AppActivity;
import app.navigation.IntentLauncher;

public class AboutAppActivity extends AppActivity {
	/**
	 * Set once in initContent; the adapter holds the same list, so both see the same entries.
	 */
	List<Library> libraries;

	/**
	 * The order of the add calls is the display order, so a new library appended here shows up
	 * last.
	 */
	private List<Library> buildLibraries() {
		List<Library> libraries = new ArrayList<Library>();
		Library jackson = new Library("Jackson 2.2.2", "http://jackson.codehaus.org/",
				"High-performance JSON processor");
		libraries.add(jackson);
		Library youtube = new Library("YouTube Android Player API",
				"https://developers.google.com/youtube/android/player/",
				"The YouTube Android Player API enables you to incorporate video playback functionality into your Android applications. "
						+ "The API defines methods for loading and playing YouTube videos (and playlists) and for customizing and controlling "
						+ "the video playback experience.");
		libraries.add(youtube);
		Library gms = new Library("Google Play Services",
				"http://developer.android.com/google/play-services/index.html",
				"Give your apps more features to attract users on a wider range of devices.");
		libraries.add(gms);

		Library ui = new Library("Android Asset Studio", "http://android-ui-utils.googlecode.com/hg/asset-studio/dist/index.html",
				"An online icon generator to quickly and easily generate icons for the Android app.");
		libraries.add(ui);
		
		return libraries;
	}

	@Override
	protected void initContent(Bundle savedInstanceState) {
		// The list is looked up by id, so activity_about_app must contain a view with the
		// list_libraries id.
		setContentView(LayoutIds.activity_about_app);
		// Only the Up arrow is enabled here; unlike the other about screens the home icon flag is
		// left as is.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		libraries = buildLibraries();
		LibraryAdapter adapter = new LibraryAdapter(this, libraries);
		ListView listView = (ListView) findViewById(ViewIds.list_libraries);
		listView.setAdapter(adapter);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuIds.menu_about_app, menu);
		return true;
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
	 * Holds one row's data; the fields are set only in the constructor and have no setters.
	 */
	class Library {
		private String name;
		private String url;
		private String description;

		public Library(String name, String url, String description) {
			this.name = name;
			this.url = url;
			this.description = description;
		}

		public String getDescription() {
			return description;
		}

		public String getName() {
			return name;
		}

		public String getUrl() {
			return url;
		}

	}

	/**
	 * Passes 0 as the row resource to the superclass because getView inflates row_library itself.
	 */
	class LibraryAdapter extends ArrayAdapter<Library> {

		private List<Library> libraries;
		private LayoutInflater inflater;

		public LibraryAdapter(Context context, List<Library> objects) {
			super(context, 0, objects);

			this.libraries = objects;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Library library = libraries.get(position);

			// A null entry returns the incoming convertView unchanged.
			if (library != null) {
				convertView = inflater.inflate(LayoutIds.row_library, null);

				// Each of the three text views is filled from the matching getter of the same
				// Library entry.
				TextView name = (TextView) convertView
						.findViewById(ViewIds.text_library_name);
				name.setText(library.getName());

				TextView url = (TextView) convertView
						.findViewById(ViewIds.text_library_url);
				url.setText(library.getUrl());

				TextView desc = (TextView) convertView
						.findViewById(ViewIds.text_library_description);
				desc.setText(library.getDescription());
			}

			return convertView;
		}
	}

}
