/*
 * Binds a list of items to a list widget, with subclasses filling rows in convert and handling
 * taps in onItemClick. When the list is null or empty it still reports one row, which getView
 * inflates and hides, and getDataCount gives the real item count. For real rows, getView fills a
 * new or recycled ViewHolder and wires each id in the shared clickableIds set to this adapter. It
 * tags each of those views with the position that onClick reads back. The handleHttpResult methods
 * turn a JSON response's body array into items through Gson and a private ParameterizedType, then
 * bind or append them and post numbered Handler messages.
 */
package com.jf;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommonAdapter2<T> extends BaseAdapter implements View.OnClickListener {
	
    protected Context mContext;
    protected List<T> mDatas;
    protected LayoutInflater mInflater;
    protected final int mItemLayoutId;
    /**
     * Passed to every ViewHolder as the same object, so ids added through a holder are wired for
     * every later row.
     */
    protected final Set<Integer> clickableIds = new HashSet<Integer>();
    /**
     * Only stored here and returned through getIntentData, for subclasses.
     */
    protected String data;
    protected Random random = new Random();
    protected int currentPos;
    protected CallBack mCallBack;
    
    /**
     * Keeps the list reference, not a copy, so appendData later grows this same list.
     */
    public void bindData(List<T> mDatas){
    	this.mDatas = mDatas;
    	notifyDataSetChanged();
    }
    
    /**
     * 返回Adapter中的数据
     */
    public List<T> getDatas() {
  		return mDatas;
  	}
    
    /***
     * 用于上拉加载
     */
    public void appendData(List<T> datas){
    	if(mDatas != null){
    		mDatas.addAll(datas);
    	}else{
    		mDatas = datas;
    	}
    	notifyDataSetChanged();
    }
    
    public void setIntentData(String data){
        this.data = data;
    }
    
    /**
     * length must be at least 1 because Random.nextInt rejects zero or less; length 5 gives 0 to
     * 4.
     */
    public void setPos(int length){
        currentPos = random.nextInt(length);
    }
    
    public void setCallBack(CallBack callBack){
        this.mCallBack = callBack;
    }
    
    public String getIntentData(){
        return data;
    }
    
    public CommonAdapter2(Context context, List<T> mDatas, int itemLayoutId){
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }
    
    @Override
    public int getCount() {
        // an empty list still reports one (hidden) row
        return mDatas == null || mDatas.size() == 0 ? 1 : mDatas.size();
    }
    
    /**
     * Counts real items only: an empty list gives 0 here while getCount gives 1.
     */
    public int getDataCount() {
    	return mDatas == null ? 0 : mDatas.size();
    }
    
    @Override
    public T getItem(int position) {
        // Position 0 of an empty list is the placeholder row and maps to null; other out-of-range
        // positions still throw from List.get.
        return mDatas == null || (mDatas.size() == 0 && position == 0) ? null : mDatas.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        final ViewHolder viewHolder = getViewHolder(position, convertView, parent);
        View retView = viewHolder.getConvertView();
        // Null or empty data hides the placeholder row and skips convert and click wiring; with an
        // empty list, getCount is 1 and the single view returned is GONE.
        if (mDatas == null) {
			retView.setVisibility(View.GONE);
		} else if (mDatas.size() == 0) {
			retView.setVisibility(View.GONE);
		} else {
			// Visibility is reset here because a recycled view may have been hidden as the
			// placeholder.
			retView.setVisibility(View.VISIBLE);
			// convert comes before the loop so ids registered on the holder during convert are
			// wired on this same row.
			convert(viewHolder, getItem(position), position);
	        for(Integer id : clickableIds){
	            View item = retView.findViewById(id);
	            item.setOnClickListener(this);
	            // The tag is rewritten on every bind, so a recycled row reports its current
	            // position to onClick.
	            item.setTag(position);
	        }
		}
        return retView;
    }
    
    public abstract void convert(ViewHolder holder, T t);
    
    /**
     * Override to receive the position; by default it is dropped and the two-argument convert
     * runs.
     */
    protected void convert(ViewHolder holder, T t, int position) {
        convert(holder, t);
    }
    
    private ViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position, clickableIds);
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only registered ids are handled; a tapped view tagged 2 calls onItemClick(id,
        // getItem(2), 2).
        if(clickableIds.contains(id)){
            Integer index = (Integer) v.getTag();
            onItemClick(id, getItem(index), index);
        }
    }

    public abstract void onItemClick(int id, T item, int position);
    
    public interface CallBack{
        void refresh(int start);
        void refresh(int start, int end);
    }
    
    /**
     * Describes List of the given type arguments for Gson: raw type List, no owner type.
     * parseItems builds one from clazz so Gson learns the element type, which the erased T cannot
     * supply.
     */
    private class ListType implements ParameterizedType {

        Type[] types;

        public ListType(Type... args) {
            types = args;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return types;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

        @Override
        public Type getRawType() {
            return List.class;
        }
    }
    
    /**
     * 处理网络请求结果
     */
    public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<T> clazz, Handler httpHandler) {
        // Sent before parsing, whatever the outcome; nothing goes out when the handler is null.
        sendMsg(httpHandler, 4096);
        
        try {
            JSONArray ja;
            // Either "0" or "1030" counts as success; a missing code key throws JSONException,
            // handled below.
            if ("0".equals(response.getString("code")) || "1030".equals(response.getString("code"))) {
                List<T> items;
                // An absent or empty body yields an empty list without calling Gson.
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    ja = response.getJSONArray("body");
                    items = parseItems(ja, clazz);
                } else {
                    items = new ArrayList<>();
                }
                // Page 1 replaces the rows and later pages append: pageNum 3 with an empty body
                // sends 4096, 4098 and 4099 and leaves the rows unchanged.
                if (pageNum == 1) {
                    bindData(items);
                } else {
                    appendData(items);
                    if (items.size() == 0) {
                        // no more
                        sendMsg(httpHandler, 4098);
                    }
                }
                sendMsg(httpHandler, 4099);
            } else {
                // A non-success code posts 4097 only for the first page; later pages keep their
                // rows and get no further message.
                if (pageNum == 1) {
                    sendMsg(httpHandler, 4097);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Parse errors follow the same page-1-only rule.
            if (pageNum == 1) {
                sendMsg(httpHandler, 4097);
            }
        }
    }

    /**
     * 处理普通的网络请求结果
     */
    public void handleHttpResult(@NonNull JSONObject response, Class<T> clazz, Handler httpHandler) {
        // Single-page variant: success needs code "0" and rebinds the whole list; any other code
        // or a JSONException ends after 4096.
        sendMsg(httpHandler, 4096);
        
        try {
            JSONArray ja;
            if ("0".equals(response.getString("code"))) {
                List<T> items;
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    ja = response.getJSONArray("body");
                    items = parseItems(ja, clazz);
                } else {
                    items = new ArrayList<>();
                }
                bindData(items);
                sendMsg(httpHandler, 4099);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected List<T> parseItems(JSONArray array, Class<T> clazz) {
        // A new Gson per call reads the array's JSON text as a list of clazz through the private
        // ListType.
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    /**
     * With a null handler the data is still bound, but no messages are posted.
     */
    public void sendMsg(Handler httpHandler, int what) {
        if (httpHandler != null) {
            httpHandler.sendEmptyMessage(what);
        }
    }
	
}
