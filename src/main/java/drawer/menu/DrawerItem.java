/*
 * Clickable drawer row holding a title, a subtitle, an action id and an icon resource id.
 * createView shows only the icon and the title; the subtitle is stored but not displayed. The
 * action id is read back through getActionId.
 */
package drawer.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import res.LayoutIds;
import res.ViewIds;

public class DrawerItem implements DrawerRow {

    private final String title;
    private final String subtitle;
    /**
     * Id resource that DrawerMenu resolves from the config value of the action; it is 0 when no
     * action is configured.
     */
    private final int actionId;
    /**
     * Drawable resource id resolved from the icon name in the config.
     */
    private final int iconRes;

    public DrawerItem(String title, String subtitle, int actionId, int iconRes) {
        this.title = title;
        this.subtitle = subtitle;
        this.actionId = actionId;
        this.iconRes = iconRes;
    }

    @Override
    public View createView(View convertView, LayoutInflater inflater) {
        // Inflates a fresh row on each call, so views handed back by the list are not reused.
        View view = inflater.inflate(LayoutIds.drawerItem, null);
        ImageView imageView = (ImageView) view.findViewById(ViewIds.drawerItemIcon);
        TextView txtTitle = (TextView) view.findViewById(ViewIds.drawerItemTitle);
        imageView.setImageResource(this.getIconRes());
        txtTitle.setText(this.getTitle());
        return view;
    }

    public int getActionId() {
        return actionId;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isClickable() {
        return true;
    }

}
