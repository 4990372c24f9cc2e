/*
 * Shows the user's instant-messaging conversations in a pull-to-refresh list and opens, removes or
 * pins one when the user taps or long-presses it. refreshData asks RongIMClient for the list;
 * mCallback turns the result into UIConversation rows on a worker thread and posts them to
 * handler, which swaps them into data and rebinds the adapter through initList. Removal and
 * pinning end by calling refreshData again, directly or through a WHAT_REFLESH_CONVERSATION_LIST
 * message. A host can register a ConversationListCallback to be told the row count after each
 * load.
 */
package io.rong.app.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norneren.client.base.LemePLVBaseFragment;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;
import com.norneren.mt.client.LemiApp;
import com.teltaria.mxteacher.gardener.R;

import io.rong.app.IMInfoProvider;
import io.rong.app.activity.AgreeFriendActivity;
import io.rong.app.activity.ChatActivity;
import io.rong.app.activity.GroupChatActivity;
import io.rong.app.adapter.ConversationListAdapter;
import io.rong.app.database.UserInfos;
import io.rong.app.model.UIConversation;
import io.rong.app.utils.IMConstants;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ContactNotificationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：会话列表
 */
public class ConversationListFragment extends LemePLVBaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private String TAG = ConversationListFragment.class.getSimpleName();
    private ConversationListAdapter adapter;
    private List<UIConversation> data;
    private String myUserid = "";
    /**
     * Message codes for handler; the first two are sent from mCallback, the third from
     * booleanResultCallback.
     */
    private final int WHAT_GET_CONVERSATION_LIST_SUCC = 0;
    private final int WHAT_GET_CONVERSATION_LIST_FAILED = 1;
    private final int WHAT_REFLESH_CONVERSATION_LIST = 2;

    private TextView tv_empty_conversation;
    private AlertDialog dialog;

    /**
     * Created during field initialisation, so it processes messages on the thread that constructed
     * the fragment; this is how the worker thread and the IM callbacks hand results to code that
     * touches views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // data keeps the same list instance across loads, so clear plus addAll updates the
                // list the adapter already holds.
                case WHAT_GET_CONVERSATION_LIST_SUCC:
                    data.clear();
                    data.addAll((List<UIConversation>) msg.obj);
                    tv_empty_conversation.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    initList();
                    break;
                case WHAT_GET_CONVERSATION_LIST_FAILED:
                    // Only the empty-result path in mCallback attaches an object, so an empty
                    // result clears data, while an error keeps the old rows but hides them along
                    // with the list.
                    if (msg.obj != null) {
                        data.clear();
                    }
                    if (conversationListCallback != null) {
                        conversationListCallback.onConversationCount(0);
                    }
                    tv_empty_conversation.setVisibility(View.VISIBLE);
                    refreshListView.setVisibility(View.GONE);
                    break;
                case WHAT_REFLESH_CONVERSATION_LIST:
                    refreshData();
                    break;
            }
        }
    };
    private ConversationListCallback conversationListCallback;

    /**
     * The first load creates the adapter and attaches it; later loads rebind the same list. It
     * then posts LOAD_COMPLETE to the base class's httpHandler.
     */
    private void initList() {
        if (conversationListCallback != null) {
            conversationListCallback.onConversationCount(data.size());
        }
        if (adapter == null) {
            adapter = new ConversationListAdapter(getActivity(), data);
            refreshListView.getRefreshableView().setAdapter(adapter);
        } else {
            adapter.bindData(data);
        }
        httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_COMPLETE);
    }


    /**
     * Receives the number of rows after each load, or 0 when loading failed or returned nothing.
     */
    public interface ConversationListCallback {
        void onConversationCount(int count);
    }

    public ConversationListFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment ConversationList.
     */
    public static ConversationListFragment newInstance() {
        return new ConversationListFragment();
    }

    public void setConversationListCallback(ConversationListCallback conversationListCallback) {
        this.conversationListCallback = conversationListCallback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View init(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_conversation_list, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before the first load because the click, removal and pin handlers pass myUserid to
        // IMInfoProvider.
        myUserid = LemiApp.getInstance().getMyUserid();
        refreshData();
    }

    /**
     * Creates data lazily on the first call so handler always has a list to clear; later calls
     * reuse it. The request is asynchronous and its result arrives in mCallback.
     */
    public void refreshData() {
        if (data == null) {
            data = new ArrayList<>();
        } else {
            LogUtil.d(TAG, "刷新会话列表数据");
        }
        RongIMClient.getInstance().getConversationList(mCallback);
    }

    private void initView(View view) {
        tv_empty_conversation = find(view, R.id.tv_empty_conversation);
        refreshListView = find(view, R.id.lv_conversation);

        //添加刷新事件监听
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The refresh label shows the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                //下拉刷新业务代码
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉刷新业务代码
                httpHandler.sendEmptyMessageDelayed(HttpReseltCode.LOAD_ALL_DATA_SUCCESS, 1000);
            }
        });

        refreshListView.setOnItemClickListener(this);
        refreshListView.getRefreshableView().setOnItemLongClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // IMConstants.updateConversationList is a static flag other screens can set; it is cleared
        // before reloading so one request causes a single reload.
        if (IMConstants.updateConversationList) {
            IMConstants.updateConversationList = false;
            refreshData();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position > id) position--;//解决 addHeaderView 多算一个

        // data is indexed directly, so the position must already exclude the header row.
        UIConversation conversation = data.get(position);
        MessageContent messageContent = conversation.getMessageContent();
        if (messageContent != null) {
            // Contact notifications are handled by their extra string: "2" when IMInfoProvider has
            // stored info for the sender, or "3", removes the conversation; anything else opens
            // AgreeFriendActivity for the sender. Other messages open the private or group chat,
            // and other conversation types do nothing on tap. A row without message content
            // ignores the tap.
            if (messageContent instanceof ContactNotificationMessage) {
                ContactNotificationMessage cnm = (ContactNotificationMessage) messageContent;
                Log.e(TAG, "---onConversationClick--ContactNotificationMessage-:" + cnm.getExtra());
                UserInfos userInfos = IMInfoProvider.getInstance().queryUserInfos(cnm.getSourceUserId(), myUserid);
                if (userInfos != null && "2".equals(cnm.getExtra())) {
                    removeConversation(conversation.getConversationType(), conversation.getConversationTargetId());
                } else if ("3".equals(cnm.getExtra())) {
                    removeConversation(conversation.getConversationType(), conversation.getConversationTargetId());
                } else {
                    LogUtil.d(TAG, "conver click:" + cnm.getExtra());
                    Intent intent = new Intent(getActivity(), AgreeFriendActivity.class);
                    intent.putExtra("friendid", cnm.getSourceUserId());
                    // An extra containing a comma after its first character is passed whole as
                    // "extra"; otherwise, e.g. for a null extra or ",x", the sender id is sent as
                    // "friendname".
                    if (cnm.getExtra() != null && cnm.getExtra().indexOf(",") > 0) {
                        intent.putExtra("extra", cnm.getExtra());
                    } else {
                        intent.putExtra("friendname", cnm.getSourceUserId());
                    }
                    intent.putExtra("ConversationType", conversation.getConversationType());
                    intent.putExtra("ConversationTargetId", conversation.getConversationTargetId());
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            } else {
                if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);

                    intent.putExtra("targetId", conversation.getConversationTargetId());
                    intent.putExtra("title", conversation.getUIConversationTitle());
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                } else if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
                    Intent intent = new Intent(getActivity(), GroupChatActivity.class);

                    intent.putExtra("targetId", conversation.getConversationTargetId());
                    intent.putExtra("title", conversation.getUIConversationTitle());
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                }
            }
        }


    }

    /**
     * 删除会话
     */
    public void removeConversation(final Conversation.ConversationType type, final String targetId) {
        // Does nothing when any argument is null. The log below runs as soon as the request is
        // made, before the result arrives; on error the list is left as it is.
        if (RongIMClient.getInstance() != null && type != null && targetId != null) {
            RongIMClient.getInstance().removeConversation(type, targetId, new RongIMClient.ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    // After a successful removal a group's stored status is set to "1" for this
                    // user, while any other type shows a toast instead. Both then reload the list.
                    if (type == Conversation.ConversationType.GROUP) {
                        IMInfoProvider.getInstance().updateGroupStatus(targetId, myUserid, "1");
                    } else {
                        Util.showToast(mContext, "取消系统消息");
                    }
                    refreshData();
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
            LogUtil.d(TAG, "removeConversation item:" + type.getName() + " -- " + targetId);
        }
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Same header shift as in onItemClick.
        if (position > id) position--;//解决 addHeaderView 多算一个
        UIConversation conversation = data.get(position);
        buildMultiDialog(conversation);
        // Returning true consumes the long press so no click follows it.
        return true;
    }

    private void buildMultiDialog(final UIConversation uiConversation) {
        // Index 0 toggles pinning and index 1 removes; the click handler below depends on this
        // order.
        String[] items = new String[2];

        if (uiConversation.isTop()) {
            items[0] = mContext.getString(io.rong.imkit.R.string.rc_group_list_dialog_cancel_top);

        } else {
            items[0] = mContext.getString(io.rong.imkit.R.string.rc_group_list_dialog_set_top);
        }

        items[1] = mContext.getString(io.rong.imkit.R.string.rc_group_list_dialog_remove);

        // Dismisses a dialog still open from an earlier long press so only one is shown.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(uiConversation.getUIConversationTitle());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                //toggle top
                if (which == 0) {
                    if (!uiConversation.isTop()) {
                        // The stored status is updated locally before the server call; "3"
                        // accompanies pinning and "2" unpinning. The server gets the opposite of
                        // the current pin state, and booleanResultCallback reloads the list on
                        // success.
                        IMInfoProvider.getInstance().updateGroupStatus(uiConversation.getConversationTargetId(), myUserid, "3");
                    } else {
                        IMInfoProvider.getInstance().updateGroupStatus(uiConversation.getConversationTargetId(), myUserid, "2");
                    }
                    RongIMClient.getInstance().setConversationToTop(uiConversation.getConversationType(), uiConversation.getConversationTargetId(), !uiConversation.isTop(), booleanResultCallback);

                }
                //remove
                else if (which == 1) {

                    // Removal is requested first, but the stored status is set to "1" at once
                    // without waiting for the result; the reload happens only on success.
                    RongIMClient.getInstance().removeConversation(uiConversation.getConversationType(), uiConversation.getConversationTargetId(), booleanResultCallback);

                    IMInfoProvider.getInstance().updateGroupStatus(uiConversation.getConversationTargetId(), myUserid, "1");
                }
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    RongIMClient.ResultCallback<List<Conversation>> mCallback = new RongIMClient.ResultCallback<List<Conversation>>() {
        @Override
        public void onSuccess(final List<Conversation> conversations) {
            LogUtil.d(TAG, "initFragment onSuccess callback : list = " + (conversations != null ? conversations.size() : "null"));
            // The worker builds a new list and the handler swaps it into data. Entries
            // equal to one already added are skipped.
            // A null or empty result takes the same path as an error: the empty label is shown and
            // the count is 0.
            if (conversations != null && conversations.size() != 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<UIConversation> list = new ArrayList<>();
                        for (Conversation conversation : conversations) {
                            // contains relies on UIConversation equality; e.g. three conversations
                            // of which two compare equal give a list of two rows.
                            UIConversation uiConversation = UIConversation.obtain(conversation, false);
                            if (!list.contains(uiConversation)) {
                                list.add(uiConversation);
                            } else {
                                LogUtil.i(TAG, "UIConversation contains conversation.");
                            }
                        }
                        LogUtil.d(TAG, "UIConversation size = " + list.size());
                        handler.obtainMessage(WHAT_GET_CONVERSATION_LIST_SUCC, list).sendToTarget();
                    }
                }).start();
            } else {
                handler.obtainMessage(WHAT_GET_CONVERSATION_LIST_FAILED, Boolean.TRUE).sendToTarget();
            }
        }

        @Override
        public void onError(RongIMClient.ErrorCode e) {
            handler.sendEmptyMessage(WHAT_GET_CONVERSATION_LIST_FAILED);
            LogUtil.d(TAG, "initFragment onError callback, e=" + e);
        }
    };

    /**
     * Shared by the pin and remove actions; success posts WHAT_REFLESH_CONVERSATION_LIST so
     * refreshData runs on handler's thread, while failure is only logged.
     */
    RongIMClient.ResultCallback<Boolean> booleanResultCallback = new RongIMClient.ResultCallback<Boolean>() {
        @Override
        public void onSuccess(Boolean aBoolean) {
            LogUtil.d(TAG, "操作成功，aBoolean=" + aBoolean);
            handler.sendEmptyMessage(WHAT_REFLESH_CONVERSATION_LIST);
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
            LogUtil.d(TAG, "操作失败，error=" + errorCode.getMessage());
        }
    };

}
