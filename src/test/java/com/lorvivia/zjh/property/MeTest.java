/*
 * Robolectric tests of the Me tab fragment and of the wallet, my-reward and invite-code screens it
 * leads to. Each test logs in, reaches UserInfoFragment through WorkOrderTest.fragment or builds a
 * screen directly, and reads figures that must agree with the server object's users and rewards
 * tables. server.calls records each request as method and path, so a test checks that a request
 * came after a given point by slicing the list from a saved size. The wallet holds a reward
 * fragment and a penalty fragment, which page tells apart by each fragment's IS_REWARD argument.
 * Network loss is simulated by clearing the active network info.
 */
package com.lorvivia.zjh.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatui.activity.ConversationActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvivia.zjh.property.activity.MainActivity;
import com.lorvivia.zjh.property.activity.reward.DynamicDetailActivity;
import com.lorvivia.zjh.property.activity.settings.SettingsActivity;
import com.lorvivia.zjh.property.activity.settings.SuggestionActivity;
import com.lorvivia.zjh.property.activity.settings.UserDetailActivity;
import com.lorvivia.zjh.property.activity.user.InviteCodeZxingActivity;
import com.lorvivia.zjh.property.activity.user.MyRewardActivity;
import com.lorvivia.zjh.property.activity.user.WorksheetHistoryListActivity;
import com.lorvivia.zjh.property.activity.user.wallet.WalletNewActivity;
import com.lorvivia.zjh.property.activity.webview.WebBrowserActivity;
import com.lorvivia.zjh.property.activity.worksheet.MouthEvaluateActivity;
import com.lorvivia.zjh.property.activity.worksheet.UserInfoFragment;
import com.lorvivia.zjh.property.beans.PersonDynamicHistoryBean;
import com.lorvivia.zjh.property.utils.CommonUtils;
import com.lorvivia.zjh.property.utils.Constants;
import com.lorvivia.zjh.property.views.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Me tab, the wallet with its reward and penalty pages, my reward and the invite code. */
public class MeTest extends AppTest {

