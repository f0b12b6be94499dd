/*
 * Bottom-anchored dialog that lists express companies with logo and name and passes taps to the
 * host. The company list comes in through the constructor, and the click listener through
 * setOnItemClickListener. Both are applied only in onCreateView, so the listener must be set
 * before the dialog is shown. The cancel icon dismisses the dialog.
 */
package com.lorvivia.zjh.property.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.beans.ExpressCompanyBean;
import com.lorvivia.zjh.property.utils.ImageLoaderUtils;
import com.lorvivia.zjh.property.utils.ScreenUtils;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class SelectExpressFragment extends DialogFragment {

	private ImageView mCancel;
	private ListView mExpressList;
	private ArrayList<ExpressCompanyBean> mCompanyBeansList;
	private AdapterView.OnItemClickListener mOnItemClickListener;

	public SelectExpressFragment(ArrayList<ExpressCompanyBean> companyList) {
		// Keeps the caller's list itself; getExpressCompanyList returns the same reference.
		this.mCompanyBeansList = companyList;
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.dialog_slide_in_from_bottom_style);
		// Gravity pins the dialog window to the bottom of the screen.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		return dialog;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_select_express, container, false);
		mCancel = (ImageView) view.findViewById(R.id.btn_dialog_cancel);
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		int width = ScreenUtils.getScreenWidth(getActivity());
		mExpressList = (ListView) view.findViewById(R.id.dialog_list);
		// The list is stretched to the full screen width reported by ScreenUtils.
		mExpressList.getLayoutParams().width = width;
		if (mOnItemClickListener != null) {
			mExpressList.setOnItemClickListener(mOnItemClickListener);
		}
		// With a null list no adapter is set, and the list stays empty.
		if (mCompanyBeansList != null) {
			mExpressList.setAdapter(new MyExpressAdapter());
		}

		return view;
	}

	/**
	 * 返回快递公司列表数据
	 * 
	 * @return
	 */
	public ArrayList<ExpressCompanyBean> getExpressCompanyList() {
		return this.mCompanyBeansList;
	}

	/**
	 * 设置快递列表子项监听
	 * 
	 * @param listener
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	private class MyExpressAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return mCompanyBeansList.size();
		}

		@Override
		public ExpressCompanyBean getItem(int position) {

			return mCompanyBeansList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ExpressViewHolder holder;
			if (convertView == null) {
				holder = new ExpressViewHolder();
				// Rows are inflated against parent without being attached, so the item layout's
				// own size params apply. A recycled row reuses the holder stored in its tag.
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment_express_dialog_list_item, parent,
						false);
				holder.expressIcon = (ImageView) convertView
						.findViewById(R.id.express_list_item_icon);
				holder.expressName = (TextView) convertView
						.findViewById(R.id.express_list_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ExpressViewHolder) convertView.getTag();
			}
			ExpressCompanyBean bean = getItem(position);
			// default_image serves as the placeholder for the company logo.
			ImageLoaderUtils.showImage(bean.getExpress_logo(),
					holder.expressIcon, R.drawable.default_image);
			holder.expressName.setText(bean.getExpress_name());
			return convertView;
		}

	}

	public class ExpressViewHolder {
		public ImageView expressIcon;
		public TextView expressName;
	}
}
