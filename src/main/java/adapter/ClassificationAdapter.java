/*
 * Shows each nutrition classification as a tile with its name and a thumbnail drawable. getView
 * reads the item from the list kept in classifications, asks NutritionCache for the
 * classification's thumbnail image, and hands its URL, or null when no image is cached, to a
 * MenuLoaderImageView.NCategoryThumb together with the class code.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import app.config.NutritionCache;
import res.LayoutIds;
import res.ViewIds;
import sg.com.brabera.mcdonalds.util.MarketUtils;
import sg.com.brabera.mcdonalds.util.MenuLoaderImageView;
import sg.com.brabera.wos.rests.v2.data.business.Image;
import sg.com.brabera.wos.rests.v2.data.business.NutritionClassification;

/**
 * The tiles of the nutrition menu: each classification's image and name.
 */
public class ClassificationAdapter extends ArrayAdapter<NutritionClassification> {

    /**
     * Taken from the context's layout inflater service once, in the constructor, and reused for
     * every row.
     */
    private LayoutInflater inflater;
    /**
     * The list passed to the constructor; getView indexes it directly by position.
     */
    private List<NutritionClassification> classifications;

    public ClassificationAdapter(Context context, List<NutritionClassification> modList) {
        super(context, 0, modList);
        classifications = modList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so only the first use of a row inflates the layout.
        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds.category_item, null);
        }
        // Both the title and the image are set on every call, so a recycled row never keeps the
        // previous classification's content.
        NutritionClassification classification = classifications.get(position);
        ((TextView) convertView.findViewById(ViewIds.title)).setText(classification.getName());
        // A null image still yields a drawable: the thumb is built from the class code with a null
        // URL.
        Image image = NutritionCache.getInstance().getClassificationImage(classification, MarketUtils.ImageSize.THUMB);
        ((MenuLoaderImageView) convertView.findViewById(ViewIds.image)).setImageDrawable(
                new MenuLoaderImageView.NCategoryThumb(classification.getClassCode(), image == null ? null : image.getImageUrl()));
        return convertView;
    }
}
