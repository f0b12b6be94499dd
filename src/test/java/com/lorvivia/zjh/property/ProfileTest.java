/*
 * Edits the logged-in user's profile and opens the personal centre's entries, against the stub
 * server. The first test changes nickname, sign, sex, tags and a camera-then-crop portrait through
 * child screens. Each child's result is handed back to the detail screen by hand with giveResult,
 * and the test then submits and checks both the server's user row and the app's saved login. The
 * second test serves one picture from a media provider and picks the portrait from the gallery.
 * The helpers tap rows, click dialog and grid items, and copy a fixed PNG to the paths the app
 * names for its image files.
 */
package com.lorvivia.zjh.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorvivia.zjh.property.activity.MainActivity;
import com.lorvivia.zjh.property.activity.settings.ModifyActivity;
import com.lorvivia.zjh.property.activity.settings.PersonalCenterActivity;
import com.lorvivia.zjh.property.activity.settings.SelectImageActivity;
import com.lorvivia.zjh.property.activity.settings.SettingsActivity;
import com.lorvivia.zjh.property.activity.settings.SuggestionActivity;
import com.lorvivia.zjh.property.activity.settings.TagActivity;
import com.lorvivia.zjh.property.activity.settings.UserDetailActivity;
import com.lorvivia.zjh.property.activity.user.MultiSelectImageActivity;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.views.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Edit the profile, and the personal centre. */
public class ProfileTest extends AppTest {
	/**
	 * Every camera, crop and gallery picture in these tests is a copy of this file; the path is
	 * relative to the working directory the tests run in.
	 */
	private static final File PHOTO = new File("stubs/server/files/images/avatar1.png");

	@Test
	public void editTheProfileAndUploadIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = login("13800000071", "123456");
		tapOnMeTab(main, R.id.ri_user_head_icon);
		Activity detail = next(main);
		assertEquals(UserDetailActivity.class, detail.getClass());
		assertEquals("赵磊", ((MapView) detail.findViewById(R.id.mv_nickname)).getValue());
		assertTrue(texts(detail.findViewById(R.id.mv_invite_code)).contains("(不可更改)"));

		// A blank nickname is confirmed but not applied: the row keeps its old value.
		modify(detail, R.id.mv_nickname, "");
		assertEquals("赵磊", ((MapView) detail.findViewById(R.id.mv_nickname)).getValue());
		modify(detail, R.id.mv_nickname, "小赵");
		modify(detail, R.id.mv_sign, "随叫随到");
		detail.findViewById(R.id.mv_sex).performClick();
		// Position 1 in the sex dialog; the row then reads 女, and the server later stores it as
		// MM.
		pickInLatestDialog(1);
		assertEquals("女", ((MapView) detail.findViewById(R.id.mv_sex)).getValue());

		detail.findViewById(R.id.mv_tags).performClick();
		Activity tags = next(detail);
		assertEquals(TagActivity.class, tags.getClass());
		((TextView) tags.findViewById(R.id.et_addTag)).setText("勤快");
		tags.findViewById(R.id.btn_addTag).performClick();
		GridView grid = tags.findViewById(R.id.grid_view);
		// Clicks the first tag and the last one, which is the tag just added; the row must then
		// read those two joined by a space.
		click(grid, 0);
		click(grid, grid.getAdapter().getCount() - 1);
		tags.findViewById(R.id.tv_right).performClick();
		giveResult(detail, tags);
		assertEquals("热心 勤快", ((MapView) detail.findViewById(R.id.mv_tags)).getValue());

