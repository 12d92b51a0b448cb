/*
 * Non-clickable drawer row showing one line of text; DrawerMenu uses it for the app version name
 * placed after every other row.
 */
package drawer.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import res.LayoutIds;
import res.ViewIds;

public class DrawerHeaderItem implements DrawerRow {

    private final String text;

    public DrawerHeaderItem(String text) {
        this.text = text;
    }

    @Override
    public View createView(View convertView, LayoutInflater inflater) {
        // A new view is inflated without a parent on every call, and convertView is not reused.
        View view = inflater.inflate(LayoutIds.drawerHeaderItem, null);
        TextView txt = (TextView) view.findViewById(ViewIds.drawerItemTitle);
        txt.setText(this.getText());
        return view;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

}
