/*
 * Shows the maintenance-complete screen: either a 15-second countdown that ends by revealing a
 * retry button, or a link to a third-party delivery partner when that feature is enabled. onCreate
 * inflates the layout and starts the countdown only when third-party delivery is off, then calls
 * populateContent. When full_maintenance is "true", populateContent fills the message,
 * instructions and feedback from the first entry of the shared MaintenanceCache list. The link's
 * click chooses between a web URL, an installed app and an app-store URL. onRetryClick restarts
 * the app from startup, and onDestroy empties the shared list.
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
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.mcdonalds.util.LocaleManager;

public class FullSystemMaintenanceCompleteActivity extends Activity {
    private Button retryButton;
    private Button countdownButton;
    /**
     * Assigned in startCountdown or populateContent; CompleteCountdownTask dereferences these in
     * its callbacks, so they must be set before it runs.
     */
    private TextView countdownText;
    /**
     * Length of the countdown; the task publishes 14 down to 0 before the retry button is shown.
     */
    private final int countdownSeconds = 15;

    /**
     * Hides retry and shows the countdown button, then runs CompleteCountdownTask, whose
     * onPostExecute reverses the swap.
     */
    private void startCountdown() {
        retryButton = (Button) findViewById(ViewIds.retry_button);
        countdownButton = (Button) findViewById(ViewIds.countdown_button);
        retryButton.setVisibility(View.INVISIBLE);
        countdownButton.setVisibility(View.VISIBLE);
        countdownButton.setBackgroundColor(getResources().getColor(ColorIds.countdown_button));

        countdownText = (TextView) findViewById(ViewIds.countdown_text);
        new CompleteCountdownTask().execute(countdownSeconds);
    }

    // sleeps for one second and returns the number of seconds that passed
    private int pauseOneSecond() {
        // Called only from the task's background thread, so the one-second sleep does not stall
        // the UI.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    public void onBackPressed() {
        // Backgrounds the task rather than finishing, so pressing Back leaves this screen as the
        // top of the app.
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.full_system_maintenance_complete);

        // The countdown is skipped when third-party delivery is on, since populateContent then
        // hides its views.
        if (!AppData.getBoolean(MarketUtils.ConfigKey.android_third_party_delivery_enabled)) {
            startCountdown();
        }

        populateContent();
    }

    public void populateContent() {
        TextView messageText = (TextView) findViewById(ViewIds.message);
        TextView instructionsText = (TextView) findViewById(ViewIds.instructions);
        TextView feedbackText = (TextView) findViewById(ViewIds.feedback);

        // Refreshing first means the full_maintenance and third-party flags below reflect current
        // settings.
        AppData.refresh();
        if ("true".equals(AppData.getSetting(MarketUtils.ConfigKey.full_maintenance))) {
            // With a null or empty list, the texts from the layout are left as they are.
            if ((null != MaintenanceCache.maintenanceInfos) && (0 != MaintenanceCache.maintenanceInfos.size())) {
                Spanned msg = Html.fromHtml(MaintenanceCache.maintenanceInfos.get(0).getField_1());
                // These fields go to Html.fromHtml without newline conversion, so any raw newline
                // in them renders as a space.
                Spanned instructions = Html.fromHtml(MaintenanceCache.maintenanceInfos.get(0).getField_2());
                Spanned fb = Html.fromHtml(MaintenanceCache.maintenanceInfos.get(0).getField_3());

                messageText.setText(msg);
                instructionsText.setText(instructions);
                feedbackText.setText(fb);
            }
        }

        // The countdown, retry and countdown-label views are fetched here only to be hidden; the
        // partner title and link replace them.
        if (AppData.getBoolean(MarketUtils.ConfigKey.android_third_party_delivery_enabled)) {
            countdownButton = (Button) findViewById(ViewIds.countdown_button);
            countdownText = (TextView) findViewById(ViewIds.countdown_text);
            retryButton = (Button) findViewById(ViewIds.retry_button);

            retryButton.setVisibility(View.GONE);
            countdownButton.setVisibility(View.GONE);
            countdownText.setVisibility(View.GONE);

            TextView title = (TextView) findViewById(ViewIds.third_party_title);
            TextView url = (TextView) findViewById(ViewIds.third_party_link);

            title.setVisibility(View.VISIBLE);
            url.setVisibility(View.VISIBLE);

            final String thirdPartyName = AppData.getSetting(MarketUtils.ConfigKey.third_party_delivery_name);

            String fullTitle = getString(StringIds.third_party_delivery_notice, thirdPartyName);

            // Each server notice falls back to the resource title formatted with the partner name
            // when it is null.
            String fullTitleEn = AppData.getSetting(MarketUtils.ConfigKey.third_party_delivery_notice_2_en);
            String fullTitleLocal = AppData.getSetting(MarketUtils.ConfigKey.third_party_delivery_notice_2_local);
            if (fullTitleEn == null)
                fullTitleEn = fullTitle;

            if (fullTitleLocal == null)
                fullTitleLocal = fullTitle;

            String urlText = AppData.getSetting(MarketUtils.ConfigKey.third_party_delivery_url_text_en);
            String urlTextLocal = AppData.getSetting(MarketUtils.ConfigKey.third_party_delivery_url_text_local);

            // The fallback link text is upper-cased and serves both English and local settings
            // when they are absent.
            String defUrlTextEn = getString(StringIds.third_party_delivery_link, thirdPartyName).toUpperCase();

            if (urlText == null) {
                urlText = defUrlTextEn;
            }

            if (urlTextLocal == null) {
                urlTextLocal = defUrlTextEn;
            }

            // Non-English locales take both the local title and the local link text; English keeps
            // the English link text.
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
                        TagManager tagManager = TagManager.getInstance(FullSystemMaintenanceCompleteActivity.this);
                        DataLayer dataLayer = tagManager.getDataLayer();

                        // The event name joins a fixed prefix with the partner name, so Foo gives
                        // LinkoutToFoo.
                        dataLayer.push(DataLayer.mapOf("event", "LinkoutTo" + thirdPartyName));
                    }

                    String url = AppData.getSetting(MarketUtils.ConfigKey.android_third_party_delivery_url);
                    String urlAppstore = AppData.getSetting(MarketUtils.ConfigKey.android_third_party_app_store_url);
                    // The branch order is: a delivery value containing http opens as a page, an
                    // installed package is launched, and otherwise the store URL opens. Without a
                    // store URL, the delivery value is opened as is.
                    if (urlAppstore != null) {
                        if (url != null && url.contains("http")) {
                            IntentLauncher.openUrlAndFinish(FullSystemMaintenanceCompleteActivity.this, url, false);
                        } else if (url != null && AppInstallChecker.isAppInstalled(FullSystemMaintenanceCompleteActivity.this, url)) {
                            Intent myIntent = new Intent();
                            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(url);
                            // Starts the partner app in a new task, or brings a running one back
                            // to its top activity.
                            LaunchIntent.setFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            startActivity(LaunchIntent);
                        } else {
                            IntentLauncher.openUrlAndFinish(FullSystemMaintenanceCompleteActivity.this, urlAppstore, false);
                        }
                    } else {
                        IntentLauncher.openUrlAndFinish(FullSystemMaintenanceCompleteActivity.this, url, false);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != MaintenanceCache.maintenanceInfos) {
            // Clearing the static shared list means any later reader finds it empty until it is
            // filled again.
            MaintenanceCache.maintenanceInfos.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Takes a View so that it can act as a click handler, and sends the app back to its startup
     * flow.
     */
    public void onRetryClick(View v) {
        App.restartToStartup(this);
    }

    private class CompleteCountdownTask extends AsyncTask<Integer, Integer, Long> {
        @Override
        protected Long doInBackground(Integer... seconds) {
            // With 15 as input, each loop pass subtracts 1 and publishes, producing 14, 13, and so
            // on to 0.
            int secondsToGo = seconds[0];
            for (int second = 0; second < seconds[0]; second++) {
                secondsToGo -= pauseOneSecond();
                publishProgress(secondsToGo);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            // On the UI thread after the final tick, blanks the label and brings the retry button
            // back.
            countdownText.setText("");
            retryButton.setVisibility(View.VISIBLE);
            countdownButton.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... seconds) {
            // Formats the remaining seconds into the retry_countdown string.
            countdownText.setText(StringUtils.getStringFormatted(StringIds.retry_countdown, seconds[0]));
        }
    }
}
