/*
 * Adapts ContactVo company entries for a list view and filters them as the user types. The list
 * passed to the constructor is the one displayed, and publishResults overwrites it. setNewData
 * fills a separate master copy that the filter reads, so it must receive the full data before
 * filtering has anything to match. A row matches when its company name contains the typed text, or
 * when its name's first pinyin initial equals the first pinyin initial of the typed text.
 */
package com.solnobex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.solnobex.activity.R;
import com.solnobex.entity.ContactVo;
import com.solnobex.utils.HanziToPinyin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CompanyArrayAdapter extends ArrayAdapter<ContactVo> {

	/**
	 * Same object as the adapter's backing store, so clearing and refilling it changes what
	 * getItem returns.
	 */
	private List<ContactVo> companyList;
	private List<ContactVo> copyCompanyList;
    private TextView companyName;

	private CompanyListFilter companyListFilter;

	public CompanyArrayAdapter(Context context, int resource, List<ContactVo> objects) {
		super(context, resource, objects);
		companyList = objects;
		copyCompanyList = new ArrayList<ContactVo>();
	}
	
	/**
	 * Appends without clearing, so each call adds to whatever the master copy already holds.
	 */
	public void setNewData(List<ContactVo> objects){
		if(copyCompanyList != null){
			copyCompanyList.addAll(objects);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_select_company, parent, false);
			// companyName is a field, not a local, so it holds the view of whichever row the
			// current call is binding.
			companyName = (TextView) convertView.findViewById(R.id.companyTextView);
			convertView.setTag(companyName);
		}else{
			companyName = (TextView) convertView.getTag();
		}
		ContactVo contactVo = getItem(position);
		if(contactVo != null){
			companyName.setText(contactVo.getCompany());
		}
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if(companyListFilter == null){
			// Created once around the master copy itself, not a copy of it, so later setNewData
			// calls are still seen by the filter.
			companyListFilter = new CompanyListFilter(copyCompanyList);
		}
		// 返回自己定义的过滤器对象
		return companyListFilter;
	}

	// 自己定义一个过滤器类，实现用户输入数据字符，过滤集合数据，并把新集合数据显示到Adapter中
	private class CompanyListFilter extends Filter {
		// 新建一个用于临时存放原始集合数据的变量
		private List<ContactVo> mOriginalValues;
		
		// 为变量赋初值
		public CompanyListFilter(List<ContactVo> list) {
			this.mOriginalValues = list;
		}

		// 过滤集合数据
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// 原始集合为空时新建一个ArrayList（没有此变量，就会有空指针异常）
			if (mOriginalValues == null)
				mOriginalValues = new ArrayList<ContactVo>();

			// 创建一个FilterResults变量，用于存放过滤结果
			FilterResults results = new FilterResults();

			// 如果用户没有输入字符，就显示所有元素
			if (constraint == null || constraint.length() == 0) {
				// Empty input restores the whole master copy, not the currently shown subset.
				results.values = copyCompanyList;
				results.count = copyCompanyList.size();
			} else {
				// Only the first typed character matters for the pinyin branch; its first pinyin
				// letter is upper-cased next so the comparison ignores case.
				String prefixString = HanziToPinyin.getInstance().get(constraint.toString().substring(0, 1)).get(0).target
						.substring(0, 1);
				prefixString = prefixString.toUpperCase(Locale.getDefault());
				
				// 原始集合中元素的总数目
				final int count = mOriginalValues.size();

				// 创建一个新集合，用于存放过滤后的结果
				final ArrayList<ContactVo> newValues = new ArrayList<ContactVo>();

				for (int i = 0; i < count; i++) {
					final ContactVo  value = mOriginalValues.get(i);
					if(value != null){
						if(!TextUtils.isEmpty(value.getCompany())){
							// A direct substring match on the full typed text is tried before any
							// pinyin comparison.
							if(value.getCompany().contains(constraint)){
								newValues.add(value);
							}else{
								// username is a single upper-cased initial of the company name, so
								// startsWith against the one-letter prefix amounts to comparing
								// initials.
								String username = HanziToPinyin.getInstance().get(value.getCompany().substring(0,1)).get(0).target.substring(0, 1);
								username = username.toUpperCase(Locale.getDefault());
								
								if (username.startsWith(prefixString)) {
									newValues.add(value);
								} else {
									final String[] words = username.split(" ");
									final int wordCount = words.length;
									for (int k = 0; k < wordCount; k++) {
										if (words[k].startsWith(prefixString)) {
											newValues.add(value);
											break;
										}
									}
								}
							}
						}
					}
				}

				// 将过滤后得到的新集合对象赋值给FilterResults的values成员变量
				results.values = newValues;
				// 将过滤结果集中元素的总数目赋值给count成员变量
				results.count = newValues.size();
			}

			return results;
		}

		/* 该方法就是把过滤得到的数据重新赋给Adapter的集合成员 */
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// An empty result leaves the shown list as it was and only invalidates the view.
			if (results.count > 0) {
				companyList.clear();
				companyList.addAll((List<ContactVo>) results.values);
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
	
}
