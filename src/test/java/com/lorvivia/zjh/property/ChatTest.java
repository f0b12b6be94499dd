/*
 * Exercises chat, contacts and friend requests through the app's screens, logging in different
 * staff accounts in turn as if they were on separate phones. makeFriends sets up friendships
 * directly through the chat library, and a later login lets the app sync them. The navigation
 * helpers walk from the main screen's title to messages, contacts and the add-friend screen, each
 * returning the activity started. Rows are found by their shown text, so sent texts carry a
 * nanoTime suffix to stay unique.
 */
package com.lorvivia.zjh.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatui.activity.ChatActivity;
import com.easemob.chatui.activity.ContactlistActivity;
import com.easemob.chatui.activity.ConversationActivity;
import com.easemob.chatui.activity.NewFriendsMsgActivity;
import com.easemob.chatui.activity.PickContactNoCheckboxActivity;
import com.easemob.chatui.activity.QueryContactActivity;
import com.easemob.chatui.activity.VilliagePersonsActivity;
import com.lorvivia.zjh.property.activity.MainActivity;
import com.lorvivia.zjh.property.utils.CommonUtils;
import com.lorvivia.zjh.property.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Chat, contacts and friend requests, two staff accounts taking turns to log in. */
public class ChatTest extends AppTest {
	/**
	 * The chat user name is derived from the app's userID, and assertions compare against it
	 * rather than the bare id.
	 */
	private static String em(long userID) {
		return CommonUtils.wrapEaseMobUserName(userID);
	}

	/**
	 * Builds a fresh row view from the adapter, so its texts reflect the current data rather than
	 * what is laid out on screen.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Messages, from the main screen's title. */
	static Activity conversations(MainActivity main) {
		// Each navigation step taps the title's right button and starts whatever it launched
		// through next().
		main.findViewById(R.id.title_ib_right).performClick();
		Activity conversations = next(main);
		assertEquals(ConversationActivity.class, conversations.getClass());
		return conversations;
	}

	/** Messages, then the contacts icon of their title. */
	static ContactlistActivity contacts(MainActivity main) {
		Activity conversations = conversations(main);
		conversations.findViewById(R.id.title_ib_right).performClick();
		return (ContactlistActivity) next(conversations);
	}

	/** Contacts, then the add-friend icon of their title. */
	static QueryContactActivity addFriendScreen(MainActivity main) {
		ContactlistActivity contacts = contacts(main);
		contacts.findViewById(R.id.title_ib_right).performClick();
		return (QueryContactActivity) next(contacts);
	}

	/** Taps the contact in the contact list: the chat with them opens. */
	private static ChatActivity chat(MainActivity main, String name) {
		ContactlistActivity contacts = contacts(main);
		ListView list = contacts.findViewById(R.id.list);
		// Contacts load asynchronously, so the test waits until the name shows before tapping it.
		waitUntil(() -> texts(list).contains(name));
		return (ChatActivity) next(tap(list, name));
	}

	private static void send(ChatActivity chat, String text) {
		((TextView) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	@Test
	public void chatSendsTextThatTheOtherSeesUnreadOnBothBadges() {
		// 1001 and 1002 are the userIDs behind the two accounts logged in below.
		makeFriends(1001, 1002);
		String text = "电梯修好了吗 " + System.nanoTime();
		ChatActivity chat = chat(login("13800000001", "123456"), "李娜");
		assertEquals(em(1002), chat.getIntent().getStringExtra("userId"));
		send(chat, text);
		ListView list = chat.findViewById(R.id.list);
		// The sent text appears at once in the last row of the chat.
		assertTrue(texts(row(list, list.getAdapter().getCount() - 1)).contains(text));

		// This logs in as the receiver; the third tab is the Me tab, which holds a second badge.
		MainActivity main = login("13800000002", "123456");
		((RadioGroup) main.findViewById(R.id.tab_radio)).getChildAt(2).performClick();
		TextView badge = main.findViewById(R.id.bv_unread_msg);
		// Both the tab badge and the Me page badge must be visible; the second exists only once
		// the Me tab's views are built.
		waitUntil(() -> badge.getVisibility() == View.VISIBLE && main.findViewById(R.id.bv_user_info_unread_msg) != null
				&& main.findViewById(R.id.bv_user_info_unread_msg).getVisibility() == View.VISIBLE);
		// Both badges must show exactly the chat library's unread total.
		int unread = EMChatManager.getInstance().getUnreadMsgsCount();
		assertEquals(String.valueOf(unread), badge.getText().toString());
		assertEquals(String.valueOf(unread), ((TextView) main.findViewById(R.id.bv_user_info_unread_msg)).getText().toString());
		assertEquals(text, ((TextMessageBody) EMChatManager.getInstance().getConversation(em(1001)).getLastMessage().getBody()).getMessage());
	}

	@Test
	public void conversationsListTheOtherUserWithLastMessageAndUnreadAndOpenTheChat() {
		makeFriends(1001, 1002);
		String text = "明天来修水管 " + System.nanoTime();
		// The second account writes, then the first account reads its conversations.
		send(chat(login("13800000002", "123456"), "张经理"), text);

		Activity conversations = conversations(login("13800000001", "123456"));
		ListView list = conversations.findViewById(R.id.list);
		int at = -1;
		// The loop keeps the last matching row; the nanoTime suffix makes a single match expected.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(row(list, i)).contains(text)) {
				at = i;
			}
		}
		assertTrue(at >= 0);
		String shown = texts(row(list, at));
		// The row must show the other user's name, the last message and a visible unread marker.
		assertTrue(shown, shown.contains("李娜 | ") && shown.contains(text));
		assertTrue(shown, ((TextView) row(list, at).findViewById(R.id.tv_unread)).getVisibility() == View.VISIBLE);

		list.performItemClick(row(list, at), at, at);
		Activity chat = next(conversations);
		assertTrue(texts(chat.findViewById(R.id.list)).contains(text));
		// Opening the chat marks the conversation as read.
		assertEquals(0, EMChatManager.getInstance().getConversation(em(1002)).getUnreadMsgCount());
	}

