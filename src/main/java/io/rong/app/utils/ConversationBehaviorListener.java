/*
 * Declares two click callbacks, one for a user's portrait in a conversation of a given type and
 * one for a message view, each returning a boolean.
 */
package io.rong.app.utils;

import android.content.Context;
import android.view.View;

import io.rong.app.database.UserInfos;
import io.rong.app.model.UIMessage;
import io.rong.imlib.model.Conversation;

public interface ConversationBehaviorListener {
	 boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfos userInfo);
	 boolean onMessageClick(Context context,View view, UIMessage message);

}
