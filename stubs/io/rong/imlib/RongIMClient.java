// Stand-in for the chat SDK's client (io.rong.imlib.RongIMClient), a small working replacement that keeps
// everything in memory in this process. connect: a token names its user (the user id is the token's text;
// an empty token is refused). Each user has a store of messages by conversation (type and target). Sending
// stores the message in the sender's conversation and a received copy in each recipient's: the target of a
// private chat, the other members (joinGroup/syncGroup) of a group. A copy for the connected user is handed
// to the OnReceiveMessageListener. Conversation lists, unread counts (received messages not yet read),
// pinning, removal, history and deletion work on these stores. Callbacks are called in the caller's thread.
package io.rong.imlib;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

public class RongIMClient {

    public enum ErrorCode {
        UNKNOWN(-1, "unknown error"),
        /**
         * These small numbers belong to this stub only; the SDK's error codes use other, larger
         * values, so a comparison of getValue() with SDK numbers will not match here.
         */
        NOT_CONNECTED(1, "not connected"),
        PARAMETER_ERROR(2, "parameter error"),
        MESSAGE_NOT_FOUND(3, "message not found");

        private final int code;
        private final String message;

        ErrorCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    public enum MediaType {
        IMAGE(1), AUDIO(2), VIDEO(3), FILE(4);

        private final int value;

        MediaType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);

        public abstract void onTokenIncorrect();
    }

    public static abstract class SendMessageCallback {
        /** Called with the message id. */
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public static abstract class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);

        public abstract void onSuccess(Message message);

