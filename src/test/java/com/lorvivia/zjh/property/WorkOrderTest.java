/*
 * Drives the work-order screens under Robolectric against the test server that AppTest provides,
 * checking what each screen shows and which requests it makes. Each test logs in through login,
 * then reaches a fragment, list or activity by polling with waitUntil until it has loaded. The
 * pull helper feeds the pull-to-refresh views a synthetic finger gesture, and server.calls is
 * sliced from a recorded size so that only the requests made after an action are checked.
 * Preference flags, the server's route map and the JVM proxy properties outlive a single test, so
 * the tests that change the route map or the proxy properties put them back in finally blocks.
 */
package com.lorvivia.zjh.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ScrollView;

import com.easemob.chat.CmdMessageBody;
import com.google.gson.JsonObject;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lorvivia.zjh.property.activity.MainActivity;
import com.lorvivia.zjh.property.activity.user.WorksheetActivity;
import com.lorvivia.zjh.property.activity.user.WorksheetHistoryListActivity;
import com.lorvivia.zjh.property.activity.user.WorksheetdetailActivity;
import com.lorvivia.zjh.property.activity.webview.WebBrowserActivity;
import com.lorvivia.zjh.property.activity.worksheet.MouthEvaluateActivity;
import com.lorvivia.zjh.property.activity.worksheet.UserInfoFragment;
import com.lorvivia.zjh.property.activity.worksheet.WorkSheetMainFragment;
import com.lorvivia.zjh.property.activity.worksheet.WorksheetDetailFragment;
import com.lorvivia.zjh.property.utils.CommonUtils;
import com.lorvivia.zjh.property.utils.Constants;
import com.lorvivia.zjh.property.utils.SPUtils;
import com.lorvivia.zjh.property.views.userguide.UserGuideView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The work-order tab, its lists, the history, the evaluations and the web list. */
public class WorkOrderTest extends AppTest {

	@Test
	public void workOrderTabShowsTickerGuideBadgesAndTheThreeLists() {
		// Stores a last-used version before the first login; the test then expects the user guide
		// on this start and none after the second login.
		SPUtils.getInstance().putString("last_time_used_version", "1.0.0.a");
		MainActivity main = login("13800000001", "123456");
		WorkSheetMainFragment tab = fragment(main, WorkSheetMainFragment.class);
		assertNotNull(guide(main));

		ListView ticker = tab.getView().findViewById(R.id.lv_worksheet_subtitling);
		// The ticker starts with one item and has two after two seconds; the newer item is added
		// at row 0.
		waitUntil(() -> ticker.getAdapter().getCount() == 1);
		assertTrue(row(ticker, 0), row(ticker, 0).contains("王强完成了工单，获得2朵鲜花"));
		passTime(2000);
		assertEquals(2, ticker.getAdapter().getCount());
		assertTrue(row(ticker, 0), row(ticker, 0).contains("李娜使用了开门，被罚1个锤子"));

		// re-dispatch shows first, then waiting and in progress
		assertEquals(10, rows(list(main, 1)).getCount());
		tab.getView().findViewById(R.id.rb_worksheet_waiting).performClick();
		assertEquals(2, rows(list(main, 0)).getCount());
		tab.getView().findViewById(R.id.rb_worksheet_indoing).performClick();
		assertEquals(2, rows(list(main, 2)).getCount());
		assertTrue(row(list(main, 2).getRefreshableView(), 0).contains("地下车库积水"));

		// the chat's command messages set the badges' flags; the next start shows them once
		command("workorder_new_message_remind");
		command("sendorder_new_message_remind");
		waitUntil(() -> SPUtils.getInstance().getBoolean("is_there_new_workorder", false)
				&& SPUtils.getInstance().getBoolean("is_there_new_sendorder", false));
		// On this second start only the work-order badge is shown, even though both flags were
		// set, and both flags are reset to false.
		MainActivity again = login("13800000001", "123456");
		View tab2 = fragment(again, WorkSheetMainFragment.class).getView();
		assertNull(guide(again));
		assertEquals(View.VISIBLE, tab2.findViewById(R.id.bv_unread_msg_workorder).getVisibility());
		assertEquals(View.GONE, tab2.findViewById(R.id.bv_unread_msg_need).getVisibility());
		assertFalse(SPUtils.getInstance().getBoolean("is_there_new_workorder", true));
		assertFalse(SPUtils.getInstance().getBoolean("is_there_new_sendorder", true));
		tab2.findViewById(R.id.rb_worksheet_waiting).performClick();
		assertEquals(View.GONE, tab2.findViewById(R.id.bv_unread_msg_workorder).getVisibility());
	}

