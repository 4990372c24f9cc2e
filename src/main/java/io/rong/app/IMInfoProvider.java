/*
 * Puts the friend and group tables behind one process-wide instance, so callers need no DAO
 * handling of their own. init stores a context in a new instance and getInstance returns it, so
 * getInstance gives null until init has run, and each later init replaces the instance. Each data
 * method checks the stored context, opens a FriendInfoDao or GroupDao on it, makes one call,
 * closes the DAO and returns the result. When the context is null, the method logs and returns a
 * neutral value without touching storage. The two refresh methods pass their work to a new
 * background thread and return at once.
 */
package io.rong.app;

import android.content.Context;
import android.text.TextUtils;

import com.norneren.client.util.LogUtil;
import com.norneren.mt.client.service.RoomBean;
import com.norneren.mt.client.service.handle.RefreshGroupInfoHandle;
import com.norneren.mt.client.service.handle.RefreshUsersInfoHandle;

import io.rong.app.database.FriendInfoDao;
import io.rong.app.database.GroupDao;
import io.rong.app.database.GroupInfos;
import io.rong.app.database.UserInfos;
import io.rong.imlib.model.Group;

import java.util.ArrayList;
import java.util.List;

public class IMInfoProvider {
    /**
     * Log tag taken from the class name and used by every "not init" message below.
     */
    private String TAG = IMInfoProvider.class.getSimpleName();

    /**
     * The one shared instance; only init assigns it, and nothing here clears it.
     */
    private static IMInfoProvider provider;

    /**
     * Every DAO and refresh task is built from this context; the null check in each method covers
     * the case where init was given null.
     */
    private Context context;

    /**
     * Private, so instances come only from init.
     */
    private IMInfoProvider(Context context) {
        this.context = context;
    }

    /**
     * Returns null before init has been called, so calling any method on the result then throws a
     * NullPointerException and never reaches the context check.
     */
    public static IMInfoProvider getInstance() {
        return provider;
    }

    /**
     * Each call builds a new instance, so a later call changes the context seen by everyone who
     * calls getInstance after it.
     */
    public static void init(Context context) {
        provider = new IMInfoProvider(context);
    }

    /**
     * Returns the DAO's result for the write, or false when no context is set; the DAO is opened
     * and closed within this one call.
     */
    public boolean insertOrReplaceFriend(UserInfos userInfos) {
        if (context == null) {
            LogUtil.d(TAG, "IMInfoProvider is not init");
            return false;
        }

        FriendInfoDao dao = new FriendInfoDao(context);
        boolean result = dao.insertOrReplace(userInfos);
        dao.close();

        return result;
    }

    /**
     * false comes either from the DAO finding no match or from a missing context, so callers
     * cannot tell the two apart.
     */
    public boolean isExistFriend(String userid, String myUserid) {
        if (context == null) {
            LogUtil.d(TAG, "IMInfoProvider is not init");
            return false;
        }

        FriendInfoDao dao = new FriendInfoDao(context);
        boolean result = dao.isExistFriend(userid, myUserid);
        dao.close();

        return result;
    }

    /**
     * Same open, call, close steps as isExistFriend, but asks the DAO's isMyFriend check; false
     * can also mean not initialised.
     */
    public boolean isMyFriend(String userid, String myUserid) {
        if (context == null) {
            LogUtil.d(TAG, "IMInfoProvider is not init");
            return false;
        }

        FriendInfoDao dao = new FriendInfoDao(context);
        boolean result = dao.isMyFriend(userid, myUserid);
        dao.close();

        return result;
    }

    /**
     * The pre-built empty list is returned only when there is no context; otherwise the DAO's list
     * replaces it completely.
     */
    public ArrayList<UserInfos> queryAllFriend() {
        ArrayList<UserInfos> userInfosList = new ArrayList<UserInfos>();
        if (context == null) {
            LogUtil.d(TAG, "IMInfoProvider is not init");
            return userInfosList;
        }

        FriendInfoDao dao = new FriendInfoDao(context);
        userInfosList = dao.query();
        dao.close();

        return userInfosList;
    }

    /**
     * Like the no-argument overload, but the DAO is asked only for rows under one owning user id.
     */
    public ArrayList<UserInfos> queryAllFriend(String myUserid) {
        ArrayList<UserInfos> userInfosList = new ArrayList<UserInfos>();
        if (context == null) {
            LogUtil.d(TAG, "IMInfoProvider is not init");
            return userInfosList;
        }

        FriendInfoDao dao = new FriendInfoDao(context);
        userInfosList = dao.query(myUserid);
        dao.close();

        return userInfosList;
    }

    /**
     * Delegates to queryFormal for the given owner; the empty list again covers only the
     * missing-context case.
     */
    public ArrayList<UserInfos> queryFormalFriend(String myUserid) {
        ArrayList<UserInfos> userInfosList = new ArrayList<UserInfos>();
        if (context == null) {
            LogUtil.d(TAG, "IMInfoProvider is not init");
            return userInfosList;
        }

        FriendInfoDao dao = new FriendInfoDao(context);
        userInfosList = dao.queryFormal(myUserid);
        dao.close();

        return userInfosList;
    }

