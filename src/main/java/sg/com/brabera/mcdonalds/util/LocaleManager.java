/*
 * Builds language tags of the form language-country and applies a chosen language to the default
 * Locale and to the resource configuration. The language is always paired with the app's
 * configured country, and the choice is persisted in app preferences. A restart then shows a
 * progress dialog while AppStartupTask runs, and afterwards relaunches either the same activity
 * class or the home activity. refreshLocale, setLocaleAndRestart and restoreSavedLocale do nothing
 * for Middle East markets, while applyLocale and getNextLocale are not gated.
 */
package sg.com.brabera.mcdonalds.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import app.config.AppData;
import app.config.ProductCatalog;
import app.navigation.App;
import app.navigation.TaskRunner;
import app.tasks.AppStartupTask;
import app.tasks.ProgressDialogTask;
import res.Strings;
import sg.com.brabera.mcdonalds.util.MarketUtils.ConfigKey;

import java.util.Locale;

public class LocaleManager {

	private ProgressDialog progressDialog;
	
	public static Locale getDefaultLocale() {
		return Locale.getDefault();
	}
	
	/**
	 * With a default locale of en_US and an app country of SG, other markets get "en-US", while
	 * Middle East markets get "en-SG".
	 */
	public static String getCurrentLanguageTag() {

		if (!MarketUtils.isMiddleEastMarket()) {

			Locale locale = getDefaultLocale();
			return locale.getLanguage() + "-" + locale.getCountry();

		} else {

			Locale locale = getDefaultLocale();
			return locale.getLanguage() + "-" + App.getInstance().getCountry();
		}
	}
	
	public static String toLanguageTag(Locale locale) {
		return locale.getLanguage() + "-" + locale.getCountry();
	}
	
	public static String getLanguageDisplayName(Locale locale) {
		return StringUtils.getStringByName("language_" + locale.getLanguage());
	}
	
	/**
	 * Only the part before the first "-" is compared, so "zh-XX" counts as supported when "zh" is
	 * listed.
	 */
	public static boolean isSupportedLanguage(String languageTag) {
		String language = languageTag.split("-")[0];
		for (String supported : App.getInstance().getSupportedLanguages()) {
			if (supported.equals(language)) return true;
		}
		return false;
	}

	/**
	 * Reloads the product catalog and restarts the given activity
	 * through the AppStartupTask.
     */
	public static void refreshLocale(Activity activity) {
		if(!MarketUtils.isMiddleEastMarket()) {
			ProductCatalog.load();
			LocaleManager localeManager = new LocaleManager();
			// Passing the activity itself as the target relaunches the same activity class in the
			// new locale.
			localeManager.restartWithLocale(activity, activity);
		}
	}

	public static void setLocaleAndRestart(String languageTag, Activity activity) {
		if(!MarketUtils.isMiddleEastMarket()) {
			applyLocale(languageTag, activity);
			ProductCatalog.load();
			LocaleManager localeManager = new LocaleManager();
			// A null target makes the restart go to the home activity.
			localeManager.restartWithLocale(activity, null);
		}
	}
	
	/**
	 * An unsupported tag returns the default locale and leaves preferences and resources
	 * untouched. For a supported tag the country part is discarded: "en-US" with an app country of
	 * SG saves "en-SG" and applies en_SG.
	 */
	public static Locale applyLocale(String languageTag, Activity activity) {
		String[] splitLanguageTag = languageTag.split("-");
		
		if (!isSupportedLanguage(languageTag)) {
			//Use default
			return LocaleManager.getDefaultLocale();
		}

		PreferenceStore.saveStringToAppPrefs(PreferenceStore.PrefKey.preferredLocale, splitLanguageTag[0] + "-" + App.getInstance().getCountry());
		
		Locale locale = new Locale(splitLanguageTag[0], App.getInstance().getCountry());

		Locale.setDefault(locale);

		Resources res;

		// From API 26 the activity's own resources are updated; earlier versions update the
		// application's resources.
		if(Build.VERSION.SDK_INT >= 26) {
			res = activity.getResources();
		} else {
			res = App.getInstance().getResources();
		}

		// The configuration is copied so it can be changed before it is handed to
		// updateConfiguration.
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
		
		return locale;
	}
	