		// the portrait: camera, then crop
		detail.findViewById(R.id.ll_head_image).performClick();
		pickInLatestDialog(0);
		// Under Robolectric started activities are only recorded, so the camera and crop intents
		// are taken from the shadow and answered by hand.
		Intent camera = shadowOf(detail).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Puts a real image at the output path the intent names, as a camera app would, before
		// returning RESULT_OK with no data.
		copyPhotoTo(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
		// Receiving the camera result must start a crop intent next.
		Intent crop = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		copyPhotoTo(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, null);

		detail.onBackPressed();
		waitUntil(() -> true);
		// Leaving with unsaved edits must bring up a dialog whose text contains 尚未提交.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("尚未提交"));
		// The negative button leaves the screen open, so the edits are still submitted below.
		clickDialogButton(detail, false);

		detail.findViewById(R.id.tv_right).performClick();
		waitUntil(detail::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// User 1071 is the row this mobile logs in as.
		JsonObject row = server.find("users", "userID", 1071);
		assertEquals("小赵", row.get("nickname").getAsString());
		assertEquals("随叫随到", row.get("sign").getAsString());
		assertEquals("MM", row.get("sex").getAsString());
		// Tags are stored as a JSON array written into a string, in the order picked.
		assertEquals("[\"热心\",\"勤快\"]", row.get("tags").getAsString());
		assertTrue(row.get("userPhoto").getAsString().startsWith("/uploads/"));
		// The app's cached login must pick up the new nickname and the exact photo path the server
		// stored.
		LoginJsonBean saved = ZJHPropertyApplication.getInstance().getLoginInfo();
		assertEquals("小赵", saved.getNickname());
		assertEquals(row.get("userPhoto").getAsString(), saved.getUserPhoto());
	}

	@Test
	public void aPortraitPickedFromTheGalleryIsUploaded() throws Exception {
		// The gallery picture is a temporary copy of PHOTO, so the provider can point at a file of
		// its own.
		File photo = File.createTempFile("gallery", ".png");
		Files.copy(PHOTO.toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// the phone's media library holds that one picture
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				cursor.addRow(new Object[] { photo.getPath() });
				return cursor;
			}

			// The remaining provider methods do nothing; the picker only queries.
			public boolean onCreate() { return true; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		// Grants the permission the picker asks for, so it lists images instead of asking for
		// access.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MultiSelectImageActivity.readImagesPermission());
		login("13800000071", "123456");
		// Keeps the old photo path, so the final check proves a new upload replaced it.
		String before = server.find("users", "userID", 1071).get("userPhoto").getAsString();
		Activity detail = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
		detail.findViewById(R.id.ll_head_image).performClick();
		pickInLatestDialog(1);
		Activity gallery = next(detail);
		assertEquals(SelectImageActivity.class, gallery.getClass());
		// The first grid cell is the one picture the provider returns.
		click((GridView) gallery.findViewById(R.id.grid), 0);
		giveResult(detail, gallery);
		detail.findViewById(R.id.tv_right).performClick();
		waitUntil(detail::isFinishing);
		String after = server.find("users", "userID", 1071).get("userPhoto").getAsString();
		assertTrue(after.startsWith("/uploads/") && !after.equals(before));
	}

	@Test
	public void thePersonalCentreShowsTheLoginAndOpensProfileSettingsAndFeedback() {
		login("13800000001", "123456");
		// Built directly after login instead of being reached from the main screen.
		Activity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		assertEquals("张经理", ((TextView) centre.findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals("阳光花园", ((TextView) centre.findViewById(R.id.tv_user_village)).getText().toString());
		centre.findViewById(R.id.ll_personal_info).performClick();
		// Each click is followed by its own next(centre), which must be the screen that click
		// opened.
		assertEquals(UserDetailActivity.class, next(centre).getClass());
		centre.findViewById(R.id.ll_personal_settings).performClick();
		assertEquals(SettingsActivity.class, next(centre).getClass());
		centre.findViewById(R.id.ll_feed_back).performClick();
		assertEquals(SuggestionActivity.class, next(centre).getClass());
	}

	/** Edits a row in ModifyActivity and gives its answer back to the profile. */
	private static void modify(Activity detail, int row, String value) {
		detail.findViewById(row).performClick();
		Activity modify = next(detail);
		assertEquals(ModifyActivity.class, modify.getClass());
		((TextView) modify.findViewById(R.id.clear_edit_text)).setText(value);
		modify.findViewById(R.id.btn_confirm_change).performClick();
		giveResult(detail, modify);
	}

	/**
	 * Passes a finished child's result code and intent to the parent through its shadow, because
	 * activities built here do not deliver results by themselves; it asserts first that the child
	 * is finishing.
	 */
	private static void giveResult(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/**
	 * Finds a ListView in the latest dialog's window and clicks the row at the given position,
	 * using that position as the id too. The row view comes from the adapter, because the list may
	 * not be laid out.
	 */
	private static void pickInLatestDialog(int position) {
		waitUntil(() -> true);
		ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		waitUntil(() -> true);
	}

	/**
	 * Builds the item view from the adapter instead of reading it from the grid, so the click
	 * works on a grid that has not been laid out.
	 */
	private static void click(AdapterView<?> grid, int position) {
		View item = grid.getAdapter().getView(position, null, grid);
		grid.performItemClick(item, position, position);
	}

	/**
	 * Creates any missing parent directories before copying, and overwrites a file already at that
	 * path.
	 */
	private static void copyPhotoTo(String path) throws Exception {
		new File(path).getParentFile().mkdirs();
		Files.copy(PHOTO.toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
