/*
 * Adapts ContactVo entries into contact rows with a section header, avatar, name, phone number and
 * buttons that send an SMS or place a call, and filters them by name as the user types. The
 * constructor's list is the displayed data and is overwritten by the filter. setNewData replaces a
 * separate master copy that the filter searches. Rows are expected in job order, because a header
 * is shown only where the job differs from the previous row. A row matches when its name contains
 * the typed text, or when its name's first pinyin initial starts with the upper-cased typed text.
 */
package com.solnobex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnobex.activity.R;
import com.solnobex.entity.ContactVo;
import com.solnobex.utils.CommonUtils;
import com.solnobex.utils.HanziToPinyin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

//类继承系统的ArrayAdapter类
public class ContactListAdapter extends ArrayAdapter<ContactVo> {

	// 在实例化的时候提供对应数据源的对象
	private List<ContactVo> contactList;
	// 用于临时存放数据源中的数据
	private List<ContactVo> copyContactList;

	/**
	 * Built lazily in getFilter and reused for every later query.
	 */
	private ContactListFilter contactListFilter;

	public ContactListAdapter(Context context, int resource, List<ContactVo> objects) {
		super(context, resource, objects);
		this.contactList = objects;
		copyContactList = new ArrayList<ContactVo>();
	}

	/**
	 * Clears first, so each call fully replaces what the filter searches; the displayed list is
	 * untouched until a filter runs.
	 */
	public void setNewData(List<ContactVo> objects) {
		if (copyContactList != null) {
			// 如果对象不为空，则先清空之前
			copyContactList.clear();
			copyContactList.addAll(objects);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_contact, parent, false);
			holder.sector = (TextView) convertView.findViewById(R.id.sectorTextView);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatarImageView);
			holder.name = (TextView) convertView.findViewById(R.id.nameTextView);
			holder.phone = (TextView) convertView.findViewById(R.id.phoneTextView);
			holder.smsImage = (ImageView) convertView.findViewById(R.id.sendSMS);
			holder.phoneImage = (ImageView) convertView.findViewById(R.id.makePhone);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		ContactVo contactVo = getItem(position);
		
		String header = contactVo.getJob();  
        if (!TextUtils.isEmpty(header)) {  
            //判断是否为第一个item，或与上一个item的职位不同
            if (position == 0 || !TextUtils.equals(header,getItem(position-1).getJob())) {
                holder.sector.setVisibility(View.VISIBLE);  
                holder.sector.setText(header);  
            } else {  
                holder.sector.setVisibility(View.GONE);  
            }  
        } else {
            holder.sector.setVisibility(View.GONE);
        }
        // The avatar depends only on the last digit of the phone number, so the same number always
        // gets the same picture.
        holder.avatar.setImageDrawable(getContext().getResources().getDrawable(getAvatarId(contactVo.getPhone())));
        holder.name.setText(contactVo.getName());
        // Captured as final so that the click listeners, which are replaced on every bind, act on
        // this row's number even when the view is recycled.
        final String phoneNumber = contactVo.getPhone();
        holder.phone.setText(phoneNumber);
        holder.smsImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    CommonUtils.sendSMS(getContext(),phoneNumber);
			}
		});
        holder.phoneImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.makePhoneCall(getContext(),phoneNumber);
			}
		});
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (contactListFilter == null) {
			contactListFilter = new ContactListFilter(copyContactList);
		}
		// 返回自己定义的过滤器对象
		return contactListFilter;
	}
	
	/**
	 * Caches the row's child views in the view tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	private class ViewHolder {
		TextView sector;
		ImageView avatar;
        TextView name ;
        TextView phone;
        ImageView smsImage;
        ImageView phoneImage;
	}
	
	/**
	 * A null or empty number, or a non-digit last character, throws inside the try and leaves
	 * index at 0. Digits share four drawables: for example, 3 and 7 both give photo_df_3, and 9
	 * gives photo_df_2.
	 */
	private int getAvatarId(String phone){
		int index = 0;
		try {
			index = Integer.parseInt(phone.substring(phone.length()-1, phone.length()));
		} catch (Exception e) {
			e.printStackTrace();
		}
        switch (index) {
        case 0:
        	index = R.drawable.photo_big_local;
			break;
        case 1:
        	index = R.drawable.photo_df_1;
			break;
        case 2:
        	index = R.drawable.photo_df_2;
			break;
        case 3:
        	index = R.drawable.photo_df_3;
			break;
        case 4:
        	index = R.drawable.photo_big_local;
			break;
        case 5:
        	index = R.drawable.photo_df_1;
			break;
        case 6:
        	index = R.drawable.photo_df_2;
			break;
        case 7:
        	index = R.drawable.photo_df_3;
			break;
        case 8:
        	index = R.drawable.photo_big_local;
			break;
        case 9:
        	index = R.drawable.photo_df_2;
			break;

		default:
			index = R.drawable.photo_df_1;
			break;
		}
		// The same variable first holds the digit and then the drawable id, so the value returned
		// is always a resource id.
		return index;
	}

	// 自己定义一个过滤器类，实现用户输入数据字符，过滤集合数据，并把新集合数据显示到Adapter中
	private class ContactListFilter extends Filter {
		// 新建一个用于临时存放原始集合数据的变量
		private List<ContactVo> mOriginalValues;

		// 为变量赋初值
		public ContactListFilter(List<ContactVo> list) {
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
				// Empty input shows the full master copy.
				results.values = copyContactList;
				results.count = copyContactList.size();
			} else { // 如果用户输入了字符，就获取用户输入的字符
				String prefixString = constraint.toString();

				// 原始集合中元素的总数目
				final int count = mOriginalValues.size();

				// 创建一个新集合，用于存放过滤后的结果
				final ArrayList<ContactVo> newValues = new ArrayList<ContactVo>();

				for (int i = 0; i < count; i++) {
					final ContactVo value = mOriginalValues.get(i);
					if (value != null) {
						if (!TextUtils.isEmpty(value.getName())) {
							if (value.getName().contains(constraint)) {
								newValues.add(value);
							} else {
								// 获取用户名
								String username = value.getName();
								if (username.contains(prefixString)) {
									newValues.add(value);
								} else {
									String str = value.getName().substring(0, 1);
									// Only the first character of the name is converted, so
									// firstCharacter is one upper-cased letter. Typed text longer
									// than one letter can therefore match only through the
									// contains checks above.
									String firstCharacter = HanziToPinyin.getInstance().get(str).get(0).target.substring(0, 1).toUpperCase(Locale.getDefault());
									final String[] words = firstCharacter.split(" ");
									final int wordCount = words.length;
		
									// 判断拼音首字母是否以prefixString开头
									for (int k = 0; k < wordCount; k++) {
										// Example: a name whose first character's pinyin begins
										// with z matches typed z or Z.
										if (words[k].startsWith(prefixString.toUpperCase(Locale.getDefault()))) {
											newValues.add(value);
											break;
										}
									}
								}
							}
						}
					}
				}

				// 将过滤后的结果赋给FilterResults对象
				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		/* 该方法就是把过滤得到的数据重新赋给Adapter的集合成员 */
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// With no matches, the previously shown rows stay in place.
			if (results.count > 0) {
				contactList.clear();
				contactList.addAll((List<ContactVo>) results.values);
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

}
