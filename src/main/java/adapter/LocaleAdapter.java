/*
 * Lists the app's locales using the platform's one-line list row and spinner drop-down layouts.
 * Both the closed view and the drop-down rows are built by ArrayAdapter and then relabelled by
 * named with LocaleManager's display name for the locale.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import sg.com.brabera.mcdonalds.util.LocaleManager;

/**
 * The app's languages, each shown by its own name.
 */
public class LocaleAdapter extends ArrayAdapter<Locale> {

    public LocaleAdapter(Context context, List<Locale> locales) {
        super(context, android.R.layout.simple_list_item_1, locales);
        // Drop-down rows use the platform's spinner item, while the closed view keeps
        // simple_list_item_1 from the constructor.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter first fills the row with the locale's toString text; named then overwrites
        // it.
        return named((TextView) super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return named((TextView) super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Shared by both views so the closed spinner and its list always show the same name for a
     * position.
     */
    private TextView named(TextView view, int position) {
        view.setText(LocaleManager.getLanguageDisplayName(getItem(position)));
        return view;
    }
}
