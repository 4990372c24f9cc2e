/*
 * Holds app-wide mutable static state: the current conversation target and type, some flags, and
 * per-message send progress. addOrReplaceMessage updates an existing id in place or appends a new
 * entry. For example, calls with (7, 30) and then (7, 60) leave one entry holding 60.
 */
package io.rong.app.utils;

import android.view.View;

import io.rong.imlib.model.Conversation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IMConstants {
	public static String currentTargetId = "";
	public static Conversation.ConversationType currentConversationType = null;
	public static String currentActivityName = null;
	public static boolean updateConversationList = false;
	public static boolean success2ConversationDATA = false;
	private static List<MessageProgress> sendMessages = new ArrayList<>();
	public static int visibility = View.GONE;

	public static void addOrReplaceMessage(int id, int progress) {
		boolean add = true;
		for (int i = 0; i < sendMessages.size(); i++) {
			if (sendMessages.get(i).messageId == id) {
				sendMessages.get(i).progress = progress;
				add = false;
				break;
			}
		}
		if (add) {
			sendMessages.add(new MessageProgress(id, progress));
		}
	}

	public static int getProgress(int id) {
		// An id that was never recorded reports 100, so getProgress(8) returns 100 in that
		// example.
		int progress = 100;
		for (int i = 0; i < sendMessages.size(); i++) {
			if (sendMessages.get(i).messageId == id) {
				progress = sendMessages.get(i).progress;
				break;
			}
		}
		return progress;
	}

	static class MessageProgress implements Serializable {
		int messageId;
		int progress;

		public MessageProgress(int messageId, int progress) {
			this.messageId = messageId;
			this.progress = progress;
		}
	}
}
