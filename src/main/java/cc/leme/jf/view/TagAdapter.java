/*
 * Supplies the tags for TagFlowLayout. getCount and getItem expose the list, and the subclass
 * builds each tag's view in getView. onSelect and onUnSelect are optional hooks the layout calls
 * when a tag's selection flips. notifyDataSetChanged makes the attached layout rebuild every tag.
 */
package cc.leme.jf.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * TagFlowLayout的数据：每项由getView生成一个标签，选中、取消选中时回调onSelect、onUnSelect
 */
public abstract class TagAdapter<T> {

    private List<T> mTagDatas;
    private OnDataChangedListener mOnDataChangedListener;

    public TagAdapter(List<T> datas) {
        // A null list is replaced by an empty one, so getCount returns 0.
        mTagDatas = datas == null ? new ArrayList<T>() : datas;
    }

    interface OnDataChangedListener {
        void onChanged();
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }

    public int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    /** 数据变了之后调用，标签重新生成 */
    public void notifyDataSetChanged() {
        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onChanged();
        }
    }

    public abstract View getView(ViewGroup parent, int position, T t);

    public void onSelect(ViewGroup parent, View view, int position) {
    }

    public void onUnSelect(ViewGroup parent, View view, int position) {
    }
}