	@Test
	public void inTheBackgroundAMessageRaisesANotificationThatOpensTheChat() {
		login("13800000003", "654321");
		// exit() leaves this user away from the app; the message is then sent under the other
		// user's chat login, as if from another phone.
		ZJHPropertyApplication.getInstance().exit();
		// the other user, on another phone, sends a text and a command while this one is away
		EMChatManager.getInstance().login(em(1002), "hx1002", null);
		EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
		msg.addBody(new TextMessageBody("好的[微笑]"));
		msg.setReceipt(em(1003));
		EMChatManager.getInstance().sendMessage(msg, null);
		// Logging back in as the receiver delivers the waiting message, which the app turns into a
		// notification.
		EMChatManager.getInstance().login(em(1003), "hx1003", null);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(shadowOf(nm).getAllNotifications().size() - 1);
		// The emoji code in the text is shown as a generic emoji tag in the notification.
		assertEquals("好的[表情]", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(em(1002), open.getStringExtra("userId"));
		assertEquals(1, open.getIntExtra("chatType", 0));
	}

	@Test
	public void addAFriendSearchesTheAccountAndSendsAnInvitationOrShowsTheServersMessage() {
		QueryContactActivity query = addFriendScreen(login("13800000003", "654321"));
		// The add button stays hidden until a search finds someone.
		assertEquals(View.GONE, query.findViewById(R.id.btn_add_contact).getVisibility());
		TextView input = query.findViewById(R.id.edit_note);
		input.setText("13899999999");
		query.findViewById(R.id.tv_right).performClick();
		// An unknown account brings the server's message up as a toast.
		waitUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));

		input.setText("13900000003");
		query.findViewById(R.id.tv_right).performClick();
		waitUntil(() -> "13900000003".equals(((TextView) query.findViewById(R.id.tv_name)).getText().toString()));
		// Resetting the toast record means the wait below can only match a toast raised by this
		// tap.
		ShadowToast.reset();
		clickText(query, "添加好友");
		waitUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

