package drawer.menu;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A drawer row builds its own view and reports whether it responds to taps.
 */
public interface DrawerRow {

    public View createView(View convertView, LayoutInflater inflater);

    public boolean isClickable();

}
