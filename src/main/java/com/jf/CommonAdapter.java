/*
 * Adapts a list of items to a list widget: subclasses fill rows in convert and receive taps in
 * onItemClick. getView gets a new or recycled ViewHolder and lets the subclass fill it. It then
 * wires each id in clickableIds to this adapter, tagging the view with the row position that
 * onClick reads back. handleHttpResult parses a JSON response's body array with Gson, binds or
 * appends the items and posts numbered Handler messages.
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
import com.norneren.client.util.ListType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommonAdapter<T> extends BaseAdapter implements View.OnClickListener {
	
    protected Context mContext;
    protected List<T> mDatas;
    protected LayoutInflater mInflater;
    protected final int mItemLayoutId;
    /**
     * Passed by reference to every ViewHolder, so ids added through ViewHolder.setViewClickable
     * are wired for all later rows.
     */
    protected final Set<Integer> clickableIds = new HashSet<Integer>();
    /**
     * This class only stores these values, and returns data, for subclasses to use.
     */
    protected String data;
    protected Random random = new Random();
    protected int currentPos;
    protected CallBack mCallBack;
    protected CallBackObject mObjectCallBack;
    
    
    /**
     * Keeps the list itself, not a copy, so appendData later adds into the caller's list; null
     * shows zero rows.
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
     * length must be positive, as Random.nextInt throws otherwise; length 3 gives 0, 1 or 2.
     */
    public void setPos(int length){
        currentPos = random.nextInt(length);
    }
    
    public void setCallBack(CallBack callBack){
        this.mCallBack = callBack;
    }
    
    public void setObjectCallBack(CallBackObject callBack){
        this.mObjectCallBack = callBack;
    }
    
    public String getIntentData(){
        return data;
    }
    
    public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId){
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }
    
    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }
    
    @Override
    public T getItem(int position) {
        return mDatas == null ? null : mDatas.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        final ViewHolder viewHolder = getViewHolder(position, convertView, parent);
        // convert runs before the loop, so ids a subclass registers on the holder during convert
        // are wired on this same row.
        convert(viewHolder, getItem(position), position);
        View retView = viewHolder.getConvertView();
        // The tag is rewritten on every bind, so a recycled row reports its current position; ids
        // absent from this layout are skipped.
        for(Integer id : clickableIds){
            View item = retView.findViewById(id);
            if(item != null){
                item.setOnClickListener(this);
                item.setTag(position);
            }
        }
        return retView;
    }
    
    public abstract void convert(ViewHolder holder, T t);

    /**
     * Override to use the position; by default it drops it and calls the two-argument convert.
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
        // The Integer tag set in getView gives the row: a tap on a registered view in row 4 calls
        // onItemClick(id, getItem(4), 4).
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
    
    public interface CallBackObject{
        void callBackObject(Object v1, Object v2);
    }
    
    /**
     * 处理网络请求结果
     */
    public void handleHttpResult(@NonNull JSONObject response, int pageNum, Class<T> clazz, Handler httpHandler) {
        // Sent before anything is parsed, whatever the outcome.
        sendMsg(httpHandler, 4096);
        
        try {
            JSONArray ja;
            // Codes "0" and "1030" both succeed; a missing code key throws JSONException into the
            // catch below.
            if ("0".equals(response.getString("code")) || "1030".equals(response.getString("code"))) {
                List<T> items;
                // A missing or empty body gives an empty list without calling Gson.
                if (response.has("body") && response.getJSONArray("body").length() >= 1) {
                    ja = response.getJSONArray("body");
                    items = parseItems(ja, clazz);
                } else {
                    items = new ArrayList<>();
                }
                // Page 1 replaces the rows and later pages append: pageNum 2 with an empty body
                // sends 4096, then 4098, then 4099.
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
                // Failures post 4097 only for page 1; a failed later page keeps the rows already
                // shown.
                if (pageNum == 1) {
                    sendMsg(httpHandler, 4097);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (pageNum == 1) {
                sendMsg(httpHandler, 4097);
            }
        }
    }

    /**
     * 处理普通的网络请求结果
     */
    public void handleHttpResult(@NonNull JSONObject response, Class<T> clazz, Handler httpHandler) {
        // Unpaged variant: only code "0" succeeds and rebinds; otherwise nothing follows 4096.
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

    /**
     * A new Gson per call reads the array's JSON text into a list, with a ListType built from
     * clazz as target type.
     */
    protected List<T> parseItems(JSONArray array, Class<T> clazz) {
        Gson gson = new Gson();
        return gson.fromJson(array.toString(), new ListType(clazz));
    }

    /**
     * A null handler turns every message into a no-op while binding still happens.
     */
    public void sendMsg(Handler httpHandler, int what) {
        if (httpHandler != null) {
            httpHandler.sendEmptyMessage(what);
        }
    }
	
}
