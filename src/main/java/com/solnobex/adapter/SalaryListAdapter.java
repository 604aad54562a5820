/*
 * Binds SalaryVO entries to rows showing a month icon, a year-and-month date and a prompt naming
 * the month. The getMouth value is expected to start with a four-digit year and end with a
 * two-digit month. For example, 201503 gives the year 2015 with the year string resource, then
 * month 3 with the month string resource. The icon is a mipmap looked up by the name month_ plus
 * the value's last two characters.
 */
package com.solnobex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnobex.activity.R;
import com.solnobex.entity.SalaryVO;

import java.text.DecimalFormat;
import java.util.List;

public class SalaryListAdapter extends ArrayAdapter<SalaryVO> {

	public SalaryListAdapter(Context context, int resource, List<SalaryVO> objects) {
		super(context, resource, objects);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_salary, parent, false);
			viewHolder.monthImage = (ImageView) convertView.findViewById(R.id.moneyImageView);
			viewHolder.theoryText = (TextView) convertView.findViewById(R.id.theoryTextView);
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.timeTextView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		SalaryVO salaryVO = getItem(position);
		String salaryMonth = salaryVO.getMouth();
		if(salaryMonth != null){
			viewHolder.dateText.setText(formatDate(salaryMonth));
		}
		viewHolder.theoryText.setText(titleString(getMonth(salaryMonth)));
		String monthImageId = getMonthImageId(salaryVO.getMouth());
		Resources resources = getContext().getResources();
		
		// Looked up under the mipmap type, so each month_ name must exist there; a missing name
		// yields id 0 and getDrawable throws.
		int resID = resources.getIdentifier(monthImageId,"mipmap",getContext().getPackageName());
		
		final Drawable image = resources.getDrawable(resID);
		viewHolder.monthImage.setImageDrawable(image);
		return convertView;
	}
	
	private String formatDate(String time){
		StringBuilder sb = new StringBuilder();
		try {
			sb.append(getYear(time)).append(getContext().getResources().getString(R.string.year));
			sb.append(getMonth(time)).append(getContext().getResources().getString(R.string.month));
			time = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}
	
	/**
	 * Keeps the first four characters only when the value is longer than four; shorter or empty
	 * values come back unchanged.
	 */
	private String getYear(String time) {
		try {
			if(!TextUtils.isEmpty(time)){
				if(time.length() > 4){
					time = time.substring(0, 4);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Parses the last two characters, so 201503 gives 3 and 201512 gives 12; an empty or null
	 * value falls through to parsing the whole string.
	 */
	private Integer getMonth(String time) {
		try {
			if(!TextUtils.isEmpty(time)){
				return Integer.parseInt(time.substring(time.length()-2, time.length()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Integer.parseInt(time);
	}
	
	private String titleString(Integer month){
		StringBuilder sb = new StringBuilder();
		// Integer formatting drops the leading zero, so month 03 appears as 3 in the prompt.
		sb.append("点击查看").append(month).append("月工资详情");
		return sb.toString();
	}

	private class ViewHolder {
		ImageView monthImage;
		TextView theoryText;
		TextView dateText;
	}

	private String createSalary(String price,String value) {
        StringBuilder sb = new StringBuilder();
        sb.append(price).append(":").append(formatValue(value));
		return sb.toString();
	}
	
	
	private String getMonthImageId(String time) {
		StringBuilder sb = new StringBuilder();
		sb.append("month_");
		sb.append(time.substring(time.length()-2, time.length()));
		return sb.toString();
	}

	private String formatValue(String str) {
		// Always shows two decimals: 1234.5 becomes 1234.50. A non-numeric string makes
		// Double.valueOf throw NumberFormatException.
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(Double.valueOf(str));
	}

}
