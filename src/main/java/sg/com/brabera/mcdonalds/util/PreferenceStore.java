/*
 * Reads and writes app settings in SharedPreferences under the names of the PrefKey enum, some
 * plain and some passed through HashHelper with a shared secret key. setPreferences must run
 * before any method that uses the main store, while the AppPrefs methods use a separate
 * "mcd_prefs" file from the App instance. Encrypted entries come in two layouts:
 * setEncryptedString, commitEncryptedString, setEncryptedLong and setEncryptedStringSet also
 * transform the key name, while saveEncryptedString keeps the plain name, so each value must be
 * read by the getter of its own layout.
 */
package sg.com.brabera.mcdonalds.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

import app.navigation.App;
import res.LayoutIds;
import sg.com.brabera.wos.rests.v2.data.MobileApplication;

public class PreferenceStore {

	/**
	 * Each constant's name() is the stored key, either as is or after transforming it, so renaming
	 * a constant makes values saved under the old name unreachable.
	 */
	public enum PrefKey {
		username,
		password,
		fullName,
		email,
		phoneNumber,
		preferredDeliveryAddress,
		preferredLocale,
		usernames_history,
		no_of_times_home_tutorial_shown,
		app_view_history,
		static_uid, cart_highlight_info,
		shown_t_and_c_on_app_first_install,
		customer_hotline,
		last_order_time,
		browsing_prod,
		gcm_token,
		current_server_time,
		address_timeout,
		last_order_number,
		checkmandatoryfield,
		reorder_prod_address_timeout,
		fav_prod_address_timeout,
		recent_order_number,
		ismyprofilemobilechanged,
		ismyprofileemailchanged,
		pdpamobilenumberchange,
		cashlesspaymenttried,
		app_previous_version,
		is_app_updated,
		firstSelectAddress,
		localLauange,
		selected_test_server,
		appIcon,

		saved_emails,
		isWaitingRoomDismissed,
		isWaitingRoomShown,
		authToken,
		mfaToken,
		refreshToken,
		
		tempOrderID,
		payType,
		
		allowNotificationDialog,
		singleUseItems;
	}
	/**
	 * Set through setPreferences; every method other than the AppPrefs ones dereferences it.
	 */
	private static SharedPreferences preferences;
	/**
	 * Passed to every HashHelper encrypt and decrypt call, so writers and readers must run with
	 * the same value.
	 */
	private static String secretKey = "";

	public static void setPreferences(SharedPreferences preferences) {
		PreferenceStore.preferences = preferences;
	}

	public static void clearAll() {
		// commit writes synchronously, so the main store is empty on disk when this returns.
		preferences.edit().clear().commit();
	}

	/**
	 * Stamps every given package with the same current time, merging into the stored history, then
	 * saves it under the plain key name that getViewHistory reads.
	 */
	public static void recordAppViews(Context context, List<MobileApplication> mobileApplications) {
		ViewHistory viewHistory = getViewHistory(context);
		Map<String, Calendar> calendars = viewHistory.getCalendars();
		Calendar currentTime = CalendarUtils.getCalendar();

		for (MobileApplication mobileApplication : mobileApplications) {
			calendars.put(mobileApplication.getPackageName(), currentTime);
		}
		viewHistory.setCalendars(calendars);
		try {
			PreferenceStore.saveEncryptedString(PreferenceStore.PrefKey.app_view_history, JsonHelper.toJson(viewHistory));
		} catch (JsonProcessingException jsonProcessingException) {
			DebugLogger.error(PreferenceStore.class, "Error", jsonProcessingException);
		}
	}

	public static void addUsername(Context context, String username) {
		try {
			JSONArray jsonArray = new JSONArray(getDecryptedStringOrDefault(PrefKey.usernames_history, "[]"));
			// Once five or more names are stored, the history starts over empty, so it never holds
			// more than five names.
			if (jsonArray.length() >= 5) {
				jsonArray = new JSONArray();
			}
			// The check compares each stored entry whole, so a name is added only when no entry
			// equals it.
			boolean found = false;
			for (int i = 0; i < jsonArray.length(); i++) {
				if (username.equals(jsonArray.optString(i))) {
					found = true;
				}
			}
			if (!found) {
				jsonArray.put(username);
			}
			// Written under the transformed key name, matching the reads in this method and in
			// getUsernamesAdapter.
			setEncryptedString(PrefKey.usernames_history, jsonArray.toString());
		} catch (Exception e) {
			DebugLogger.error(PreferenceStore.class, "Error", e);
		}
	}

