/*
 * Drives the neighbourhood-posts screens end to end under Robolectric against the test's server
 * object: each test logs in, reaches the feed through openFeed, then clicks real views and waits
 * for the server's answers to show. Rows are read through row, which builds a fresh view from the
 * list's adapter, so every check sees the data as it stands at that moment. Some tests assert on
 * server state after the UI acts, through post and server.table. Screens opened by a click are
 * taken one by one through next, and activity results are handed back by hand with receiveResult.
 */
package com.lorvivia.zjh.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvivia.zjh.property.activity.reward.ChangeToWorksheetActivity;
import com.lorvivia.zjh.property.activity.reward.DynamicDetailActivity;
import com.lorvivia.zjh.property.activity.reward.DynamicMainActivity;
import com.lorvivia.zjh.property.activity.reward.PersonDynamicHistoryActivity;
import com.lorvivia.zjh.property.activity.reward.PersonSelectActivity;
import com.lorvivia.zjh.property.activity.reward.RepairCalendarFragment;
import com.lorvivia.zjh.property.activity.reward.ReportActivity;
import com.lorvivia.zjh.property.activity.reward.ReportNoticeActivity;
import com.lorvivia.zjh.property.activity.reward.SinglePreviewActivity;
import com.lorvivia.zjh.property.activity.reward.ThanksReportActivity;
import com.lorvivia.zjh.property.activity.user.ImagePagerActivity;
import com.lorvivia.zjh.property.activity.user.WorksheetdetailActivity;
import com.lorvivia.zjh.property.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Neighbourhood posts: feed, comments, heat, post to work order, history, detail, preview, report. */
public class NeighbourhoodPostsTest extends AppTest {
	@Test
	public void feedListsLatestAndHotPagesMoreAndSwitchesVillage() throws Exception {
		// The account used by most tests here; the heat test below relies on it seeing the
		// change-heat control, which the 13800000002 login does not.
		Activity main = login("13800000001", "123456");
		DynamicMainActivity feed = openFeed(main);
		// Tab 0 of the pager is the latest list and tab 1 the hot list; list looks each one up by
		// its pager fragment tag.
		PullToRefreshListView latest = list(feed, 0), hot = list(feed, 1);
		// openFeed only waits for the latest list to fill, so the hot list may still be loading
		// here.
		waitUntil(() -> rows(hot) > 0);
		// The first page of the latest list holds ten posts.
		assertEquals(10, rows(latest));
		String first = texts(row(latest, 0));
		// Row 0 carries the sender, the text, the praisers joined by a full-width comma, and a
		// comment; the row text is the assert message so a failure shows what the row held.
		assertTrue(first, first.contains("静静") && first.contains("楼道灯坏了三天了") && first.contains("阿洋，李娜") && first.contains("同意，晚上很黑"));
		// Row 0's post has two images and two entries in the first to-user container, and its
		// penalty count reads 3.
		assertEquals(2, ((GridView) row(latest, 0).findViewById(R.id.grideview)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) row(latest, 0).findViewById(R.id.ll_to_user_container0)).getChildCount());
		assertEquals("3", ((TextView) row(latest, 0).findViewById(R.id.tv_penalty)).getText().toString());
		// An anonymous sender's name is masked and tagged instead of shown.
		assertTrue(texts(row(latest, 1)).contains("阿**** (匿名)"));
		// BOTH means a pull from the end can still load another page.
		assertEquals(PullToRefreshBase.Mode.BOTH, latest.getMode());
		// pullUp fires the list's refresh listener directly instead of a touch gesture.
		pullUp(latest);
		waitUntil(() -> rows(latest) == 12);
		// After the second page, which brings only two posts, the list allows only a pull from the
		// start, so no further page is asked for.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, latest.getMode());
		assertTrue(texts(row(hot, 0)).contains("保安大哥很负责"));

