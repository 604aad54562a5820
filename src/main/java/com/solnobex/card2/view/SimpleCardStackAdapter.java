/*
 * Supplies CardModel items to a card view as adapter views. Cards are kept in insertion order, and
 * each add notifies observers, so a CardContainer rebuilds its top card at once. getView fills a
 * std_card_inner view through a ViewHolder stored as the view's tag.
 */
package com.solnobex.card2.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnobex.activity.R;
import com.solnobex.card2.model.CardModel;

import java.util.ArrayList;
import java.util.List;

public class SimpleCardStackAdapter extends BaseCardStackAdapter {

    private final Context mContext;
    private final List<CardModel> mData = new ArrayList<CardModel>();

    public SimpleCardStackAdapter(Context context) {
        mContext = context;
    }

    public void add(CardModel item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public CardModel getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position; no stable id comes from the model.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // Only views that carry this adapter's ViewHolder tag are reused; any other view, e.g. one
        // built by another adapter, is replaced by a fresh inflation.
        if (view == null || !(view.getTag() instanceof ViewHolder)) {
            view = LayoutInflater.from(mContext).inflate(R.layout.std_card_inner, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.title = (TextView) view.findViewById(R.id.titleTextView);
            holder.description = (TextView) view.findViewById(R.id.contentTextView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        CardModel model = getItem(position);
        // findViewById returns null when the layout lacks an id, so each missing part is skipped
        // instead of crashing.
        if (holder.image != null) {
            holder.image.setImageDrawable(model.getCardImageDrawable());
        }
        if (holder.title != null) {
            holder.title.setText(model.getTitle());
        }
        if (holder.description != null) {
            holder.description.setText(model.getDescription());
        }
        return view;
    }

    private static class ViewHolder {
        ImageView image;
        TextView title;
        TextView description;
    }
}
