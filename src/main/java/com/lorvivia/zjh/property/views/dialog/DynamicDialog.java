/*
 * Plain dialog showing an auto heat value, an editable manual heat value and a work-order flag,
 * all passed to the constructor. Every click on the add, minus, to-work-order, cancel and save
 * views is forwarded to the DynamicDialogListener. Only the cancel layout is also handled here, by
 * cancelling the dialog. setClickListener must be called before the first click.
 */
package com.lorvivia.zjh.property.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivia.zjh.property.R;

public class DynamicDialog extends Dialog implements View.OnClickListener {

    private EditText mManualEv;
    private Long mAuto_heat;
    private Long mManual_heat;
    private String mIs_workorder;

    private DynamicDialogListener listener;

    public interface DynamicDialogListener {
        void onClick(View v);
    }

    /**
     * The values are only stored here; onCreate puts them into the views when the dialog is first
     * shown.
     */
    public DynamicDialog(Context context, Long auto_heat, Long manual_heat, String Is_workorder) {//构造方法

        super(context);
        mAuto_heat = auto_heat;
        mManual_heat = manual_heat;
        mIs_workorder = Is_workorder;
    }

    public void setClickListener(DynamicDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_fragment_dialog);
        TextView mAutoTv = (TextView) findViewById(R.id.tv_person_num);
        TextView mSaveTv = (TextView) findViewById(R.id.tv_save);
        TextView mWorkTV = (TextView) findViewById(R.id.tv_is_toworkoreder);
        mManualEv = (EditText) findViewById(R.id.tv_heat_per_person);
        LinearLayout mToWork = (LinearLayout) findViewById(R.id.layout_to_workorder);
        LinearLayout mCancel = (LinearLayout) findViewById(R.id.layout_cancel);
        ImageView mMinus = (ImageView) findViewById(R.id.img_minus);
        ImageView mAdd = (ImageView) findViewById(R.id.img_add);

        mAdd.setOnClickListener(this);
        mToWork.setOnClickListener(this);
        mMinus.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mSaveTv.setOnClickListener(this);

        // Concatenating with an empty string turns each value into text; a null value shows as
        // "null".
        mAutoTv.setText(mAuto_heat + "");
        mManualEv.setText(mManual_heat + "");
        // Puts the cursor after the last digit, e.g. 120 gives position 3; mManual_heat must be
        // non-null here since longValue() is called on it.
        mManualEv.setSelection((mManual_heat.longValue() + "").length());
        mWorkTV.setText(mIs_workorder + "");

    }

    @Override
    public void onClick(View v) {
        // The listener gets every click first, the cancel click included, and then the cancel
        // layout closes the dialog; listener is used without a null check.
        listener.onClick(v);
        switch (v.getId()) {
            case R.id.layout_cancel:
                cancel();
                break;
            default:
                break;
        }
    }
}
