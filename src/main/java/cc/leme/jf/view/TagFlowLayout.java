/*
 * Lays out the adapter's tag views in rows, left to right, wrapping when the next tag would pass
 * the right padding. setAdapter registers this layout as the adapter's change listener and builds
 * the views, and onChanged rebuilds them from scratch. onMeasure and onLayout apply the same
 * wrapping rule, including child margins, so the measured height matches the placed rows.
 */
package cc.leme.jf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式标签：标签从左到右排，一行放不下就换行。可选中时点击标签切换它的选中状态（View.setSelected），
 * 并回调TagAdapter的onSelect/onUnSelect；点击总会回调OnTagClickListener。
 */
public class TagFlowLayout extends ViewGroup implements TagAdapter.OnDataChangedListener {

    private TagAdapter mTagAdapter;
    private boolean mCheckable = true;
    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnTagClickListener {
        void onTagClick(ViewGroup parent, View view, int position);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    /** 是否可以选中标签，默认可以 */
    public void setCheckable(boolean checkable) {
        mCheckable = checkable;
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        // Registering here is what lets a later notifyDataSetChanged reach onChanged.
        mTagAdapter.setOnDataChangedListener(this);
        changeAdapter();
    }

    @Override
    public void onChanged() {
        changeAdapter();
    }

    @SuppressWarnings("unchecked")
    private void changeAdapter() {
        // Every existing tag view is discarded, so selection states are lost on each data change.
        removeAllViews();
        if (mTagAdapter == null) {
            return;
        }
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            final View tagView = mTagAdapter.getView(this, i, mTagAdapter.getItem(i));
            // Captured per iteration so each click reports its own index.
            final int position = i;
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCheckable) {
                        // Selection lives only in the view's selected state. The flip happens
                        // before the adapter hook and the click listener, so both see the new
                        // state.
                        boolean select = !v.isSelected();
                        v.setSelected(select);
                        if (select) {
                            mTagAdapter.onSelect(TagFlowLayout.this, v, position);
                        } else {
                            mTagAdapter.onUnSelect(TagFlowLayout.this, v, position);
                        }
                    }
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(TagFlowLayout.this, v, position);
                    }
                }
            });
            addView(tagView);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children get MarginLayoutParams so measuring and layout can read margins. Because
        // checkLayoutParams rejects other types, addView converts them through
        // generateLayoutParams(LayoutParams).
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width means no limit, so every tag stays on one row.
        int maxLineWidth = (modeWidth == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : sizeWidth)
                - getPaddingLeft() - getPaddingRight();

        int width = 0, height = 0, lineWidth = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children are measured against the full parent spec with no space marked as used, so
            // one tag may take the whole content width.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A row wraps only if it already holds a tag, so a tag wider than the row sits alone
            // rather than leaving an empty row. Example: max 300, row at 250, next tag 80 closes
            // the row at width 250 and starts a new one.
            if (lineWidth + childWidth > maxLineWidth && lineWidth > 0) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        // The last row is never closed inside the loop, so it is added here.
        width = Math.max(width, lineWidth) + getPaddingLeft() + getPaddingRight();
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // EXACTLY takes the parent's width; otherwise the width is the widest row plus padding.
        // The height is resolved against the parent's spec.
        setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? sizeWidth : width,
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = getWidth() - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Uses the same rule as onMeasure, with positions taken from this view's left edge. A
            // tag moves down only if the row is non-empty and the tag would cross the right
            // padding.
            if (left + childWidth > maxRight && left > getPaddingLeft()) {
                left = getPaddingLeft();
                top += lineHeight;
                lineHeight = 0;
            }
            // Margins offset the child inside its slot, and childWidth includes them when
            // advancing.
            int cl = left + lp.leftMargin;
            int ct = top + lp.topMargin;
            child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
            left += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
