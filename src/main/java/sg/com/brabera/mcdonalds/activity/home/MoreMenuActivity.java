/*
 * Shows the drawer's entries as a full-screen list for the More tab. The entries are reloaded and
 * the adapter rebuilt on each resume, so the list follows the current login state. A tap hands the
 * entry's action id to MenuNavigationActivity.
 */
package sg.com.brabera.mcdonalds.activity.home;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import address.format.CustomerService;
import app.navigation.AppActivity;
import drawer.menu.DrawerItem;
import drawer.menu.DrawerMenu;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;
import sg.com.brabera.mcdonalds.util.StringUtils;
import ui.home.MenuNavigationActivity;

/**
 * The More tab: the drawer's entries for the customer's login state, as a full screen list.
 */
public class MoreMenuActivity extends AppActivity {
    private ListView list;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(LayoutIds.more_menu);
        getActionBar().setTitle(StringUtils.blackFontText(getString(StringIds.more_title)));
        list = (ListView) findViewById(ViewIds.more_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // Rows that are not DrawerItem objects do nothing when tapped.
                if (item instanceof DrawerItem) {
                    MenuNavigationActivity.openDrawerAction(MoreMenuActivity.this, ((DrawerItem) item).getActionId());
                }
            }
        });
    }

    @Override
    protected void onResumeContent() {
        // Items are loaded before the adapter is built from them, for the login state at that
        // moment.
        DrawerMenu.getInstance().loadItems(this);
        list.setAdapter(DrawerMenu.getInstance().buildAdapter(this, CustomerService.getInstance().isLoggedIn()));
    }
}
