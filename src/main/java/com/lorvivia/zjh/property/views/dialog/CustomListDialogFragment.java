/*
 * Shows a titled single-choice list. show() packs the title and items into the fragment arguments,
 * keeps the listener on the instance and adds the fragment under TAG. build() later reads those
 * arguments to fill a ListView. Tapping a row dismisses the dialog and then reports the row's text
 * and position.
 */
package com.lorvivia.zjh.property.views.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 带标题的单选列表对话框. 点中一项后关闭, 并回调ICustomDialogListener(文字, 位置).
 */
public class CustomListDialogFragment extends BaseDialogFragment {

	/**
	 * This is the tag the fragment manager files the dialog under. It is public and not final, so
	 * callers can read or reassign it.
	 */
	public static String TAG = "list";

	private static final String ARG_TITLE = "title";
	private static final String ARG_ITEMS = "items";

	private ICustomDialogListener mListener;

	public static void show(FragmentActivity activity, String title, String[] items,
			ICustomDialogListener listener) {
		CustomListDialogFragment dialog = new CustomListDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putStringArray(ARG_ITEMS, items);
		dialog.setArguments(args);
		// The listener goes on the field directly, not into the arguments Bundle, so only the
		// instance created here holds it.
		dialog.mListener = listener;
		dialog.show(activity.getSupportFragmentManager(), TAG);
	}

	@Override
	protected Builder build(Builder builder) {
		// items is final so the click listener below can index it. The row position equals the
		// array index because the ArrayAdapter shows items in array order.
		final String[] items = getArguments().getStringArray(ARG_ITEMS);
		builder.setTitle(getArguments().getString(ARG_TITLE));

		ListView listView = new ListView(getActivity());
		listView.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismiss runs first, so the listener is called while the dialog is already
				// closing.
				dismiss();
				if (mListener != null) {
					mListener.onListItemSelected(items[position], position);
				}
			}
		});
		builder.setView(listView);
		return builder;
	}
}
