/*
 * A ViewGroup that shows only the first item of a ListAdapter as its single child. An observer
 * registered on the adapter rebuilds that child when the data changes and removes it when the data
 * is invalidated. Measuring sizes the group to its largest visible child plus padding. Layout then
 * places each visible child inside the padded area according to the gravity, which comes from the
 * android:gravity attribute or defaults to CENTER.
 */
package com.solnobex.card2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.solnobex.activity.R;

/**
 * Shows the top card (item 0) of its adapter, placed by gravity.
 */
public class CardContainer extends ViewGroup {

    private ListAdapter mListAdapter;
    private View mTopCard;
    /**
     * Only the attribute constructor reads the gravity from XML; the single-argument constructor
     * keeps CENTER.
     */
    private int mGravity = Gravity.CENTER;
    private final Rect boundsRect = new Rect();
    private final Rect childRect = new Rect();

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // Offers the current top card back to the adapter for reuse, since the adapter itself
            // is unchanged.
            populate(false);
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            clearStack();
        }
    };

    public CardContainer(Context context) {
        super(context);
    }

    public CardContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CardContainer, defStyle, 0);
            mGravity = a.getInt(R.styleable.CardContainer_android_gravity, Gravity.CENTER);
            a.recycle();
        }
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered so its later changes no longer rebuild this view.
        if (mListAdapter != null) {
            mListAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mListAdapter = adapter;
        if (mListAdapter != null) {
            mListAdapter.registerDataSetObserver(mDataSetObserver);
        }
        // Runs even for a null adapter, which then just clears the old card.
        populate(true);
    }

    private void clearStack() {
        removeAllViews();
        mTopCard = null;
    }

    /**
     * Rebuilds the top card from the adapter.
     *
     * @param newAdapter true when the adapter was replaced (no view reuse)
     */
    private void populate(boolean newAdapter) {
        View convertView = newAdapter ? null : mTopCard;
        // The old card is removed before getView, so a reused convertView no longer has this group
        // as parent.
        clearStack();
        if (mListAdapter == null || mListAdapter.getCount() == 0) {
            return;
        }
        View card = mListAdapter.getView(0, convertView, this);
        if (card == null) {
            return;
        }
        // addView refuses a child that already has a parent, so a view the adapter hands back from
        // another group is detached first.
        if (card.getParent() instanceof ViewGroup) {
            ((ViewGroup) card.getParent()).removeView(card);
        }
        LayoutParams params = card.getLayoutParams();
        // Keeps any layout params the card already carries; otherwise the card fills the width and
        // wraps its height.
        if (params == null) {
            params = generateDefaultLayoutParams();
        }
        addView(card, params);
        mTopCard = card;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild takes this group's padding off the specs before measuring the child.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        // A 200x100 child with 10 px padding on each side wants 220x120; an AT_MOST 300 width spec
        // yields 220, and an EXACTLY 400 spec yields 400.
        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
                resolveSize(maxHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Bounds are in this view's own coordinates, so the width is r - l; with width 400 and 10
        // px side padding the area runs from 10 to 390.
        boundsRect.set(getPaddingLeft(), getPaddingTop(),
                r - l - getPaddingRight(), b - t - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // With CENTER, a 200-wide child in that area gets left 10 + (380 - 200) / 2 = 100 and
            // right 300.
            Gravity.apply(mGravity, child.getMeasuredWidth(), child.getMeasuredHeight(),
                    boundsRect, childRect);
            child.layout(childRect.left, childRect.top, childRect.right, childRect.bottom);
        }
    }
}
