/*
 * Adapter for the settings menu list: each row is inflated from settings_row and gets its label
 * and its icon from the two parallel arrays at the same position.
 */
package com.seltania.lgm;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of the settings menu: the icon imgid[i] beside the label itemname[i].
 */
public class CustomListAdapter extends ArrayAdapter<String> {

	private final Activity context;
	private final String[] itemname;
	private final Integer[] imgid;

	public CustomListAdapter(Activity context, String[] itemname, Integer[] imgid) {
		// The superclass holds itemname, so the row count is its length; imgid needs at least that
		// many entries or the later rows throw.
		super(context, R.layout.settings_row, itemname);
		this.context = context;
		this.itemname = itemname;
		this.imgid = imgid;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// A fresh row is inflated on every call; the view passed in is not reused.
		View rowView = inflater.inflate(R.layout.settings_row, parent, false);
		TextView txtTitle = (TextView) rowView.findViewById(R.id.item);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
		txtTitle.setText(itemname[position]);
		imageView.setImageResource(imgid[position]);
		return rowView;
	}
}
