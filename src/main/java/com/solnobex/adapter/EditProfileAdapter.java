/*
 * Lists key-value pairs with an editable value on each row and writes every edit straight back
 * into the EntityValue at that position, so the list passed in already holds the user's input
 * without any save step.
 */
package com.solnobex.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.solnobex.activity.R;
import com.solnobex.entity.EntityValue;

import java.util.List;

/**
 * 可编辑的名称-值 列表，输入的值写回 EntityValue
 */
public class EditProfileAdapter extends ArrayAdapter<EntityValue> {

	public EditProfileAdapter(Context context, int resource, List<EntityValue> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 每行一个输入框，不复用，避免输入监听写到别的行
		View view = LayoutInflater.from(getContext()).inflate(R.layout.item_edit, parent, false);
		// Final so that the watcher below writes into this row's own item.
		final EntityValue entityValue = getItem(position);
		((TextView) view.findViewById(R.id.nameTextView)).setText(entityValue.getKey());
		EditText valueEditText = (EditText) view.findViewById(R.id.valueTextView);
		// Filled before the watcher is attached, so loading the initial value doesn't trigger a
		// write-back.
		valueEditText.setText(entityValue.getValue());
		valueEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every change, including clearing the field, which stores an empty
				// string.
				entityValue.setValue(s.toString());
			}
		});
		return view;
	}
}
