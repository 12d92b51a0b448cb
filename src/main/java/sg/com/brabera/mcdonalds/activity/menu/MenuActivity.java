/*
 * Shows the nutrition classifications from NutritionCache in a grid and opens MenuCategoryActivity
 * for the one tapped. initContent builds the grid and its click listener once, and onResumeContent
 * does nothing, so the grid is not rebuilt when the screen resumes.
 */
package sg.com.brabera.mcdonalds.activity.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import app.config.NutritionCache;
import app.navigation.AppActivity;
import app.navigation.IntentLauncher;

import res.LayoutIds;
import res.MenuIds;
import res.ViewIds;

import java.util.List;

import adapter.ClassificationAdapter;

import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.wos.rests.v2.data.business.NutritionClassification;

/**
 * Menu Activity
 * Shows the menu classifications in a grid; tapping one opens MenuCategoryActivity.
 */
public class MenuActivity extends AppActivity {

    @Override
    protected void onResumeContent() {
    }

    @Override
    public void initContent(Bundle savedInstanceState) {


        setContentView(LayoutIds.activity_menu);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        GridView menuGrid = (GridView) findViewById(ViewIds.menu_grid);
        // Classifications are taken from the cache as they stand; this screen does not load them
        // itself.
        List<NutritionClassification> classifications = NutritionCache.getInstance().getClassifications();

        ClassificationAdapter adapter = new ClassificationAdapter(this, classifications);
        menuGrid.setAdapter(adapter);

        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getBaseContext(), MenuCategoryActivity.class);
                // The grid position, not a field of the classification, is sent as CATEGORY_ID, so
                // tapping the third tile sends 2 and the receiver has to use the same list order.
                intent.putExtra(MarketUtils.ParamKey.CATEGORY_ID.name(), position);
                // Opens the category screen without a transition animation.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Up opens home through IntentLauncher.openHome; every other item goes to the
            // superclass.
            case android.R.id.home:
                IntentLauncher.openHome(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