	public static void saveLong(PrefKey key, long value) {
		Editor editor = preferences.edit();
		editor.putLong(key.name(), value);
		// apply updates memory at once and writes to disk in the background.
		editor.apply();
	}

	public static ViewHistory getViewHistory(Context context) {
		try {
			// Reads the value saved by recordAppViews; any parse or decrypt failure is logged and
			// an empty history is returned.
			return JsonHelper.fromJson(getStringOrDefault(PrefKey.app_view_history, "[]"), ViewHistory.class);
		} catch (Exception e) {
			DebugLogger.error(PreferenceStore.class, "Error", e);
		}
		return new ViewHistory(new HashMap<String, Calendar>());
	}

	public static boolean getBoolean(PrefKey key) {
		return preferences.getBoolean(key.name(), false);
	}

	public static int getInt(PrefKey key) {
		return preferences.getInt(key.name(), 0);
	}

	public static long getLongValue(PrefKey key) {
		return preferences.getLong(key.name(), 0);
	}

	public static String getString(PrefKey key) {
		// Null when the entry is missing or blank.
		return getStringOrDefault(key, null);
	}

	/**
	 * Looks up the plain key name and decrypts the value, which pairs with saveEncryptedString
	 * rather than setEncryptedString. Blank stored values count as missing.
	 */
	public static String getStringOrDefault(PrefKey key, String defaultValue) {
		String stringValue = preferences.getString(key.name(), null);
		if (!StringUtils.isBlank(stringValue)) {
			return new HashHelper().decrypt(secretKey, stringValue);
		}
		return defaultValue;
	}

