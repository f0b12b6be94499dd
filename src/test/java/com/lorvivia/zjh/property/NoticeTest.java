/*
 * Checks the notices list reached from the conversations screen: paging by pulling up, the read
 * seal a notice keeps once its page has been opened, switching village from the picker, and what a
 * staff account with no village sees there and on the resident list. Each test logs in and opens
 * the list with open, then finds notices by title with at, since their positions depend on what
 * the server returns.
 */
package com.lorvivia.zjh.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatui.activity.CommunityNoticeActivity;
import com.easemob.chatui.activity.QueryContactActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvivia.zjh.property.activity.MainActivity;
import com.lorvivia.zjh.property.activity.webview.WebBrowserActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The community notices of the login's village. */
public class NoticeTest extends AppTest {
	@Test
	public void noticesPageByCreateTimeAndAnOpenedOneKeepsItsReadSeal() {
		Activity conversations = ChatTest.conversations(login("13800000001", "123456"));
		CommunityNoticeActivity notices = open(conversations);
		PullToRefreshListView ptr = notices.findViewById(R.id.listview);
		ListView list = ptr.getRefreshableView();
		waitUntil(() -> at(list, "停水通知") >= 0);
		// The first page runs from 停水通知 to 儿童乐园维护, 15 notices, and 水箱清洗 is not yet on it.
		assertEquals(14, at(list, "儿童乐园维护") - at(list, "停水通知"));
		assertEquals(-1, at(list, "水箱清洗"));
		int first = at(list, "停水通知");
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());

		// pulled up: the next page starts below the last one's createTime
		PullToRefreshBase.OnRefreshListener2<ListView> pull = ReflectionHelpers.getField(ptr, "mOnRefreshListener2");
		// The listener is private, so it is read by reflection and its pull-up callback is called
		// directly.
		pull.onPullUpToRefresh(ptr);
		// The new page is appended after the first; 供暖开通 lands two below the first page's last
		// row, which sits at first + 14.
		waitUntil(() -> at(list, "供暖开通") == first + 16);
		// After that page only a pull from the start is allowed.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());

		View second = list.getAdapter().getView(first + 1, null, list);
		// The second notice starts unread, so its seal is hidden.
		assertEquals(View.GONE, second.findViewById(R.id.iv_item_community_notice_ic_seal).getVisibility());
		list.performItemClick(second, first + 1, first + 1);
		Activity page = next(notices);
		assertEquals(WebBrowserActivity.class, page.getClass());
		// The page opens the detail of notice 102 for user 1001.
		assertTrue(page.getIntent().getStringExtra("extra_url").contains("/village/Notice/detail/102?userID=1001"));
		// the page covers the list, then back leaves it
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(notices);
		notices.finish();

		// A new list screen reloads from the server, and the opened notice now shows its seal.
		CommunityNoticeActivity again = open(conversations);
		ListView list2 = ((PullToRefreshListView) again.findViewById(R.id.listview)).getRefreshableView();
		waitUntil(() -> at(list2, "电梯检修") == first + 1);
		assertEquals(View.VISIBLE, list2.getAdapter().getView(first + 1, null, list2).findViewById(R.id.iv_item_community_notice_ic_seal).getVisibility());
	}

	@Test
	public void theVillagePickerShowsTheOtherVillagesNotices() {
		CommunityNoticeActivity notices = open(ChatTest.conversations(login("13800000001", "123456")));
		ListView list = ((PullToRefreshListView) notices.findViewById(R.id.listview)).getRefreshableView();
		waitUntil(() -> at(list, "停水通知") >= 0);
		notices.findViewById(R.id.ll_community_select_village).performClick();
		waitUntil(() -> notices.getSupportFragmentManager().findFragmentByTag("list") != null);
		View dialog = ((DialogFragment) notices.getSupportFragmentManager().findFragmentByTag("list")).getDialog().getWindow().getDecorView();
		ListView villages = find(dialog, ListView.class);
		villages.performItemClick(null, 1, 1);
		waitUntil(() -> at(list, "绿城小区停电通知") >= 0 && at(list, "停水通知") < 0);
		assertEquals("绿城小区", ((TextView) notices.findViewById(R.id.tv_community_select_village)).getText().toString());
	}

	@Test
	public void aStaffMemberWithoutAVillageIsToldSoAndSeesNoResidents() {
		// The server's staff row 1003 gets an empty village list for this test only; the finally
		// block removes the key again even if an assert fails.
		JsonObject staff = server.find("users", "userID", 1003);
		staff.add("villageIDs", new JsonArray());
		try {
			MainActivity main = login("13800000003", "654321");
			// The notices screen closes at once with a toast.
			assertTrue(open(ChatTest.conversations(main)).isFinishing());
			assertEquals("没有关联物业", ShadowToast.getTextOfLatestToast());
			QueryContactActivity query = ChatTest.addFriendScreen(main);
			// The resident list fails to load and stays empty.
			ChatTest.clickText(query, "查看小区住户");
			Activity residents = next(query);
			waitUntil(() -> residents.getString(R.string.query_villiage_person_failure).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(0, ((ListView) residents.findViewById(R.id.list)).getAdapter().getCount());
		} finally {
			staff.remove("villageIDs");
		}
	}

	/** The fixed notices row above the messages. */
	static CommunityNoticeActivity open(Activity conversations) {
		conversations.findViewById(R.id.ll_community_notice).performClick();
		return (CommunityNoticeActivity) next(conversations);
	}

	/** The position of the row that starts with the title, or -1. */
	private static int at(ListView list, String title) {
		// Each row is built fresh from the adapter and matched on the start of its text; the first
		// match wins.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row != null && texts(row).startsWith(title)) {
				return i;
			}
		}
		return -1;
	}
}
