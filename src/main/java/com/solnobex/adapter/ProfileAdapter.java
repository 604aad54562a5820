/*
 * Read-only list of key-value rows, each showing an EntityValue's key beside its value.
 */
package com.solnobex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solnobex.activity.R;
import com.solnobex.entity.EntityValue;

import java.util.List;

/**
 * 名称-值 列表
 */
public class ProfileAdapter extends ArrayAdapter<EntityValue> {

	public ProfileAdapter(Context context, int resource, List<EntityValue> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; both text views are set on every call, so a reused row never
		// keeps text from its earlier item.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_profile, parent, false);
		}
		EntityValue entityValue = getItem(position);
		((TextView) convertView.findViewById(R.id.nameTextView)).setText(entityValue.getKey());
		((TextView) convertView.findViewById(R.id.valueTextView)).setText(entityValue.getValue());
		return convertView;
	}
}
