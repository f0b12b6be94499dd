/*
 * Shows a dialog that slides up from the bottom with one money input field, a line that echoes the
 * typed amount, and a confirm button. Confirm passes the trimmed text to onConfirmClickListener
 * and closes the dialog. A TextWatcher limits the text to two decimal places. It enables confirm
 * only while the amount, rounded to two places, stays under MAXNUMBER. Set the listener with
 * setOnConfirmClickListener before confirm can be tapped.
 */
package com.lorvivia.zjh.property.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.utils.ScreenUtils;
import com.lorvivia.zjh.property.views.ClearEditText;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputDialogFragment extends DialogFragment {

	private TextView mTitle;

	private ClearEditText mInput;

	private TextView mConfirm;

	private TextView mExpectNumber;

	private ImageView mCancel;

	private onConfirmClickListener mListener;

    /**
     * This is a strict upper bound: 999999.99 enables confirm, and 1000000 disables it.
     */
    private static final Double MAXNUMBER = 1000000d;

	public InputDialogFragment() {
		super();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.dialog_slide_in_from_bottom_style);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_money_input, container, false);
		mCancel = (ImageView) view.findViewById(R.id.iv_input_dialog_cancel);
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mInput = (ClearEditText) view.findViewById(R.id.et_grid_dialog_edit);
		mInput.addTextChangedListener(watcher);
		mConfirm = (TextView) view.findViewById(R.id.tv_grid_dialog_add);
		mConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty or whitespace-only input is ignored, and the dialog stays open.
				String itemName = mInput.getText().toString().trim();
				if (!TextUtils.isEmpty(itemName)) {
					mListener.onConfirm(itemName);
					dismiss();
				}
			}
		});
		mExpectNumber = (TextView) view.findViewById(R.id.tv_input_number_expect);
		// The echo line starts at zero before anything is typed.
		mExpectNumber.setText(getResources().getString(R.string.expect_money_number, 0f));
		LinearLayout inputLayout = (LinearLayout) view.findViewById(R.id.grid_input_edit_layout);
		// The input row is stretched to the full screen width.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) inputLayout.getLayoutParams();
		int width = ScreenUtils.getScreenWidth(getActivity());
		params.width = width;
		inputLayout.setLayoutParams(params);
		return view;
	}

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
            	// A leading dot gets a zero in front, so ".5" becomes "0.5".
            	if(s.toString().startsWith(".")) {
            		s.insert(0, "0");
            	}
                // This has the same shape as the weight pattern but allows one or two decimal
                // digits: "12.34" matches and "12.345" does not.
                Pattern pattern = Pattern.compile("^((([1-9]{1}\\d{0,9}))|([0]{1}))((\\.(\\d){1,2}))?$");
                if (!TextUtils.isEmpty(s.toString())) {
                    // The watcher is removed so its own setText calls don't call it again, and it
                    // is re-added after the range check.
                    mInput.removeTextChangedListener(this);
                    Matcher matcher = pattern.matcher(s.toString());
                    if (matcher.matches()) {
                        mInput.setText(s);
                        mInput.setSelection(s.length());
                    } else {
                        if (s.toString().contains(".")) {
                            // With three digits after the dot, as in "1.234", 5 - 1 - 1 = 3 > 2,
                            // so the last digit is cut, giving "1.23".
                            if (((s.length() - 1) - s.toString().indexOf(".")) > 2) {
                                s = s.delete(s.length() - 1, s.length());
                                mInput.setText(s);
                                mInput.setSelection(s.length());

                            }
                        }
                    }

                    try {
                        String number = s.toString().trim();
                        Double num = Double.parseDouble(number);
                        BigDecimal bDecimal = new BigDecimal(num);
                       Double inputNumber = bDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        // The echo shows the trimmed text as typed, not the rounded value.
                        if (inputNumber < MAXNUMBER) {
                            mExpectNumber.setText(getResources().getString(R.string.expect_money_number, number));
                            mExpectNumber.setTextColor(getResources().getColor(R.color.text_color5));
                            mConfirm.setEnabled(true);
                        } else {
                            mExpectNumber.setText(R.string.number_not_exceed_100m);
                            mExpectNumber.setTextColor(getResources().getColor(R.color.red_text));
                            mConfirm.setEnabled(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mInput.addTextChangedListener(this);
                } else {
                    // Clearing the field resets the echo only. The confirm button keeps whatever
                    // state the last non-empty text gave it.
                    mExpectNumber.setText(getResources().getString(R.string.expect_money_number, "0.0"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

	public void setOnConfirmClickListener(onConfirmClickListener listener) {
		this.mListener = listener;

	}

	public interface onConfirmClickListener {
		public void onConfirm(String input);
	}

}
