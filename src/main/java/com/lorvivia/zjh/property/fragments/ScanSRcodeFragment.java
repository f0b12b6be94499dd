/*
 * Lets staff scan a visitor pass code and shows the pass details the server returns. A tap on the
 * scan area opens CaptureActivity. onActivityResult takes the scanned text, checks that it points
 * at the API host with a passID query, and sends a GET lookup. httpCallbackOnUiThread fills the
 * table through setInfo, and when the pass has no message it posts a feedback request; a
 * successful feedback reloads the fragment tagged BaseBrowserFragment. The request codes tie each
 * reply to its step, and the parsed pass is kept in info for the dial button.
 */
package com.lorvivia.zjh.property.fragments;

import com.lorvivia.zjh.property.utils.Constants;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.activity.user.CaptureActivity;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.utils.ImageLoaderUtils;
import com.lorvivia.zjh.property.utils.NetworkUtils;
import com.lorvivia.zjh.property.utils.TimeUtils;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 抒写扫描的界面
 * 
 */
public class ScanSRcodeFragment extends BaseFragment {
	/**
	 * Pass from the last successful lookup; the dial button reads its mobile number, and clearInfo
	 * sets it back to null when a new scan starts.
	 */
	private PassInfo info;
	private View view;
	/**
	 * Passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int REQUESTCODE = 1; // 扫描的码
	/**
	 * httpCallbackOnUiThread matches this code to parse the lookup reply into a PassInfo.
	 */
	public static final int REQUEST_PASS = 2; // 访客通知
	/**
	 * Code of the POST sent after a pass with an empty msg has been shown.
	 */
	public static final int REQUEST_FEEDBACK = 3; // 反馈
	/**
	 * Pass type for which setInfo shows the row with the carried items.
	 */
	public static final Long THINGS = 2L;
	private LinearLayout scan; // 扫描按钮
	private TableLayout infoTable; // 二维码信息表格
	private TextView ownerName; // 住户名
	private TextView passTime; // 通行时间
	private TextView ownerAddress; // 住户地址
	private TextView realTime; // 实时时间
	private TextView onekeyDail; // 一键拨号
	private TextView codeAvailable; // 通行码是否有效
	private TableRow mTable;
	private TextView passThings;
	/**
	 * Full image addresses built by setInfo; ImageListAdapter reads the same array.
	 */
	private String[] imgUrls;
	private LinearLayout llImages;

