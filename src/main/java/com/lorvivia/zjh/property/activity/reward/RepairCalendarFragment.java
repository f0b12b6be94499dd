/*
 * Builds a dialog that slides up from the bottom for picking a repair appointment: a row of seven
 * day cells starting today and a grid of whole-hour slots from 8 to 21. Tapping a day stores its
 * offset and refreshes the grid so that hours already past today are disabled; tapping an enabled
 * slot stores its hour. The confirm button turns the day offset and hour into epoch milliseconds
 * for the listener, or calls onNotSelectTime while no hour has been picked. The inner adapter
 * shares mDataList and mDateSelectedIndex with the fragment, so the grid and the click handlers
 * read the same state.
 */
package com.lorvivia.zjh.property.activity.reward;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivia.zjh.property.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint("InflateParams")
public class RepairCalendarFragment extends DialogFragment {
	
	/**
	 * Receives the result on confirm; it stays null unless setListener is called, and then confirm
	 * does nothing.
	 */
	private OnSelectTime mListener;
	private GridView mGridView;
	private TimeAdapter mAdapter;
	
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so the order must start with Sunday.
	 */
	private String[] mWeeks = new String[]{"周日","周一","周二","周三","周四","周五","周六"};//需要固定
	
	/**
	 * Offset in days from today (0 to 6) of the chosen day cell; 0 also makes the adapter disable
	 * hours that have passed.
	 */
	private int mDateSelectedIndex = 0;
	/**
	 * Zero means no hour has been chosen, since every slot is 8 or later.
	 */
	private int mSelectedHour = 0;
	/**
	 * Grid position of the highlighted slot, used to clear its highlight when another slot is
	 * tapped.
	 */
	private int mSelectedPosition;
	/**
	 * Filled by the TimeAdapter constructor; grid positions index into it.
	 */
	private List<Integer> mDataList = new ArrayList<Integer>();
	
	public void setListener(OnSelectTime listener) {
		this.mListener = listener;
	}

	/**
	 * Callback for the confirm button: a chosen time in epoch milliseconds, or notice that no hour
	 * was picked.
	 */
	public interface OnSelectTime{
		void onSelectTimeFinish(long time);
		
