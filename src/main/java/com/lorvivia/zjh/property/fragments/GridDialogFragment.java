/*
 * Shows a dialog that slides up from the bottom with a grid of choices and one extra last entry,
 * which opens a text field instead of being chosen. The chosen or typed entry is reported through
 * onItemSelectListener. The caller builds it with a title, the choice list and an IntputType, then
 * sets the listener before the user taps, because every selection calls it. The IntputType decides
 * the keyboard, the unit label and the suffix added to typed text. For WEIGHT, a TextWatcher also
 * limits the input to one decimal place and disables confirm outside 0.1 to 100.
 */
package com.lorvivia.zjh.property.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.utils.ScreenUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The lint check is silenced because the fragment has a constructor with arguments; the
 * no-argument constructor below handles re-creation.
 */
@SuppressLint("ValidFragment")
public class GridDialogFragment extends DialogFragment {

	private TextView mTitle;

	private EditText mInput;

	private Button mConfirm;

	private GridView mGridView;

	/**
	 * The argument constructor replaces this with the caller's list. After that, its last element
	 * is the appended entry that reveals the input field.
	 */
	private List<GridEntity> mBeanList = new ArrayList<GridEntity>();

	private GridDialogAdapter mAdapter = new GridDialogAdapter();

	private ImageView mCancel;

	private onItemSelectListener mListener;

	private String mTitleStr;

	/**
	 * This is null only when the no-argument constructor ran, and onCreate uses that to close the
	 * dialog.
	 */
	private IntputType unit;

	private TextView mUnitText;

    /**
     * These are the bounds for a typed weight in kg, checked after rounding to two places: 100
     * passes and 100.1 does not.
     */
    private static final Double MAX_WEIGHT = 100d;
    private static final Double MIN_WEIGHT = 0.1d;

    /**
     * This appends an entry to the caller's own list, so that list grows by one on each
     * construction; passing the same list twice gives two such entries. The appended entry has a
     * name but no ID.
     */
    public GridDialogFragment(String title, List<GridEntity> dataList, IntputType type) {
		super();
		this.mBeanList = dataList;
		this.mTitleStr = title;
		this.unit = type;
		GridEntity item = new GridEntity();
		item.setItemName("其他");
		dataList.add(item);
	}

