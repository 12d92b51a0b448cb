/*
 * List adapter for the navigation drawer that hands each row's view creation to the DrawerRow at
 * that position, passing the recycled view and a shared inflater.
 */
package drawer.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class DrawerAdapter extends ArrayAdapter<DrawerRow> {
    private LayoutInflater inflater;
    private List<DrawerRow> items;

    public DrawerAdapter(Context context, List<DrawerRow> navDrawerItems) {
        // Rows build their own views, so no item layout resource is given and 0 is passed.
        super(context, 0, navDrawerItems);
        this.items = navDrawerItems;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position).createView(convertView, inflater);
    }

}