		clickText(query, "查看小区住户");
		Activity residents = next(query);
		assertEquals(VilliagePersonsActivity.class, residents.getClass());
		ListView people = residents.findViewById(R.id.list);
		waitUntil(() -> people.getAdapter().getCount() > 0);
		assertTrue(rowText(people, "静静").length() > 0 && rowText(people, "阿洋").length() > 0);
	}

	@Test
	public void aFriendRequestReachesTheInvitedWhoAgreesOrIgnoresAndContactsFollow() {
		// 1002 and 1001 both ask 1003; 1003 agrees to one and ignores the other
		addFriend(login("13800000002", "123456"), 1003);
		// Two different accounts each send a request to 1003.
		addFriend(login("13800000001", "123456"), 1003);
		MainActivity main = login("13800000003", "654321");
		// Waits until the app has stored the new-friend flag before opening contacts.
		waitUntil(() -> SPUtils.getInstance().getBoolean(ContactlistActivity.NEW_FRIEND_MSG, false));
		ContactlistActivity contacts = contacts(main);
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.iv_new_msg_tip).getVisibility());

		ListView list = contacts.findViewById(R.id.list);
		// Row 0 of the contact list opens the new-friend requests.
		list.performItemClick(row(list, 0), 0, 0);
		NewFriendsMsgActivity requests = (NewFriendsMsgActivity) next(contacts);
		ListView rows = requests.findViewById(R.id.list);
		waitUntil(() -> texts(rows).contains("李娜") && texts(rows).contains("张经理"));
		// The default of true proves the flag was written as false, not merely left missing.
		assertFalse(SPUtils.getInstance().getBoolean(ContactlistActivity.NEW_FRIEND_MSG, true));
		answer(rows, "李娜", R.id.btn_agree);
		answer(rows, "张经理", R.id.btn_ignore);
		waitUntil(() -> rowText(rows, "李娜").contains("已同意"));
		waitUntil(() -> rowText(rows, "张经理").contains("已忽略"));
		// Agreeing leaves a message in the conversation with the accepted user.
		assertTrue(EMChatManager.getInstance().getConversation(em(1002)).getLastMessage() != null);

		waitUntil(() -> texts(list).contains("李娜"));
		// Only the accepted user joins the contacts; the ignored one does not.
		assertFalse(texts(list).contains("张经理"));
	}

	@Test
	public void contactsAreSortedByPinyinAndALongPressDeletesOne() throws Exception {
		makeFriends(2001, 1003);
		makeFriends(2002, 1003);
		ContactlistActivity contacts = contacts(login("13800000003", "654321"));
		ListView list = contacts.findViewById(R.id.list);
		waitUntil(() -> texts(list).contains("阿洋") && texts(list).contains("静静"));
		String shown = texts(list);
		// Section letters come before the names, and the A section must come before the J section.
		assertTrue(shown, shown.indexOf("A | 阿洋") < shown.indexOf("J | 静静"));

		// Starts at 1 to skip row 0, the requests entry. The loop has no upper bound, so the
		// contact must be present.
		int at = 1;
		while (!texts(row(list, at)).contains("阿洋")) {
			at++;
		}
		// The long-press listener is called directly, and the first item in the dialog's list
		// deletes the contact.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, at), at, at);
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		ListView items = dialog.findViewById(R.id.listview);
		items.performItemClick(row(items, 0), 0, 0);
		waitUntil(() -> !texts(list).contains("阿洋"));
		assertFalse(EMContactManager.getInstance().getContactUserNames().contains(em(2002)));
	}

	@Test
	public void theContactsOfAnAccountWithNoChatLoginReportTheFailure() {
		// Copies an existing user under a new id and account but without a chat password. The
		// finally block removes the copy so later tests see the table as before.
		com.google.gson.JsonObject user = server.find("users", "userID", 1002).deepCopy();
		user.addProperty("userID", 1009);
		user.addProperty("account", "13800000009");
		user.remove("hxpassword");
		server.table("users").add(user);
		try {
			contacts(login("13800000009", "123456"));
			waitUntil(() -> ShadowToast.showedToast("加载联系人失败"));
		} finally {
			server.table("users").remove(user);
		}
	}

	@Test
	public void theContactPickerReturnsTheTappedContactsName() {
		makeFriends(2001, 1002);
		login("13800000002", "123456");
		PickContactNoCheckboxActivity picker = Robolectric.buildActivity(PickContactNoCheckboxActivity.class).setup().get();
		ListView list = picker.findViewById(R.id.list);
		waitUntil(() -> texts(list).contains("静静"));
		tap(list, "静静");
		// The picker finishes with the chat user name of the tapped contact.
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(em(2001), shadowOf(picker).getResultIntent().getStringExtra("username"));
	}

	/** Both become contacts through the chat service, then the app syncs them at its next login. */
	private static void makeFriends(long a, long b) {
		// a invites b and b accepts under its own login. The final logout leaves no chat session,
		// so the app's next login starts its own.
		try {
			EMChatManager.getInstance().login(em(a), "hx", null);
			EMContactManager.getInstance().addContact(em(b), "");
			EMChatManager.getInstance().login(em(b), "hx", null);
			EMChatManager.getInstance().acceptInvitation(em(a));
			EMChatManager.getInstance().logout();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void addFriend(MainActivity main, long userID) {
		QueryContactActivity query = addFriendScreen(main);
		((TextView) query.findViewById(R.id.edit_note)).setText("1380000000" + (userID - 1000));
		query.findViewById(R.id.tv_right).performClick();
		// Waits for the search result's name before tapping the add button.
		waitUntil(() -> ((TextView) query.findViewById(R.id.tv_name)).getText().length() > 0);
		ShadowToast.reset();
		clickText(query, "添加好友");
		waitUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String rowText(ListView rows, String name) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			String t = texts(row(rows, i));
			if (t.contains(name)) {
				return t;
			}
		}
		// Returns an empty string when no row matches, so callers can use contains() or length()
		// directly.
		return "";
	}

	private static void answer(ListView rows, String name, int button) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View r = row(rows, i);
			if (texts(r).contains(name)) {
				r.findViewById(button).performClick();
				// Lets the click's work run before the caller waits on the row's text.
				waitUntil(() -> true);
				return;
			}
		}
		throw new AssertionError("no request from " + name);
	}

	static void clickText(Activity activity, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			// A matched view may be a plain label, so the loop climbs to the nearest clickable
			// ancestor and taps the row or button around it.
			while (!v.isClickable() && v.getParent() instanceof View) {
				v = (View) v.getParent();
			}
			if (v.isClickable()) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("nothing to tap: " + text);
	}
}