    /**
     * Same pattern, delegating to the DAO's queryFormalForTeacher.
     */
    public ArrayList<UserInfos> queryFormalFriendForTeacher(String myUserid) {
        ArrayList<UserInfos> userInfosList = new ArrayList<UserInfos>();
        if (context == null) {
            LogUtil.d(TAG, "IMInfoProvider is not init");
            return userInfosList;
        }

        FriendInfoDao dao = new FriendInfoDao(context);
        userInfosList = dao.queryFormalForTeacher(myUserid);
        dao.close();

        return userInfosList;
    }

    /**
     * Same pattern, delegating to the DAO's queryFormalForParent.
     */
    public ArrayList<UserInfos> queryFormalFriendForParent(String myUserid) {
        ArrayList<UserInfos> userInfosList = new ArrayList<UserInfos>();
        if (context == null) {
            LogUtil.d(TAG, "IMInfoProvider is not init");
            return userInfosList;
        }

        FriendInfoDao dao = new FriendInfoDao(context);
        userInfosList = dao.queryFormalForParent(myUserid);
        dao.close();

        return userInfosList;
    }

    /**
     * With no context the caller gets a new, unfilled UserInfos rather than null; otherwise
     * whatever queryUserInfos returns is passed on unchanged.
     */
    public UserInfos queryUserInfos(String userid, String myUserid) {
        UserInfos userInfos = new UserInfos();
        if (context == null) {
            LogUtil.d(TAG, "IMInfoProvider is not init");
            return userInfos;
        }

        FriendInfoDao dao = new FriendInfoDao(context);
        userInfos = dao.queryUserInfos(userid, myUserid);
        dao.close();
        return userInfos;
    }

    /**
     * false means either the DAO reported no delete or no context was set.
     */
    public boolean delFriend(String userid, String myUserid) {
        UserInfos userInfos = new UserInfos();
        if (context == null) {
            LogUtil.d(TAG, "IMInfoProvider is not init");
            return false;
        }

        FriendInfoDao dao = new FriendInfoDao(context);
        boolean result = dao.delFriend(userid, myUserid);
        dao.close();

        return result;
    }

    /**
     * Calls delAll with an owner id, while the overload below calls the no-argument delAll.
     */
    public boolean delAllFriend(String myUserid) {
        UserInfos userInfos = new UserInfos();
        if (context == null) {
            LogUtil.d(TAG, "IMInfoProvider is not init");
            return false;
        }

        FriendInfoDao dao = new FriendInfoDao(context);
        boolean result = dao.delAll(myUserid);
        dao.close();

        return result;
    }

    public boolean delAllFriend() {
        UserInfos userInfos = new UserInfos();
        if (context == null) {
            LogUtil.d(TAG, "IMInfoProvider is not init");
            return false;
        }

        FriendInfoDao dao = new FriendInfoDao(context);
        boolean result = dao.delAll();
        dao.close();

        return result;
    }

    /**
     * 群组数据操作
     * */
    public boolean insertOrReplaceGroup(GroupInfos groupInfos) {
        // Group methods use a GroupDao in place of FriendInfoDao but keep the same check, open,
        // call, close order.
        if (context == null) {
            LogUtil.d(TAG, "IMInfoProvider is not init");
            return false;
        }

        GroupDao dao = new GroupDao(context);
        boolean result = dao.insertOrReplace(groupInfos);
        dao.close();

        return result;
    }

    /**
     * Passes on the long from the DAO's updateStatus; with no context it returns 0, so a 0 alone
     * does not show which case occurred.
     */
    public long updateGroupStatus(String groupid, String myUserid, String status) {
        if (context == null) {
            LogUtil.d(TAG, "IMInfoProvider is not init");
            return 0;
        }

        GroupDao dao = new GroupDao(context);
        long result = dao.updateStatus(groupid,myUserid,status);
        dao.close();

        return result;
    }

    public boolean isExistGroup(String groupid, String myUserid) {
        if (context == null) {
            LogUtil.d(TAG, "IMInfoProvider is not init");
            return false;
        }

        GroupDao dao = new GroupDao(context);
        boolean result = dao.isExistGroup(groupid, myUserid);
        dao.close();

        return result;
    }

    /**
     * Returns the DAO's isClassGroup answer for that group under the owner; false also when not
     * initialised.
     */
    public boolean isClassGroup(String groupid, String myUserid) {
        if (context == null) {
            LogUtil.d(TAG, "IMInfoProvider is not init");
            return false;
        }

        GroupDao dao = new GroupDao(context);
        boolean result = dao.isClassGroup(groupid, myUserid);
        dao.close();

        return result;
    }

    /**
     * Asks the DAO whether the group is marked as removed from the conversation list for this
     * owner.
     */
    public boolean hasDelFromConversation(String groupid, String myUserid) {
        if (context == null) {
            LogUtil.d(TAG, "IMInfoProvider is not init");
            return false;
        }

        GroupDao dao = new GroupDao(context);
        boolean result = dao.hasDelFromConversation(groupid, myUserid);
        dao.close();

        return result;
    }