		void onNotSelectTime();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.dialog_slide_in_from_bottom_style);
		// Pins the dialog to the bottom of the screen.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_repair_calendar, container, false);
		final LinearLayout dateContainer = (LinearLayout)view.findViewById(R.id.ll_date);
		WindowManager wm = getActivity().getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Stretches the day row to the full display width so the seven weighted cells split the
		// screen evenly.
		dateContainer.getLayoutParams().width = display.getWidth();
		Calendar calendar = Calendar.getInstance();
		int date = calendar.get(Calendar.DAY_OF_MONTH);
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// The adapter is created before the day cells because their click handlers call
		// notifyDataSetChanged on it.
		mAdapter = new TimeAdapter(hour);
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));//将最后一天的日期设置为本月的最后一天
		int finalMonthEnd = calendar.get(Calendar.DAY_OF_MONTH);//记录最后一天的日期
		for (int i = 0; i < 7; i++) {
			View viewDate = inflater.inflate(R.layout.view_repair_calendar_date, null);
			TextView tvDate = (TextView)viewDate.findViewById(R.id.tv_date);
			TextView tvWeek = (TextView)viewDate.findViewById(R.id.tv_week);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
			params.weight = 7f;//平均分成7份
			if (i == 0) {
				tvDate.setText(R.string.today);
			}else {
				int monthDay = date+i;//当月的日期=本月当前日期+索引值
				// Wraps past the month end: on the 29th of a 31-day month, i = 4 gives 33, and 33
				// minus 31 gives 2.
				if (monthDay>finalMonthEnd) {
					monthDay -= finalMonthEnd;
				}
				tvDate.setText(String.valueOf(monthDay));
			}
			// DAY_OF_WEEK runs from 1 (Sunday) to 7; on a Friday (6) with i = 3, (6-1+3)%7 = 1
			// picks Monday's label.
			tvWeek.setText(mWeeks[(week-1+i)%7]);
			dateContainer.addView(viewDate, params);
			if (i == mDateSelectedIndex) {
				viewDate.setSelected(true);
			}
			viewDate.setTag(i);
			viewDate.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag set above gives back the cell's index without searching the row.
					mDateSelectedIndex = (Integer) v.getTag();
					int len = dateContainer.getChildCount();
					for (int j = 0; j < len; j++) {
						dateContainer.getChildAt(j).setSelected(false);
					}
					v.setSelected(true);
					// Rebinds the grid so the enabled hours follow the newly chosen day.
					mAdapter.notifyDataSetChanged();
				}
			});
		}
		mGridView = (GridView)view.findViewById(R.id.grid_view);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Disabled slots still reach this handler; tapping one keeps the previous slot
				// highlighted instead of moving the selection.
				if (view.isEnabled()) {
					parent.getChildAt(mSelectedPosition).setSelected(false);
					mSelectedPosition = position;
					mSelectedHour = mDataList.get(mSelectedPosition);
					view.setSelected(true);
				} else {
					parent.getChildAt(mSelectedPosition).setSelected(true);
				}
			}
		});
		view.findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// With no hour chosen, the listener gets onNotSelectTime rather than a time.
					if (mSelectedHour == 0) {
						mListener.onNotSelectTime();
					}else {
						Calendar calendar = Calendar.getInstance();
						// Example: offset 2 and hour 14 give two days from now at 14:00:00.000
						// local time; add rolls into the next month when needed.
						calendar.add(Calendar.DAY_OF_MONTH, mDateSelectedIndex);
						calendar.set(Calendar.HOUR_OF_DAY, mSelectedHour);
						calendar.set(Calendar.MINUTE, 0);
						calendar.set(Calendar.SECOND, 0);
						calendar.set(Calendar.MILLISECOND, 0);
						mListener.onSelectTimeFinish(calendar.getTimeInMillis());
					}
				}
			}
		});
		return view;
	}
	
	/**
	 * Serves the fixed hour list to the grid, building each cell as a styled TextView and enabling
	 * or disabling it according to the chosen day.
	 */
	private class TimeAdapter extends BaseAdapter{
		
		private int currentHour;

		public TimeAdapter(int hour) {
			currentHour = hour;
			// Clearing first keeps the list at 14 entries when the adapter is rebuilt along with
			// the view.
			mDataList.clear();
			mDataList.add(8);
			mDataList.add(9);
			mDataList.add(10);
			mDataList.add(11);
			mDataList.add(12);
			mDataList.add(13);
			mDataList.add(14);
			mDataList.add(15);
			mDataList.add(16);
			mDataList.add(17);
			mDataList.add(18);
			mDataList.add(19);
			mDataList.add(20);
			mDataList.add(21);
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Integer getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textview;
			// Reuses the recycled TextView when one is given and styles only new ones.
			if (convertView == null) {
				textview = new TextView(getActivity());
				textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				textview.setTextColor(getResources().getColorStateList(R.color.selector_text_repair_time));
				textview.setBackgroundResource(R.drawable.selector_repair_calendar_time);
				textview.setGravity(Gravity.CENTER);
				convertView = textview;
			}else {
				textview = (TextView)convertView;
			}
			Integer time = mDataList.get(position);
			// Only on today are hours up to and including the current one disabled: at 13:40,
			// slots 8 through 13 are off and 14 is the first that can be chosen.
			if (mDateSelectedIndex == 0 && time <= currentHour) {
				textview.setEnabled(false);
			}else {
				textview.setEnabled(true);
			}
			// Pads single digits so that 9 shows as 09:00.
			if (time < 10) {
				textview.setText("0"+time+":00");
			}else {
				textview.setText(time+":00");
			}
			return convertView;
		}
		
	}
}
