package drawer.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import res.LayoutIds;
import res.ViewIds;

/**
 * Non-clickable section heading row for the drawer, showing a title and a divider.
 */
public class DrawerSectionItem implements DrawerRow {

    private final String title;

    public DrawerSectionItem(String title) {
        this.title = title;
    }

    @Override
    public View createView(View convertView, LayoutInflater inflater) {
        View view = inflater.inflate(LayoutIds.drawerSectionItem, null);
        // Clearing the listeners and disabling long-click keeps the heading from reacting to taps
        // or long presses.
        view.setOnClickListener(null);
        view.setOnLongClickListener(null);
        view.setLongClickable(false);
        TextView txtTitle = (TextView) view.findViewById(ViewIds.sectionTitle);
        txtTitle.setText(this.getTitle());
        // An empty title makes the divider INVISIBLE, which still keeps its space in the layout,
        // unlike GONE.
        if (getTitle().equals("")) {
            view.findViewById(ViewIds.sectionDivider).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(ViewIds.sectionDivider).setVisibility(View.VISIBLE);
        }
        return view;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

}
