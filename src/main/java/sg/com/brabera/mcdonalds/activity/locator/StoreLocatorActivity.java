/*
 * Shows a map of stores with a sliding details panel. initContent asks the map fragment for its
 * map asynchronously, and onMapReady stores it and calls initMap. initMap adds one marker per
 * store, wires the map listeners and connects the Play services location client. When the client
 * connects, onConnected picks the store to show: an already selected marker, the store number
 * passed in the intent, or the nearest store if the device is inside the configured country. It
 * then moves the camera and fills the panel, and the static maps storeInfos, storeMarkers and
 * storeDistances all use the marker id as their shared key.
 */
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

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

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
	GoogleMap.OnMapClickListener,

	// callbacks for the location client.
	GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener,

	// map ready callback.
	OnMapReadyCallback{

	// camera zoom levels
	private final int defaultZoom = 14;
	/**
	 * Zoom used by focusMarker when a store's info window is clicked; it is closer than
	 * defaultZoom (14), which is used for the initial camera and by onConnected.
	 */
	private final int detailZoom = 17;
	/**
	 * Stores to show on the map, read from the session in initContent and turned into markers once
	 * the map is ready.
	 */
	private List<StoreLocationInfo> storeList = null;

	/**
	 * Null until onMapReady; the code reached from initMap and onConnected relies on it being set
	 * by then.
	 */
	private GoogleMap map;

	/**
	 * Store currently shown in the panel, set by marker clicks and by onConnected, and used as the
	 * directions destination. While it is set, a reconnect only refocuses it instead of choosing a
	 * store again.
	 */
	private Marker selectedMarker;
	/**
	 * Static so other classes can look up a store by marker id through getStoreInfo;
	 * populateMarkers rebuilds it.
	 */
	public static Map<String, StoreLocationInfo> storeInfos;
	/**
	 * Marker for each marker id, the counterpart of storeInfos under the same keys.
	 */
	public static Map<String, Marker> storeMarkers;

	/** Store calculated distance to each store; the key is the marker id. **/
	public static Map<String, Double> storeDistances;

	/**
	 * Assigned in initMap, so it is null before the map is ready; the back and home handlers check
	 * for that.
	 */
	private SlidingUpPanelLayout slidingPanel;
	GoogleApiClient locationClient;
	/**
	 * Request code handed to the Play services error dialog that onStart shows.
	 */
	final int requestCode = 1;

	/**
	 * Adds a non-draggable marker with the store icon, so map must already be set. The float
	 * coordinates are widened to doubles for LatLng.
	 */
	private Marker addMarker(float latitude, float longitude, String title) {
		LatLng latlng = new LatLng(latitude, longitude);
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(latlng);
		markerOptions.title(title);
		markerOptions.icon(BitmapDescriptorFactory.fromResource(DrawableIds.map_marker));
		markerOptions.draggable(false);
		return map.addMarker(markerOptions);
	}

	/**
	 * storeInfos and storeMarkers are replaced, not merged. Both are keyed by marker.getId(), the same
	 * key storeDistances uses, so one key reaches a store, its marker and its distance.
	 */
	private void populateMarkers(List<StoreLocationInfo> storeList) {
		// Clearing first removes markers from any earlier call, whose ids the new maps no longer
		// hold.
		map.clear();
		storeInfos = new HashMap<String, StoreLocationInfo>();
		storeMarkers = new HashMap<String, Marker>();

		for (int i = 0; i < storeList.size(); i++) {
			StoreLocationInfo storeInfo = storeList.get(i);
			Marker marker = createMarker(storeInfo);
			storeInfos.put(marker.getId(), storeInfo);
			storeMarkers.put(marker.getId(), marker);
		}
	}

	/**
	 * Linear scan over all markers that also writes each marker's distance into storeDistances, so
	 * the caller must create that map first, as onConnected does. Ties keep the first marker seen
	 * in hash-map order, and an empty marker map gives null.
	 */
	private Marker findNearestMarker(Location loc) {
		double d = Double.MAX_VALUE;
		Marker nearestMarker = null;
		for (String key : storeMarkers.keySet()) {
			Marker marker = storeMarkers.get(key);
			double distance = this.distanceMetres(loc.getLatitude(),
					loc.getLongitude(), marker.getPosition().latitude,
					marker.getPosition().longitude);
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
						Intent settingsIntent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(settingsIntent);
						dismissLocationDialog();
					}
				});
		locationDialog = builder.create();
		locationDialog.setCanceledOnTouchOutside(false);
		locationDialog.setCancelable(false);
		locationDialog.setIcon(DrawableIds.dialog_icon);
		// Keeps a dialog from being shown on an activity that is already finishing.
		if (!isFinishing()) {
			DialogUtils.showWithButtonStyle(locationDialog);
		}
	}

	/**
	 * Haversine great-circle distance on a sphere of radius 3958.75 miles, converted at 1609
	 * metres per mile. Example: points one degree of latitude apart give c = 0.017453 rad, so
	 * 3958.75 × 0.017453 ≈ 69.09 miles ≈ 111,170 m.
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
	/**
	 * Kept so that onRestart, onStop and the dialog buttons can close the last dialog built by
	 * showLocationDialog; it is null until then.
	 */
	private AlertDialog locationDialog;

	// Dismiss location dialog
	private void dismissLocationDialog() {
		if (null != locationDialog) {
			locationDialog.dismiss();
		}
	}

	/**
	 * Returns null for an id with no stored distance, which is the case when onConnected found no
	 * device location and so never ran findNearestMarker.
	 */
	public static Double getDistance(String markerId) {
		return storeDistances.get(markerId);
	}

	public static StoreLocationInfo getStoreInfo(String markerId) {
		return storeInfos.get(markerId);
	}

	/**
	 * Finds the first store in storeInfos with the given number and returns its marker through the
	 * shared id key. If numbers repeat, hash-map order decides which one wins; null means there
	 * was no match.
	 */
	private Marker findMarkerByStoreNumber(String storeNumber) {
		Marker marker = null;
		for (String key : storeInfos.keySet()) {
			if (storeInfos.get(key).getStoreNumber().equals(storeNumber)) {
				marker = storeMarkers.get(key);
				break;
			}
		}

		return marker;
	}

	private Marker createMarker(StoreLocationInfo storeInfo) {
		return addMarker(storeInfo.getLatitude(),
				storeInfo.getLongitude(), storeInfo.getStoreName());
	}

	/**
	 * Walks the fragment's view tree depth first and makes the background of each SurfaceView
	 * transparent.
	 */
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

	/**
	 * Switches the whole details panel at once. The store-name view is not in this set, so it
	 * stays visible to show the no-store-selected text.
	 */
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

	/**
	 * Fills the panel for a marker, or blanks it when given null. Store data and distance come
	 * from the static maps, looked up by marker id.
	 */
	private void showStoreDetails(Marker marker) {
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

			marker.showInfoWindow();

			// Fill in the details for this store
			StoreLocationInfo store = getStoreInfo(marker.getId());
			Double distance = getDistance(marker.getId());

			fullAddressTxt.setText(store.getStoreName());
			// Present only when a device location was found. Example: 111170 m becomes 111.17 km,
			// printed with one decimal and padded to six characters as 111.2 km.
			if (distance != null) {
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
			
			// Services without a name are dropped, and the rest are packed two per ServicePair in
			// order. For A, B, C the first pair takes A and B; the failed add of C pushes that
			// pair and starts a new one holding C.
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
			// Pushes the last, possibly half-full pair; for A, B, C this is the pair holding only
			// C.
			if (!spair.isEmpty()) {
				spairs.add(spair);
			}

			
			// services counts only named services, so a store whose services all lack names also
			// hides the section.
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
			setDetailsVisibility(View.INVISIBLE);
			fullAddressTxt
					.setText(getString(StringIds.no_store_selected));
		}
	}

	/**
	 * Reverse-geocodes at most one address for the location and compares its country code with the
	 * configured default country. A null location, no result or any exception (which is logged)
	 * gives false.
	 */
	private boolean isInCountry(Location loc) {
		if (null != loc) {
			String in_sg = AppData.getSetting(MarketUtils.ConfigKey.default_country);
			final Locale LOCALE = LocaleManager.getDefaultLocale();
			Geocoder geocoder = new Geocoder(getBaseContext(), LOCALE);

			try {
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

	/**
	 * Expands the panel and animates to detailZoom, with the camera latitudeOffset south of the
	 * marker so the marker sits above the view centre.
	 */
	private void focusMarker(Marker marker) {

		slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

		CameraUpdate update = CameraUpdateFactory
				.newLatLngZoom(new LatLng(marker.getPosition().latitude
						- latitudeOffset, marker.getPosition().longitude),
						detailZoom);
		map.animateCamera(update);
	}

	// Latitude shift applied when focusing on a marker.
	private final double latitudeOffset = 0.0006;

	@Override
	protected void initContent(Bundle savedInstanceState) {
		setContentView(LayoutIds.activity_store_locator);

		// Enable the back button
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// The list is read from the session singleton and must be in place before initMap runs
		// populateMarkers.
		storeList = SessionCleaner.getInstance().getStoreList();

		SupportMapFragment frag = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(ViewIds.map_fragment));
		// The map is set up in onMapReady, which stores the controller and calls initMap.
		frag.getMapAsync(this);

		// Runs right after getMapAsync, on the fragment's current view tree.
		clearSurfaceBackgrounds((ViewGroup) frag.getView());
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Only informs the user; nothing retries here, though onStart connects again the next time
		// the activity starts.
		Toast.makeText(getBaseContext(), getString(StringIds.location_connection_failed), Toast.LENGTH_LONG).show();
	}

	// Initialize listener for the map.
	public void initMap() {

		populateMarkers(storeList);

		slidingPanel = ((SlidingUpPanelLayout) findViewById(ViewIds.sliding_layout));
		slidingPanel.setCoveredFadeColor(getResources().getColor(ColorIds.panel_fade));
		
		locationClient = new GoogleApiClient.Builder(this, this, this).
				addApi(LocationServices.API)
				.build();
		// onConnected follows asynchronously and moves the camera again, replacing the default
		// position set below.
		locationClient.connect();

		// Set the initial camera position and the map listeners.
		try {
			double initLatitude = AppData.getInstance().getDefaultLatitude();
			double initLongitude = AppData.getInstance().getDefaultLongitude();
			CameraUpdate update = CameraUpdateFactory
					.newLatLngZoom(new LatLng(initLatitude,
							initLongitude), defaultZoom);
			map.moveCamera(update);

			// Set basic configuration
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			map.setOnMapClickListener(this);
			// Returning true consumes the click, so the map's default handling is skipped; the
			// listener records the selection and shows the info window itself.
			map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

						@Override
						public boolean onMarkerClick(Marker marker) {
							selectedMarker = marker;
							showStoreDetails(marker);
							
							marker.showInfoWindow();
							return true;
						}
					});

			map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

					@Override
					public void onInfoWindowClick(Marker marker) {
						focusMarker(marker);
					}
					});

			// When the new target is outside the allowed bounds, the camera is animated back to
			// the clamped point at the same zoom, and that move raises this callback again.
			map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

							@Override
							public void onCameraChange(CameraPosition position) {
								LatLng target = position.target;

								// Keep the camera within the allowed area.
								if (! AppData.getInstance().isWithinBounds(target)) {
									CameraUpdate update = CameraUpdateFactory
											.newLatLngZoom(AppData.getInstance().clampToBounds(target), position.zoom);
									map.animateCamera(update);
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
	public void onMapReady(GoogleMap controller) {
		map = controller;
		initMap();
	}

	@Override
	/**
	 * Handle press on back button.
	 * If the panel is displayed, it is closed; otherwise act normal.
	 **/
	public void onBackPressed() {
		// Only an EXPANDED panel is collapsed here, while the home button below also collapses an
		// ANCHORED one.
		if (this.slidingPanel != null && this.slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
			slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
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
			// Up collapses an open panel first and leaves for the home screen only when the panel
			// is already collapsed.
			if (slidingPanel != null && (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
				// Close the panel.
				slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			} else {		
				// Leave the map.
				IntentLauncher.openHome(this);
			}
			return true;
		} else if (id == ViewIds.action_directions) {

			// Open the link for the selected marker.
			if (null != selectedMarker) {
				// Builds a directions query with the selected marker's coordinates as the
				// destination and hands it to IntentLauncher, naming the Google Maps activity as
				// the component.
				IntentLauncher.openUrl(this, "http://maps.google.com/maps?" +
						"f=d" +
                        "&daddr=" + selectedMarker.getPosition().latitude + ","
                        + selectedMarker.getPosition().longitude,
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
		// Closes a location dialog left over from before the stop.
		dismissLocationDialog();
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Connect the client.
		int respCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getApplicationContext());
		// 0 is ConnectionResult.SUCCESS; any other code shows the Play services error dialog with
		// requestCode.
		if (respCode == 0) {
			// Before the map is ready the client does not exist yet; initMap connects it.
			if (locationClient != null) {
				locationClient.connect();
			}
		} else {
			GooglePlayServicesUtil.showErrorDialogFragment(respCode, this,
					requestCode);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Disconnect from the client.
		if (locationClient != null) {
			// Because the client disconnects here and reconnects in onStart, onConnected runs
			// again after each restart, which is why it refocuses selectedMarker when one is set.
			locationClient.disconnect();
		}
		dismissLocationDialog();
	}

	/**
	 * Hide the panel when the user clicks on the map.
	 **/
	@Override
	public void onMapClick(LatLng point) {
		// initMap assigns slidingPanel before it registers this listener, so the panel is set by
		// the time a click arrives.
		slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
	}
	
	/**
	 * Center the map on the selected marker.
	 * If nothing was selected, center on the requested store or the nearest one.
	 **/
	@Override
	public void onConnected(Bundle connectionHint) {
		
		Marker markerSelection = selectedMarker;

		// If a marker is already selected, simply zoom the map in.
		if (markerSelection != null) {
			focusMarker(markerSelection);
		} else {
			String storeNumber = getIntent().getStringExtra(
					MarketUtils.ParamKey.STORE_NUMBER.name());

			// Move the location.
			double gpsLatitude = AppData.getInstance().getDefaultLatitude();
			double gpsLongitude = AppData.getInstance().getDefaultLongitude();

			// Last known fix from the fused provider. When it is null, the my-location layer and
			// button are disabled and the location dialog is shown.
			Location loc = LocationServices.FusedLocationApi.getLastLocation(locationClient);
			map.setMyLocationEnabled(loc != null);
			map.getUiSettings().setMyLocationButtonEnabled(loc != null);
			// Create a brand new hash to store distances
			storeDistances = new HashMap<String, Double>();

			// firstLocation is the store requested by the intent, and currentLocation is the store
			// nearest the device.
			Marker firstLocation = null;
			Marker currentLocation = null;
			if (loc != null) {
				currentLocation = findNearestMarker(loc);
			} else {
				showLocationDialog();
			}
			
			if (storeNumber != null) {
				firstLocation = findMarkerByStoreNumber(storeNumber);
			}
			
			// The requested store wins. The nearest store is used only if the device is inside the
			// default country; otherwise the camera stays on the default coordinates and
			// selectedMarker stays null, so the panel shows no store.
			if (firstLocation != null) {
				selectedMarker = firstLocation;
				gpsLatitude = firstLocation.getPosition().latitude;
				gpsLongitude = firstLocation.getPosition().longitude;
			} else if (null != currentLocation && isInCountry(loc)) {
				gpsLatitude = currentLocation.getPosition().latitude;
				gpsLongitude = currentLocation.getPosition().longitude;
				selectedMarker = currentLocation;
			}
			// Set up the camera location
			CameraUpdate update = CameraUpdateFactory
					.newLatLngZoom(new LatLng(gpsLatitude, gpsLongitude),
							defaultZoom);
			map.moveCamera(update);
			// Called even when no store was chosen, so the panel is blanked instead of keeping old
			// content.
			showStoreDetails(selectedMarker);
		}
	}

	@Override
	protected void refreshContent() {
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	/**
	 * Each row shows one ServicePair as two columns, and a row whose pair has no second service
	 * hides the right column.
	 */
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
			// A new row is inflated on every call and convertView is not reused, so each row's
			// right column starts out visible.
			convertView = inflater.inflate(LayoutIds.service_list_item,
					parent, false);

			final TextView column1 = (TextView) convertView.findViewById(ViewIds.service_left_text);
			final TextView column2 = (TextView) convertView.findViewById(ViewIds.service_right_text);
			// Cell text is the service name followed by each non-empty operating-hours line, each
			// on its own line.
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
				column2.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Holds up to two items, filling first and then second. add returns false once both are taken,
	 * which the caller uses to start a new pair; adding null leaves the slot empty.
	 */
	class ServicePair {
		private Object first = null;
		private Object second = null;
		
		public ServicePair() {
			super();
		}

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

		/**
		 * True until a non-null item has been added.
		 */
		public boolean isEmpty() {
			return (first == null && second == null);
		}
	}
	
}
