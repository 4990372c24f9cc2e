/*
 * Loads and shows one conversation's messages in a pull-to-refresh list, fetching them through
 * RongIMClient and applying the results through a Handler. setParam starts the first fetch of the
 * latest page. Pulling down pages in older history, and pulling up reloads the latest page. Both
 * fetches share one result callback, which either replaces or extends the data list depending on
 * isClearData, sorts it oldest first and posts initList to bind it. A badge counts new messages
 * that arrive while the user is scrolled away from the bottom. It clears when tapped, or when
 * onScrollListener sees the last rows.
 */
package io.rong.app.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.teltaria.mxteacher.gardener.R;

import io.rong.app.adapter.MessageListAdapter;
import io.rong.app.model.UIMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageListEvent  implements View.OnClickListener {

    private String TAG = MessageListEvent.class.getSimpleName();
    FragmentActivity activity;
    private PullToRefreshListView listView;
    private ImageButton rc_new_message_count;
    private TextView rc_new_message_number;
    private Button rc_unread_message_count;
    private String targetId;
    Conversation.ConversationType conversationType;
    MessageListAdapter messageListAdater;
    private String myUserid;
    /**
     * Page size for both fetches: up to 50 messages per request.
     */
    private int lastMessageCount = 50;
    /**
     * Shared with the adapter. It is kept sorted oldest first, and the contains check stops a
     * message from being added twice.
     */
    List<UIMessage> data = new ArrayList<>();
    private int newMessageCount=0;

    /**
     * Codes for the handler. UI work from the fetch callback goes through these codes so it runs
     * on the handler's thread, the thread that created this object.
     */
    private final int WHAT_INIT_MESSAGE_LIST = 0;
    private final int WHAT_LOAD_ALL_DATA_SUCCESS = 1;
    private final int WHAT_FINISH_TO_REFRESH = 2;
    private final int WHAT_REFRESH_LIST_VIEW_ADAPTER = 3;

    /**
     * isRefresh marks a pull in progress. isClearData chooses between replacing and merging
     * results. hasNewMessage and isLastVisiblePosition are recorded by getLatestMessages and read
     * later in initList.
     */
    boolean isRefresh = false;
    boolean isClearData = true;
    boolean hasNewMessage = false;
    boolean isLastVisiblePosition = true;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case WHAT_INIT_MESSAGE_LIST:
                    initList();
                    break;

                case WHAT_LOAD_ALL_DATA_SUCCESS:
                    if(isRefresh){
                    Util.toast(activity.getResources().getString(R.string.loading_complete));
                    listView.onRefreshComplete();
                    isRefresh = false;
                     }
                    break;
                // Ends the progress view and any pull when a fetch returns nothing or fails.
                case WHAT_FINISH_TO_REFRESH:
                    Util.hideProgressView();
                    if(isRefresh) {
                        listView.onRefreshComplete();
                        isRefresh = false;
                    }
                    break;
                case WHAT_REFRESH_LIST_VIEW_ADAPTER:
                    if(messageListAdater!=null) {
                        messageListAdater.notifyDataSetChanged();
                    }
                    break;
            }

        }
    };



    /**
     * Shows the progress view and starts the first load. The view is hidden again in initList or
     * when the finish code is handled.
     */
    public void setParam(String targetId, Conversation.ConversationType conversationType) {
        this.targetId = targetId;
        this.conversationType = conversationType;
        Util.showProgressView(activity,null);
        getLatestMessages(false);
    }

    public MessageListEvent(FragmentActivity activity, View view) {
        this.activity = activity;
        initView(view);
    }

    private void initView(View v) {
        listView = (PullToRefreshListView) v.findViewById(R.id.im_message_list);
        rc_new_message_count = (ImageButton) v.findViewById(R.id.rc_new_message_count);
        rc_new_message_number = (TextView) v.findViewById(R.id.rc_new_message_number);
        rc_unread_message_count = (Button) v.findViewById(R.id.rc_unread_message_count);
        rc_new_message_count.setOnClickListener(this);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                                          @Override
                                          public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                                              // Stamps the pull header with the current date and
                                              // time.
                                              String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
                                                      DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                              refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                                              isRefresh = true;
                                              getLastHistoryMessages();
                                          }

                                          @Override
                                          public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                                              isRefresh = true;
                                              getLatestMessages(false);
                                          }
                                      }
        );

    }

    /**
     * 得到上一个最旧的消息
     */
    private void getLastHistoryMessages() {
        LogUtil.i(TAG, "getLastHistoryMessages");
        // Merge mode: older results are added to the shown list instead of replacing it.
        isClearData = false;
        // -1 is used when nothing is loaded yet. Otherwise the oldest shown message, data[0] since
        // the list is sorted oldest first, anchors the page.
        int lastId = -1;
        if(data.size()>0){
            lastId = data.get(0).getMessageId();
        }
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, lastId, lastMessageCount, listResultCallback);
    }

    /**
     * 获取最新的消息
     */
    public void getLatestMessages(boolean hasNewMessage) {
        LogUtil.i(TAG, "getLatestMessages:hasNewMessage=" + hasNewMessage);
        this.hasNewMessage=hasNewMessage;
        // Checks whether the user is at the bottom before fetching. With 30 items and last visible
        // position 20, 20 < 29 makes this false, so a new message only increases the badge.
        isLastVisiblePosition = true;
        if(messageListAdater!=null) {
            int lastVisiblePosition = listView.getRefreshableView().getLastVisiblePosition();
            if(lastVisiblePosition<data.size()-1){
                isLastVisiblePosition = false;
            }
        }
        if(hasNewMessage&&!isLastVisiblePosition) {
            showNewMessageRemindCount();
        }

        // Replace mode: the callback clears data before adding the new page.
        isClearData = true;
        RongIMClient.getInstance().getLatestMessages(conversationType, targetId, lastMessageCount, listResultCallback);
    }

    RongIMClient.ResultCallback<List<Message>> listResultCallback = new RongIMClient.ResultCallback<List<Message>>() {

        @Override
        public void onSuccess(List<Message> messages) {
            if (messages == null) {
                LogUtil.d(TAG, "messages = null");
                handler.sendEmptyMessage(WHAT_FINISH_TO_REFRESH);
            } else if (messages.size() > 0) {
                LogUtil.d(TAG, "messages size=" + messages.size());
                if (isClearData)
                {
                    // The adapter is told to refresh right after the shared list is emptied.
                    data.clear();
                    handler.sendEmptyMessage(WHAT_REFRESH_LIST_VIEW_ADAPTER);
                }
                for (int i = 0; i < messages.size(); i++) {
                    UIMessage uiMessage = UIMessage.obtain(messages.get(i));
                    // The contains check keeps a merged page from repeating messages already
                    // shown. It is skipped while the list is still empty.
                    if (data.size() == 0) {
                        data.add(uiMessage);
                    } else {
                        if(!data.contains(uiMessage)){
                            data.add(uiMessage);
                        }
                    }
                }
                LogUtil.d(TAG, "data size=" + data.size());
                //UIMessage按时间排序，把新的放在后面
                Collections.sort(data, new Comparator<UIMessage>() {
                    @Override
                    public int compare(UIMessage lhs, UIMessage rhs) {
                        return (lhs.getTime() > rhs.getTime() ?  + (1): (lhs.getTime() == rhs.getTime() ? 0 : -1));
                    }
                });
                // The list is bound on the handler through initList.
                handler.sendEmptyMessage(WHAT_INIT_MESSAGE_LIST);
            }else{
                handler.sendEmptyMessage(WHAT_FINISH_TO_REFRESH);
            }
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
            handler.sendEmptyMessage(WHAT_FINISH_TO_REFRESH);
        }
    };

    //初始化或刷新列表
    private void initList() {
        // The first result creates the adapter over data, and later results bind the same list
        // again.
        if (messageListAdater == null) {
            messageListAdater = new MessageListAdapter(data, activity);
            listView.getRefreshableView().setAdapter(messageListAdater);
        } else {
            messageListAdater.bindData(data);
        }
        // A pull that was not caused by a new message clears the badge.
        if(!hasNewMessage&&isRefresh) {
            hideNewMessageRemindCount();
        }
        if(isRefresh) {
            listView.onRefreshComplete();
        }
        // Scrolls to the newest item only outside a pull, with no badge showing and the user
        // already at the bottom. Otherwise the position is left as it is.
        if(!isRefresh&&rc_new_message_count.getVisibility()!=View.VISIBLE&&isLastVisiblePosition){
            listView.getRefreshableView().setSelection(data.size()-1 );
        }
        // The pull flag and progress view are reset for every result that reaches this point.
        isRefresh = false;
        Util.hideProgressView();
    }

    /**
     * 显示新消息小图标，并记录相应个数
     */
    private void showNewMessageRemindCount(){
        // The count grows by one per call. From the 100th call on, the text shows "99+".
        newMessageCount++;
        LogUtil.d(TAG,"有新消息了，显示小图标，newMessageCount="+newMessageCount);
        rc_new_message_count.setVisibility(View.VISIBLE);
        rc_new_message_number.setVisibility(View.VISIBLE);
        if(newMessageCount>99){
            rc_new_message_number.setText("99+");
        }else{
            rc_new_message_number.setText(String.valueOf(newMessageCount));
        }

        Util.hideProgressView();
    }

    /**
     * 隐藏新消息小图标，并隐藏个数
     */
    private void hideNewMessageRemindCount(){
        // The count is reset only while the badge is showing.
        if(rc_new_message_count.getVisibility()==View.VISIBLE) {
            LogUtil.i(TAG, "隐藏新消息提醒");
            rc_new_message_count.setVisibility(View.GONE);
            rc_new_message_number.setVisibility(View.GONE);
            newMessageCount=0;
        }
    }


    @Override
    public void onClick(View _v) {
        switch (_v.getId()) {
            case R.id.rc_new_message_count: //新消息提醒按钮——点击处理
                hideNewMessageRemindCount();
                getLatestMessages(false);
                // Set again after the asynchronous fetch starts, so initList scrolls to the bottom
                // when the result arrives.
                isLastVisiblePosition = true;
                break;
            default:
                break;
        }
    }

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            //检测是否是最后一行
           if(firstVisibleItem>0) {
               // With 19 items, first visible 10 and 8 visible, 18 ≥ 18, so the badge hides once
               // the last rows are on screen. A list whose first visible item is 0 never hides it
               // here.
               if( (firstVisibleItem+visibleItemCount>=totalItemCount-1) ) {
                   hideNewMessageRemindCount();
               }
           }
        }
    };



}