		// Index 1 of the village dialog is the second village; both lists must then reload for it.
		pickVillage(feed, 1);
		// a fling before the village's posts arrive
		latest.getRefreshableView().scrollListBy(2000);
		// Both tabs end up with exactly the second village's two posts, so the fling made while
		// the lists reload leaves neither list with the old village's rows.
		waitUntil(() -> rows(latest) == 2 && rows(hot) == 2);
		assertEquals("绿城小区", ((TextView) feed.findViewById(R.id.tv_select_village)).getText().toString());
		assertTrue(texts(row(latest, 0)).contains("绿城小区的花园修剪得很好"));
	}

	@Test
	public void feedSwitchesVillageAfterTheScreenIsRecreated() {
		DynamicMainActivity feed = openFeed(login("13800000001", "123456"));
		// the screen the menu opened, turned
		org.robolectric.android.controller.ActivityController<DynamicMainActivity> rotated = Robolectric.buildActivity(DynamicMainActivity.class, feed.getIntent()).setup();
		// recreate destroys the activity and builds a new one with restored pager fragments, so
		// the lists must be looked up again in the new instance.
		rotated.recreate();
		DynamicMainActivity again = rotated.get();
		// list returns null until the restored tab fragment has a view, so the wait covers both
		// that and the reload.
		waitUntil(() -> list(again, 0) != null && rows(list(again, 0)) > 0);
		pickVillage(again, 1);
		// Two rows means the second village's posts replaced the first village's in the recreated
		// screen.
		waitUntil(() -> rows(list(again, 0)) == 2);
	}

	@Test
	public void commentFromTheFeedRowAndFromTheDetailScreen() {
		DynamicMainActivity feed = openFeed(login("13800000001", "123456"));
		PullToRefreshListView latest = list(feed, 0);
		// The comment bar belongs to the feed's screen, not the row, so it is found from the
		// list's root view.
		View feedScreen = latest.getRootView();
		// tv_chat on a row opens the comment bar for that row's post, here row 4.
		row(latest, 4).findViewById(R.id.tv_chat).performClick();
		// With the box still empty the send shows the no_comment toast.
		feedScreen.findViewById(R.id.commentButton).performClick();
		assertEquals(feed.getString(R.string.no_comment), ShadowToast.getTextOfLatestToast());
		((TextView) feedScreen.findViewById(R.id.commentEdit)).setText("快递柜该扩容了");
		feedScreen.findViewById(R.id.commentButton).performClick();
		// Row 4 is rebuilt from the adapter on each check, so the wait ends once the sent comment
		// is in the post's data.
		waitUntil(() -> texts(row(latest, 4)).contains("快递柜该扩容了"));
		assertTrue(texts(row(latest, 4)).contains("张经理"));

		// The avatar opens the sender's post history.
		row(latest, 4).findViewById(R.id.iv_sender_avator).performClick();
		PersonDynamicHistoryActivity history = (PersonDynamicHistoryActivity) next(feed);
		PullToRefreshListView posts = history.findViewById(R.id.person_dynamic_history_listview);
		// At least three rows are needed before row 2 can be clicked.
		waitUntil(() -> rows(posts) > 2);
		// Row 2 of this history opens the detail screen, while row 0 opens the preview, as the
		// history test below checks.
		click(posts, 2);
		DynamicDetailActivity detail = (DynamicDetailActivity) next(history);
		ListView comments = detail.findViewById(R.id.dynamic_detail_commments);
		waitUntil(() -> comments.getAdapter().getCount() > 0);
		((TextView) detail.findViewById(R.id.commentEdit)).setText("已通知快递公司");
		detail.findViewById(R.id.commentButton).performClick();
		// A comment sent from the detail screen is added as the last entry of the comment list.
		waitUntil(() -> texts(comments.getAdapter().getView(comments.getAdapter().getCount() - 1, null, comments)).contains("已通知快递公司"));
	}

	@Test
	public void detailOfAPostWithoutCommentsShowsItsFirstComment() {
		// Row 3 of the first sender's history is a post that has no comments yet.
		DynamicDetailActivity detail = (DynamicDetailActivity) openFromFirstSendersHistory(3);
		View section = detail.findViewById(R.id.dynamic_detail_comment_layout);
		// With no comments the comment section is hidden.
		assertEquals(View.GONE, section.getVisibility());
		((TextView) detail.findViewById(R.id.commentEdit)).setText("已表扬门岗");
		detail.findViewById(R.id.commentButton).performClick();
		// The first comment makes the section visible and becomes entry 0 of the list.
		waitUntil(() -> section.getVisibility() == View.VISIBLE);
		ListView comments = detail.findViewById(R.id.dynamic_detail_commments);
		assertTrue(texts(comments.getAdapter().getView(0, null, comments)).contains("已表扬门岗"));
	}

	@Test
	public void heatDialogChangesTheManualHeatAndTheRowShowsIt() {
		PullToRefreshListView latest = list(openFeed(login("13800000001", "123456")), 0);
		// Post id 4 is the one shown in row 3 of the latest list; its automatic heat is read from
		// the server before the change.
		long auto = post(4).get("auto_heat").getAsLong();
		row(latest, 3).findViewById(R.id.layout_item_change_number).performClick();
		// The heat control opens a dialog that shows the automatic heat in tv_person_num and the
		// editable manual heat in tv_heat_per_person.
		Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		TextView manual = dialog.findViewById(R.id.tv_heat_per_person);
		assertEquals(String.valueOf(auto), ((TextView) dialog.findViewById(R.id.tv_person_num)).getText().toString());
		manual.setText("24");
		// img_add adds one to the manual value, so 24 becomes 25.
		dialog.findViewById(R.id.img_add).performClick();
		assertEquals("25", manual.getText().toString());
		// Saving closes the dialog and stores the manual heat on the server's post.
		dialog.findViewById(R.id.tv_save).performClick();
		waitUntil(() -> !dialog.isShowing());
		assertEquals(25, post(4).get("manual_heat").getAsLong());
		// The row shows automatic plus manual heat; with an automatic heat of 40, say, it would
		// read 65.
		waitUntil(() -> ((TextView) row(latest, 3).findViewById(R.id.tv_hot_heat)).getText().toString().equals(String.valueOf(auto + 25)));
	}

	@Test
	public void heatButtonShowsForRole8Only() {
		// The 13800000002 account does not get the heat control, so it is hidden even on row 0.
		PullToRefreshListView latest = list(openFeed(login("13800000002", "123456")), 0);
		assertEquals(View.GONE, row(latest, 0).findViewById(R.id.layout_item_change_number).getVisibility());
	}

	@Test
	public void postToWorkOrderCreatesTheStaffMembersOrderAndMarksThePost() {
		DynamicMainActivity feed = openFeed(login("13800000001", "123456"));
		PullToRefreshListView latest = list(feed, 0);
		// a post already turned into a work order opens its detail page
		row(latest, 5).findViewById(R.id.layout_item_change_number).performClick();
		// For a post that is already a work order, the dialog's to-work-order entry starts the
		// work order detail page for work order 1 instead of the conversion form.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.layout_to_workorder).performClick();
		// getNextStartedActivity takes that intent off the queue, so the next start seen is the
		// form's.
		Intent detail = shadowOf(feed).getNextStartedActivity();
		assertEquals(WorksheetdetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(Constants.URL.WORK_SHEET_DETIAL_WEB + 1, detail.getStringExtra("extra_url"));

		// Row 2 is a post that is not yet a work order, so the same entry opens the conversion
		// form.
		row(latest, 2).findViewById(R.id.layout_item_change_number).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.layout_to_workorder).performClick();
		// peek leaves the intent on the queue for next to open, and the same intent is used at the
		// end to hand the form's result back to the feed.
		Intent toSheet = shadowOf(feed).peekNextStartedActivity();
		ChangeToWorksheetActivity sheet = (ChangeToWorksheetActivity) next(feed);
		TextView address = sheet.findViewById(R.id.change_to_worksheet_owner_address_tv);
		// The form fills in the owner's address from the server, with the city in front, and the
		// owner's phone as the contact.
		waitUntil(() -> address.getText().toString().equals("杭州阳光花园3幢2单元501"));
		assertEquals("13900000001", ((TextView) sheet.findViewById(R.id.change_to_worksheet_contact_method)).getText().toString());
		((TextView) sheet.findViewById(R.id.change_to_worksheet_contact_method)).setText("13911112222");
		// The complaint choice is checked below through the saved order's categoryID 2 and type 1.
		sheet.findViewById(R.id.change_to_complaintworksheet_rb).performClick();

		// The charge-man row opens the staff picker; its intent is peeked so the picker's result
		// can be fed back to the form with it.
		sheet.findViewById(R.id.mv_point_charge_man).performClick();
		Intent toSelect = shadowOf(sheet).peekNextStartedActivity();
		PersonSelectActivity select = (PersonSelectActivity) next(sheet);
		ListView staff = select.findViewById(R.id.personselect_listvew);
		// The village has three staff members.
		waitUntil(() -> staff.getAdapter().getCount() == 3);
		// Each row starts with an index letter, and the order L, W, Z follows those letters.
		assertTrue(texts(staff.getAdapter().getView(0, null, staff)).startsWith("L | 李娜"));
		assertTrue(texts(staff.getAdapter().getView(1, null, staff)).contains("王强"));
		assertTrue(texts(staff.getAdapter().getView(2, null, staff)).contains("张伟"));
		((TextView) select.findViewById(R.id.person_select_search)).setText("wang");
		assertEquals(1, staff.getAdapter().getCount());
		// Position 0 is the first row of the filtered list.
		staff.performItemClick(null, 0, 0);
		// tv_right confirms the pick and sets the picker's result.
		select.findViewById(R.id.tv_right).performClick();
		// Results are not passed between these activities on their own here, so the picker's
		// result intent is handed to the form by hand.
		shadowOf(sheet).receiveResult(toSelect, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertTrue(texts(sheet.findViewById(R.id.mv_point_charge_man)).contains("王强"));

		// The service-time row shows the calendar as a fragment of the form.
		sheet.findViewById(R.id.mv_set_service_time).performClick();
		waitUntil(() -> true);
		RepairCalendarFragment calendar = null;
		// The loop keeps the last RepairCalendarFragment found; with none, calendar stays null and
		// the following lookup fails.
		for (Fragment f : sheet.getSupportFragmentManager().getFragments()) {
			calendar = f instanceof RepairCalendarFragment ? (RepairCalendarFragment) f : calendar;
		}
		View days = calendar.getView().findViewById(R.id.ll_date);
		((ViewGroup) days).getChildAt(1).performClick();
		waitUntil(() -> true);
		GridView hours = calendar.getView().findViewById(R.id.grid_view);
		// Picking slot 2 after slot 1 deselects slot 1, so one slot is chosen at a time.
		hours.performItemClick(hours.getChildAt(1), 1, 0);
		hours.performItemClick(hours.getChildAt(2), 2, 0);
		assertFalse(hours.getChildAt(1).isSelected());
		calendar.getView().findViewById(R.id.btn_confirm).performClick();
		// Confirming writes the picked slot into the row; slot 2 is 10:00.
		assertTrue(texts(sheet.findViewById(R.id.mv_set_service_time)).contains("10:00"));

		// The new order is appended, so its index is the old table size.
		int orders = server.table("workorders").size();
		sheet.findViewById(R.id.btn_change_to_worksheet_ok).performClick();
		// The form finishes once the server has accepted the order.
		waitUntil(sheet::isFinishing);
		assertEquals("上传工单成功", ShadowToast.getTextOfLatestToast());
		JsonObject order = server.table("workorders").get(orders).getAsJsonObject();
		// userID 1003 is the staff member picked above.
		assertEquals(1003, order.get("userID").getAsLong());
		assertEquals("13911112222", order.get("contactPhone").getAsString());
		assertEquals(2, order.get("categoryID").getAsInt());
		assertEquals(1, order.get("type").getAsInt());
		assertTrue(order.get("handleTime").getAsString().endsWith(" 10:00"));
		// The saved address leaves out the city the form showed.
		assertEquals("阳光花园3幢2单元501", order.get("address").getAsString());
		// The order takes the post's image path.
		assertEquals("/images/post3.png", order.get("imgUrls").getAsString());
		// The feed gets RESULT_OK for the form's request and then marks row 2 as a work order.
		shadowOf(feed).receiveResult(toSheet, Activity.RESULT_OK, null);
		waitUntil(() -> row(latest, 2).findViewById(R.id.img_is_workorder).getVisibility() == View.VISIBLE);
	}

	@Test
	public void workOrderFormAsksForPhoneDescriptionAndTime() {
		DynamicMainActivity feed = openFeed(login("13800000001", "123456"));
		row(list(feed, 0), 4).findViewById(R.id.layout_item_change_number).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.layout_to_workorder).performClick();
		ChangeToWorksheetActivity sheet = (ChangeToWorksheetActivity) next(feed);
		((TextView) sheet.findViewById(R.id.change_to_worksheet_contact_method)).setText(" ");
		sheet.findViewById(R.id.btn_change_to_worksheet_ok).performClick();
		assertEquals("请输入联系方式", ShadowToast.getTextOfLatestToast());
		((TextView) sheet.findViewById(R.id.change_to_worksheet_contact_method)).setText("13900000001");
		((TextView) sheet.findViewById(R.id.change_to_worksheet_question_desc_et)).setText("");
		sheet.findViewById(R.id.btn_change_to_worksheet_ok).performClick();
		assertEquals("请输入问题描述", ShadowToast.getTextOfLatestToast());
		sheet.findViewById(R.id.mv_set_service_time).performClick();
		waitUntil(() -> true);
		// Confirming the calendar with no slot picked is refused with a toast.
		for (Fragment f : sheet.getSupportFragmentManager().getFragments()) {
			if (f instanceof RepairCalendarFragment) {
				f.getView().findViewById(R.id.btn_confirm).performClick();
			}
		}
		assertEquals("请选择时间!", ShadowToast.getTextOfLatestToast());
		assertFalse(sheet.isFinishing());
		// The form stays open and post 5, shown in row 4, is still not a work order.
		assertEquals(0, post(5).get("is_workorder").getAsInt());
	}

	@Test
	public void historyOfASenderOpensPreviewOrDetailAndAnonymousSendersStayHidden() {
		DynamicMainActivity feed = openFeed(login("13800000001", "123456"));
		PullToRefreshListView latest = list(feed, 0);
		// Row 1 is an anonymous post: its avatar shows a toast and starts nothing.
		row(latest, 1).findViewById(R.id.iv_sender_avator).performClick();
		assertEquals(feed.getString(R.string.can_not_review_anonymous_user), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(feed).peekNextStartedActivity());

		row(latest, 0).findViewById(R.id.iv_sender_avator).performClick();
		PersonDynamicHistoryActivity history = (PersonDynamicHistoryActivity) next(feed);
		// The history title names the sender.
		assertTrue(texts(history.findViewById(R.id.title_container)).contains("静静"));
		PullToRefreshListView posts = history.findViewById(R.id.person_dynamic_history_listview);
		// This sender has six posts.
		waitUntil(() -> rows(posts) == 6);
		assertTrue(texts(row(posts, 0)).contains("楼道灯坏了三天了"));
		// getNextStartedActivity removes each intent as it is checked, so the second check sees
		// row 2's.
		click(posts, 0);
		assertEquals(SinglePreviewActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
		click(posts, 2);
		assertEquals(DynamicDetailActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());

		// the history of the anonymous post's sender, from one of their named posts, leaves it out
		int named = 0;
		// Scans the latest list from the top until a row's sender reads 阿洋.
		while (!"阿洋".equals(((TextView) row(latest, named).findViewById(R.id.tv_sender)).getText().toString())) {
			named++;
		}
		row(latest, named).findViewById(R.id.iv_sender_avator).performClick();
		PullToRefreshListView theirs = ((PersonDynamicHistoryActivity) next(feed)).findViewById(R.id.person_dynamic_history_listview);
		waitUntil(() -> rows(theirs) == 5);
		// The anonymous post's text must be absent from the whole list's text.
		assertFalse(texts(theirs).contains("保安大哥很负责"));
	}

	@Test
	public void previewSwipesImagesAndTogglesBars() {
		// The preview of the first post in the first sender's history, which has two images.
		SinglePreviewActivity preview = openPreviewOfFirstPost();
		TextView index = preview.findViewById(R.id.image_index);
		// The index reads current image over total, counting from one.
		assertEquals("1/2", index.getText().toString());
		((ViewPager) preview.findViewById(R.id.pager)).setCurrentItem(1);
		waitUntil(() -> true);
		assertEquals("2/2", index.getText().toString());
		View bottom = preview.findViewById(R.id.bottom_bar);
		// The bottom bar starts hidden, and each tap on the image shown toggles it.
		assertEquals(View.GONE, bottom.getVisibility());
		currentImage(preview).performClick();
		assertEquals(View.VISIBLE, bottom.getVisibility());
		currentImage(preview).performClick();
		assertEquals(View.GONE, bottom.getVisibility());
	}

	@Test
	public void detailShowsThePostImagesPraisersAndComments() {
		SinglePreviewActivity preview = openPreviewOfFirstPost();
		// punishment_right on the preview opens the detail page of the same post.
		preview.findViewById(R.id.punishment_right).performClick();
		DynamicDetailActivity detail = (DynamicDetailActivity) next(preview);
		assertEquals("静静", ((TextView) detail.findViewById(R.id.ynamic_detail_sender_name)).getText().toString());
		assertEquals("楼道灯坏了三天了，希望物业尽快修理", ((TextView) detail.findViewById(R.id.ynamic_detail_content)).getText().toString());
		// Two people praised the post.
		assertEquals(2, ((GridView) detail.findViewById(R.id.dynamic_detail_praised_person)).getAdapter().getCount());
		ListView comments = detail.findViewById(R.id.dynamic_detail_commments);
		// The comments come from a separate request, so the wait is for that request to reach the
		// server.
		waitUntil(() -> server.calls.stream().filter("GET /v3/shangfaling/message"::equals).count() > 0);
		assertTrue(texts(comments.getAdapter().getView(0, null, comments)).contains("同意，晚上很黑"));
		GridView images = detail.findViewById(R.id.dynamic_detail_images);
		assertEquals(2, images.getAdapter().getCount());
		// Tapping image 1 opens the image pager at index 1 with full URLs built from API_SERVER
		// and the image path.
		images.performItemClick(null, 1, 1);
		Intent pager = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(Constants.URL.API_SERVER + "/images/post2.png", pager.getStringArrayExtra("image_urls")[1]);
		assertEquals(1, pager.getIntExtra("image_index", 0));
	}

	@Test
	public void reportSendsTheReportAndThanksAndTheNoticeLinkOpens() {
		// the preview's "more" popup of the first post
		SinglePreviewActivity preview = openPreviewOfFirstPost();
		// The more button shows a popup window, taken here as the application's latest popup.
		preview.findViewById(R.id.iv_rewards_single_preview_more).performClick();
		PopupWindow more = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		more.getContentView().findViewById(R.id.tv_popup_more).performClick();
		Activity report = next(preview);
		assertEquals(ReportActivity.class, report.getClass());
		// The notice link opens the report notice screen and leaves the report screen in place.
		report.findViewById(R.id.tv_report_report_notice).performClick();
		assertEquals(ReportNoticeActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
		// The advertise reason is stored as reason 2, as the loop below checks.
		report.findViewById(R.id.rb_report_advertise).performClick();
		// tv_right sends the report; the screen then finishes and the thanks screen opens.
		report.findViewById(R.id.tv_right).performClick();
		waitUntil(report::isFinishing);
		assertEquals(ThanksReportActivity.class, next(report).getClass());
		boolean sent = false;
		for (JsonElement e : server.table("reports")) {
			JsonObject r = e.getAsJsonObject();
			// Any one matching row in the reports table is enough, since |= keeps a true once
			// seen.
			sent |= r.get("message_id").getAsLong() == 1 && r.get("sender_id").getAsLong() == 1001 && r.get("reason").getAsInt() == 2;
		}
		assertTrue(sent);
	}

	// ---------------------------------------------------------------- helpers

	private SinglePreviewActivity openPreviewOfFirstPost() {
		// Row 0 of the first sender's history is the two-image post, which opens the preview.
		SinglePreviewActivity preview = (SinglePreviewActivity) openFromFirstSendersHistory(0);
		waitUntil(() -> true);
		return preview;
	}

	/** Opens the history of the newest post's sender from the feed and taps its row i. */
	private static Activity openFromFirstSendersHistory(int i) {
		// Each call logs in afresh and opens its own feed.
		DynamicMainActivity feed = openFeed(login("13800000001", "123456"));
		row(list(feed, 0), 0).findViewById(R.id.iv_sender_avator).performClick();
		PersonDynamicHistoryActivity history = (PersonDynamicHistoryActivity) next(feed);
		PullToRefreshListView posts = history.findViewById(R.id.person_dynamic_history_listview);
		// Waits for row i to exist before clicking it.
		waitUntil(() -> rows(posts) > i);
		click(posts, i);
		// Returns whichever screen row i opened, preview or detail depending on the row.
		return next(history);
	}

	private static void pickVillage(DynamicMainActivity feed, int i) {
		// The village name opens a dialog fragment tagged list, whose ListView is then found among
		// its window's views.
		feed.findViewById(R.id.tv_select_village).performClick();
		waitUntil(() -> true);
		ListView villages = find(((DialogFragment) feed.getSupportFragmentManager().findFragmentByTag("list")).getDialog().getWindow().getDecorView(), ListView.class);
		// The item click is sent with no view; position and id are both i.
		villages.performItemClick(null, i, i);
	}

	private static View currentImage(SinglePreviewActivity preview) {
		ViewPager pager = preview.findViewById(R.id.pager);
		for (Fragment f : preview.getSupportFragmentManager().getFragments()) {
			// Under a FragmentPagerAdapter only the current page's fragment has its menu visible,
			// so that check picks the page shown.
			if (f.getView() != null && f.getView().getParent() == pager && f.isMenuVisible()) {
				return f.getView().findViewById(R.id.image);
			}
		}
		// Reached when no page fragment in the pager is current.
		throw new AssertionError("no image shown");
	}

	/** The reward entry of the office tab's menu (its last entry) opens the feed. */
	private static DynamicMainActivity openFeed(Activity main) {
		// The office menu appears only after login finishes, so the wait covers it.
		waitUntil(() -> main.findViewById(R.id.gv_main_menu) != null);
		GridView menu = main.findViewById(R.id.gv_main_menu);
		// The position is the menu's last entry, whatever its count.
		menu.performItemClick(null, menu.getAdapter().getCount() - 1, 0);
		DynamicMainActivity feed = (DynamicMainActivity) next(main);
		// Both tabs must exist and the latest list must have rows before a test goes on.
		waitUntil(() -> list(feed, 0) != null && list(feed, 1) != null && rows(list(feed, 0)) > 0);
		return feed;
	}

	private JsonObject post(long id) {
		// Looks up the server's post by its id field, not by row position.
		return server.find("posts", "id", id);
	}

	private static PullToRefreshListView list(DynamicMainActivity feed, int tab) {
		// FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>; the
		// result is null until that fragment has a view, so callers poll it.
		Fragment f = feed.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.dynamic_viewpager + ":" + tab);
		return f == null || f.getView() == null ? null : (PullToRefreshListView) f.getView().findViewById(R.id.fragment_view_dynamic_new);
	}

	private static int rows(PullToRefreshListView list) {
		// WorkOrderTest.rows gives the adapter behind the list's rows.
		return WorkOrderTest.rows(list).getCount();
	}

	/** Row i as the list shows it. */
	private static View row(PullToRefreshListView list, int i) {
		// A new view is built on each call with nothing to reuse, so it reflects the data at that
		// moment but is not attached to the list.
		return WorkOrderTest.rows(list).getView(i, null, list.getRefreshableView());
	}

	private static void click(PullToRefreshListView list, int i) {
		ListView lv = list.getRefreshableView();
		// ListView positions count header views first, so the header count is added; the id passed
		// is the row index.
		lv.performItemClick(row(list, i), lv.getHeaderViewsCount() + i, i);
	}

	/** A pull from the end of the list, as the list's gesture reports it to its listener. */
	@SuppressWarnings("unchecked")
	private static void pullUp(PullToRefreshListView list) throws Exception {
		// The listener is private in PullToRefreshBase, so it is read by reflection and its
		// pull-up callback is called directly with the list as the view.
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list)).onPullUpToRefresh(list);
	}
}
