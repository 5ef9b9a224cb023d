/*
 * Supplies grid cells from two parallel arrays, inflating gridview_row only when no recycled view
 * is offered and then setting the label and icon for the position.
 */
package com.ralbetor.mobilerecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Cells of the home menu grid: an icon above its label.
 */
public class MenuArrayAdapter extends ArrayAdapter<String> {

	private final LayoutInflater inflater;
	private final String[] items;
	private final Integer[] icons;

	public MenuArrayAdapter(Context context, String[] items, Integer[] icons,
			String tag) {
		// The base adapter gets items as well, so the cell count follows the label array, and
		// icons must be at least that long.
		super(context, R.layout.gridview_row, items);
		this.items = items;
		this.icons = icons;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = inflater.inflate(R.layout.gridview_row, parent, false);
		}
		((TextView) row.findViewById(R.id.textViewgrid)).setText(items[position]);
		((ImageView) row.findViewById(R.id.imageViewrecharge))
				.setImageResource(icons[position]);
		return row;
	}
}
