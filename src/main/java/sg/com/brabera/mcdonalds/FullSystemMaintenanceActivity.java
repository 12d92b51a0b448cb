/*
 * Shows a maintenance screen that holds the user until they retry startup or, when third-party
 * delivery is enabled, follow a link to a delivery partner. onCreate inflates the layout and
 * applies the locale. It then starts a 15-second countdown, but only when third-party delivery is
 * off. Last it calls populateContent, which fills the texts from the first entry of the shared
 * MaintenanceCache list or from string resources carrying the customer hotline. When third-party
 * delivery is on, populateContent hides the countdown and retry views and wires a link whose click
 * opens a web URL, an installed app or an app-store URL. When CountdownTask ends it reveals the
 * retry button, and onDestroy empties the shared cache list.
 */
package sg.com.brabera.mcdonalds;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.api.MaintenanceCache;
import app.config.AppData;
import app.navigation.App;
import app.navigation.IntentLauncher;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import res.ColorIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import sg.com.brabera.mcdonalds.util.AppInstallChecker;
import sg.com.brabera.mcdonalds.util.LocaleManager;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.StringUtils;

public class FullSystemMaintenanceActivity extends Activity {
    /**
     * These views are looked up in startCountdown or populateContent, not in onCreate;
     * CountdownTask reads them, so startCountdown must assign them before the task starts.
     */
    private Button retryButton;
    private Button countdownButton;
    private TextView countdownText;
    /**
     * Seconds to count down; CountdownTask publishes 14, 13, and so on down to 0 from this value
     * before the retry button appears.
     */
    private final int countdownSeconds = 15;

    /**
     * A hotline stored in PreferenceStore replaces the string resource whenever it is non-null,
     * even when it is empty.
     */
    private String getCustomerHotline() {
        String defaultHotline = getString(StringIds.customer_hotline);
        String PrefHotline = PreferenceStore.getString(PreferenceStore.PrefKey.customer_hotline);
        if (PrefHotline != null) {
            return PrefHotline;
        }
        return defaultHotline;
    }

