/*
 * Lets the user pick which of several order items to customize. It holds one list of
 * ProductCustomizations per item. Tapping a numbered row opens CustomizeAllActivity with that
 * item's list under request code 2, and onActivityResult puts the edited list back at its
 * position. Going back through the button or up returns the whole nested list as the result. When
 * there is exactly one item, the list screen is skipped: that item opens at once, and its result
 * or cancellation also closes this screen.
 */
package sg.com.brabera.mcdonalds.activity.grilling;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import address.format.OrderMenuController;

import app.navigation.AppListActivity;
import app.navigation.IntentLauncher;

import customization.ui.ProductCustomizations;

import res.LayoutIds;
import res.MenuIds;
import res.ViewIds;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Selection activity. Allows the user to select item to customize if there are several
 */
public class CustomizeItemSelectionActivity extends AppListActivity implements CustomizationNumberAdapter.PositionClickListener {

    /**
     * The working copy of the lists; onActivityResult replaces entries in it, and it is what gets
     * returned to the caller.
     */
    private ArrayList<ArrayList<ProductCustomizations>> customizationLists;
    private void initList(){
        ListView list = getListView();
        // NUM_ITEM sets the row count. The adapter labels rows by position, so the data strings
        // only fix how many rows there are.
        int numItem = getIntent().getIntExtra("NUM_ITEM", 0);
        //data
        ArrayList<String> data = new ArrayList<>();
        for(int i=0; i< numItem; i++){
            data.add(""+i);
        }
        CustomizationNumberAdapter adapter = new CustomizationNumberAdapter(this, numItem, data, this);
        list.setAdapter(adapter);
    }

    @Override
    public void onPositionClick(int position) {
        // Reads the lists from the intent on each tap. If the tapped item has no customizable
        // products, nothing opens.
        ArrayList<ArrayList<ProductCustomizations>> customizationsList = (ArrayList<ArrayList<ProductCustomizations>>) getIntent().getSerializableExtra("customizations_list");
        if(customizationsList.get(position).size()>0){
            //open list of items that can be customized
            Intent intent = new Intent(this, CustomizeAllActivity.class);
            intent.putExtra("customizations_list", (Serializable)customizationsList.get(position));
            // ITEMINDEX is the 1-based number used in the next screen's title; ITEM_INDEX is read
            // back in onActivityResult, defaulting to 0, to place the returned list.
            intent.putExtra("ITEMINDEX",Integer.toString(position+1));
            intent.putExtra("ITEM_INDEX",position);
            startActivityForResult(intent, 2);
        }
    }

    public void backToOrderBtnClick(View view){
        // Returns the current lists, edits included, as an OK result; the view argument is unused,
        // which is why onActivityResult can pass null.
        Intent intent = new Intent();
        intent.putExtra("customizations_list", (Serializable) customizationLists);
        setResult(RESULT_OK, intent);
        finish();
    }



    @Override
    public void initContent(Bundle savedInstanceState){
        setContentView(LayoutIds.activity_customize_item_selection);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);

        customizationLists = (ArrayList<ArrayList<ProductCustomizations>>) getIntent().getSerializableExtra("customizations_list");
        // With a single item, the list is never built and the item opens straight away.
        if (customizationLists.size() == 1){
            //if there is only one item for customizing go next directly
            onPositionClick(0);
        } else {
            initList();
        }
    }

    @Override
    protected void onResumeContent() {
        // Rebuilds the menu so that onPrepareOptionsMenu refreshes the cart icon each time the
        // screen returns.
        this.invalidateOptionsMenu();
    }

    public void handleMenuItem(int menyId){
        // Up returns the same OK result as the back button, so edits are kept either way.
        if (menyId == android.R.id.home) {
            Intent intent = new Intent();
            intent.putExtra("customizations_list", (Serializable) customizationLists);
            setResult(RESULT_OK, intent);
            finish();
        } else if (menyId == ViewIds.action_cart) {
            IntentLauncher.continueOrder(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // The returned list replaces the one at ITEM_INDEX; with one item, the screen
                // passes the result straight on to its own caller.
                int position = data.getIntExtra("ITEM_INDEX",0);
                customizationLists.set(position,(ArrayList<ProductCustomizations>) data.getSerializableExtra("customizations_list"));
                if(customizationLists.size() == 1){
                    this.backToOrderBtnClick(null);
                }
            }else{
                // When a single-item edit is cancelled, the screen finishes without setting a
                // result, since there is no list for the user to go back to.
                if (customizationLists.size() == 1){
                    this.finish();
                }
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.customize_item_selection, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            handleMenuItem(id);
            return true;
        }
        if (id == ViewIds.action_cart) {
            handleMenuItem(id);
            return true;
        }
        if(id == ViewIds.action_more){
            handleMenuItem(id);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuCart = menu.findItem(ViewIds.action_cart);
        // The cart icon changes with the day part reported by OrderMenuController.
        menuCart.setIcon(OrderMenuController.getInstance().getDayPartIconRes());
        return super.onPrepareOptionsMenu(menu);


    }


}
