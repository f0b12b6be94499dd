/*
 * Asks the user whether to install a newer version described by an UpdateJsonBean. The update
 * button opens CustomProgressDialogFragment through its builder, starts downloading the bean's URL
 * and closes this dialog; the later button only closes it. The bean travels in the fragment
 * arguments under the TAG key, so the fragment is to be shown through show().
 */
package com.lorvivia.zjh.property.views.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.bridge.UpdateJsonBean;

/**
 * 自定义的一个Fragment对话框. 继承自SimpleDialogFragment
 * 
 */
public class CustomUpdateDialogFragment extends SimpleDialogFragment {

    public static String TAG = "update";

    /**
     * The update info build() reads. show() also puts it in the arguments, from which build() takes
     * it again, so a dialog the system restores after the process was killed still has it.
     */
    public static UpdateJsonBean sUpdateInfo;
    /**
     * Turns off cancelling on an outside touch and passes the bean as a Serializable under TAG.
     */
    public static void show(FragmentActivity activity, UpdateJsonBean updateInfo) {
        sUpdateInfo = updateInfo;
        CustomUpdateDialogFragment dialog = new CustomUpdateDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(BaseDialogBuilder.ARG_CANCELABLE_ON_TOUCH_OUTSIDE, false);
        args.putSerializable(TAG, updateInfo);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), TAG);
    }
	
	@Override
	public Builder build(Builder builder) {
        String verionCode;
        String description;
        String newUrl;
        // getArguments() is used without a null check, so the fragment must carry the arguments
        // that show() sets.
        sUpdateInfo = (UpdateJsonBean) getArguments().getSerializable(TAG);
        // A null version, description or URL becomes an empty string; without this, the
        // concatenation below would print "null" in the message.
        if(sUpdateInfo.getVersion() == null) {
            verionCode = "";
        } else {
            verionCode = sUpdateInfo.getVersion();
        }

        if(sUpdateInfo.getDescription() == null) {
            description = "";
        } else {
            description = sUpdateInfo.getDescription();
        }

        if(sUpdateInfo.getUrl() == null) {
            newUrl = "";
        } else {
            newUrl = sUpdateInfo.getUrl();
        }

        builder.setTitle(R.string.soft_update_title);
        builder.setMessage("检测到新版本: " + verionCode + ", 是否立即更新?" + "\n\n" + description);
        // Final copy so the anonymous click listener can capture it.
        final String mUrl = newUrl;
        builder.setPositiveButton(R.string.soft_update_updatebtn, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CustomProgressDialogFragment.CustomProgressDialogBuilder builder = new CustomProgressDialogFragment.CustomProgressDialogBuilder(getActivity(), getActivity().getSupportFragmentManager(), CustomProgressDialogFragment.class);
                // These two settings keep back presses and outside touches from closing the
                // progress dialog.
                builder.setCancelable(false);
                builder.setCancelableOnTouchOutside(false);
                CustomProgressDialogFragment progressDialog = (CustomProgressDialogFragment) builder.show();
                // The download starts right after show() returns the fragment, and this dialog
                // then closes itself.
                progressDialog.downLoad(mUrl);
                CustomUpdateDialogFragment.this.dismiss();
            }
        });

        builder.setNegativeButton(R.string.soft_update_later,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomUpdateDialogFragment.this.dismiss();
                    }
                });
		return builder;
	}
}
