package sg.com.brabera.mcdonalds.activity.locator;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import app.config.AppData;
import app.config.SessionCleaner;
import app.navigation.AppActivity;
import app.navigation.IntentLauncher;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.MenuIds;
import res.StringIds;
import res.StyleIds;
import res.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.DebugLogger;
import sg.com.brabera.mcdonalds.util.DialogUtils;
import sg.com.brabera.mcdonalds.util.LoaderImageView;
import sg.com.brabera.mcdonalds.util.LocaleManager;
import sg.com.brabera.mcdonalds.util.RemoteImageLayout;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.business.StoreLocationInfo;
import sg.com.brabera.wos.rests.v2.data.business.StoreLocationServiceInfo;

/**
 * activity for store locator screen.
 */
public class StoreLocatorActivity extends AppActivity implements 
	// map click callback.
	s3.c_2.c_3,

	// callbacks for the location client.
	u2.f_2.b_2,
	u2.f_2.c_2,

	// map ready callback.
	s3.e_2{

	// camera zoom levels
	private final int defaultZoom = 14;
	private final int detailZoom = 17;
	private List<StoreLocationInfo> storeList = null;

	private s3.c_2 map;

	private u3.c_2 selectedMarker;
	/**
	 * These maps are static, so they are shared by every instance. getStoreInfo and getDistance
	 * fail until populateMarkers and the connection callback have created them.
	 */
	public static Map<String, StoreLocationInfo> storeInfos;
	public static Map<String, u3.c_2> storeMarkers;

	/** Store calculated distance to each store; the key is the marker id. **/
	public static Map<String, Double> storeDistances;

	private SlidingUpPanelLayout slidingPanel;
	u2.f_2 locationClient;
	final int requestCode = 1;

	/**
	 * Coordinates arrive as floats and are widened to double for LatLng.
	 */
	private u3.c_2 addMarker(float latitude, float longitude, String title) {
		LatLng latlng = new LatLng(latitude, longitude);
		u3.d_2 markerOptions = new u3.d_2();
		markerOptions.B(latlng);
		markerOptions.C(title);
		markerOptions.x(u3.b_2.a(DrawableIds.map_marker));
		markerOptions.m(false);
		return map.a(markerOptions);
	}

	/**
	 * storeInfos and storeMarkers are replaced, not merged. Both are keyed by marker.a(), the same
	 * key storeDistances uses, so one key reaches a store, its marker and its distance.
	 */
	private void populateMarkers(List<StoreLocationInfo> storeList) {
		map.c();
		storeInfos = new HashMap<String, StoreLocationInfo>();
		storeMarkers = new HashMap<String, u3.c_2>();

		for (int i = 0; i < storeList.size(); i++) {
			StoreLocationInfo storeInfo = storeList.get(i);
			u3.c_2 marker = createMarker(storeInfo);
			storeInfos.put(marker.a(), storeInfo);
			storeMarkers.put(marker.a(), marker);
		}
	}

	/**
	 * Returns null when storeMarkers is empty. On a tie the marker seen first keeps the place. As
	 * a side effect it writes a distance for every marker, so storeDistances must already exist.
	 */
	private u3.c_2 findNearestMarker(Location loc) {
		double d = Double.MAX_VALUE;
		u3.c_2 nearestMarker = null;
		for (String key : storeMarkers.keySet()) {
			u3.c_2 marker = storeMarkers.get(key);
			double distance = this.distanceMetres(loc.getLatitude(),
					loc.getLongitude(), marker.b().latitude,
					marker.b().longitude);
			if (distance < d) {
				d = distance;
				nearestMarker = marker;
			}

			// Store the distance for later.
			storeDistances.put(key, distance);
		}
		return nearestMarker;
	}

	// Create a new dialog telling that the location is unavailable
	private void showLocationDialog() {
		AlertDialog.Builder builder = DialogUtils.createBuilder(this,
				StyleIds.alert_dialog);

		builder.setIcon(DrawableIds.dialog_icon);
		builder.setTitle(getString(StringIds.location_dialog_title));
		builder.setMessage(getString(StringIds.location_dialog_message))
				.setCancelable(true);
		builder.setPositiveButton(getString(StringIds.location_dialog_dismiss),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissLocationDialog();
					}
				});
		builder.setNegativeButton(getString(StringIds.location_dialog_settings),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The system location settings screen opens, and the dialog is closed so
						// it is not left behind on return.
						Intent settingsIntent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(settingsIntent);
						dismissLocationDialog();
					}
				});
		locationDialog = builder.create();
		locationDialog.setCanceledOnTouchOutside(false);
		// Only the two buttons close the dialog.
		locationDialog.setCancelable(false);
		locationDialog.setIcon(DrawableIds.dialog_icon);
		// Showing a dialog on an activity that is finishing is avoided.
		if (!isFinishing()) {
			DialogUtils.showWithButtonStyle(locationDialog);
		}
	}

	/**
	 * Haversine distance: the central angle c times the earth radius in miles, then times 1609 to
	 * get metres. One degree of latitude gives about 3958.75 × 0.017453 ≈ 69.09 miles ≈ 111,170 m.
	 * MilesToMetres is the whole number 1609, so every result is about 0.02% short.
	 */
	private double distanceMetres(double lat1, double lon1, double lat2,
			double lon2) {
		final double EarthRadiusMiles = 3958.75;
		final int MilesToMetres = 1609;
		double latDistance = Math.toRadians(lat2 - lat1);
		double lonDistance = Math.toRadians(lon2 - lon1);
		double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double distance =  EarthRadiusMiles * c * MilesToMetres; // convert to
																// meters

		return distance;
	}
	private AlertDialog locationDialog;

	// Dismiss location dialog
	private void dismissLocationDialog() {
		// The field stays null until showLocationDialog has run once.
		if (null != locationDialog) {
			locationDialog.dismiss();
		}
	}

	public static Double getDistance(String markerId) {
		return storeDistances.get(markerId);
	}

	public static StoreLocationInfo getStoreInfo(String markerId) {
		return storeInfos.get(markerId);
	}

	/**
	 * Returns the first match in HashMap iteration order, which is unspecified when store numbers
	 * repeat. Returns null when none match.
	 */
	private u3.c_2 findMarkerByStoreNumber(String storeNumber) {
		u3.c_2 marker = null;
		for (String key : storeInfos.keySet()) {
			if (storeInfos.get(key).getStoreNumber().equals(storeNumber)) {
				marker = storeMarkers.get(key);
				break;
			}
		}

		return marker;
	}

	private u3.c_2 createMarker(StoreLocationInfo storeInfo) {
		return addMarker(storeInfo.getLatitude(),
				storeInfo.getLongitude(), storeInfo.getStoreName());
	}

	private void clearSurfaceBackgrounds(ViewGroup parent) {
		for (int i = 0, count = parent.getChildCount(); i < count; i++) {
			View child = parent.getChildAt(i);

			if (child instanceof ViewGroup) {
				clearSurfaceBackgrounds((ViewGroup) child);
			} else if (child instanceof SurfaceView) {
				// Make the map surface transparent.
				child.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	private void setDetailsVisibility(int visibility) {
		ImageView brandImg =  (ImageView) findViewById(ViewIds.brand_image);
		ImageView openNowImg =  (ImageView) findViewById(ViewIds.open_now_image);
		ImageView closeNowImg =  (ImageView) findViewById(ViewIds.close_now_image);
		TextView fullAddressTxt =  (TextView) findViewById(ViewIds.full_address_text);
		View divTop =  findViewById(ViewIds.details_divider);
		TextView servicesTitleTxt =  (TextView) findViewById(ViewIds.services_title);
		TextView distanceTxt =  (TextView) findViewById(ViewIds.distance_text);
		ListView addressList =  (ListView) findViewById(ViewIds.address_list);
		ListView openTimeList =  (ListView) findViewById(ViewIds.opening_hours_list);
		TextView telephoneTxt =  (TextView) findViewById(ViewIds.telephone_text);
		ListView servicesList =  (ListView) findViewById(ViewIds.services_list);
		LinearLayout storeImg =  (LoaderImageView) findViewById(ViewIds.store_image);

		brandImg.setVisibility(visibility);
		openNowImg.setVisibility(visibility);
		closeNowImg.setVisibility(visibility);
		fullAddressTxt.setVisibility(visibility);
		divTop.setVisibility(visibility);
		servicesTitleTxt.setVisibility(visibility);
		distanceTxt.setVisibility(visibility);
		addressList.setVisibility(visibility);
		openTimeList.setVisibility(visibility);
		telephoneTxt.setVisibility(visibility);
		servicesList.setVisibility(visibility);
		storeImg.setVisibility(visibility);
	}

	private void showStoreDetails(u3.c_2 marker) {
		TextView fullAddressTxt = (TextView) findViewById(ViewIds.store_name_text);
		TextView distanceTxt = (TextView) findViewById(ViewIds.distance_text);
		ListView addressList = (ListView) findViewById(ViewIds.address_list);
		ListView openTimeList = (ListView) findViewById(ViewIds.opening_hours_list);
		TextView telephoneTxt = (TextView) findViewById(ViewIds.telephone_text);
		TextView servicesTxt = (TextView) findViewById(ViewIds.services_title);
		ListView servicesList = (ListView) findViewById(ViewIds.services_list);
		RemoteImageLayout storeImg = (LoaderImageView) findViewById(ViewIds.store_image);

		if (marker != null) {
			// Show the details
			setDetailsVisibility(View.VISIBLE);

			marker.c();

			// Fill in the details for this store
			StoreLocationInfo store = getStoreInfo(marker.a());
			Double distance = getDistance(marker.a());

			fullAddressTxt.setText(store.getStoreName());
			if (distance != null) {
				// Kilometres with grouping and one decimal in the default locale: 1234.5 m gives "
				// 1.2 km" and 12,345,678 m gives "12,345.7 km". Without a distance the text is
				// left as it was.
				distanceTxt.setText(String.format("%,6.1f km",
						(distance.doubleValue() / 1000)));
			}
			addressList.setAdapter(new ArrayAdapter<String>(this,
					LayoutIds.detail_list_item, StringUtils
							.nonEmptyList(store.getStoreAddressLines())));
			openTimeList.setAdapter(new ArrayAdapter<String>(this,
					LayoutIds.detail_list_item, StringUtils
							.nonEmptyList(store.getOperatingHoursLines())));
			telephoneTxt.setText(store.getTelephone());
			
			List<StoreLocationServiceInfo> services = new ArrayList<StoreLocationServiceInfo>();
			List<StoreLocationServiceInfo> storeServices = store.getStoreLocationServiceInfos();
			List<ServicePair> spairs = new ArrayList<ServicePair>();
			ServicePair spair = new ServicePair();
			
			// Services with a name are packed two per row. A pair is stored only when a third item
			// does not fit, so the trailing pair is added after the loop. For example, 5 services
			// give 3 rows, the last with only a left column.
			for (StoreLocationServiceInfo s : storeServices) {
				if (s.getStoreServiceInfo().getServiceName() != null) {
	                if (!spair.add(s)) {
	                	spairs.add(spair);
	                	spair = new ServicePair();
	                	spair.add(s);
	                }
	                services.add(s);
				}
			}
			if (!spair.isEmpty()) {
				spairs.add(spair);
			}

			
			// services is kept only to test for emptiness; the rows come from spairs.
			if (services.isEmpty()) {
				servicesTxt.setVisibility(View.GONE);
				servicesList.setVisibility(View.GONE);
			} else {
				ServiceListAdapter adapter = new ServiceListAdapter(this, spairs);
				servicesTxt.setVisibility(View.VISIBLE);
				servicesList.setVisibility(View.VISIBLE);
				servicesList.setAdapter(adapter);
			}

			storeImg.setImageDrawable(store.getImageUrl());
		} else {
			// store_name_text is not among the views setDetailsVisibility hides, so it stays
			// visible to show the no-selection message.
			setDetailsVisibility(View.INVISIBLE);
			fullAddressTxt
					.setText(getString(StringIds.no_store_selected));
		}
	}

	private boolean isInCountry(Location loc) {
		if (null != loc) {
			String in_sg = AppData.getSetting(MarketUtils.ConfigKey.default_country);
			final Locale LOCALE = LocaleManager.getDefaultLocale();
			Geocoder geocoder = new Geocoder(getBaseContext(), LOCALE);

			try {
				// Only one result is asked for. Any exception, including a null country code, is
				// logged and treated as outside the country.
				List<Address> listAddresses = geocoder.getFromLocation(
						loc.getLatitude(), loc.getLongitude(), 1);
				for(Address address : listAddresses){
					if (address.getCountryCode().equals(in_sg)) {
						return true;
					}
				}
			} catch (Exception ex) {
				DebugLogger.error(StoreLocatorActivity.class, "Error", ex);
			}
		}
		return false;
	}

	private void focusMarker(u3.c_2 marker) {

		slidingPanel.o();

		// The target is moved 0.0006 degrees south, about 0.0006 × 111,170 ≈ 67 m, so at
		// detailZoom the marker sits above the centre of the view.
		s3.a_2 update = s3.b_2
				.a(new LatLng(marker.b().latitude
						- latitudeOffset, marker.b().longitude),
						detailZoom);
		map.b(update);
	}

	// Latitude shift applied when focusing on a marker.
	private final double latitudeOffset = 0.0006;

	@Override
	protected void initContent(Bundle savedInstanceState) {
		setContentView(LayoutIds.activity_store_locator);

		// Enable the back button
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// populateMarkers walks this list when the map is ready.
		storeList = SessionCleaner.getInstance().getStoreList();

		s3.g_2 frag = ((s3.g_2) getSupportFragmentManager()
				.findFragmentById(ViewIds.map_fragment));
		// The map is set up later in i(), which stores the controller and calls initMap.
		frag.P1(this);

		// The search runs depth first through nested ViewGroups, so a SurfaceView at any depth
		// becomes transparent.
		clearSurfaceBackgrounds((ViewGroup) frag.X());
	}

	@Override
	public void h(t2.b_2 connectionResult) {
		Toast.makeText(getBaseContext(), getString(StringIds.location_connection_failed), Toast.LENGTH_LONG).show();
	}

	// Initialize listener for the map.
	public void initMap() {

		populateMarkers(storeList);

		slidingPanel = ((SlidingUpPanelLayout) findViewById(ViewIds.sliding_layout));
		slidingPanel.setCoveredFadeColor(getResources().getColor(ColorIds.panel_fade));
		
		locationClient = new u2.f_2.a_2(this).
				a((u2.a_2) r3.e_2.c)
				.b();

		// Set the initial camera position and the map listeners.
		try {
			double initLatitude = AppData.getInstance().getDefaultLatitude();
			double initLongitude = AppData.getInstance().getDefaultLongitude();
			s3.a_2 update = s3.b_2
					.a(new LatLng(initLatitude,
							initLongitude), defaultZoom);
			map.e(update);

			// Set basic configuration
			map.f(1);
			map.j(this);
			map.k(new s3.c_2.d_2() {

						@Override
						public boolean a(u3.c_2 marker) {
							selectedMarker = marker;
							showStoreDetails(marker);
							
							marker.c();
							return true;
						}
					});

			map.i(new s3.c_2.b_2() {

					@Override
					public void a(u3.c_2 marker) {
						focusMarker(marker);
					}
					});

			map.h(new s3.c_2.a_2() {

							@Override
							public void i(CameraPosition position) {
								LatLng target = position.target;

								// Keep the camera within the allowed area.
								if (! AppData.getInstance().isWithinBounds(target)) {
									s3.a_2 update = s3.b_2
											.a(AppData.getInstance().clampToBounds(target), position.zoom);
									map.b(update);
								}
							}
						});
		} catch (Exception ex) {
			// The map could not be set up; report it and close.
			Toast.makeText(getBaseContext(), getString(StringIds.map_init_failed), Toast.LENGTH_LONG)
					.show();
			finish();
		}
	}

	@Override
	public void i(s3.c_2 controller) {
		map = controller;
		initMap();
	}

	@Override
	/**
	 * Handle press on back button.
	 * If the panel is displayed, it is closed; otherwise act normal.
	 **/
	public void onBackPressed() {
		if (this.slidingPanel.v()) {
			slidingPanel.h();
		} else {
			// Close the activity
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MenuIds.store_locator, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			if (slidingPanel.s() ) {
				// Close the panel.
				slidingPanel.h();
			} else {		
				// Leave the map.
				IntentLauncher.openHome(this);
			}
			return true;
		} else if (id == ViewIds.action_directions) {

			// Open the link for the selected marker.
			if (null != selectedMarker) {
				// Coordinates are added as Java doubles, for example "daddr=1.3,103.8". The
				// ComponentName sends the intent to the maps app activity.
				IntentLauncher.openUrl(this, "http://maps.google.com/maps?" +
						"f=d" +
                        "&daddr=" + selectedMarker.b().latitude + ","
                        + selectedMarker.b().longitude,
                        null, false, new ComponentName(
                                "com.google.android.apps.maps",
                                "com.google.android.maps.MapsActivity"));
            } else {
            	Toast.makeText(
						getBaseContext(),
						getString(StringIds.no_store_selected),
						Toast.LENGTH_LONG
						).show();
            }
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestart() {
		dismissLocationDialog();
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Connect the client.
		int respCode = t2.i_2
				.g(getApplicationContext());
		// Only a result code of 0 connects the client. Any other code is passed on with
		// requestCode.
		if (respCode == 0) {
			locationClient.d();
		} else {
			t2.i_2.n(respCode, this,
					requestCode);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Disconnect from the client.
		locationClient.e();
		// The dialog is dismissed on stop so it does not outlive the visible screen.
		dismissLocationDialog();
	}

	/**
	 * Hide the panel when the user clicks on the map.
	 **/
	@Override
	public void s(LatLng point) {
		slidingPanel.h();
	}
	
	/**
	 * Center the map on the selected marker.
	 * If nothing was selected, center on the requested store or the nearest one.
	 **/
	@Override
	public void w(Bundle connectionHint) {
		
		// A marker kept from an earlier connection is only refocused. The distances, location
		// dialog and camera reset below are skipped.
		u3.c_2 markerSelection = selectedMarker;

		// If a marker is already selected, simply zoom the map in.
		if (markerSelection != null) {
			focusMarker(markerSelection);
		} else {
			String storeNumber = getIntent().getStringExtra(
					MarketUtils.ParamKey.STORE_NUMBER.name());

			// Move the location.
			double gpsLatitude = AppData.getInstance().getDefaultLatitude();
			double gpsLongitude = AppData.getInstance().getDefaultLongitude();

			Location loc = r3.e_2.d.a(locationClient);
			map.g(loc != null);
			map.d().a(loc != null);
			// Create a brand new hash to store distances
			storeDistances = new HashMap<String, Double>();

			u3.c_2 firstLocation = null;
			u3.c_2 currentLocation = null;
			if (loc != null) {
				currentLocation = findNearestMarker(loc);
			} else {
				showLocationDialog();
			}
			
			if (storeNumber != null) {
				firstLocation = findMarkerByStoreNumber(storeNumber);
			}
			
			// A store number passed in the intent wins over the nearest store. The nearest store
			// is used only when the location geocodes to the default country. Otherwise the camera
			// stays on the default coordinates and nothing new is selected.
			if (firstLocation != null) {
				selectedMarker = firstLocation;
				gpsLatitude = firstLocation.b().latitude;
				gpsLongitude = firstLocation.b().longitude;
			} else if (null != currentLocation && isInCountry(loc)) {
				gpsLatitude = currentLocation.b().latitude;
				gpsLongitude = currentLocation.b().longitude;
				selectedMarker = currentLocation;
			}
			// Set up the camera location
			s3.a_2 update = s3.b_2
					.a(new LatLng(gpsLatitude, gpsLongitude),
							defaultZoom);
			map.e(update);
			showStoreDetails(selectedMarker);
		}
	}

	@Override
	protected void refreshContent() {
	}

	@Override
	public void j(int cause) {
	}

	private class ServiceListAdapter extends ArrayAdapter<ServicePair> {

		private List<ServicePair> storeServices;
		private LayoutInflater inflater;

		public ServiceListAdapter(Context context, List<ServicePair> storeServices) {
			super(context, 0, storeServices);
			
			this.storeServices = storeServices;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String text = "";
			String text2 = "";
			
			ServicePair servicePair = storeServices.get(position);
			StoreLocationServiceInfo service = (StoreLocationServiceInfo) servicePair.getFirst();
			StoreLocationServiceInfo service2 = (StoreLocationServiceInfo) servicePair.getSecond();
			// A new row is inflated each time, so a right column set to GONE never carries over
			// into another row.
			convertView = inflater.inflate(LayoutIds.service_list_item,
					parent, false);

			final TextView column1 = (TextView) convertView.findViewById(ViewIds.service_left_text);
			final TextView column2 = (TextView) convertView.findViewById(ViewIds.service_right_text);
			if (service != null) {
				text += service.getStoreServiceInfo().getServiceName();
				for (String h : service.getServiceOperatingHours()) {
					if (h != null && !h.isEmpty()) {
						text += "\n" + h;
					}
				}
				column1.setText(text);
			}
			if (service2 != null) {
				text2 += service2.getStoreServiceInfo().getServiceName();
				for (String h : service2.getServiceOperatingHours()) {
					if (h != null && !h.isEmpty()) {
						text2 += "\n" + h;
					}
				}
				column2.setText(text2);
			} else {
				// Only the second slot can be empty in a stored pair, so the left column is always
				// filled.
				column2.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	class ServicePair {
		private Object first = null;
		private Object second = null;
		
		public ServicePair() {
			super();
		}

		/**
		 * Fills first, then second. Returns false when both are taken, and the item is then not
		 * stored.
		 */
		public boolean add(Object item) {
			if (first == null) {
				first = item;
				return true;
			}
			
			if (second == null) {
				second = item;
				return true;
			}
			
			return false;
		}
		
		public Object getFirst() {
			return first;
		}
		
		public Object getSecond() {
			return second;
		}

		public boolean isEmpty() {
			return (first == null && second == null);
		}
	}
	
}
