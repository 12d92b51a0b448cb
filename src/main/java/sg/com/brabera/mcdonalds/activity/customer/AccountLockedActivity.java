/*
 * Shows the account-locked screen. Every way out of it, whether the back key, the up arrow or the
 * Done menu item, restarts the home screen through IntentLauncher.restartHome.
 */
package sg.com.brabera.mcdonalds.activity.customer;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.navigation.AppActivity;
import app.navigation.IntentLauncher;

import res.LayoutIds;
import res.MenuIds;
import res.ViewIds;

public final class AccountLockedActivity extends AppActivity {
	
	@Override
	protected void initContent(Bundle savedInstanceState) {
		setContentView(LayoutIds.accountLocked);

		ActionBar actionbar = getActionBar();
		if(actionbar != null){
			actionbar.setDisplayHomeAsUpEnabled(true);
		}

		// Display options 0 with mask DISPLAY_SHOW_HOME clear only the home-icon flag, so the up
		// arrow set above stays enabled.
		if(actionbar != null)
			actionbar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
	}
	
	@Override
	public void onBackPressed() { 
		super.onBackPressed();
		// Home is restarted after the default back handling has run.
		IntentLauncher.restartHome(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuIds.accountLocked, menu);
		final MenuItem item = menu.findItem(ViewIds.menuDone);
		if (item != null) {
			item.setVisible(true);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home || item.getItemId() == ViewIds.menuDone) {

			IntentLauncher.restartHome(this);

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		if (menu != null) {
			// The Done item is made visible on every menu preparation, as well as when the menu is
			// created.
			final MenuItem item = menu.findItem(ViewIds.menuDone);
			if (item != null) {
				item.setVisible(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResumeContent() {
	}
	
}