	@Test
	public void workOrderListPagesReloadsAndOpensTheDetail() {
		MainActivity main = login("13800000001", "123456");
		PullToRefreshListView list = list(main, 1);
		assertEquals(10, rows(list).getCount());
		// BOTH allows a pull down and a pull up; after the second page (10 + 2 = 12 rows) the mode
		// drops to PULL_FROM_START, because the list has no more pages to load.
		assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
		pull(list, false);
		waitUntil(() -> rows(list).getCount() == 12);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
		pull(list, true);
		waitUntil(() -> rows(list).getCount() == 10);
		pull(list, false);
		waitUntil(() -> rows(list).getCount() == 12);

		// back from an order, the list is its first page again, as after a pull down
		list.getRefreshableView().performItemClick(null, 2, 0);
		Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(WorksheetdetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(Constants.URL.WORK_SHEET_DETIAL_WEB + 111, detail.getStringExtra("extra_url"));
		// Remembers how many requests were served, so the check below only counts requests made
		// after returning from the detail.
		int served = server.calls.size();
		Activity page = next(main);
		page.onBackPressed();
		// Hands the detail's result code back to the main activity; that result makes the list
		// reload its first page and restore mode BOTH.
		shadowOf(main).receiveResult(detail, shadowOf(page).getResultCode(), null);
		waitUntil(() -> server.calls.subList(served, server.calls.size()).contains("GET /v3/employee/repair/lists"));
		waitUntil(() -> rows(list).getCount() == 10 && list.getMode() == PullToRefreshBase.Mode.BOTH);
	}

	@Test
	public void aStaffMemberWithNoOrdersOrEvaluationsSeesTheEmptyViews() {
		// This account has no orders, so the list shows its empty view and the history shows its
		// tap-to-reload area.
		MainActivity main = login("13800000002", "123456");
		PullToRefreshListView list = list(main, 1);
		assertEquals(0, rows(list).getCount());
		assertEquals(View.VISIBLE, list.getRefreshableView().getEmptyView().getVisibility());
		Activity history = Robolectric.buildActivity(WorksheetHistoryListActivity.class).setup().get();
		waitUntil(() -> history.findViewById(R.id.ll_worksheet_history_touch_reload).getVisibility() == View.VISIBLE);
		int served = server.calls.size();
		history.findViewById(R.id.ll_worksheet_history_touch_reload).performClick();
		waitUntil(() -> server.calls.subList(served, server.calls.size()).contains("GET /v3/employee/repair/lists"));
		// With no evaluations the count in the header reads zero and the list's empty view is
		// shown.
		Activity evaluations = Robolectric.buildActivity(MouthEvaluateActivity.class).setup().get();
		waitUntil(() -> evaluations.findViewById(R.id.dynamic_listview_empty).getVisibility() == View.VISIBLE);
		assertTrue(texts(evaluations.findViewById(R.id.mouth_scrollview)).contains("共0条评价"));
	}

	@Test
	public void tickerPollsForWhatCameAfterItsNewestItem() {
		MainActivity main = login("13800000003", "654321");
		ListView ticker = fragment(main, WorkSheetMainFragment.class).getView().findViewById(R.id.lv_worksheet_subtitling);
		waitUntil(() -> ticker.getAdapter().getCount() >= 4);
		int shown = ticker.getAdapter().getCount();
		JsonObject news = new JsonObject();
		news.addProperty("truename", "赵六");
		news.addProperty("type", 4);
		news.addProperty("flower_num", 5);
		news.addProperty("knife_num", 0);
		// The new activity is dated five seconds ago, which is newer than the items already shown,
		// so the next poll picks it up.
		news.addProperty("create_time", System.currentTimeMillis() / 1000 - 5);
		server.table("staff_activity").add(news);
		// One minute moves the ticker to its next poll.
		passTime(60000);
		waitUntil(() -> ticker.getAdapter().getCount() == shown + 1);
		assertTrue(row(ticker, 0), row(ticker, 0).contains("赵六完成了工单，获得5朵鲜花"));
		// A further poll finds nothing newer than the item just added, so after it the count stays
		// at shown + 1.
		passTime(60000);
		waitUntil(() -> true);
		passTime(4000);
		assertEquals(shown + 1, ticker.getAdapter().getCount());
	}

	@Test
	public void historyShowsTheSummaryAndPagesTheFinishedOrders() {
		MainActivity main = login("13800000001", "123456");
		fragment(main, UserInfoFragment.class).getView().findViewById(R.id.rl_worksheet_history).performClick();
		Activity history = next(main);
		ListView list = history.findViewById(R.id.lv_worksheet_history_items);
		// The first page holds 15 finished orders, and the wait also covers the summary request,
		// whose ranking text arrives separately.
		waitUntil(() -> list.getAdapter().getCount() == 15 && texts(history.findViewById(R.id.tv_worksheet_history_ranking)).length() > 0);
		// Joins the four summary views into one string: service count, wealth rank, flowers,
		// hammers.
		assertEquals("服务次数17 |财富排名1 |36 |3 |", texts(history.findViewById(R.id.tv_worksheet_history_services_counts))
				+ texts(history.findViewById(R.id.tv_worksheet_history_ranking))
				+ texts(history.findViewById(R.id.tv_worksheet_history_worker_flower_numbers))
				+ texts(history.findViewById(R.id.tv_worksheet_history_worker_hammer_numbers)));
		assertTrue(row(list, 0).contains("被罚了1锤子"));
		assertTrue(row(list, 1).contains("被赏了1朵花"));
		assertTrue(row(list, 2).contains("完成处理"));

		// A pull up loads the last 2 of 17 orders; after half a second the count is still 17, so
		// no further page was appended.
		pull(history.findViewById(R.id.prlv_worksheet_history_main), false);
		waitUntil(() -> list.getAdapter().getCount() >= 17);
		passTime(500);
		assertEquals(17, list.getAdapter().getCount());
		assertTrue(row(list, 16).contains("1栋201室"));

		// Row 16 is order 117, and in the history it opens the web browser rather than the
		// work-order detail.
		list.performItemClick(null, 16, 0);
		Intent detail = shadowOf(history).getNextStartedActivity();
		assertEquals(WebBrowserActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(Constants.URL.WORK_SHEET_DETIAL_WEB + 117, detail.getStringExtra("extra_url"));

		// a refresh the server fails ends the pull
		java.util.Map<String, StubServer.Handler> routes = ReflectionHelpers.getField(server, "routes");
		StubServer.Handler lists = routes.get("GET /v3/employee/repair/lists");
		server.route("GET", "/v3/employee/repair/lists", r -> {
			// The failing handler makes the refresh fail with a server error code of 50000.
			throw new StubServer.Failure(50000, "服务器繁忙");
		});
		try {
			PullToRefreshScrollView scroll = history.findViewById(R.id.prlv_worksheet_history_main);
			// A pull down on the failed refresh must end the refreshing state and show the reload
			// area.
			pull(scroll, true);
			waitUntil(() -> history.findViewById(R.id.ll_worksheet_history_touch_reload).getVisibility() == View.VISIBLE);
			assertFalse(scroll.isRefreshing());
		} finally {
			server.route("GET", "/v3/employee/repair/lists", lists);
		}
	}

	@Test
	public void evaluationsShowTheScoreRankAndPagesOfEvaluations() {
		MainActivity main = login("13800000001", "123456");
		fragment(main, UserInfoFragment.class).getView().findViewById(R.id.rl_worksheet_evaluate).performClick();
		Activity page = next(main);
		ListView list = page.findViewById(R.id.lv_mouth_evaluate);
		waitUntil(() -> list.getAdapter().getCount() == 20);
		String head = texts(page.findViewById(R.id.mouth_scrollview));
		for (String shown : new String[] {"4.4", "击败了100%的同行", "排名第1", "共22条评价"}) {
			assertTrue(head, head.contains(shown));
		}
		assertEquals(4f, ((RatingBar) page.findViewById(R.id.rating_bar)).getRating(), 0);
		assertTrue(row(list, 0).contains("来得很快"));
		pull(page.findViewById(R.id.mouth_scrollview), false);
		waitUntil(() -> list.getAdapter().getCount() == 22);
	}

	@Test
	public void evaluationsThatFailToLoadCloseTheLoadingDialog() {
		MainActivity main = login("13800000003", "654321");
		View me = fragment(main, UserInfoFragment.class).getView();
		// the network fails: every request goes to a proxy that nothing answers
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		try {
			me.findViewById(R.id.rl_worksheet_evaluate).performClick();
			next(main);
			// The dialog opened last must be the loading dialog, and the wait only ends once the
			// failure has dismissed it.
			android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			assertTrue(loading instanceof com.lorvivia.zjh.property.views.LoadingDialog);
			waitUntil(() -> !loading.isShowing());
		} finally {
			// Clearing both properties lets the requests of later tests reach the server again.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void webListFiltersByStatusAndOpensTheDetailOfANewTargetLink() {
		login("13800000003", "654321");
		Activity web = Robolectric.buildActivity(WorksheetActivity.class).setup().get();
		web.findViewById(R.id.tv_right).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView choices = popup.getContentView().findViewById(R.id.listview);
		// The popup offers four status choices; the third (position 2) filters by status=1, sets
		// the title to that choice and closes the popup.
		assertEquals(4, choices.getAdapter().getCount());
		choices.performItemClick(null, 2, 2);
		WebView page = web.findViewById(R.id.webview);
		assertEquals(Constants.URL.WORK_SHEET + "?status=1", shadowOf(page).getLastLoadedUrl());
		assertEquals("待指派", ((TextView) web.findViewById(R.id.tv_right)).getText().toString());
		assertFalse(popup.isShowing());

		// A detail link marked target=new opens the detail activity instead of loading in the web
		// view; the expected address keeps the "?" but drops "target=new".
		String link = Constants.URL.WORK_SHEET_DETIAL_WEB + "119?target=new";
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
		Intent detail = shadowOf(web).getNextStartedActivity();
		assertEquals(WorksheetdetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(Constants.URL.WORK_SHEET_DETIAL_WEB + "119?", detail.getStringExtra("extra_url"));
	}

	// ---------------------------------------------------------------- helpers

	static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
		// Waits until the fragment is attached, then looks it up again, because the wait's lambda
		// cannot hand back the value it found.
		waitUntil(() -> find(main, type, -1) != null);
		return find(main, type, -1);
	}

	/** The work-order list of that type, once it has loaded. */
	private static PullToRefreshListView list(MainActivity main, int type) {
		// A list only counts as loaded once its fragment's progress bar is gone, so the row counts
		// checked afterwards are final.
		waitUntil(() -> loaded(main, type) != null);
		return loaded(main, type);
	}

	private static PullToRefreshListView loaded(MainActivity main, int type) {
		// Matches the list fragment by its "worksheet_type" argument, so types 0, 1 and 2 are told
		// apart.
		WorksheetDetailFragment f = find(main, WorksheetDetailFragment.class, type);
		if (f == null || f.getView() == null) {
			return null;
		}
		PullToRefreshListView list = f.getView().findViewById(R.id.simple_listview);
		// Returns null while the progress bar still shows, which keeps the caller's wait polling.
		return f.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE ? list : null;
	}

	private static <T extends Fragment> T find(MainActivity main, Class<T> type, int worksheetType) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			// A negative worksheetType matches the first fragment of that class, whatever its
			// arguments.
			if (type.isInstance(f) && (worksheetType < 0 || f.getArguments().getInt("worksheet_type") == worksheetType)) {
				return type.cast(f);
			}
		}
		return null;
	}

	static ListAdapter rows(PullToRefreshListView list) {
		return rows(list.getRefreshableView());
	}

	/** The list's own adapter, without its header and footer rows. */
	static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// A list with header or footer rows wraps its adapter in a HeaderViewListAdapter;
		// unwrapping it means counts and positions cover only the data rows, e.g. 10 orders give
		// 10 and not 10 plus the header rows.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static String row(ListView list, int i) {
		// Builds a fresh view for row i, with no view to reuse, and reads all its text.
		return texts(rows(list).getView(i, null, list));
	}