	/**
	 * Inflated without a parent and kept in view so initView can look up the widgets from it.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_scan_qrcodes, null, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initView must run first, because initData attaches listeners to the widgets it looks up.
		initView();
		initData();
	}

	private void initData() {
		scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				startActivityForResult(intent, REQUESTCODE);
				// The old result is blanked while the camera screen opens, so a cancelled scan
				// leaves empty fields rather than the previous pass.
				if (infoTable.getVisibility() == View.VISIBLE) {
					clearInfo();
				}
			}
		});

		onekeyDail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取手机号
				// 拨打电话
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				// ACTION_DIAL opens the dialer with the number filled in; the user still has to
				// place the call.
				intent.setData(Uri.parse("tel:" + info.getUserMobile()));
				startActivity(intent);
			}
		});
	}

	private void initView() {
		scan = (LinearLayout) view.findViewById(R.id.scan_qr_code);
		infoTable = (TableLayout) view.findViewById(R.id.qr_code_info);
		ownerName = (TextView) view.findViewById(R.id.tv_owner_name);
		passTime = (TextView) view.findViewById(R.id.tv_pass_time);
		ownerAddress = (TextView) view.findViewById(R.id.tv_owner_address);
		realTime = (TextView) view.findViewById(R.id.tv_real_time);
		onekeyDail = (TextView) view.findViewById(R.id.tv_one_key_to_dail);
		codeAvailable = (TextView) view.findViewById(R.id.tv_code_available);
		mTable = (TableRow) view.findViewById(R.id.tr_passthings_table);
		passThings = (TextView) view.findViewById(R.id.tv_pass_items);
		llImages = (LinearLayout) view.findViewById(R.id.ll_image);

	}

	/**
	 * Only a RESULT_OK reply for REQUESTCODE is handled; every other reply is ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUESTCODE:
			if (resultCode == Activity.RESULT_OK) {
				// 扫描到的二维码字符串
				String scanResult = data.getExtras().getString("result");
				// 判断是否有网络
				boolean isConnected = NetworkUtils.isNetworkConnected(getActivity());
				if (isConnected) {
					if (scanResult != null) {
						// The text must contain ?passID=, and its part before the last ? must
						// point at the API host; anything else shows the not-available state. A
						// null result does nothing.
						if (scanResult.contains("?passID=")
								&& isApiUrl(scanResult.substring(0, scanResult.lastIndexOf("?")))) {
							// 传递userID与passID参数
							String url = scanResult.substring(0, scanResult.lastIndexOf("?"));
							Map<String, Object> params = new HashMap<String, Object>();
							Long userID = ZJHPropertyApplication.getInstance()
									.getLoginInfo().getUserID();
							if (userID != null) {
								params.put("userID", userID);
							}
							try {
								// Everything after the last = is URL-decoded as UTF-8 and parsed
								// as a number. If that fails, the exception is printed and the
								// request goes out without passID.
								String passId = scanResult.substring(
										scanResult.lastIndexOf("=") + 1, scanResult.length());
								passId = URLDecoder.decode(passId, "utf-8");
								Long passID = Long.valueOf(passId);
								params.put("passID", passID);
							} catch (Exception e) {
								e.printStackTrace();
							}
							sendRequestByGet(REQUEST_PASS, url, params);
							// httpCallbackOnUiThread closes this dialog when the REQUEST_PASS
							// reply arrives.
							showLoadingDialog();
						} else {
							setErrorInfo();
						}
					}
				} else {
					// Without a network only a toast is shown and no request is sent.
					ToastUtils.show(getActivity(), R.string.network_error,
							Toast.LENGTH_LONG);
				}
			}
			break;
		}
	}

	/**
	 * True only for http or https addresses whose host equals, ignoring case, the host of
	 * Constants.URL.API_SERVER. A string without a scheme or host gives false.
	 */
	private boolean isApiUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		return scheme != null && host != null
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& host.equalsIgnoreCase(Uri.parse(Constants.URL.API_SERVER).getHost());
	}

	@Override
	public void httpCallbackOnUiThread(int requestCode, String url,
			String json) {
		switch (requestCode) {
		case REQUEST_PASS:
			// The loading dialog of the lookup closes whatever the reply, an empty one included.
			dismissLoadingDialog();
			// 返回码
			// 和数据
			if (!TextUtils.isEmpty(json)) {
				// errcode 0 means success; any other code shows the server message from parseMsg.
				int errcode = parseErrorCode(json);
				switch (errcode) {
				case 0:
					try {
						JsonObject obj = mJsonParser.parse(json)
								.getAsJsonObject();
						// A reply without a data object leaves the table and info unchanged.
						if (obj.has("data")) {
							JsonObject objData = obj.get("data")
									.getAsJsonObject();
							Type classType = new TypeToken<PassInfo>() {
							}.getType();
							info = mGson.fromJson(objData, classType);
							if (info != null) {
								setInfo(info);
								// An empty msg leads to sendFeedback. A non-empty msg is shown as
								// a toast instead, and no feedback is sent.
								if (TextUtils.isEmpty(info.msg)) {
									// 发送反馈
									sendFeedback(info);
								} else {
									ToastUtils.show(getActivity(), info.msg,
											Toast.LENGTH_LONG);
								}

							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					ToastUtils.show(getActivity(), parseMsg(json),
							Toast.LENGTH_LONG);
					break;
				}
			}
			break;
		case REQUEST_FEEDBACK:
			if (!TextUtils.isEmpty(json)) {
				int errcode = parseErrorCode(json);
				switch (errcode) {
				case 0:
					// On success, the fragment registered under the tag BaseBrowserFragment is
					// reloaded if it exists.
					BaseBrowserFragment fragment = (BaseBrowserFragment) getFragmentManager()
							.findFragmentByTag("BaseBrowserFragment");
					if (fragment != null) {
						fragment.reload();
					}
					break;
				default:
					ToastUtils.show(getActivity(), parseMsg(json),
							Toast.LENGTH_LONG);
					break;
				}
			}
			break;
		}

	}

	/**
	 * 清空数据
	 */
	private void clearInfo() {
		// Runs when a new scan starts while the table is shown. It blanks the fields and hides the
		// dial button, but the table itself stays visible.
		info = null;
		codeAvailable.setText("");
		ownerName.setText("");
		if (onekeyDail.getVisibility() == View.VISIBLE) {
			onekeyDail.setVisibility(View.INVISIBLE);
			onekeyDail.setClickable(false);
		}
		onekeyDail.setClickable(false);
		passTime.setText("");
		ownerAddress.setText("");
		realTime.setText("");
		llImages.removeAllViews();
		// The items text is cleared only while its row is shown; the row's visibility is left for
		// the next setInfo.
		if (mTable.getVisibility() == View.VISIBLE) {
			passThings.setText("");
		}
	}

	/**
	 * 设置实体对象中数据到控件 1、如果电话号码存在则显示拨打电话按钮
	 * 
	 * @param info
	 */
	private void setInfo(PassInfo info) {
		if (info != null) {
			// Shows the table in the available state in blue, then fills each field from the pass.
			infoTable.setVisibility(View.VISIBLE);
			codeAvailable.setText(getActivity().getResources().getString(
					R.string.code_available));
			codeAvailable.setTextColor(getActivity().getResources().getColor(R.color.main_blue));
			ownerName.setText(info.getTruename());
			// The dial button is only turned on here; hiding it is left to clearInfo and
			// setErrorInfo.
			if (info.getUserMobile() != null) {
				onekeyDail.setVisibility(View.VISIBLE);
				onekeyDail.setClickable(true);
			}
			// passTime and scanTime arrive in seconds and are multiplied by 1000 for milliseconds,
			// so 1500 becomes 1500000 before formatting.
			passTime.setText(TimeUtils.formatTime(info.getPassTime() * 1000L,
					"yyyy-MM-dd HH:mm:ss"));
			ownerAddress.setText(info.getPosition());
			realTime.setText(TimeUtils.formatTime(info.getScanTime() * 1000L,
					"yyyy-MM-dd HH:mm:ss"));
			// The server sends comma-separated relative paths. Each non-empty one gets the API
			// host prefix. "/a.jpg,,/b.jpg" gives three entries, and the empty middle one stays
			// empty. A pass without the field has no images.
			imgUrls = info.getImgUrls() == null ? new String[0] : info.getImgUrls().split(",");
			//给拼接url添加域名
			for (int i = 0; i < imgUrls.length; i++) {
				if (!TextUtils.isEmpty(imgUrls[i])) {
					imgUrls[i] = Constants.URL.API_SERVER + imgUrls[i];
					Log.e("ScanTag", imgUrls[i]);
				}
			}
			//去除父节点，重新添加控件
			llImages.removeAllViews();
			// A row is inflated for each entry, but only rows with a non-empty address are added,
			// so the empty middle entry of the example above adds no row.
			for (int i = 0; i < imgUrls.length; i++) {
				View itemView=View.inflate(getActivity(), R.layout.item_list_code, null);
				ImageView codeImage = (ImageView) itemView.findViewById(R.id.iv_r_code);
				if (!TextUtils.isEmpty(imgUrls[i])) {
					ImageLoaderUtils.showImage(imgUrls[i], codeImage, R.drawable.empty_photo);
					llImages.addView(itemView);
				}
			}
			
			
			Long type = info.getType();
			// A pass without a type leaves the items row as it was.
			if (type != null) {
				// Type 2 shows the items row with the things text; any other type hides the row.
				if (type == THINGS) {
					mTable.setVisibility(View.VISIBLE);
					passThings.setText(info.things);
				} else {
					mTable.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 扫描错误的使用
	 */
	private void setErrorInfo() {
		// Shows the table with the not-available text in red and clears the owner fields and
		// images.
		infoTable.setVisibility(View.VISIBLE);
		llImages.removeAllViews();
		codeAvailable.setText(getActivity().getResources().getString(
				R.string.code_not_available));
		codeAvailable.setTextColor(getActivity().getResources().getColor(R.color.red_text));
		ownerName.setText("");
		if (onekeyDail.getVisibility() == View.VISIBLE) {
			onekeyDail.setVisibility(View.INVISIBLE);
			onekeyDail.setClickable(false);
		}
		passTime.setText("");
		ownerAddress.setText("");
		realTime.setText("");
		// As in clearInfo, the items row keeps its visibility and only its text is cleared while
		// it is shown.
		if (mTable.getVisibility() == View.VISIBLE) {
			passThings.setText("");
		}
	}

	/**
	 * 发送通行码通知
	 * 
	 * @param info
	 */
	private void sendFeedback(PassInfo info) {
		// Posts passID and userID to EMPLOYEE_PASS_FEEDBACK only when the pass, the login info and
		// both ids are present; otherwise nothing is sent. The reply comes back under
		// REQUEST_FEEDBACK.
		LoginJsonBean loginInfo = ZJHPropertyApplication.getInstance()
				.getLoginInfo();
		if (info != null && loginInfo != null && info.getPassID() != null
				&& loginInfo.getUserID() != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("passID", info.getPassID());
			params.put("userID", loginInfo.getUserID());
			String url = Constants.URL.EMPLOYEE_PASS_FEEDBACK;
			sendRequestByPost(REQUEST_FEEDBACK, url, params);
		}
	}

	class ViewHolder {
		ImageView itemImageView;
	}

	/**
	 * Adapter over imgUrls with ic_launcher as the placeholder; it reuses row views through
	 * ViewHolder tags.
	 */
	class ImageListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imgUrls.length == 0 ? 0 : imgUrls.length;
		}

		@Override
		public Object getItem(int position) {
			return imgUrls[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.item_list_code, null);
				viewHolder.itemImageView = (ImageView) convertView.findViewById(R.id.iv_r_code);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ImageLoaderUtils.showImage(imgUrls[position], viewHolder.itemImageView, R.drawable.ic_launcher);
			return convertView;
		}

	}

	/**
	 * 扫描数据
	 * 
	 */
	public class PassInfo implements Serializable {

		private static final long serialVersionUID = 5425996583176088661L;

		/**
		 * Fields are public and named as in the server's data object so Gson can fill them.
		 * passTime and scanTime hold seconds, type 2 marks a pass carrying items in things, and
		 * imgUrls is a comma-separated list of relative paths.
		 */
		public Long passID;
		public Long passTime;
		public Long scanTime;
		public String nickname;
		public String userMobile;
		public String position;
		public String truename;
		public String msg;
		public Long type;
		public String things;
		public String imgUrls;

		public String getImgUrls() {
			return imgUrls;
		}

		public void setImgUrls(String imgUrls) {
			this.imgUrls = imgUrls;
		}

		public Long getType() {
			return type;
		}

		public void setType(Long type) {
			this.type = type;
		}

		public Long getPassID() {
			return passID;
		}

		public void setPassID(Long passID) {
			this.passID = passID;
		}

		public Long getPassTime() {
			return passTime;
		}

		public void setPassTime(Long passTime) {
			this.passTime = passTime;
		}

		public Long getScanTime() {
			return scanTime;
		}

		public void setScanTime(Long scanTime) {
			this.scanTime = scanTime;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getUserMobile() {
			return userMobile;
		}

		public void setUserMobile(String userMobile) {
			this.userMobile = userMobile;
		}

		public String getPosition() {
			return position;
		}

		public void setPosition(String position) {
			this.position = position;
		}

		public String getTruename() {
			return truename;
		}

		public void setTruename(String truename) {
			this.truename = truename;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		/**
		 * @return the things
		 */
		public String getThings() {
			return things;
		}

		/**
		 * @param things
		 *            the things to set
		 */
		public void setThings(String things) {
			this.things = things;
		}
	}

}