	@Test
	public void meTabShowsTheStaffMemberTheUnreadBadgeAndOpensEachRow() {
		MainActivity main = login("13800000001", "123456");
		View me = WorkOrderTest.fragment(main, UserInfoFragment.class).getView();
		// The name fills in asynchronously, so the test waits until it is non-empty before
		// comparing it with the users table.
		waitUntil(() -> texts(me.findViewById(R.id.tv_user_name)).length() > 0);
		String name = server.find("users", "userID", 1001).get("truename").getAsString();
		assertEquals(name + " |", texts(me.findViewById(R.id.tv_user_name)));
		assertEquals("4.4 |", texts(me.findViewById(R.id.tv_user_score)));
		// The score text reads 4.4 while the rating bar holds exactly 4.
		assertEquals(4f, ((RatingBar) me.findViewById(R.id.rb_user_info_rating_bar)).getRating(), 0);
		// Flower count, history count and evaluation count are joined into one string, each in
		// texts' " |" form.
		assertEquals("36 |(17) |(22) |", texts(me.findViewById(R.id.tv_user_flower_number))
				+ texts(me.findViewById(R.id.worksheet_history_number)) + texts(me.findViewById(R.id.worksheet_evaluate_number)));
		assertTrue(server.calls.contains("GET /images/avatar1.png"));

		// an owner's chat message waits for the next chat login: MainActivity's count reaches the badge
		waitUntil(() -> EMChat.getInstance().isLoggedIn());
		// wrapEaseMobUserName turns the numeric ids into chat user names, used both for the sender
		// login and for the receipt.
		EMChatManager.getInstance().login(CommonUtils.wrapEaseMobUserName(2001L), "x", null);
		EMMessage text = EMMessage.createSendMessage(EMMessage.Type.TXT);
		text.addBody(new TextMessageBody("你好"));
		text.setReceipt(CommonUtils.wrapEaseMobUserName(1001L));
		EMChatManager.getInstance().sendMessage(text, null);
		EMChatManager.getInstance().login(CommonUtils.wrapEaseMobUserName(1001L), "hx1001", null);
		waitUntil(() -> me.findViewById(R.id.bv_user_info_unread_msg).getVisibility() == View.VISIBLE);
		assertEquals("1 |", texts(me.findViewById(R.id.bv_user_info_unread_msg)));

		// This array runs parallel to opens: the row at index i must start the class at index i.
		// Score and evaluation both open MouthEvaluateActivity, and flowers and wallet both open
		// WalletNewActivity.
		int[] rows = {R.id.iv_user_info_setting, R.id.iv_user_info_newmessage, R.id.ri_user_head_icon, R.id.ll_user_score_layout,
				R.id.rl_worksheet_evaluate, R.id.ll_user_flower_layout, R.id.rl_vallet_sheet, R.id.rl_worksheet_history,
				R.id.rl_invite_to_share, R.id.rl_suggestion_feedback};
		Class<?>[] opens = {SettingsActivity.class, ConversationActivity.class, UserDetailActivity.class, MouthEvaluateActivity.class,
				MouthEvaluateActivity.class, WalletNewActivity.class, WalletNewActivity.class, WorksheetHistoryListActivity.class,
				InviteCodeZxingActivity.class, SuggestionActivity.class};
		for (int i = 0; i < rows.length; i++) {
			me.findViewById(rows[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// start caused by its own row.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(opens[i].getName(), started.getComponent().getClassName());
		}

		// the profile comes back saved: the tab asks again
		me.findViewById(R.id.ri_user_head_icon).performClick();
		Intent profile = shadowOf(main).getNextStartedActivityForResult().intent;
		// The request count is saved before the result is delivered, so only requests made
		// afterwards are searched.
		int before = server.calls.size();
		shadowOf(main).receiveResult(profile, Activity.RESULT_OK, null);
		waitUntil(() -> server.calls.subList(before, server.calls.size()).contains("GET /v3/employee"));
	}

	@Test
	public void walletShowsTotalsAndPagesRewardsAndPenaltiesThatOpenTheirSource() {
		MainActivity main = login("13800000001", "123456");
		WorkOrderTest.fragment(main, UserInfoFragment.class).getView().findViewById(R.id.ll_user_flower_layout).performClick();
		WalletNewActivity wallet = (WalletNewActivity) next(main);
		// Totals for user 1001 come from the server: 36 flowers and 3 hammers.
		waitUntil(() -> texts(wallet.findViewById(R.id.tv_my_wallet_flower_number)).equals("36 |"));
		assertEquals("3 |", texts(wallet.findViewById(R.id.tv_my_wallet_hammer_number)));

		PullToRefreshListView rewards = page(wallet, true), penalties = page(wallet, false);
		// The first reward page holds 15 rows and the penalty page 2; pull with false then loads a
		// further page, bringing the rewards to 17.
		waitUntil(() -> WorkOrderTest.rows(rewards).getCount() == 15 && WorkOrderTest.rows(penalties).getCount() == 2);
		ListView list = rewards.getRefreshableView();
		// Row 0 comes from a reward post and row 1 from a work order; their sources decide what a
		// click opens below.
		String post = WorkOrderTest.row(list, 0), order = WorkOrderTest.row(list, 1);
		assertTrue(post, post.startsWith("陈静送了我鲜花") && post.contains("来自赏罚令"));
		assertTrue(order, order.startsWith("刘洋送了我鲜花") && order.contains("来自服务工单"));
		assertTrue(WorkOrderTest.row(penalties.getRefreshableView(), 0).startsWith("刘洋锤了我"));
		WorkOrderTest.pull(rewards, false);
		waitUntil(() -> WorkOrderTest.rows(rewards).getCount() == 17);

		WorkOrderTest.rows(rewards).getView(0, null, list).performClick();
		// The post row's start is awaited, while the work-order row below starts at once; the post
		// row must carry the bean with id 1.
		waitUntil(() -> shadowOf(wallet).peekNextStartedActivity() != null);
		Intent detail = shadowOf(wallet).getNextStartedActivity();
		assertEquals(DynamicDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1L, (long) ((PersonDynamicHistoryBean) detail.getSerializableExtra("dynamic_bean")).getId());
		WorkOrderTest.rows(rewards).getView(1, null, list).performClick();
		detail = shadowOf(wallet).getNextStartedActivity();
		assertEquals(WebBrowserActivity.class.getName(), detail.getComponent().getClassName());
		// A work-order row opens the web page for order 104, built as the base URL plus the id.
		assertEquals(Constants.URL.WORK_SHEET_DETIAL_WEB + 104, detail.getStringExtra("extra_url"));
	}

	@Test
	public void walletShowsAGonePostOrNoRewardsAndClosesWithoutNetwork() {
		login("13800000001", "123456");
		WalletNewActivity wallet = Robolectric.buildActivity(WalletNewActivity.class).setup().get();
		PullToRefreshListView penalties = page(wallet, false);
		waitUntil(() -> WorkOrderTest.rows(penalties).getCount() == 2);
		// The first penalty points at a post the server no longer has, so the click must toast the
		// error and start nothing.
		WorkOrderTest.rows(penalties).getView(0, null, penalties.getRefreshableView()).performClick();
		waitUntil(() -> "网络异常:动态不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(wallet).getNextStartedActivity());

		// The second account has no reward rows, so the reload view appears; tapping it must
		// request /v3/user/reward again, and the totals still read 5 and 1.
		login("13800000003", "654321");
		WalletNewActivity empty = Robolectric.buildActivity(WalletNewActivity.class).setup().get();
		page(empty, true);
		waitUntil(() -> empty.findViewById(R.id.tv_wallet_touch_reload).getVisibility() == View.VISIBLE);
		int served = server.calls.size();
		empty.findViewById(R.id.tv_wallet_touch_reload).performClick();
		waitUntil(() -> server.calls.subList(served, server.calls.size()).contains("GET /v3/user/reward"));
		assertEquals("5 |1 |", texts(empty.findViewById(R.id.tv_my_wallet_flower_number))
				+ texts(empty.findViewById(R.id.tv_my_wallet_hammer_number)));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the wallet finishes during setup and toasts the no-network
		// string.
		shadowOf(cm).setActiveNetworkInfo(null);
		WalletNewActivity offline = Robolectric.buildActivity(WalletNewActivity.class).setup().get();
		assertTrue(offline.isFinishing());
		assertTrue(ShadowToast.showedToast(offline.getString(R.string.no_available_network)));
	}

	@Test
	public void aReusedWalletRowOpensOnlyItsOwnSourceAndAPullWithoutNetworkEnds() {
		// Two rewards for user 1002 are added straight to the server table, one of type 2 with
		// detail 5 and one of type 4 with detail 104; the row-0 check shows the work-order one
		// listed first.
		String[] rows = {"{id: 31, sender_id: 2001, to_id: 1002, type: 2, detail_id: 5, flower_num: 1, knife_num: 0, create_time: 1796001000}",
				"{id: 32, sender_id: 2002, to_id: 1002, type: 4, detail_id: 104, flower_num: 2, knife_num: 0, create_time: 1796002000}"};
		for (String row : rows) {
			server.table("rewards").add(com.google.gson.JsonParser.parseString(row));
		}
		MainActivity main = login("13800000002", "123456");
		WorkOrderTest.fragment(main, UserInfoFragment.class).getView().findViewById(R.id.ll_user_flower_layout).performClick();
		WalletNewActivity wallet = (WalletNewActivity) next(main);
		PullToRefreshListView rewards = page(wallet, true);
		waitUntil(() -> WorkOrderTest.rows(rewards).getCount() == 2);
		View order = WorkOrderTest.rows(rewards).getView(0, null, rewards.getRefreshableView());
		assertTrue(texts(order).contains("来自服务工单"));
		// Row 1 is built by reusing row 0's view as convertView; its arrow must be hidden and a
		// click must start nothing, so nothing from row 0's binding may carry over.
		View door = WorkOrderTest.rows(rewards).getView(1, order, rewards.getRefreshableView());
		assertEquals(View.GONE, door.findViewById(R.id.iv_mywallet_item_arrow).getVisibility());
		door.performClick();
		assertNull(shadowOf(wallet).getNextStartedActivity());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// A refresh pull (true) with no network must toast and leave the refreshing state rather
		// than keep spinning.
		WorkOrderTest.pull(rewards, true);
		waitUntil(() -> ShadowToast.showedToast("网络不可用!请检查网络"));
		assertFalse(rewards.isRefreshing());
	}

	@Test
	public void myRewardShowsTheCountsAndOpensTheHistoryPage() {
		login("13800000001", "123456");
		Activity reward = Robolectric.buildActivity(MyRewardActivity.class).setup().get();
		MapView flowers = reward.findViewById(R.id.mv_flower);
		// MapView values arrive after a load, so the flowers are awaited and the hammers then
		// checked directly: 36朵 and 3锤 for user 1001.
		waitUntil(() -> "36朵".equals(flowers.getValue()));
		assertEquals("3锤", ((MapView) reward.findViewById(R.id.mv_hammer)).getValue());
		reward.findViewById(R.id.mv_my_reward_history).performClick();
		Intent page = shadowOf(reward).getNextStartedActivity();
		assertEquals(WebBrowserActivity.class.getName(), page.getComponent().getClassName());
		// The history page is the reviews URL with the logged-in user's id as the query.
		assertEquals(Constants.URL.MY_REVIEWS + "?userID=1001", page.getStringExtra("extra_url"));
	}

	@Test
	public void inviteCodeShowsTheCodeAndTheDownloadQrCode() throws Exception {
		MainActivity main = login("13800000002", "123456");
		WorkOrderTest.fragment(main, UserInfoFragment.class).getView().findViewById(R.id.rl_invite_to_share).performClick();
		Activity invite = next(main);
		assertEquals("邀请码:\t\tLN1002 |", texts(invite.findViewById(R.id.tv_invite_code_text)));
		// The QR image is decoded with ZXing from its ARGB pixels; it must encode the download
		// page and be 240 pixels wide.
		Bitmap qr = ((BitmapDrawable) ((ImageView) invite.findViewById(R.id.iv_invite_code_xzing_image)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		assertEquals(Constants.URL.WEB_SERVER + "/share/index/down", content);
		assertEquals(240, qr.getWidth());
	}

	/** The wallet's reward or penalty page. */
	private static PullToRefreshListView page(WalletNewActivity wallet, boolean reward) {
		// Waits until both fragments exist; the test does not rely on their order, so the first
		// fragment's IS_REWARD decides which index holds the wanted page.
		waitUntil(() -> wallet.getSupportFragmentManager().getFragments().size() == 2);
		Fragment f = wallet.getSupportFragmentManager().getFragments().get(0);
		boolean first = f.getArguments().getBoolean("IS_REWARD");
		f = wallet.getSupportFragmentManager().getFragments().get(first == reward ? 0 : 1);
		return f.getView().findViewById(R.id.ptrl_my_wallet_history);
	}
}
