/*
 * Decorates each row that the base ArrayAdapter builds from the names array, in both the closed
 * spinner and its dropdown, by putting the drawable at the same position in the icons array to the
 * left of the text.
 */
package com.ralbetor.mobilerecharge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner items: a name with its icon on the left (icon 0 shows none).
 */
public class CustomAdapter extends ArrayAdapter<String> {

	private final Integer[] icons;

	public CustomAdapter(Context context, int layout, String[] names,
			Integer[] icons) {
		super(context, layout, names);
		this.icons = icons;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return withIcon(position, super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return withIcon(position,
				super.getDropDownView(position, convertView, parent));
	}

	/**
	 * The cast holds only if the layout given to the constructor is a single TextView. An icons
	 * array shorter than the names array throws here.
	 */
	private View withIcon(int position, View row) {
		((TextView) row).setCompoundDrawablesWithIntrinsicBounds(
				icons[position], 0, 0, 0);
		return row;
	}
}