    /**
     * Returns IM library Group models for the owner's conversations; the empty list covers only
     * the missing-context case.
     */
    public List<Group> queryConversationGroupData(String myUserid) {
        List<Group> groups = new ArrayList<Group>();
        if (context == null) {
            LogUtil.d(TAG, "IMInfoProvider is not init");
            return groups;
        }

        GroupDao dao = new GroupDao(context);
        groups = dao.queryConversationGroupData(myUserid);
        dao.close();

        return groups;
    }

    /**
     * Same Group model type as above, but from queryAllGroupData for the owner rather than only
     * conversation groups.
     */
    public List<Group> queryAllGroupData(String myUserid) {
        List<Group> groups = new ArrayList<Group>();
        if (context == null) {
            LogUtil.d(TAG, "IMInfoProvider is not init");
            return groups;
        }

        GroupDao dao = new GroupDao(context);
        groups = dao.queryAllGroupData(myUserid);
        dao.close();

        return groups;
    }

    /**
     * The no-argument overload returns stored GroupInfos rows for all owners through query().
     */
    public List<GroupInfos> queryAllGroupData() {
        List<GroupInfos> groups = new ArrayList<GroupInfos>();
        if (context == null) {
            LogUtil.d(TAG, "IMInfoProvider is not init");
            return groups;
        }

        GroupDao dao = new GroupDao(context);
        groups = dao.query();
        dao.close();

        return groups;
    }

    /**
     * Limits the GroupInfos rows to one owner through query(myUserid).
     */
    public List<GroupInfos> queryMyGroupData(String myUserid) {
        List<GroupInfos> groups = new ArrayList<GroupInfos>();
        if (context == null) {
            LogUtil.d(TAG, "IMInfoProvider is not init");
            return groups;
        }

        GroupDao dao = new GroupDao(context);
        groups = dao.query(myUserid);
        dao.close();

        return groups;
    }

    /**
     * The DAO maps the owner's group rows into RoomBean objects.
     */
    public List<RoomBean> queryMyRooms(String myUserid) {
        List<RoomBean> rooms = new ArrayList<RoomBean>();
        if (context == null) {
            LogUtil.d(TAG, "IMInfoProvider is not init");
            return rooms;
        }

        GroupDao dao = new GroupDao(context);
        rooms = dao.queryForRooms(myUserid);
        dao.close();

        return rooms;
    }

    /**
     * With no context the caller gets a new, empty GroupInfos rather than null.
     */
    public GroupInfos queryGroupInfos(String groupid, String myUserid) {
        GroupInfos groupInfos = new GroupInfos();
        if (context == null) {
            LogUtil.d(TAG, "IMInfoProvider is not init");
            return groupInfos;
        }

        GroupDao dao = new GroupDao(context);
        groupInfos = dao.queryGroupInfos(groupid, myUserid);
        dao.close();

        return groupInfos;
    }

    /**
     * false means either no delete by the DAO or no context.
     */
    public boolean delGroupInfos(String groupid, String myUserid) {
        if (context == null) {
            LogUtil.d(TAG, "IMInfoProvider is not init");
            return false;
        }

        GroupDao dao = new GroupDao(context);
        boolean result = dao.delGroupInfos(groupid, myUserid);
        dao.close();

        return result;
    }

    /**
     * Removes every group row for the owner through the DAO's delAll.
     */
    public boolean delAllGroupInfos(String myUserid) {
        if (context == null) {
            LogUtil.d(TAG, "IMInfoProvider is not init");
            return false;
        }

        GroupDao dao = new GroupDao(context);
        boolean result = dao.delAll(myUserid);
        dao.close();

        return result;
    }

    public void refreshUsersInfo(String userid, String myUserid) {
        if (context == null) {
            LogUtil.d(TAG, "IMInfoProvider is not init");
            return;
        }

        // TextUtils.isEmpty treats null and "" alike, so either empty id stops the refresh with
        // only a log line.
        if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(myUserid)) {
            LogUtil.d(TAG, "userid or my myUserid null");
            return;
        }

        // Starts a new thread on each call, so the method returns before the refresh finishes,
        // reports no result, and repeated calls run in parallel.
        new Thread(new RefreshUsersInfoHandle(context, userid, myUserid)).start();
    }

    public void refreshGroupInfo(String groupid, String myUserid) {
        if (context == null) {
            LogUtil.d(TAG, "IMInfoProvider is not init");
            return;
        }

        // Same guard as refreshUsersInfo, applied to the group id.
        if (TextUtils.isEmpty(groupid) || TextUtils.isEmpty(myUserid)) {
            LogUtil.d(TAG, "groupid or my myUserid null");
            return;
        }

        // Group refresh, also on its own new thread, with no result returned to the caller.
        new Thread(new RefreshGroupInfoHandle(context, groupid, myUserid)).start();
    }
}
