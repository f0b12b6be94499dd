/*
 * Robolectric tests of the express send form and the delivery detail screen, each building its
 * activity directly rather than going through login. The form test walks the inputs in order: the
 * scanned tracking number, a receiver screen started for a result and answered by hand,
 * grid-dialog choices for goods and weight, the insured-value dialog, a radio button, a gallery
 * photo, and the confirm button. The pick and type helpers always act on ShadowDialog's latest
 * dialog, so each must be called only after the dialog it targets is the newest one shown.
 */
package com.lorvivia.zjh.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivia.zjh.property.activity.express.DeliveryDetailActivity;
import com.lorvivia.zjh.property.activity.express.SendNoramlActivity;
import com.lorvivia.zjh.property.activity.user.MultiSelectImageActivity;
import com.lorvivia.zjh.property.views.PhotoSelectView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The express send form and the delivery detail screen. */
public class ExpressTest extends AppTest {
	@Test
	public void fillingInTheSendFormAndConfirming() throws Exception {
		// setup() runs create, start and resume, so the views are ready to be clicked.
		SendNoramlActivity send = Robolectric.buildActivity(SendNoramlActivity.class).setup().get();
		// Reuses PassTest.scan to put a scanned code through the scan button; the code must then
		// fill the tracking field.
		PassTest.scan(send, R.id.imb_scan, "SF1234567890");
		assertEquals("SF1234567890", text(send, R.id.edt_indent_number));

		send.findViewById(R.id.send_noraml_head).performClick();
		ShadowActivity.IntentForResult request = shadowOf(send).getNextStartedActivityForResult();
		// The class is taken from the recorded intent and built with that same intent, so the test
		// drives whichever screen the form actually asked for.
		Activity person = Robolectric.buildActivity(Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class), request.intent).setup().get();
		fillPerson(person, "赵六", "13912345678", "阳光花园1幢101");
		assertTrue(person.isFinishing());
		// The receiver screen's result is passed back by hand with the original request code; the
		// summary row then lists name, phone and address.
		shadowOf(send).callOnActivityResult(request.requestCode, shadowOf(person).getResultCode(), shadowOf(person).getResultIntent());
		assertEquals("赵六 | 13912345678 | 阳光花园1幢101 |", texts(send.findViewById(R.id.linear_result_accept)));