	/**
	 * When no tag is saved, the device language is used if the app supports it, otherwise the
	 * first supported language. For example, with supported {"en","zh"} and a device in zh, the
	 * result is "zh-SG" for an app country of SG. If that lookup throws, the error is logged and
	 * the saved value is passed on as it was.
	 */
	public static void restoreSavedLocale(Activity activity) {
		if (!MarketUtils.isMiddleEastMarket()) {

			String languageTag = PreferenceStore.getPlainStringFromAppPrefs(PreferenceStore.PrefKey.preferredLocale);
			if (StringUtils.isBlank(languageTag)) {
				try {
					//Select the default supported language for this country
					//Prefer the default locale language if supported, otherwise use supportedLanguages[0] as default
					String[] supportedLanguages = App.getInstance().getSupportedLanguages();
					String defaultLanguage = supportedLanguages[0];
					String locale = LocaleManager.getDefaultLocale().getLanguage();
					for (String code : supportedLanguages) {
						if (locale.equals(code)) {
							defaultLanguage = locale;
							break;
						}
					}

					languageTag = defaultLanguage + "-" + App.getInstance().getCountry();
				} catch (Exception e) {
					DebugLogger.error(LocaleManager.class, "No default locale", e);
				}
			}

			applyLocale(languageTag, activity);
		}
	}
	
	/**
	 * Applies the current language again to this activity's resources.
	 */
	public static Locale applyLocale(Activity activity) {
		return applyLocale(getCurrentLanguageTag(), activity);
	}

	public static Locale getLocale() {
		return getDefaultLocale();
	}

	public static String[] splitLocaleTag(String langaugeTag) {
		return langaugeTag.split("-");
	}
	
	/**
	 * The dialog is stored in the field before the task starts, so onResult can dismiss it. The
	 * task's error argument is not inspected, so the relaunch happens whether startup succeeded or
	 * failed.
	 */
	private void restartWithLocale(final Activity activity, final Activity nextActivity) {

		ProgressDialogTask<Void> restartTask = new ProgressDialogTask<Void>(activity, false) {
			@Override
			protected void onResult(Throwable error, Void result) {

				if (!activity.isFinishing() && progressDialog != null) {
					progressDialog.dismiss();
				}

				Intent intent;
				if (nextActivity == null) {
					//Return to the app's home when language changed
					intent = new Intent(activity, App.getHomeActivityClass());
				} else {
					//Re-display the current activity in new locale
					intent = new Intent(activity, nextActivity.getClass());
				}
				// NEW_TASK with CLEAR_TOP, followed by finishing the current activity, keeps the
				// old-locale screen from remaining on the stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.finish();
				activity.startActivity(intent);
			}
		};

		progressDialog = DialogUtils.createProgressDialog(activity, activity.getString(Strings.localeChangeTitle), activity.getString(Strings.localeChangeMessage), false, false);
		progressDialog.show();
		
		TaskRunner.execute(new AppStartupTask(restartTask, activity), new Void[0]);
	}

	/**
	 * Cycles through the ";"-separated supported_languages setting. The loop stops before the last
	 * index, so a match on the last entry, or no match, wraps to index 0. With "en-SG;zh-SG",
	 * en-SG moves to zh-SG and zh-SG moves to en-SG.
	 */
	public static Locale getNextLocale(final Activity activity) {
		String currentLang = LocaleManager.getCurrentLanguageTag();

		String[] locales = AppData.getSetting(ConfigKey.supported_languages).split(";");

		int nextIdx = 0;
		for (int i = 0; i < locales.length - 1; i++) {
			if (locales[i].equals(currentLang)) {
				nextIdx = i + 1;
			}
		}

		return LocaleManager.applyLocale(locales[nextIdx], activity);
	}
}
