/*
 * Shows the IM client's conversation list in a pull-to-refresh list. The list has a header of
 * three shortcuts, keyword filtering, and a long-press menu to pin or remove a conversation. A
 * fetch from RongIMClient.getConversationList lands in mCallback, which refills data and posts a
 * message to handler; handler runs initList, which filters data by keyword into shownList and
 * binds it to the adapter. Pull-down, and any pin or remove that succeeds, end in refreshData, so
 * the list is rebuilt from a fresh fetch rather than patched. Click positions are mapped back
 * through shownList and removeHeadView, so both must match what the ListView shows.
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
import android.text.TextUtils;
import android.text.format.DateUtils;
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
import com.norneren.mt.client.ui.RoomsActivity;
import com.teltaria.mxteacher.gardener.R;

import io.rong.app.IMInfoProvider;
import io.rong.app.activity.AgreeFriendActivity;
import io.rong.app.activity.ChatActivity;
import io.rong.app.activity.GroupChatActivity;
import io.rong.app.activity.MyContactActivity;
import io.rong.app.adapter.ConversationListAdapter;
import io.rong.app.database.UserInfos;
import io.rong.app.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ContactNotificationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表界面
 */
public class NewConversationListFragment extends LemePLVBaseFragment
		implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,View.OnClickListener {

	private String TAG=NewConversationListFragment.class.getSimpleName();


	/**
	 * May be null, and every use checks it; it gets the shown count after each list build and is
	 * told when a header shortcut is tapped.
	 */
	private ConversationListCallback conversationListCallback;

	public void setConversationListCallback(ConversationListCallback conversationListCallback) {
		this.conversationListCallback = conversationListCallback;
	}

	// 适配器
	private ConversationListAdapter adapter;

	/**
	 * Empty until onViewCreated fills it; passed to every IMInfoProvider query and status update.
	 */
	private String myUserid = "";

	/**
	 * Unfiltered result of the last fetch; null until refreshData first runs, after which
	 * mCallback clears and refills this same list object.
	 */
	private List<UIConversation> data; //会话列表

	/**
	 * Whatever list was last bound to the adapter; with no keyword it is the very object held in
	 * data, so clearing data clears it too.
	 */
	private List<UIConversation> shownList = new ArrayList<>(); //当前显示的会话列表

	/**
	 * True only while detailHeader is detached from the ListView; both click handlers read it to
	 * decide whether to skip the header row.
	 */
	private boolean removeHeadView = false;

	private String keyword="";

	/**
	 * Codes for handler; the refresh code starts a new fetch rather than rebuilding from cached
	 * data.
	 */
	private final int WHAT_GET_CONVERSATION_LIST_SUCC = 0, WHAT_GET_CONVERSATION_LIST_FAILED = 1, WHAT_REFLESH_CONVERSATION_LIST = 2;
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_GET_CONVERSATION_LIST_SUCC:
					initList();
					break;
				case WHAT_GET_CONVERSATION_LIST_FAILED:
					// Reports zero and shows the empty text with whatever message it last had.
					if(conversationListCallback!=null){
						conversationListCallback.onConversationCount(0);
					}
					tv_empty_conversation.setVisibility(View.VISIBLE);
					break;
				case WHAT_REFLESH_CONVERSATION_LIST:
					refreshData();
					break;
				default:
					break;
			}
		}
	};


	/**
	 * Filters data into a new list, or reuses data itself when keyword is empty. Matching is
	 * case-sensitive String.contains on the title or on String.valueOf of the content. Titles
	 * "Math group" and "Art" with keyword "Ma" keep only the first. A null content becomes "null",
	 * so keyword "nu" matches it.
	 */
	private void initList() {
		List<UIConversation> uiConversations=new ArrayList<>();
		if (data != null) {
			if (TextUtils.isEmpty(keyword)) {
				uiConversations=data;
			} else {
				for (UIConversation uiConversation:data) {
					if (uiConversation.getUIConversationTitle().contains(keyword)||String.valueOf(uiConversation.getConversationContent()).contains(keyword)) {
						uiConversations.add(uiConversation);
					}
				}
			}
			if(conversationListCallback!=null){
				conversationListCallback.onConversationCount(uiConversations.size());
			}
			shownList = uiConversations;
			// The first build creates the adapter and attaches it; later builds only rebind the
			// new list.
			if (adapter == null) {
				adapter = new ConversationListAdapter(getActivity(), uiConversations);
				refreshListView.getRefreshableView().setAdapter(adapter);
			} else {
				adapter.bindData(uiConversations);
			}

			if(uiConversations.size()>0){
				tv_empty_conversation.setVisibility(View.GONE);
			}else{
				// The empty text says "no search result" while a filter is active and "no chats
				// yet" otherwise.
				if(!TextUtils.isEmpty(keyword)){
					tv_empty_conversation.setText(R.string.not_search_result);
				}else{
					tv_empty_conversation.setText(R.string.no_chat_message_now);
				}
				tv_empty_conversation.setVisibility(View.VISIBLE);
			}
			// Sent after every build that had data, including an empty one; the null branch below
			// sends nothing, so any loading state stays as it was.
			httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_COMPLETE);
		} else {
			LogUtil.d(TAG, "未获取到会话列表数据");
		}
	}

	/**
	 * A non-empty keyword detaches the header once; removeHeaderView returns true only if it was
	 * attached, so repeated keywords are harmless. An empty keyword re-adds it only if it was
	 * removed. Either way the list is refiltered from cached data without a new fetch.
	 */
	public void handleKeyword(String keyword){
		if (!TextUtils.isEmpty(keyword)) {
			if (!removeHeadView) {
				removeHeadView=refreshListView.getRefreshableView().removeHeaderView(detailHeader);
			}
		} else {
			if (removeHeadView) {
				refreshListView.getRefreshableView().addHeaderView(detailHeader);
			}
			removeHeadView=false;
		}
		this.keyword=keyword;
		initList();
	}

	public NewConversationListFragment() {
	}

	public static NewConversationListFragment newInstance() {
		return new NewConversationListFragment();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public View init(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_conversation_list, container, false);
		initView(view);
		initHeadView();
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Read before the first fetch so later status updates carry the current user.
		myUserid = LemiApp.getInstance().getMyUserid();
		refreshData();
	}

	/**
	 * Only starts the asynchronous fetch; the list changes later, when mCallback posts to handler.
	 */
	public void refreshData(){
		if (data == null) {
			data = new ArrayList<>();
		} else {
			LogUtil.d(TAG, "刷新会话列表数据");
		}
		RongIMClient.getInstance().getConversationList(mCallback);
	}

	private View detailHeader;

	private TextView tv_empty_conversation;

	/**
	 * Must run before initHeadView, which attaches the header to refreshListView set here.
	 */
	private void initView(View view) {
		tv_empty_conversation = (TextView) find(view, R.id.tv_empty_conversation);
		refreshListView = (PullToRefreshListView) find(view, R.id.lv_conversation);
		// Pull-down starts a real fetch and stamps the time; pull-up fetches nothing and only
		// posts LOAD_ALL_DATA_SUCCESS after one second.
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				refreshData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉刷新
				httpHandler.sendEmptyMessageDelayed(HttpReseltCode.LOAD_ALL_DATA_SUCCESS, 1000L);
			}
		});
		// Item clicks are set on the pull-to-refresh wrapper, long clicks on the inner ListView.
		refreshListView.setOnItemClickListener(this);
		refreshListView.getRefreshableView().setOnItemLongClickListener(this);
	}

	private void initHeadView() {
		// Inflated with no parent and kept in detailHeader so handleKeyword can remove and re-add
		// the same view.
		detailHeader = LayoutInflater.from(getActivity()).inflate(R.layout.im_head_conversation_list, null);
		detailHeader.findViewById(R.id.ll_head_teacher_contants).setOnClickListener(this);
		detailHeader.findViewById(R.id.ll_head_parent_contants).setOnClickListener(this);
		detailHeader.findViewById(R.id.ll_head_group).setOnClickListener(this);
		refreshListView.getRefreshableView().addHeaderView(detailHeader);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions from the list include header rows. The first step drops one row when the
		// position runs ahead of the item id; the second drops the detailHeader row while it is
		// still attached. The result indexes the list last handed to the adapter.
		if (position > id) {
			position-=1;
		}
		if (!removeHeadView) {
			position-=1;
		}
		// For example, position 2 with id 0 and the header attached becomes 1, then 0: the first
		// shown conversation.
		UIConversation conversation=shownList.get(position);
		MessageContent messageContent = conversation.getMessageContent();
		// Items with no last message content do nothing on tap.
		if (messageContent != null) {
			if (messageContent instanceof ContactNotificationMessage) {
				ContactNotificationMessage cnm = (ContactNotificationMessage) messageContent;
				LogUtil.d(TAG, "---onConversationClick--ContactNotificationMessage-:" + cnm.getExtra());
				UserInfos userInfos = IMInfoProvider.getInstance().queryUserInfos(cnm.getSourceUserId(), myUserid);
				// A contact notification whose extra is "2" is removed on tap when the sender is
				// found in local user info, as is any with extra "3". Every other extra opens
				// AgreeFriendActivity.
				if (userInfos != null && "2".equals(cnm.getExtra())) {
					removeConversation(conversation.getConversationType(),
							conversation.getConversationTargetId());
				} else if ("3".equals(cnm.getExtra())) {
					removeConversation(conversation.getConversationType(),
							conversation.getConversationTargetId());
				} else {
					LogUtil.d(TAG,"conver click:"+cnm.getExtra());
					Intent intent = new Intent(getActivity(), AgreeFriendActivity.class);
					intent.putExtra("friendid", cnm.getSourceUserId());
					// indexOf > 0 needs a comma after the first character: "a,b" is forwarded
					// whole, while ",b" or no comma sends the sender id as friendname instead.
					if (cnm.getExtra() != null && cnm.getExtra().indexOf(",") > 0) {
						intent.putExtra("extra", cnm.getExtra());
					} else {
						intent.putExtra("friendname", cnm.getSourceUserId());
					}
					intent.putExtra("ConversationType", conversation.getConversationType());
					intent.putExtra("ConversationTargetId",
							conversation.getConversationTargetId());
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				}

			} else if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE){
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("targetId", conversation.getConversationTargetId());
				intent.putExtra("title", conversation.getUIConversationTitle());
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			} else if (conversation.getConversationType() == Conversation.ConversationType.GROUP){
				Intent intent = new Intent(getActivity(), GroupChatActivity.class);
				intent.putExtra("targetId", conversation.getConversationTargetId());
				intent.putExtra("title", conversation.getUIConversationTitle());
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			}
		}

	}

	/**
	 * Requests deletion and returns at once; the log below runs before any result. On success a
	 * group gets status "1" and anything else shows a toast, then the list is refetched. On error
	 * nothing happens, and a null type or target skips the request.
	 */
	public void removeConversation(final Conversation.ConversationType type, final String targetId) {

		if (RongIMClient.getInstance() != null && type != null && targetId != null) {
			RongIMClient.getInstance().removeConversation(type, targetId, new RongIMClient.ResultCallback<Boolean>() {
				@Override
				public void onSuccess(Boolean aBoolean) {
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
		if (position > id) {
			position -= 1;
		}
		if (!removeHeadView) {
			position -= 1;
		}
		// A negative position means a header row was pressed; returning false shows no dialog and
		// leaves the event unconsumed.
		if (position < 0) {
			return false;
		}
		UIConversation conversation=shownList.get(position);
		buildMultiDialog(conversation);
		return true;
	}

	private AlertDialog dialog;

	/**
	 * The first item's label depends on the current pin state, and the second removes the
	 * conversation. Any dialog still showing is dismissed first, so at most one is open.
	 */
	private void buildMultiDialog(final UIConversation uiConversation) {
		String[] items = new String[2];
		if (uiConversation.isTop()) {
			items[0] = mContext.getString(io.rong.imkit.R.string.rc_group_list_dialog_cancel_top);
		} else {
			items[0] = mContext.getString(io.rong.imkit.R.string.rc_group_list_dialog_set_top);
		}
		items[1] = mContext.getString(io.rong.imkit.R.string.rc_group_list_dialog_remove);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		AlertDialog.Builder dialog_builder = new AlertDialog.Builder(getActivity());
		dialog_builder.setTitle(uiConversation.getUIConversationTitle());
		dialog_builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (which == 0) {
					// The local status is written before the IM request, whatever its result.
					if (!uiConversation.isTop()) {
						IMInfoProvider.getInstance().updateGroupStatus(uiConversation.getConversationTargetId(), myUserid, "3");
					} else {
						IMInfoProvider.getInstance().updateGroupStatus(uiConversation.getConversationTargetId(), myUserid, "2");
					}
					// Asks for the opposite of the current pin state; booleanResultCallback
					// refetches on success.
					RongIMClient.getInstance().setConversationToTop(uiConversation.getConversationType(), uiConversation.getConversationTargetId(), !uiConversation.isTop(), booleanResultCallback);
				} else if (which == 1) {
					RongIMClient.getInstance().removeConversation(uiConversation.getConversationType(), uiConversation.getConversationTargetId(), booleanResultCallback);
					IMInfoProvider.getInstance().updateGroupStatus(uiConversation.getConversationTargetId(), myUserid, "1");
				}
				dialog.dismiss();
			}
		});

		dialog = dialog_builder.create();
		dialog.show();
	}

	/**
	 * Rebuilds data in place. Entries already present by UIConversation.equals are skipped, so a
	 * fetch of [A, A, B] keeps two. A null or empty result still posts the success code, so
	 * initList shows the empty text.
	 */
	RongIMClient.ResultCallback<List<Conversation>> mCallback = new RongIMClient.ResultCallback<List<Conversation>>() {
		@Override
		public void onSuccess(List<Conversation> conversations) {
			LogUtil.d(TAG, "initFragment onSuccess callback : list = " + (conversations != null ? conversations.size() : "null"));
			if (data == null) {
				data = new ArrayList<>();
			} else {
				data.clear();
			}
			if (conversations == null || conversations.size() == 0) {
				handler.sendEmptyMessage(WHAT_GET_CONVERSATION_LIST_SUCC);
			} else {
				for (Conversation conversation : conversations) {
					UIConversation uiConversation = UIConversation.obtain(conversation, false);
					if (!data.contains(uiConversation)) {
						data.add(uiConversation);
					} else {
						LogUtil.i(TAG, "UIConversation contains conversation.");
					}
				}
				LogUtil.d(TAG, "UIConversation size = " + data.size());
				handler.sendEmptyMessage(WHAT_GET_CONVERSATION_LIST_SUCC);
			}
		}

		@Override
		public void onError(RongIMClient.ErrorCode e) {
			// Posts the same success code; since data was not cleared here, initList redraws the
			// previous list.
			handler.sendEmptyMessage(WHAT_GET_CONVERSATION_LIST_SUCC);
			LogUtil.d(TAG, "initFragment onError callback, e=" + e);
		}

	};

	/**
	 * Shared by the dialog's pin and remove actions; success posts the refresh code so the fetch
	 * starts from handler.
	 */
	RongIMClient.ResultCallback<Boolean> booleanResultCallback = new RongIMClient.ResultCallback<Boolean>() {
		@Override
		public void onSuccess(Boolean aBoolean) {
			LogUtil.d(TAG,"操作成功，aBoolean="+aBoolean);
			handler.sendEmptyMessage(WHAT_REFLESH_CONVERSATION_LIST);
		}

		@Override
		public void onError(RongIMClient.ErrorCode errorCode) {
			LogUtil.d(TAG,"操作失败，error="+errorCode.getMessage());
			// On failure no refetch happens; only the completion signal is sent.
			httpHandler.sendEmptyMessage(HttpReseltCode.LOAD_COMPLETE);
		}
	};


	@Override
	public void onClick(View v) {
		// Each shortcut notifies the callback before leaving. The two contact shortcuts open the
		// same activity and differ only in the filter extra.
		switch (v.getId()) {
			case R.id.ll_head_teacher_contants:
				LogUtil.i(TAG, "点击老师通讯录");
				if(conversationListCallback!=null){
					conversationListCallback.onClickHeadView();
				}
				Intent go2TeacherContants = new Intent(getActivity(), MyContactActivity.class);
				go2TeacherContants.putExtra("filter", 2);
				getActivity().startActivity(go2TeacherContants);
				getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				break;
			case R.id.ll_head_parent_contants:
				LogUtil.i(TAG, "点击家长通讯录");
				if(conversationListCallback!=null){
					conversationListCallback.onClickHeadView();
				}
				Intent go2ParentContants = new Intent(getActivity(), MyContactActivity.class);
				go2ParentContants.putExtra("filter", 1);
				getActivity().startActivity(go2ParentContants);
				getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				break;
			case R.id.ll_head_group:
				LogUtil.i(TAG, "点击群组");
				if(conversationListCallback!=null){
					conversationListCallback.onClickHeadView();
				}
				Intent go2RoomActivity = new Intent(getActivity(), RoomsActivity.class);
				getActivity().startActivity(go2RoomActivity);
				getActivity().overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				break;
		}
	}

	/**
	 * Implemented by the host to show the conversation count and to react when a header shortcut
	 * is tapped.
	 */
	public interface ConversationListCallback {
		void onConversationCount(int count);
		void onClickHeadView();
	}
}