        public abstract void onProgress(Message message, int progress);
    }

    public interface OnReceiveMessageListener {
        /** left: how many received messages are still to come in this delivery. */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE, CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, TOKEN_INCORRECT
        }

        void onChanged(ConnectionStatus connectionStatus);
    }

    /** One conversation of one user: its messages in the order stored, pinned and listed states. */
    private static class Store {
        final Conversation.ConversationType type;
        final String targetId;
        final List<Message> messages = new ArrayList<>();
        boolean top;
        boolean listed;

        Store(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }

    private static RongIMClient instance;
    private static Context context;
    private static OnReceiveMessageListener receiveMessageListener;
    private static ConnectionStatusListener connectionStatusListener;

    /** user id -> (type:target -> conversation). */
    private static final Map<String, Map<String, Store>> stores = new HashMap<>();
    /** group id -> member user ids. */
    private static final Map<String, Set<String>> groupMembers = new HashMap<>();
    private static int nextMessageId = 1;

    private String currentUserId;
    private String lastToken;
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;

    public static void init(Context appContext) {
        // No app key is read or checked here, whereas the SDK's init needs one, from the app's
        // manifest or as an argument.
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        if (instance == null) {
            instance = new RongIMClient();
        }
        broadcast("io.rong.intent.action.SDK_INIT");
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public static RongIMClient connect(String token, ConnectCallback callback) {
        if (instance == null) {
            instance = new RongIMClient();
        }
        instance.doConnect(token, callback);
        return instance;
    }

    private void doConnect(String token, ConnectCallback callback) {
        if (token == null || token.trim().length() == 0) {
            setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            if (callback != null) callback.onTokenIncorrect();
            return;
        }
        lastToken = token;
        currentUserId = token.trim();
        // Messages that other users stored for this user while it was away are not passed to the
        // OnReceiveMessageListener on connecting; they show only in conversation lists and
        // history, whereas the SDK hands such offline messages to the listener after it connects.
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        broadcast("io.rong.intent.action.SDK_CONNECTED");
        if (callback != null) callback.onSuccess(currentUserId);
    }

    public void reconnect(ConnectCallback callback) {
        if (lastToken == null) {
            if (callback != null) callback.onError(ErrorCode.NOT_CONNECTED);
            return;
        }
        doConnect(lastToken, callback);
    }

    public void disconnect() {
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    /** Disconnects and forgets the user: reconnect then needs a new connect. */
    public void logout() {
        disconnect();
        currentUserId = null;
        lastToken = null;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus newStatus) {
        status = newStatus;
        if (connectionStatusListener != null) {
            connectionStatusListener.onChanged(newStatus);
        }
    }

    private static void broadcast(String action) {
        if (context != null) {
            Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    private boolean connected() {
        return currentUserId != null && status == ConnectionStatusListener.ConnectionStatus.CONNECTED;
    }

    // ---------------------------------------------------------------- groups

    public void joinGroup(String groupId, String groupName, OperationCallback callback) {
        if (!connected() || groupId == null) {
            if (callback != null) callback.onError(connected() ? ErrorCode.PARAMETER_ERROR : ErrorCode.NOT_CONNECTED);
            return;
        }
        synchronized (RongIMClient.class) {
            members(groupId).add(currentUserId);
        }
        if (callback != null) callback.onSuccess();
    }

    /** Makes the connected user a member of exactly these groups. */
    public void syncGroup(List<Group> groups, OperationCallback callback) {
        if (!connected()) {
            if (callback != null) callback.onError(ErrorCode.NOT_CONNECTED);
            return;
        }
        synchronized (RongIMClient.class) {
            for (Set<String> m : groupMembers.values()) {
                m.remove(currentUserId);
            }
            if (groups != null) {
                for (Group group : groups) {
                    members(group.getId()).add(currentUserId);
                }
            }
        }
        if (callback != null) callback.onSuccess();
    }

    private static Set<String> members(String groupId) {
        Set<String> m = groupMembers.get(groupId);
        if (m == null) {
            m = new HashSet<>();
            groupMembers.put(groupId, m);
        }
        return m;
    }

    // ---------------------------------------------------------------- sending

    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                               String pushContent, String pushData, SendMessageCallback callback,
                               ResultCallback<Message> resultCallback) {
        Message message = attach(type, targetId, content);
        if (message == null) {
            if (callback != null) callback.onError(-1, connected() ? ErrorCode.PARAMETER_ERROR : ErrorCode.NOT_CONNECTED);
            return null;
        }
        if (resultCallback != null) resultCallback.onSuccess(message);
        deliver(message);
        if (callback != null) callback.onSuccess(message.getMessageId());
        return message;
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        Message message = new Message();
        message.setConversationType(type);
        message.setTargetId(targetId);
        message.setContent(content);
        sendLocationMessage(message, pushContent, pushData, callback);
    }

    public void sendLocationMessage(Message message, String pushContent, String pushData,
                                    IRongCallback.ISendMessageCallback callback) {
        Message stored = attach(message.getConversationType(), message.getTargetId(), message.getContent());
        if (stored == null) {
            if (callback != null) callback.onError(message, connected() ? ErrorCode.PARAMETER_ERROR : ErrorCode.NOT_CONNECTED);
            return;
        }
        if (callback != null) callback.onAttached(stored);
        deliver(stored);
        if (callback != null) callback.onSuccess(stored);
    }

    /** The picture is read where it lies: its served address is its local one. */
    public void sendImageMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                                 String pushContent, String pushData, SendImageMessageCallback callback) {
        Message stored = attach(type, targetId, content);
        if (stored == null) {
            Message failed = new Message();
            failed.setConversationType(type);
            failed.setTargetId(targetId);
            failed.setContent(content);
            if (callback != null) callback.onError(failed, connected() ? ErrorCode.PARAMETER_ERROR : ErrorCode.NOT_CONNECTED);
            return;
        }
        if (callback != null) callback.onAttached(stored);
        if (content instanceof ImageMessage && ((ImageMessage) content).getRemoteUri() == null) {
            ((ImageMessage) content).setRemoteUri(((ImageMessage) content).getLocalUri());
        }
        // Progress is reported once, at 100, because nothing is uploaded; the SDK reports progress
        // step by step as the upload goes.
        if (callback != null) callback.onProgress(stored, 100);
        deliver(stored);
        if (callback != null) callback.onSuccess(stored);
    }

    /** Stores a sending message in the sender's conversation; null when not connected or no target. */
    private Message attach(Conversation.ConversationType type, String targetId, MessageContent content) {
        if (!connected() || type == null || targetId == null || content == null) {
            return null;
        }
        Message message = new Message();
        message.setConversationType(type);
        message.setTargetId(targetId);
        message.setContent(content);
        message.setSenderUserId(currentUserId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(Message.SentStatus.SENDING);
        message.setReceivedStatus(new Message.ReceivedStatus(1));
        long now = System.currentTimeMillis();
        message.setSentTime(now);
        message.setReceivedTime(now);
        synchronized (RongIMClient.class) {
            message.setMessageId(nextMessageId++);
            store(currentUserId, type, targetId, true).messages.add(message);
        }
        return message;
    }

    /** Marks the message sent and stores a received copy for each recipient. */
    private void deliver(Message sent) {
        sent.setSentStatus(Message.SentStatus.SENT);
        List<Message> forMe = new ArrayList<>();
        synchronized (RongIMClient.class) {
            List<String> recipients = new ArrayList<>();
            String conversationTarget;
            if (sent.getConversationType() == Conversation.ConversationType.PRIVATE
                    || sent.getConversationType() == Conversation.ConversationType.SYSTEM) {
                recipients.add(sent.getTargetId());
                conversationTarget = sent.getSenderUserId();
            } else {
                Set<String> m = groupMembers.get(sent.getTargetId());
                if (m != null) recipients.addAll(m);
                recipients.remove(sent.getSenderUserId());
                conversationTarget = sent.getTargetId();
            }
            for (String recipient : recipients) {
                Message copy = new Message();
                copy.setConversationType(sent.getConversationType());
                copy.setTargetId(conversationTarget);
                copy.setContent(sent.getContent());
                copy.setSenderUserId(sent.getSenderUserId());
                copy.setMessageDirection(Message.MessageDirection.RECEIVE);
                copy.setSentStatus(Message.SentStatus.SENT);
                copy.setReceivedStatus(new Message.ReceivedStatus(0));
                copy.setSentTime(sent.getSentTime());
                copy.setReceivedTime(System.currentTimeMillis());
                copy.setMessageId(nextMessageId++);
                store(recipient, copy.getConversationType(), conversationTarget, true).messages.add(copy);
                if (recipient.equals(currentUserId)) {
                    forMe.add(copy);
                }
            }
        }
        for (int i = 0; i < forMe.size(); i++) {
            if (receiveMessageListener != null) {
                receiveMessageListener.onReceived(forMe.get(i), forMe.size() - 1 - i);
            }
        }
    }

    private static Store store(String userId, Conversation.ConversationType type, String targetId, boolean list) {
        Map<String, Store> mine = stores.get(userId);
        if (mine == null) {
            mine = new LinkedHashMap<>();
            stores.put(userId, mine);
        }
        String key = type.getName() + ":" + targetId;
        Store s = mine.get(key);
        if (s == null) {
            s = new Store(type, targetId);
            mine.put(key, s);
        }
        if (list) s.listed = true;
        return s;
    }

    private Store findStore(Conversation.ConversationType type, String targetId) {
        if (currentUserId == null || type == null || targetId == null) return null;
        Map<String, Store> mine = stores.get(currentUserId);
        return mine == null ? null : mine.get(type.getName() + ":" + targetId);
    }

    // ---------------------------------------------------------------- conversations

    /** The connected user's listed conversations, pinned first, then newest first. */
    public List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>();
        if (currentUserId == null) return list;
        synchronized (RongIMClient.class) {
            Map<String, Store> mine = stores.get(currentUserId);
            if (mine == null) return list;
            for (Store s : mine.values()) {
                if (!s.listed) continue;
                Conversation c = new Conversation(s.type, s.targetId);
                c.setTop(s.top);
                int unread = 0;
                for (Message m : s.messages) {
                    if (m.getMessageDirection() == Message.MessageDirection.RECEIVE && !m.getReceivedStatus().isRead()) {
                        unread++;
                    }
                }
                c.setUnreadMessageCount(unread);
                if (!s.messages.isEmpty()) {
                    c.setLatestMessage(s.messages.get(s.messages.size() - 1));
                }
                list.add(c);
            }
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                if (a.isTop() != b.isTop()) return a.isTop() ? -1 : 1;
                return Long.compare(Math.max(b.getSentTime(), b.getReceivedTime()), Math.max(a.getSentTime(), a.getReceivedTime()));
            }
        });
        return list;
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        if (currentUserId == null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
            return;
        }
        callback.onSuccess(getConversationList());
    }

    /** Takes the conversation off the list (its messages stay); a new message lists it again. */
    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        boolean removed = false;
        synchronized (RongIMClient.class) {
            Store s = findStore(type, targetId);
            if (s != null && s.listed) {
                s.listed = false;
                s.top = false;
                removed = true;
            }
        }
        if (callback != null) callback.onSuccess(removed);
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop, ResultCallback<Boolean> callback) {
        if (currentUserId == null || type == null || targetId == null) {
            if (callback != null) callback.onError(currentUserId == null ? ErrorCode.NOT_CONNECTED : ErrorCode.PARAMETER_ERROR);
            return;
        }
        synchronized (RongIMClient.class) {
            store(currentUserId, type, targetId, true).top = isTop;
        }
        if (callback != null) callback.onSuccess(true);
    }

    // ---------------------------------------------------------------- messages

    /** Up to count newest messages of the conversation, newest first. */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count, ResultCallback<List<Message>> callback) {
        getHistoryMessages(type, targetId, -1, count, callback);
    }

    /** Up to count messages older than oldestMessageId (-1: from the newest), newest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   ResultCallback<List<Message>> callback) {
        if (currentUserId == null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
            return;
        }
        List<Message> result = new ArrayList<>();
        synchronized (RongIMClient.class) {
            Store s = findStore(type, targetId);
            if (s != null) {
                for (int i = s.messages.size() - 1; i >= 0 && result.size() < count; i--) {
                    Message m = s.messages.get(i);
                    if (oldestMessageId < 0 || m.getMessageId() < oldestMessageId) {
                        result.add(m);
                    }
                }
            }
        }
        callback.onSuccess(result);
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        boolean deleted = false;
        synchronized (RongIMClient.class) {
            Map<String, Store> mine = currentUserId == null ? null : stores.get(currentUserId);
            if (mine != null && messageIds != null) {
                for (Store s : mine.values()) {
                    for (Iterator<Message> it = s.messages.iterator(); it.hasNext(); ) {
                        int id = it.next().getMessageId();
                        for (int wanted : messageIds) {
                            if (id == wanted) {
                                it.remove();
                                deleted = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (callback != null) callback.onSuccess(deleted);
    }

    public void setMessageReceivedStatus(int messageId, Message.ReceivedStatus receivedStatus, ResultCallback<Boolean> callback) {
        Message found = findMessage(messageId);
        if (found == null) {
            if (callback != null) callback.onError(ErrorCode.MESSAGE_NOT_FOUND);
            return;
        }
        found.setReceivedStatus(new Message.ReceivedStatus(receivedStatus.getFlag()));
        if (callback != null) callback.onSuccess(true);
    }

    private Message findMessage(int messageId) {
        synchronized (RongIMClient.class) {
            Map<String, Store> mine = currentUserId == null ? null : stores.get(currentUserId);
            if (mine != null) {
                for (Store s : mine.values()) {
                    for (Message m : s.messages) {
                        if (m.getMessageId() == messageId) return m;
                    }
                }
            }
        }
        return null;
    }
}
