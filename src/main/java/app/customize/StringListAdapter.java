/*
 * Shows a list of strings, one per row, in the text view of a simple list layout. Recycled rows
 * are reused, and only their text is replaced.
 */
package app.customize;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import res.LayoutIds;
import res.ViewIds;

import java.util.List;

@SuppressLint("UseSparseArrays")
public class StringListAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    private List<String> items;

    public StringListAdapter(Context context, List<String> modList) {
        super(context, 0, modList);
        items = modList;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            convertView = inflater.inflate(LayoutIds.simple_listview, null);
        }

        TextView view = (TextView) convertView.findViewById(ViewIds.text);
        // items is the same list given to the superclass, so the positions ArrayAdapter asks for
        // index directly into it.
        view.setText(items.get(position));

        return convertView;
    }

}
