/*
 * Turns a list of DisplayCategory entries into list rows. Each row shows the category name in
 * upper case and an image built from the category's ID, its image URL and the size given to the
 * constructor.
 */
package app.customize;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import res.LayoutIds;
import res.ViewIds;

import java.util.List;

import sg.com.brabera.mcdonalds.util.MenuLoaderImageView;
import sg.com.brabera.wos.rests.v2.data.business.DisplayCategory;

public class CategoryAdapter extends ArrayAdapter<DisplayCategory> {
	/**
	 * Passed to every CategoryImage, so all rows load their images at the same size.
	 */
	private final int imageSize;
	private final List<DisplayCategory> categories;
	private LayoutInflater inflater;

	public CategoryAdapter(Context context, List<DisplayCategory> modList, int imageSize) {
		super(context, 0, modList);
		categories = modList;
		this.imageSize = imageSize;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DisplayCategory category = categories.get(position);
	
		if (category != null) {
			// A new row is inflated on every call, so the recycled convertView is not reused for
			// non-null categories.
			convertView = inflater.inflate(LayoutIds.category_item, null);
			((TextView) convertView.findViewById(ViewIds.title)).setText(category.getCategoryName().toUpperCase());
			((MenuLoaderImageView) convertView.findViewById(ViewIds.image))
					.setImageDrawable(new MenuLoaderImageView.CategoryImage(category.getCategoryId(), imageSize, category.getImageUrl()));
		} 
		
		return convertView;
	}

}
