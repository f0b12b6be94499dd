/*
 * Drives community article flows through the app's screens against the test server, then checks
 * what the server stored in its tables. pickPhoto feeds a gallery result straight into a screen,
 * and last reads the newest row of a table. Each test logs in first, and each appends a nanoTime
 * suffix to its text so it can be told apart from earlier rows.
 */
package com.lorvivia.zjh.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorvivia.zjh.property.activity.user.CreateCommentActivity;
import com.lorvivia.zjh.property.activity.user.MultiSelectImageActivity;
import com.lorvivia.zjh.property.activity.user.PublishArticleActivity;
import com.lorvivia.zjh.property.activity.user.SelectCategoryActivity;
import com.lorvivia.zjh.property.activity.user.UserInfoActivity;
import com.lorvivia.zjh.property.beans.CommentVo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;

/** Community articles: comments, publishing with a category, and a user's profile. */
public class ArticleTest extends AppTest {
	/** A photo picked in the gallery comes back to the screen. */
	private static void pickPhoto(Activity a) {
		// Uses an image from the server's files folder, so the upload has a real file to send.
		ArrayList<String> paths = new ArrayList<>();
		paths.add(new File("stubs/server/files/images/notice.png").getAbsolutePath());
		Intent data = new Intent().putExtra(MultiSelectImageActivity.EXTRA_RESULT_GALLERY, paths);
		// onActivityResult is protected, so it is called through reflection with RESULT_OK and the
		// picked paths; no gallery screen runs in the test.
		ReflectionHelpers.callInstanceMethod(a, "onActivityResult", ClassParameter.from(int.class, 34658),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, data));
	}

	private JsonObject last(String table) {
		// The newest row is taken to be the last array element. On an empty table, get(-1) throws.
		JsonElement e = server.db.getAsJsonArray(table).get(server.db.getAsJsonArray(table).size() - 1);
		return e.getAsJsonObject();
	}

	@Test
	public void aCommentGoesWithItsPhotoAndComesBackToTheCaller() {
		// messages, the community notices, a notice's page and its comment link
		Activity notices = NoticeTest.open(ChatTest.conversations(login("13800000002", "123456")));
		ListView list = ((PullToRefreshListView) notices.findViewById(R.id.listview)).getRefreshableView();
		waitUntil(() -> texts(list).contains("电梯检修"));
		Activity page = next(tap(list, "电梯检修"));
		WebView web = page.findViewById(R.id.webview);
		// The page's comment link is handed straight to the WebView client, as if it were tapped
		// on the page. The nickname is URI-encoded because it is not ASCII.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"zjh://call?action=comment&articleID=102&touserID=2001&toNickname=" + Uri.encode("静静"));
		CreateCommentActivity comment = (CreateCommentActivity) next(page);
		// The first submit, with empty content, must only raise a toast and must not leave the
		// screen.
		comment.findViewById(R.id.tv_right).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

		String text = "我也报名 " + System.nanoTime();
		((TextView) comment.findViewById(R.id.comments_et)).setText(text);
		// The photo is added before the second submit, so the saved comment carries exactly one
		// image.
		pickPhoto(comment);
		comment.findViewById(R.id.tv_right).performClick();
		// Submitting goes over the network, so the test waits for the screen to finish itself.
		waitUntil(comment::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
		// The caller receives the new comment back in the result intent.
		CommentVo vo = (CommentVo) shadowOf(comment).getResultIntent().getSerializableExtra(CreateCommentActivity.EXTRA_COMMENT_RESULT);
		assertEquals(text, vo.content);
		assertEquals(102L, (long) vo.articleID);
		JsonObject saved = last("article_comments");
		assertEquals(text, saved.get("content").getAsString());
		assertEquals(102, saved.get("articleID").getAsLong());
		// 1002 is the userID of the account that logged in for this test; touserID and the
		// nickname come from the link.
		assertEquals(1002, saved.get("userID").getAsLong());
		assertEquals(2001, saved.get("touserID").getAsLong());
		assertEquals("静静", saved.get("toNickname").getAsString());
		assertEquals(1, saved.getAsJsonArray("images").size());
	}

	@Test
	public void publishingTakesContentACategoryAndPhotosAndLeavingAsksFirst() {
		login("13800000001", "123456");
		PublishArticleActivity publish = Robolectric.buildActivity(PublishArticleActivity.class).setup().get();
		TextView content = publish.findViewById(R.id.article_content_tv);
		// The empty checks come in order: content first, then the category.
		publish.findViewById(R.id.tv_right).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		String text = "小区跳蚤市场周日开张 " + System.nanoTime();
		content.setText(text);
		publish.findViewById(R.id.tv_right).performClick();
		assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());

		publish.findViewById(R.id.mp_tags).performClick();
		// The intent is peeked, not taken, so next() can still start the category screen from it,
		// and receiveResult can match the same request.
		Intent asked = shadowOf(publish).peekNextStartedActivityForResult().intent;
		Activity select = next(publish);
		assertEquals(SelectCategoryActivity.class, select.getClass());
		ListView list = select.findViewById(R.id.listview);
		// The category list fills from the server, and five entries are expected.
		waitUntil(() -> list.getAdapter().getCount() == 5);
		assertTrue(texts(list.getAdapter().getView(2, null, list)).contains("活动"));
		// Row 2 is the third entry, whose label was just checked; its category is stored as ID 3
		// below.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertTrue(select.isFinishing());
		// The category result is passed back by hand so the publish screen sees the choice.
		shadowOf(publish).receiveResult(asked, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		pickPhoto(publish);

		// Pressing back with content entered opens a dialog, and its negative button keeps the
		// screen open.
		publish.onBackPressed();
		clickDialogButton(publish, false);
		assertTrue(!publish.isFinishing());

		publish.findViewById(R.id.tv_right).performClick();
		waitUntil(publish::isFinishing);
		JsonObject saved = last("articles");
		assertEquals(text, saved.get("content").getAsString());
		assertEquals(3, saved.get("categoryID").getAsLong());
		assertEquals(1, saved.get("villageID").getAsLong());
		assertEquals(1, saved.getAsJsonArray("images").size());
	}

	@Test
	public void aProfileShowsTheUsersDetailsOrTheAnonymousName() {
		// messages, contacts, add a friend, the village's residents
		Activity query = ChatTest.addFriendScreen(login("13800000071", "123456"));
		ChatTest.clickText(query, "查看小区住户");
		Activity residents = next(query);
		ListView people = residents.findViewById(R.id.list);
		waitUntil(() -> people.getAdapter().getCount() > 0);

		// This resident shows the anonymous name; the address, the tag lines and the female icon
		// come from their profile.
		UserInfoActivity info = (UserInfoActivity) next(tap(people, "13900000003"));
		waitUntil(() -> "匿名用户".equals(((TextView) info.findViewById(R.id.tv_userinfo_name)).getText().toString()));
		assertEquals("绿城小区 3幢2单元501", ((TextView) info.findViewById(R.id.tv_userinfo_address)).getText().toString());
		assertEquals("周末一起跑步", ((TextView) info.findViewById(R.id.tv_userinfo_personal_tag)).getText().toString());
		assertEquals("爱运动 养猫", ((TextView) info.findViewById(R.id.tv_userinfo_tags)).getText().toString().trim());
		assertEquals(R.drawable.female, shadowOf(((android.widget.ImageView) info.findViewById(R.id.iv_userinfo_sex)).getDrawable()).getCreatedFromResId());

		// A resident who has a nickname shows it as the name.
		UserInfoActivity other = (UserInfoActivity) next(tap(people, "钱多"));
		waitUntil(() -> "钱多".equals(((TextView) other.findViewById(R.id.tv_userinfo_name)).getText().toString()));
	}
}
