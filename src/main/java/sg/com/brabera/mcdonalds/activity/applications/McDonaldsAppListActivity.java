/*
 * Lists the mobile applications held by AppData, one row per app, showing its name, type and
 * image, a label when the app counts as recently updated, and an open button. initContent reads an
 * optional day threshold from ConfigManager and binds the adapter. It then fetches the stored view
 * history before calling recordAppViews with the current list. isRecentlyUpdated compares each
 * app's stored calendar with a day-shifted calendar from CalendarUtils. A LoadAvailabilityTask per
 * row checks whether the app is installed, then sets the button text and reveals the button.
 */
package sg.com.brabera.mcdonalds.activity.applications;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.config.AppData;

import res.ViewIds;
import res.LayoutIds;
import res.StringIds;
import res.MenuIds;

import app.navigation.AppActivity;
import app.navigation.TaskRunner;
import address.format.AppLauncher;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import sg.com.brabera.mcdonalds.util.ConfigManager;
import sg.com.brabera.mcdonalds.util.CalendarUtils;
import sg.com.brabera.mcdonalds.util.LoaderImageView;
import sg.com.brabera.mcdonalds.util.PreferenceStore;
import sg.com.brabera.mcdonalds.util.StringUtils;
import sg.com.brabera.wos.rests.v2.data.MobileApplication;

public class McDonaldsAppListActivity extends AppActivity {
    /**
     * Negative day count added to the current calendar. It is static, so a value read from config
     * stays for later instances and applies to every row.
     */
    public static int oldAppDaysOffset = -3; // does not display 'New' label if app has not been updated in last x days -- default: 3 days

    List<MobileApplication> applications;

    private AppListAdapter adapter;
    private PreferenceStore.ViewHistory availabilityCache;

    @Override
    protected void initContent(Bundle savedInstanceState) {

        setContentView(LayoutIds.U);
        
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        // initialise number of days threshold for 'New' updates label -- if property exists
        String days = ConfigManager.getProperty("days_difference_before_app_is_old");
        if (!StringUtils.isBlank(days)) {
            // The property holds a positive day count that is turned negative, so "5" becomes -5.
            // A non-numeric value makes parseInt throw.
            oldAppDaysOffset = Integer.valueOf(Integer.parseInt(days)) * -1;
        }

        // get list of applications
        applications = AppData.getInstance().getMobileApplications();
        // The adapter holds the same list reference as the applications field.
        adapter = new AppListAdapter(this, applications);
        ListView list = (ListView) this.findViewById(ViewIds.T5);
        list.setAdapter(adapter);

        // The history is fetched before recordAppViews runs, and isRecentlyUpdated reads only this
        // fetched object.
        availabilityCache = PreferenceStore.getViewHistory(this);
        PreferenceStore.recordAppViews(this, applications);
    }

    @Override
    protected void onResumeContent() {
        // Redrawing the rows reruns getView, which starts a fresh install check for each visible
        // row, so the button text follows apps installed while the screen was away.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.v, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar home item is handled here, and it closes the screen.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    public class AppListAdapter extends ArrayAdapter<MobileApplication> {

        private LayoutInflater inflater;
        private List<MobileApplication> applications;

        public AppListAdapter(Context context, List<MobileApplication> products) {
            super(context, 0, products);
            this.applications = products;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Returns true when the package has no stored calendar. Otherwise it moves the
         * CalendarUtils calendar by oldAppDaysOffset and tests whether the stored one is later.
         * With offset -3 and that calendar at day 100, a stored day 98 gives true and a stored day
         * 96 gives false.
         */
        private boolean isRecentlyUpdated(String packageName) {
            Calendar tempUpdatedCal = CalendarUtils.getCalendar();
            Map<String, Calendar> availabilityHistory = availabilityCache.getCalendars();

            if (availabilityHistory.get(packageName) != null) {
                Calendar cacheCal = availabilityHistory.get(packageName);
                tempUpdatedCal.add(Calendar.DAY_OF_YEAR, oldAppDaysOffset);

                return tempUpdatedCal.before(cacheCal);
            } else {
                return true;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final MobileApplication application = applications.get(position);
            if (application != null) {
                // A new row is inflated on every call and replaces the passed-in convertView, so
                // each task writes only to the row it was given. A null entry returns convertView
                // untouched.
                convertView = inflater.inflate(LayoutIds.N1, null);

                final LoaderImageView image = (LoaderImageView) convertView.findViewById(ViewIds.j0);

                TextView tvApplicationName = (TextView) convertView.findViewById(ViewIds.k0);
                TextView tvApplicationType = (TextView) convertView.findViewById(ViewIds.m0);
                tvApplicationName.setText(application.getAppName());
                tvApplicationType.setText(application.getAppType());

                image.setImageDrawable(application.getImage());

                if (isRecentlyUpdated(application.getPackageName()) == true) {
                    convertView.findViewById(ViewIds.l0).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(ViewIds.l0).setVisibility(View.GONE);
                }
                final Button btnOpen = (Button) convertView.findViewById(ViewIds.a1);
                // Stays hidden until LoadAvailabilityTask finishes; onPostExecute then shows it
                // and hides the h1 view.
                btnOpen.setVisibility(View.GONE);
                TaskRunner.execute(new LoadAvailabilityTask(convertView), new MobileApplication[] { application });

                btnOpen.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The listener captures this row's application, so a click launches that
                        // row's package name.
                        AppLauncher.launchApp(McDonaldsAppListActivity.this, application.getPackageName());
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Runs AppLauncher.isAppInstalled off the UI thread for the one application passed as
     * params[0]. Back on the UI thread it sets the open button text to h0 when the app is
     * installed and g0 otherwise.
     */
    private class LoadAvailabilityTask extends AsyncTask<MobileApplication, Void, Boolean> {
        private final View itemView;

        public LoadAvailabilityTask(View itemView) {
            this.itemView = itemView;
        }

        @Override
        protected Boolean doInBackground(MobileApplication... params) {
            MobileApplication application = params[0];
            return AppLauncher.isAppInstalled(application);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            final Button btnOpen = (Button) itemView.findViewById(ViewIds.a1);
            if (result) {
                btnOpen.setText(StringIds.h0);
            } else {
                btnOpen.setText(StringIds.g0);
            }
            btnOpen.setVisibility(View.VISIBLE);
            itemView.findViewById(ViewIds.h1).setVisibility(View.GONE);

            super.onPostExecute(result);
        }

    }

}