	/**
	 * The system re-creates a showing dialog through this constructor after a rotation or a
	 * process restore. Its title, list, type and listener are then gone, so it closes in onCreate.
	 */
	public GridDialogFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (unit == null) {
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The custom style supplies the slide-in look, and the gravity keeps the window on the
		// bottom edge.
		Dialog dialog = new Dialog(getActivity(), R.style.dialog_slide_in_from_bottom_style);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_gird_addable, container, false);
		mCancel = (ImageView) view.findViewById(R.id.iv_grid_dialog_cancel);
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mUnitText = (TextView) view.findViewById(R.id.weight_unit_kg);
		mTitle = (TextView) view.findViewById(R.id.tv_grid_dialog_title);
		// With no title the title view is hidden. The weight watcher still writes range messages
		// into it.
		if (TextUtils.isEmpty(mTitleStr)) {
			mTitle.setVisibility(View.GONE);
		} else {
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText(mTitleStr);
		}
		// This is final so the grid click handler can reveal it when the last entry is tapped.
		final LinearLayout editLayout = (LinearLayout) view.findViewById(R.id.grid_dialog_edit_layout);
		mInput = (EditText) view.findViewById(R.id.et_grid_dialog_edit);
		// This must run after mInput and the first lookup of mUnitText, because it configures
		// both.
		decideType();
		mConfirm = (Button) view.findViewById(R.id.tv_grid_dialog_add);
		mUnitText = (TextView) view.findViewById(R.id.weight_unit_kg);
		mConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank or whitespace-only text does nothing, and the dialog stays open.
				String itemName = mInput.getText().toString().trim();
				if (!TextUtils.isEmpty(itemName)) {
					GridEntity entity = null;
					switch (unit) {
						case THINGS:
							// The ID is one past the list size, which already counts the appended
							// entry. With three choices plus that entry, the typed item gets ID 5.
							entity = new GridEntity(itemName, mBeanList.size() + 1);
							break;
						case WEIGHT:
							// For weight and money, the unit is baked into the name, so "2.5" is
							// delivered as "2.5kg", and "200" as "200元".
							entity = new GridEntity(itemName + "kg", mBeanList.size() + 1);
							break;
						case MONEY:
							entity = new GridEntity(itemName + "元", mBeanList.size() + 1);
							break;

						default:
							break;
					}

					// The typed entry goes only to the listener and is not added to mBeanList.
					mListener.onSelected(entity);
					dismiss();
				}
			}
		});
		// The grid is stretched to the full screen width.
		int width = ScreenUtils.getScreenWidth(getActivity());
		mGridView = (GridView) view.findViewById(R.id.gv_grid_dialog_gridview);
		mGridView.getLayoutParams().width = width;
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int size = mBeanList.size();
				GridEntity entity = mBeanList.get(position);
				// Any entry except the last is reported and closes the dialog. The last one
				// reveals the edit layout and, for WEIGHT or MONEY, a unit label that matches the
				// suffix added on confirm.
				if (position != size - 1) {
					mListener.onSelected(entity);
					dismiss();
				} else {
					editLayout.setVisibility(View.VISIBLE);
					switch (unit) {
						case WEIGHT:
							mUnitText.setVisibility(View.VISIBLE);
							mUnitText.setText("kg");
							break;
						case MONEY:
							mUnitText.setVisibility(View.VISIBLE);
							mUnitText.setText("元");
							break;
						default:
							break;
					}
				}

			}
		});
		mGridView.setAdapter(mAdapter);

		return view;
	}

	/**
	 * THINGS gets a plain text keyboard and no unit label. WEIGHT gets a decimal number keyboard,
	 * a hint, the weight watcher and a visible label. MONEY leaves the field as the layout defines
	 * it.
	 */
	private void decideType() {
		switch (unit) {
			case THINGS:
				mInput.setInputType(InputType.TYPE_CLASS_TEXT);
				mUnitText.setVisibility(View.GONE);
				break;
			case WEIGHT:
				mInput.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
				mInput.setHint(R.string.please_input_things_weight);
				mInput.addTextChangedListener(weightInputWatcher);
				mUnitText.setVisibility(View.VISIBLE);
				break;

			default:
				break;
		}
	}

	/**
	 * This returns the same list the grid shows, including the appended entry.
	 */
	public List<GridEntity> getDataList() {
		return mBeanList;
	}

	public void setOnItemSelectListener(onItemSelectListener listener) {
		this.mListener = listener;

	}

	public interface onItemSelectListener {
		public void onSelected(GridEntity bean);
	}

	/**
	 * The adapter reads mBeanList directly, so its cells follow that list's current contents.
	 */
	private class GridDialogAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mBeanList.size();
		}

		@Override
		public GridEntity getItem(int position) {
			return mBeanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textview;
			// New cells are built in code at a fixed 180 by 90 pixels. Recycled cells keep their
			// styling and only get new text.
			if (convertView == null) {
				textview = new TextView(getActivity());
				textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
				textview.setTextColor(getResources().getColorStateList(R.color.color_selector_black_white));
				textview.setBackgroundResource(R.drawable.radio_btn_center_selector);
				textview.setWidth(180);
				textview.setHeight(90);
				textview.setGravity(Gravity.CENTER);
				convertView = textview;
			} else {
				textview = (TextView) convertView;
			}
			GridEntity bean = getItem(position);
			textview.setText(bean.getItemName());
			return convertView;
		}

	}

	/**
	 * 实体类，gridview 的名字Name + ID
	 */
	public static class GridEntity {

		public String itemName;

		/**
		 * This is null for the appended entry, which is built with the no-argument constructor.
		 */
		public Integer itemID;

		public GridEntity() {

		}

		public String getItemName() {
			return itemName;
		}

		public void setItemName(String itemName) {
			this.itemName = itemName;
		}

		public Integer getItemID() {
			return itemID;
		}

		public void setItemID(Integer itemID) {
			this.itemID = itemID;
		}

		public GridEntity(String itemName, Integer itemID) {
			super();
			this.itemName = itemName;
			this.itemID = itemID;
		}
	}

	/**
	 * The value picks the keyboard, unit label and name suffix, and only WEIGHT gets a validation
	 * watcher.
	 */
	public enum IntputType {
		WEIGHT, MONEY, THINGS
	}

    private TextWatcher weightInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
            	// A leading dot gets a zero in front, so ".5" becomes "0.5" before the pattern
            	// check.
            	if(s.toString().startsWith(".")) {
            		s.insert(0, "0");
            	}
                // The pattern accepts one to ten digits without a leading zero, or a lone 0,
                // optionally followed by a dot and exactly one digit. "12.5" and "0.3" match;
                // "012", "1." and "1.25" do not.
                Pattern pattern = Pattern.compile("^((([1-9]{1}\\d{0,9}))|([0]{1}))((\\.(\\d){1}))?$");
                if (!TextUtils.isEmpty(s.toString())) {
                    // The watcher unregisters itself so the setText calls below don't call it
                    // again, and re-registers near the end.
                    mInput.removeTextChangedListener(this);
                    Matcher matcher = pattern.matcher(s.toString());
                    if (matcher.matches()) {
                        mInput.setText(s);
                        mInput.setSelection(s.length());
                    } else {
                        // The last character is cut only when more than one digit follows the dot.
                        // For "1.25", 4 - 1 - 1 = 2 > 1, so it becomes "1.2". Other mismatches,
                        // such as "1." while typing, are left as they are.
                        if (s.toString().contains(".")) {
                            if (((s.length() - 1) - s.toString().indexOf(".")) > 1) {
                                s = s.delete(s.length() - 1, s.length());
                                mInput.setText(s);
                                mInput.setSelection(s.length());
                            }
                        }
                    }

                    try {
                        String number = s.toString().trim();
                        // Text that cannot be parsed throws into the catch, which leaves the title
                        // and confirm state as they were.
                        Double num = Double.parseDouble(number);
                        BigDecimal bDecimal = new BigDecimal(num);
                        Double inputNumber = bDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        // "100.1" rounds to 100.1, which is above MAX_WEIGHT, and "0" is below
                        // MIN_WEIGHT. Both show the red message and disable confirm. A value back
                        // in range restores the title and its colour.
                        if (inputNumber > MAX_WEIGHT || inputNumber < MIN_WEIGHT) {
                            mTitle.setText(R.string.max_weight_100kg);
                            mTitle.setTextColor(getResources().getColor(R.color.red_text));
                            mConfirm.setEnabled(false);
                        } else {
                            mTitle.setText(mTitleStr);
                            mTitle.setTextColor(getResources().getColor(R.color.text_color5));
                            mConfirm.setEnabled(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mInput.addTextChangedListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

}