	/**
	 * Gives one list item per stored name in stored order, or null if the stored history cannot be
	 * parsed.
	 */
	public static ArrayAdapter<String> getUsernamesAdapter(Context context) {
		try {
			JSONArray jsonArray = new JSONArray(getDecryptedStringOrDefault(PrefKey.usernames_history, "[]"));
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(jsonArray.getString(i));
			}
			return new ArrayAdapter<String>(context, LayoutIds.usernameListItem, list);
		} catch (Exception e) {
			DebugLogger.error(PreferenceStore.class, "Error", e);
		}
		return null;
	}

	public static void setBoolean(PrefKey key, Boolean data) {
		Editor editor = preferences.edit();
		editor.putBoolean(key.name(), data);
		editor.commit();
	}

	/**
	 * Each element is encrypted on its own and the set is stored under the transformed key name;
	 * an empty input stores an empty set.
	 */
	public static void setEncryptedStringSet(PrefKey key, Set<String> value) {
		HashHelper hashHelper = new HashHelper();
		Set<String> set = new HashSet<String>();
		if (!value.isEmpty()) {
			for (String element : value) {
				set.add(hashHelper.encrypt(secretKey, element));
			}
		}
		String keyString = hashHelper.encrypt(secretKey, key.name());
		Editor editor = preferences.edit();
		editor.putStringSet(keyString, set);
		editor.commit();
	}

	/**
	 * Reverses setEncryptedStringSet; a missing entry gives an empty set, and a fresh set is
	 * returned, so changing it does not touch the stored one.
	 */
	public static Set<String> getStringSet(PrefKey key) {
		HashHelper hashHelper = new HashHelper();
		Set<String> set = new HashSet<String>();
		Set<String> stringSet = new HashSet<String>();
		String keyString = hashHelper.encrypt(secretKey, key.name());
		set = preferences.getStringSet(keyString, new HashSet<String>());
		if (!set.isEmpty()) {
			for (String element : set) {
				stringSet.add(hashHelper.decrypt(secretKey, element));
			}
		}
		return stringSet;
	}

	/**
	 * Null is ignored, so the previous key stays in place.
	 */
	public static void setSecretKey(String key) {
		if (key != null)
			PreferenceStore.secretKey = key;
	}

	public static void setEncryptedLong(PrefKey key, long value) {
		final HashHelper hashHelper = new HashHelper();
		String item = "";
		// Zero and negative values become null, which removes the entry, so getLong later returns
		// 0. For example, storing -5 is read back as 0.
		if (value > 0) {
			item = String.valueOf(value);
		}

		if (!StringUtils.isBlank(item)) {
			item = hashHelper.encrypt(secretKey, item);
		} else {
			item = null;
		}
		String keyString = hashHelper.encrypt(secretKey, key.name());
		Editor editor = preferences.edit();
		editor.putString(keyString, item);
		editor.apply();
	}

	public static void setInt(PrefKey key, int value) {
		Editor editor = preferences.edit();
		editor.putInt(key.name(), value);
		editor.apply();
	}

	/**
	 * Values are written through HashHelper.encrypt and read back through HashHelper.decrypt, and
	 * the key name goes through encrypt as well. A reader must use the same secretKey and
	 * transform to find and recover the entry.
	 */
	public static void setEncryptedString(PrefKey key, String value) {
		final HashHelper hashHelper = new HashHelper();
		if (!StringUtils.isBlank(value)) {
			value = hashHelper.encrypt(secretKey, value);
		} else {
			value = null;
		}
		String keyString = hashHelper.encrypt(secretKey, key.name());
		Editor editor = preferences.edit();
		editor.putString(keyString, value);
		editor.apply();
	}

	/**
	 * Same layout as setEncryptedString but commits synchronously, so the value is on disk before
	 * the method returns.
	 */
	public static void commitEncryptedString(PrefKey key, String value) {
		final HashHelper hashHelper = new HashHelper();
		if (!StringUtils.isBlank(value)) {
			value = hashHelper.encrypt(secretKey, value);
		} else {
			value = null;
		}
		String keyString = hashHelper.encrypt(secretKey, key.name());
		Editor editor = preferences.edit();
		editor.putString(keyString, value);
		editor.commit();
	}

	/**
	 * Unlike setEncryptedString, keeps the plain key name; read it back with getStringOrDefault or
	 * getString.
	 */
	public static void saveEncryptedString(PrefKey key, String value) {
		final HashHelper hashHelper = new HashHelper();
		if (!StringUtils.isBlank(value)) {
			value = hashHelper.encrypt(secretKey, value);
		} else {
			value = null;
		}
		String keyString = key.name();
		Editor editor = preferences.edit();
		editor.putString(keyString, value);
		editor.apply();
	}

	/**
	 * Returns an empty string rather than null when the entry is missing.
	 */
	public static String getDecryptedString(PrefKey key) {
		HashHelper hashHelper = new HashHelper();
		String keyString = hashHelper.encrypt(secretKey, key.name());
		String stringValue = preferences.getString(keyString, null);
		if (!TextUtils.isEmpty(stringValue)) {
			return hashHelper.decrypt(secretKey, stringValue);
		}
		return "";
	}

	public static String getDecryptedStringOrDefault(PrefKey key, String defaultValue) {
		HashHelper hashHelper = new HashHelper();
		String keyString = hashHelper.encrypt(secretKey, key.name());
		String stringValue = preferences.getString(keyString, null);
		if (!TextUtils.isEmpty(stringValue)) {
			return hashHelper.decrypt(secretKey, stringValue);
		}
		return defaultValue;
	}

	/**
	 * Reads values written by setEncryptedLong; a missing entry gives 0, and a decrypted value
	 * that is not a number makes Long.parseLong throw.
	 */
	public static long getLong(PrefKey key) {
		HashHelper hashHelper = new HashHelper();
		String keyString = hashHelper.encrypt(secretKey, key.name());
		String longValue = preferences.getString(keyString, null);
		if (!TextUtils.isEmpty(longValue)) {
			return Long.parseLong(hashHelper.decrypt(secretKey, longValue));
		}
		return 0;
	}

	public static void saveBooleanToAppPrefs(PrefKey key, boolean value) {
		// The AppPrefs methods open the "mcd_prefs" file on each call; it is separate from the
		// store given to setPreferences, so clearAll leaves it untouched.
		SharedPreferences sharedPrefs = App.getInstance().getSharedPreferences("mcd_prefs", Context.MODE_PRIVATE);
		Editor editor = sharedPrefs.edit();
		editor.putBoolean(key.name(), value);
		editor.apply();
	}

	public static boolean getBooleanFromAppPrefs(PrefKey key) {
		SharedPreferences sharedPrefs = App.getInstance().getSharedPreferences("mcd_prefs", Context.MODE_PRIVATE);

		return sharedPrefs.getBoolean(key.name(), false);
	}

	public static void saveIntToAppPrefs(PrefKey key, int value) {
		SharedPreferences sharedPrefs = App.getInstance().getSharedPreferences("mcd_prefs", Context.MODE_PRIVATE);
		Editor editor = sharedPrefs.edit();
		editor.putInt(key.name(), value);
		editor.apply();
	}

	public static int getIntFromAppPrefs(PrefKey key) {
		SharedPreferences sharedPrefs = App.getInstance().getSharedPreferences("mcd_prefs", Context.MODE_PRIVATE);
		return sharedPrefs.getInt(key.name(), 0);
	}

	/**
	 * Same encrypted layout as setEncryptedString but in the "mcd_prefs" file; read it back with
	 * getStringFromAppPrefs.
	 */
	public static void setStringToAppPrefs(PrefKey key, String value) {
		SharedPreferences sharedPrefs = App.getInstance().getSharedPreferences("mcd_prefs", Context.MODE_PRIVATE);
		final HashHelper hashHelper = new HashHelper();
		if (!StringUtils.isBlank(value)) {
			value = hashHelper.encrypt(secretKey, value);
		} else {
			value = null;
		}

		String keyString = hashHelper.encrypt(secretKey, key.name());
		Editor editor = sharedPrefs.edit();
		editor.putString(keyString, value);
		editor.apply();
	}

	public static String getStringFromAppPrefs(PrefKey key) {
		SharedPreferences sharedPrefs = App.getInstance().getSharedPreferences("mcd_prefs", Context.MODE_PRIVATE);
		HashHelper hashHelper = new HashHelper();
		String keyString = hashHelper.encrypt(secretKey, key.name());
		String stringValue = sharedPrefs.getString(keyString, null);

		if (!TextUtils.isEmpty(stringValue)) {
			return hashHelper.decrypt(secretKey, stringValue);
		}
		return "";
	}
	/**
	 * Stores the value as given under the plain name; getPlainStringFromAppPrefs reads it and
	 * returns an empty string when missing.
	 */
	public static void saveStringToAppPrefs(PrefKey key, String value) {
		SharedPreferences sharedPrefs = App.getInstance().getSharedPreferences("mcd_prefs", Context.MODE_PRIVATE);
		Editor editor = sharedPrefs.edit();
		editor.putString(key.name(), value);
		editor.apply();
	}

	public static String getPlainStringFromAppPrefs(PrefKey key) {
		SharedPreferences sharedPrefs = App.getInstance().getSharedPreferences("mcd_prefs", Context.MODE_PRIVATE);
		return sharedPrefs.getString(key.name(), "");
	}

	/**
	 * Holds, per package name, the time recordAppViews last stamped it; getCalendars returns the
	 * live map, which recordAppViews edits in place.
	 */
	public static class ViewHistory {
		private Map<String, Calendar> calendars;

		public ViewHistory() {
			calendars = new HashMap<String, Calendar>();
		}

		public Map<String, Calendar> getCalendars() {
			return calendars;
		}

		public void setCalendars(Map<String, Calendar> calendars) {
			this.calendars = calendars;
		}

		public ViewHistory(Map<String, Calendar> calendars) {
			this.calendars = calendars;
		}
	}
}
