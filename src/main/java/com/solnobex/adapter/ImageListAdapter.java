/*
 * Shows one image per SalaryVO row, choosing a drawable by name from the last two characters of
 * the entry's getMouth value. getMonthImageId turns a value ending in 03 into the name mouth_03.
 * getView resolves that name with getIdentifier against this app's package and binds the result to
 * the row's ImageView.
 */
package com.solnobex.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.solnobex.activity.R;
import com.solnobex.entity.SalaryVO;

import java.util.List;

public class ImageListAdapter extends ArrayAdapter<SalaryVO> {

	public ImageListAdapter(Context context, int resource, List<SalaryVO> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item, parent, false);
			viewHolder.monthImage = (ImageView) convertView.findViewById(R.id.moneyImageView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		SalaryVO salaryVO = getItem(position);
		String monthImageId = getMonthImageId(salaryVO.getMouth());
		Resources resources = getContext().getResources();
		
		// getIdentifier returns 0 when no drawable has that name, and getDrawable(0) throws
		// Resources.NotFoundException, so every month value needs a matching resource.
		int resID = resources.getIdentifier(monthImageId,"drawable",getContext().getPackageName());
		
		final Drawable image = resources.getDrawable(resID );
		viewHolder.monthImage.setImageDrawable(image);
		return convertView;
	}
	
	private class ViewHolder{
		ImageView monthImage;
	}
	
	private String getMonthImageId(String time){
		StringBuilder sb = new StringBuilder();
		sb.append("mouth_");
		// Needs at least two characters; a shorter value throws StringIndexOutOfBoundsException.
		sb.append(time.substring(time.length()-2, time.length()));
		return sb.toString();
	}

}
