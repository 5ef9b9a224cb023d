/*
 * Backs a spinner with DthPayBean items. The base ArrayAdapter inflates or reuses each row, and
 * its text is then replaced with the bean's dpname, since the base adapter on its own would show
 * the bean's toString().
 */
package com.ralbetor.mobilerecharge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Spinner of DTH providers or banks, showing each one's name.
 */
public class DthPayAdapter extends ArrayAdapter<DthPayBean> {

	public DthPayAdapter(Context context, int layout, ArrayList<DthPayBean> list) {
		super(context, layout, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return withName(position, super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return withName(position,
				super.getDropDownView(position, convertView, parent));
	}

	private View withName(int position, View row) {
		((TextView) row).setText(getItem(position).getDpname());
		return row;
	}
}