    /**
     * Must run after setContentView, because every view here comes from findViewById.
     */
    private void populateContent() {

        TextView messageText = (TextView) findViewById(ViewIds.message);
        TextView instructionsText = (TextView) findViewById(ViewIds.instructions);
        TextView feedbackText = (TextView) findViewById(ViewIds.feedback);
        TextView goodNewsText = (TextView) findViewById(ViewIds.good_news);
        TextView fullMenuText = (TextView) findViewById(ViewIds.full_menu);
        final String hotline = getCustomerHotline();

        // Settings are refreshed first so that the full_maintenance and third-party checks below
        // read current values.
        AppData.refresh();
        if ("true".equals(AppData.getSetting(MarketUtils.ConfigKey.full_maintenance))) {
            // Only the first cache entry is used; if the list is null or empty, the layout's own
            // texts stay unchanged.
            if ((null != MaintenanceCache.maintenanceInfos) && (0 != MaintenanceCache.maintenanceInfos.size())) {
                Spanned msg = Html.fromHtml(MaintenanceCache.maintenanceInfos.get(0).getField_1());
                // Newlines become <br> because Html.fromHtml treats a raw newline as whitespace,
                // which would run the lines together.
                Spanned instructions = Html.fromHtml(MaintenanceCache.maintenanceInfos.get(0).getField_2().replace("\n", "<br>"));
                Spanned fb = Html.fromHtml(MaintenanceCache.maintenanceInfos.get(0).getField_3().replace("\n", "<br>"));

                messageText.setText(msg);
                instructionsText.setText(instructions);
                feedbackText.setText(fb);
                goodNewsText.setVisibility(View.GONE);
                fullMenuText.setVisibility(View.GONE);
            }
        } else {
            instructionsText.setText(getString(StringIds.maintenance_instructions, hotline));
            // If the layout's good-news text is blank, the view is hidden; otherwise that text is
            // replaced with the resource formatted with the hotline.
            if (goodNewsText.getText().length() == 0) {
                goodNewsText.setVisibility(View.GONE);
            } else {
                goodNewsText.setText(getString(StringIds.maintenance_good_news, hotline));
            }

            if (fullMenuText.getText().length() == 0) {
                fullMenuText.setVisibility(View.GONE);
            }
        }

        // onCreate skipped startCountdown in this case, so the countdown views are fetched here
        // only to hide them, and the partner link takes their place.
        if (AppData.getBoolean(MarketUtils.ConfigKey.android_third_party_delivery_enabled)) {
            retryButton = (Button) findViewById(ViewIds.retry_button);
            countdownButton = (Button) findViewById(ViewIds.countdown_button);
            countdownText = (TextView) findViewById(ViewIds.countdown_text);
            retryButton.setVisibility(View.GONE);
            countdownButton.setVisibility(View.GONE);
            countdownText.setVisibility(View.GONE);

            TextView title = (TextView) findViewById(ViewIds.third_party_title);
            TextView url = (TextView) findViewById(ViewIds.third_party_link);

            title.setVisibility(View.VISIBLE);
            url.setVisibility(View.VISIBLE);

            final String thirdPartyName = AppData.getSetting(MarketUtils.ConfigKey.third_party_delivery_name);

            String fullTitle = getString(StringIds.third_party_delivery_notice, thirdPartyName);

            // Notices supplied by the server override the formatted resource title, and each falls
            // back to it when null.
            String fullTitleEn = AppData.getSetting(MarketUtils.ConfigKey.third_party_delivery_notice_2_en);
            String fullTitleLocal = AppData.getSetting(MarketUtils.ConfigKey.third_party_delivery_notice_2_local);
            if (fullTitleEn == null)
                fullTitleEn = fullTitle;

            if (fullTitleLocal == null)
                fullTitleLocal = fullTitle;

            String urlText = AppData.getSetting(MarketUtils.ConfigKey.third_party_delivery_url_text_en);
            String urlTextLocal = AppData.getSetting(MarketUtils.ConfigKey.third_party_delivery_url_text_local);

            // The default link text is the resource formatted with the partner name and
            // upper-cased; it fills in for both languages when a setting is missing.
            String defUrlTextEn = getString(StringIds.third_party_delivery_link, thirdPartyName).toUpperCase();

            if (urlText == null) {
                urlText = defUrlTextEn;
            }

            if (urlTextLocal == null) {
                urlTextLocal = defUrlTextEn;
            }

            // English keeps the English link text; any other language switches both the title and
            // the link text to the local versions.
            if ("en".equals(LocaleManager.getLocale().getLanguage())) {
                fullTitle = fullTitleEn;
            } else {
                fullTitle = fullTitleLocal;
                urlText = urlTextLocal;
            }

            title.setText(fullTitle);
            url.setText(urlText);

            url.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppData.getBoolean(MarketUtils.ConfigKey.google_tag_manager_enabled)) {
                        TagManager tagManager = TagManager.getInstance(FullSystemMaintenanceActivity.this);
                        DataLayer dataLayer = tagManager.getDataLayer();

                        // For a partner named Foo, the pushed event is LinkoutToFoo.
                        dataLayer.push(DataLayer.mapOf("event", "LinkoutTo" + thirdPartyName));
                    }

                    String url = AppData.getSetting(MarketUtils.ConfigKey.android_third_party_delivery_url);
                    String urlAppstore = AppData.getSetting(MarketUtils.ConfigKey.android_third_party_app_store_url);
                    // When an app-store URL is set, a delivery value containing http opens as a
                    // web page. Otherwise the value is treated as a package name and launched if
                    // that app is installed, and if it is not, the store URL opens. With no store
                    // URL, the delivery value opens directly.
                    if (urlAppstore != null) {
                        if (url != null && url.contains("http")) {
                            IntentLauncher.openUrlAndFinish(FullSystemMaintenanceActivity.this, url, false);
                        } else if (url != null && AppInstallChecker.isAppInstalled(FullSystemMaintenanceActivity.this, url)) {
                            Intent myIntent = new Intent();
                            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(url);
                            // These flags start the partner app in its own task and bring an
                            // already running instance to its top activity instead of stacking a
                            // copy.
                            LaunchIntent.setFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            startActivity(LaunchIntent);
                        } else {
                            IntentLauncher.openUrlAndFinish(FullSystemMaintenanceActivity.this, urlAppstore, false);
                        }
                    } else {
                        IntentLauncher.openUrlAndFinish(FullSystemMaintenanceActivity.this, url, false);
                    }
                }
            });
        }
    }

    /**
     * Swaps the retry button for the countdown button; CountdownTask switches them back when it
     * finishes.
     */
    private void startCountdown() {
        retryButton = (Button) findViewById(ViewIds.retry_button);
        countdownButton = (Button) findViewById(ViewIds.countdown_button);
        retryButton.setVisibility(View.INVISIBLE);
        countdownButton.setVisibility(View.VISIBLE);
        countdownButton.setBackgroundColor(getResources().getColor(ColorIds.countdown_button));

        countdownText = (TextView) findViewById(ViewIds.countdown_text);
        new CountdownTask().execute(countdownSeconds);
    }

    // sleeps for one second and returns the number of seconds that passed
    private int pauseOneSecond() {
        // Runs on the worker thread of CountdownTask, so the sleep does not block the UI thread.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public void onBackPressed() {
        // Moves the whole task to the background instead of finishing this activity, so Back
        // cannot expose the screen underneath.
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.full_system_maintenance);

        LocaleManager.applyLocale(this);

        if (!AppData.getBoolean(MarketUtils.ConfigKey.android_third_party_delivery_enabled)) {
            startCountdown();
        }

        // Runs after applyLocale, so the getString calls inside it use whatever locale that call
        // set.
        populateContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // maintenanceInfos is static and shared; once it is cleared, a later populateContent finds
        // it empty and keeps the layout texts.
        if (null != MaintenanceCache.maintenanceInfos) {
            MaintenanceCache.maintenanceInfos.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onRetryClick(View v) {
        App.restartToStartup(this);
    }

    private class CountdownTask extends AsyncTask<Integer, Integer, Long> {
        @Override
        protected Long doInBackground(Integer... seconds) {
            // Trace for 15: each pass subtracts the 1 returned by pauseOneSecond and publishes the
            // remainder, giving 14 down to 0 across 15 one-second pauses.
            int secondsToGo = seconds[0];
            for (int second = 0; second < seconds[0]; second++) {
                secondsToGo -= pauseOneSecond();
                publishProgress(secondsToGo);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            // Runs on the UI thread after the last pause: it clears the label and shows the retry
            // button in place of the countdown button.
            countdownText.setText("");
            retryButton.setVisibility(View.VISIBLE);
            countdownButton.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... seconds) {
            countdownText.setText(StringUtils.getStringFormatted(StringIds.retry_countdown, seconds[0]));
        }
    }
}