		send.findViewById(R.id.edt_goods_name).performClick();
		pick(1);
		assertEquals("数码产品", text(send, R.id.edt_goods_name));
		send.findViewById(R.id.tv_express_things_weight).performClick();
		// Position 5 of the weight grid opens a free-entry field instead of a fixed weight; the
		// 2.5 typed there becomes 2.5kg once add is pressed.
		pick(5);
		type(R.id.et_grid_dialog_edit, "2.5");
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_grid_dialog_add).performClick();
		assertEquals("2.5kg", text(send, R.id.tv_express_things));

		send.findViewById(R.id.tv_express_value_insured).performClick();
		waitUntil(() -> true);
		type(R.id.et_grid_dialog_edit, "1200.50");
		// The dialog previews the amount as it is typed, before add is pressed.
		assertEquals("预估保价金额：1200.50元", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_input_number_expect)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_grid_dialog_add).performClick();
		assertEquals("1200.50元", text(send, R.id.tv_express_value_insured_detail));

		send.findViewById(R.id.rbt_middle_button).performClick();
		assertEquals("2", ShadowToast.getTextOfLatestToast());

		PhotoSelectView photos = send.findViewById(R.id.img_save_root);
		// Position 0 of the selector's adapter is the tile that opens the source list; item 1 of
		// that list leads to the multi-select gallery.
		photos.getAdapter().getView(0, null, photos).performClick();
		ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		choices.performItemClick(null, 1, 1);
		request = shadowOf(send).getNextStartedActivityForResult();
		assertEquals(MultiSelectImageActivity.class.getName(), request.intent.getComponent().getClassName());
		// The gallery result is built here as a list holding one absolute path to an existing
		// image; the selector must keep exactly that list.
		ArrayList<String> picked = new ArrayList<>(Arrays.asList(new File("stubs/server/files/images/pass1.png").getAbsolutePath()));
		shadowOf(send).callOnActivityResult(request.requestCode, Activity.RESULT_OK,
				new Intent().putExtra(MultiSelectImageActivity.EXTRA_RESULT_GALLERY, picked));
		assertEquals(picked, photos.getImagePathList());

		send.findViewById(R.id.btn_send_normal_sure_entering).performClick();
		assertEquals("数据录入成功", ShadowToast.getTextOfLatestToast());
		assertTrue(send.isFinishing());
	}

	@Test
	public void senderDetailsWeightAndInsuredValueAreChecked() {
		SendNoramlActivity send = Robolectric.buildActivity(SendNoramlActivity.class).setup().get();
		send.findViewById(R.id.send_noraml_head).performClick();
		Activity person = next(send);
		// Each row holds name, phone, address and the toast it must cause: an empty name, a
		// seven-digit phone and an empty address, each wrong on its own; the screen must stay open
		// after every refusal.
		String[][] bad = {{"", "13912345678", "1幢", "请填写真实名字"}, {"赵六", "1391234", "1幢", "请填写正确的手机号码"}, {"赵六", "13912345678", "", "地址不能为空"}};
		for (String[] b : bad) {
			fillPerson(person, b[0], b[1], b[2]);
			assertEquals(b[3], ShadowToast.getTextOfLatestToast());
			assertFalse(person.isFinishing());
		}

		send.findViewById(R.id.tv_express_things_weight).performClick();
		pick(5);
		Dialog weight = ShadowDialog.getLatestDialog();
		// Each row holds the typed text, the text the field then holds, and the dialog title. For
		// example, 100.5 stays as typed but is above 100, so the range message replaces the title;
		// 1.25 is cut to 1.2; 0.05 is cut to 0.0, which is below 0.1; 100 is the upper bound and
		// is accepted.
		String[][] weights = {{"100.5", "100.5", "重量须在0.1到100kg之间"}, {"1.25", "1.2", "物品重量"}, {"0.05", "0.0", "重量须在0.1到100kg之间"}, {"100", "100", "物品重量"}};
		for (String[] w : weights) {
			type(R.id.et_grid_dialog_edit, w[0]);
			assertEquals(w[1], ((TextView) weight.findViewById(R.id.et_grid_dialog_edit)).getText().toString());
			assertEquals(w[2], ((TextView) weight.findViewById(R.id.tv_grid_dialog_title)).getText().toString());
			// Add is enabled only while the title is back to 物品重量, that is, while the weight is in
			// range; the typed text names the failing case.
			assertEquals(w[0], w[2].equals("物品重量"), weight.findViewById(R.id.tv_grid_dialog_add).isEnabled());
		}

		send.findViewById(R.id.tv_express_value_insured).performClick();
		waitUntil(() -> true);
		Dialog money = ShadowDialog.getLatestDialog();
		// Amounts are cut to two decimals, so 3.456 becomes 3.45; 1000000 hits the cap message,
		// while 999999.99 is just under the cap and gets a preview.
		String[][] values = {{"1000000", "1000000", "金额不能超过100万"}, {"3.456", "3.45", "预估保价金额：3.45元"}, {"999999.99", "999999.99", "预估保价金额：999999.99元"}};
		for (String[] v : values) {
			type(R.id.et_grid_dialog_edit, v[0]);
			assertEquals(v[1], ((TextView) money.findViewById(R.id.et_grid_dialog_edit)).getText().toString());
			assertEquals(v[2], ((TextView) money.findViewById(R.id.tv_input_number_expect)).getText().toString());
		}
	}

	@Test
	public void aGridDialogShowingWhenTheScreenTurnsClosesAndOpensAgain() {
		// The controller is kept so the activity can be recreated, as on a rotation.
		ActivityController<SendNoramlActivity> screen = Robolectric.buildActivity(SendNoramlActivity.class).setup();
		screen.get().findViewById(R.id.edt_goods_name).performClick();
		waitUntil(() -> true);
		screen.recreate();
		SendNoramlActivity send = screen.get();
		waitUntil(() -> true);
		// After recreation no fragment remains, so the open grid dialog is not restored; a fresh
		// tap must still bring up a working dialog.
		assertTrue(send.getSupportFragmentManager().getFragments().isEmpty());
		send.findViewById(R.id.edt_goods_name).performClick();
		pick(2);
		assertEquals("生活用品", text(send, R.id.edt_goods_name));
	}

	@Test
	public void theDeliveryDetailScreenOpens() {
		Activity detail = Robolectric.buildActivity(DeliveryDetailActivity.class).setup().get();
		String shown = texts(detail.getWindow().getDecorView());
		// Only checks that the screen inflates, with the title first and the photo label somewhere
		// in it; the shown text doubles as the failure message.
		assertTrue(shown, shown.startsWith("派件详情") && shown.contains("快递单照片"));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void fillPerson(Activity person, String name, String phone, String address) {
		((TextView) person.findViewById(R.id.edt_person_name)).setText(name);
		((TextView) person.findViewById(R.id.edt_phone_number)).setText(phone);
		((TextView) person.findViewById(R.id.tv_edit_address)).setText(address);
		// Saves the form; whether the screen finishes depends on the validation that the callers
		// check.
		person.findViewById(R.id.btn_edit_message_save).performClick();
	}

	/** Taps the grid dialog's entry at the position. */
	private static void pick(int position) {
		// The dialog is looked up only after this wait, and the second wait follows the click so
		// its effects are in place before the caller asserts.
		waitUntil(() -> true);
		GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gv_grid_dialog_gridview);
		// performItemClick needs a row view, so one is built from the adapter for that position;
		// the position doubles as the id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		waitUntil(() -> true);
	}

	/** Types into the latest dialog's field. */
	private static void type(int id, String text) {
		((TextView) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
	}
}
