/*
 * Robolectric tests of the feedback screen reached from the Me tab, adding photos through the add
 * tile's camera and gallery choices before submitting. A camera result is simulated by copying a
 * stub image to the file named in the capture intent's EXTRA_OUTPUT and then returning RESULT_OK
 * with no data, while a gallery result returns a list of paths. The submit test finds its row in
 * the feedback table by text made unique with System.nanoTime, then checks the user and that both
 * stored images exist.
 */
package com.lorvivia.zjh.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorvivia.zjh.property.activity.MainActivity;
import com.lorvivia.zjh.property.activity.settings.SuggestionActivity;
import com.lorvivia.zjh.property.activity.user.MultiSelectImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/** Feedback with photos from the gallery and the camera. */
public class FeedbackTest extends AppTest {
	@Test
	public void sendFeedbackWithAPhotoFromTheGalleryAndOneFromTheCamera() throws Exception {
		// Storage is marked as mounted before any photo is added, ahead of the camera choice that
		// later supplies an output file path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = login("13800000001", "123456");
		tapOnMeTab(main, R.id.rl_suggestion_feedback);
		Activity feedback = next(main);
		assertEquals(SuggestionActivity.class, feedback.getClass());
		// Submitting with no text must be refused even before any photo is involved.
		feedback.findViewById(R.id.btn_upload_suggestion).performClick();
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());

		GridView photos = feedback.findViewById(R.id.suggestion_photo_select);
		// With no photos the add tile is the only entry, so addPhoto taps index 0; choice 1 opens
		// the gallery.
		addPhoto(photos, 1);
		Intent gallery = shadowOf(feedback).getNextStartedActivity();
		assertEquals(MultiSelectImageActivity.class.getName(), gallery.getComponent().getClassName());
		ArrayList<String> picked = new ArrayList<>();
		picked.add(new File("stubs/server/files/images/avatar2.png").getAbsolutePath());
		shadowOf(feedback).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().putExtra(MultiSelectImageActivity.EXTRA_RESULT_GALLERY, picked));
		addPhoto(photos, 0);
		Intent camera = shadowOf(feedback).getNextStartedActivity();
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The file must hold content before the result arrives, because the screen receives no
		// data intent, only the path it chose itself.
		Files.copy(new File("stubs/server/files/images/avatar1.png").toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(feedback).receiveResult(camera, Activity.RESULT_OK, null);
		// Two photos plus the add tile make three entries.
		assertEquals(3, photos.getAdapter().getCount());

		// nanoTime makes the text unique, so the loop below finds this run's row among rows from
		// earlier runs.
		String text = "电梯按钮不灵 " + System.nanoTime();
		((TextView) feedback.findViewById(R.id.et_suggestion)).setText(text);
		feedback.findViewById(R.id.btn_upload_suggestion).performClick();
		waitUntil(() -> ShadowToast.showedToast("提交成功，感谢您的反馈") && feedback.isFinishing());
		JsonObject row = null;
		// If several rows match, the last one wins; if none match, row stays null and the next
		// line throws.
		for (com.google.gson.JsonElement e : server.table("feedback")) {
			if (text.equals(e.getAsJsonObject().get("content").getAsString())) {
				row = e.getAsJsonObject();
			}
		}
		assertEquals(1001, row.get("userID").getAsLong());
		JsonArray images = row.getAsJsonArray("images");
		assertEquals(2, images.size());
		for (int i = 0; i < 2; i++) {
			// Stored image paths are relative to stubs/server/files and must each name a non-empty
			// file.
			assertTrue(new File("stubs/server/files" + images.get(i).getAsString()).length() > 0);
		}
	}

	@Test
	public void aPhotoTakenWhileTheScreenTurnsIsAddedOnce() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = login("13800000001", "123456");
		tapOnMeTab(main, R.id.rl_suggestion_feedback);
		// The screen is built from the intent the Me tab started, and held through its controller
		// so it can be recreated.
		ActivityController<SuggestionActivity> feedback = Robolectric.buildActivity(SuggestionActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		addPhoto(feedback.get().findViewById(R.id.suggestion_photo_select), 0);
		Intent camera = shadowOf(feedback.get()).getNextStartedActivity();
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(new File("stubs/server/files/images/avatar1.png").toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Recreated between starting the camera and its result, as on a rotation; the new instance
		// must take the photo exactly once, so one photo plus the add tile gives 2.
		feedback.recreate();
		shadowOf(feedback.get()).receiveResult(camera, Activity.RESULT_OK, null);
		GridView photos = feedback.get().findViewById(R.id.suggestion_photo_select);
		assertEquals(2, photos.getAdapter().getCount());
	}

	/** Taps the add tile, then "camera" (0) or "gallery" (1) in the dialog. */
	private static void addPhoto(GridView photos, int choice) {
		// The add tile is the adapter's last entry, so its index is count - 1.
		int last = photos.getAdapter().getCount() - 1;
		photos.getAdapter().getView(last, null, photos).performClick();
		waitUntil(() -> true);
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		list.performItemClick(null, choice, choice);
		waitUntil(() -> true);
		// Choosing an entry must close the dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