	/** Pulls the list down from its top, or up from its end, with a finger. */
	static void pull(PullToRefreshBase<?> list, boolean down) {
		// First brings the inner view to its top (pull down) or its end (pull up), since the
		// gesture only starts a pull from that edge.
		View inner = list.getRefreshableView();
		passTime(100);
		// Scrolls by half the view's height per step, up for a pull down and down for a pull up,
		// for at most 100 steps.
		for (int i = 0; i < 100 && inner instanceof ListView; i++) {
			((ListView) inner).scrollListBy(inner.getHeight() / (down ? -2 : 2));
		}
		if (inner instanceof ScrollView) {
			// Half of Integer.MAX_VALUE asks for a position beyond any content, so the scroll view
			// ends up at its bottom edge.
			inner.scrollTo(0, down ? 0 : Integer.MAX_VALUE / 2);
		}
		waitUntil(() -> true);
		// The finger moves 16 steps of 5% of the height: for a pull down on a 1000 px view it goes
		// from y=100 to y=900, and for a pull up from y=900 to y=100.
		float x = list.getWidth() / 2f, y = list.getHeight() * (down ? .1f : .9f), step = list.getHeight() * (down ? .05f : -.05f);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The moves are 10 ms apart and the finger lifts at 200 ms, 40 ms after the last move.
		for (int i = 1; i <= 16; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 16 * step, 0));
		waitUntil(() -> true);
	}

	private static UserGuideView guide(Activity main) {
		// The guide is looked for only among the direct children of the activity's content view;
		// null means it is not shown.
		ViewGroup content = main.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof UserGuideView) {
				return (UserGuideView) content.getChildAt(i);
			}
		}
		return null;
	}

	/** A command message of the chat service to the logged-in account. */
	private static void command(String action) {
		// A message can only be sent once the chat account is logged in.
		waitUntil(() -> EMChat.getInstance().isLoggedIn());
		EMMessage cmd = EMMessage.createSendMessage(EMMessage.Type.CMD);
		cmd.addBody(new CmdMessageBody(action));
		// The receipt is the logged-in user's own chat name, so the app receives its own command
		// message.
		cmd.setReceipt(CommonUtils.wrapEaseMobUserName(ZJHPropertyApplication.getInstance().getLoginInfo().getUserID()));
		EMChatManager.getInstance().sendMessage(cmd, null);
	}
}
