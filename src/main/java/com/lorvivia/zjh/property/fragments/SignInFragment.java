/*
 * Lets a logged-in employee sign in or sign off, tagged with their current street address. AMap
 * location updates run while the fragment is resumed and keep the latest address in a field.
 * Tapping either button waits 1.5 s, then posts the shared params map with that address and a type
 * of 1 or 2. The reply comes back through httpCallbackOnUiThread, which fills the result table
 * through setData and asks the tagged browser fragment to reload. initData puts name and user ID
 * into params once; location and type are overwritten on every tap.
 */
package com.lorvivia.zjh.property.fragments;

import com.lorvivia.zjh.property.utils.Constants;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.utils.NetworkUtils;
import com.lorvivia.zjh.property.utils.TimeUtils;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SignInFragment extends BaseFragment implements AMapLocationListener {
	
	private View view;
	private TableLayout table;
	private LinearLayout signIn;
	private LinearLayout signOff;
	private TextView signinSuccess;
	private TextView signName;
	private TextView signTime;
	private TextView signLocation;
	/**
	 * Request body reused by every tap, so truename and userID written in initData stay in it for
	 * later requests.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();
	public static final int REQUESTCODE = 1;
	
	public static final int SIGNIN_REQUEST = 2;
	
	public static final int SIGNOFF_REQUEST = 3;
	
	private String trueName;
	
	private Long userID;
	
	private LocationManagerProxy mAMapLocationManager;
	
	/**
	 * Address from the last successful AMap fix; it is null until the first one arrives and is
	 * never cleared afterwards.
	 */
	private String location;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_sign_in, null, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// initView must run first, because initData attaches click listeners to the layouts that
		// initView looks up.
		initData();
		initAmap();
	}
	
	private void initView(){
		table = (TableLayout)view.findViewById(R.id.tl_sign_info);
		signIn = (LinearLayout)view.findViewById(R.id.ll_sign_in);
		signOff = (LinearLayout)view.findViewById(R.id.ll_sign_off);
		signinSuccess = (TextView)view.findViewById(R.id.tv_sign_success);
		signName = (TextView)view.findViewById(R.id.tv_sign_name);
		signTime = (TextView)view.findViewById(R.id.tv_sign_time);
		signLocation = (TextView)view.findViewById(R.id.sign_location);
	}
	
	private void initData(){
		// 获取用户名和Userid
		LoginJsonBean info = ZJHPropertyApplication.getInstance().getLoginInfo();
		// With no login info, or a null name or ID, that key is simply absent from params.
		if (info != null) {
			if (info.truename != null) {
				trueName = info.truename;
				params.put("truename", trueName);
			}
			if (info.userID != null) {
				userID = info.userID;
				params.put("userID", userID);
			}
		}
		
		signIn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Type 1 means sign-in and 2 means sign-off, the same values setData reads back to
				// choose the success text.
				sendRequest(1L);
			}
		});
		signOff.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendRequest(2L);
			}
		});
	}
	
	private void sendRequest(final Long type) {
		// Without a network no dialog is shown and no request is made, only a toast.
		if (NetworkUtils.isNetworkConnected(getActivity())) {
			showLoadingDialog();
			/**
			 * 等待1.5s获取地址信息，之后获取location，如果获取不到说明有误
			 * */
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The Handler was created on the click's UI thread, so this runs there too. If
					// no fix has arrived within the 1500 ms, location is still null and no request
					// is sent.
					if (location != null) {
						params.put("location", location);
						params.put("type", type);
						// SIGNIN_REQUEST routes the response to the matching case of
						// httpCallbackOnUiThread.
						sendRequestByPost(SIGNIN_REQUEST,
								Constants.URL.API_SERVER_VERSION + "/employee/signin", params);
					}else {
						// No reply will come to close the dialog, so it must be dismissed here.
						dismissLoadingDialog();
						ToastUtils.show(getActivity(), R.string.get_location_error, Toast.LENGTH_LONG);
					}
				}
			}, 1500);
		} else {
			ToastUtils.show(getActivity(), R.string.network_error, Toast.LENGTH_LONG);
		}
	}

	@Override
	public void httpCallbackOnUiThread(int reqCode, String url, String data) {
		switch (reqCode) {
		case SIGNIN_REQUEST:
			// The loading dialog closes whatever the reply: empty, without data or unreadable.
			dismissLoadingDialog();
			if (!TextUtils.isEmpty(data)) {
				int errorCode = parseErrorCode(data);
				// Zero from parseErrorCode is the only success path; any other code shows the
				// server's message from parseMsg.
				if (errorCode == 0) {
					// Failures while parsing or while filling the views, such as a data field that
					// is not an object, are caught and only logged.
					try {
						JsonObject jsonObject = mJsonParser.parse(data).getAsJsonObject();
						if (jsonObject.has("data")) {
							JsonObject obj = jsonObject.get("data").getAsJsonObject();
							SignInVo info = mGson.fromJson(obj, new TypeToken<SignInVo>() {	}.getType());
							if (info != null) {
								setData(info);
							}
							// Runs whenever a data field exists, even if Gson produced null.
							reloadHistory();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ToastUtils.show(getActivity(),parseMsg(data), Toast.LENGTH_LONG);
				}
			}
			break;
		}
	}
	private void setData(SignInVo info) {
		table.setVisibility(View.VISIBLE);
		// The Long unboxes for the comparison with the int literal; any other value leaves the
		// previous success text.
		if (info.type != null) {
			if (info.type == 1) {
				signinSuccess.setText(getResources().getString(R.string.sign_in_success));
			}else if (info.type ==2) {
				signinSuccess.setText(getResources().getString(R.string.sign_off_success));
			}
		}
		signName.setText(info.getTruename());
		// Seconds become milliseconds, e.g. 90 becomes 90000; a null createTime throws on
		// unboxing, and the caller's catch handles it.
		signTime.setText(TimeUtils.formatTime(info.getCreateTime() * 1000, "yyyy-MM-dd HH:mm:ss"));
		signLocation.setText(info.getLocation());
	}
	private void reloadHistory() {
		// Only a fragment registered under this exact tag is reloaded; if none is attached,
		// nothing happens.
		BaseBrowserFragment fragment = (BaseBrowserFragment) getFragmentManager().findFragmentByTag("BaseBrowserFragment");
        if(fragment != null){
        	fragment.reload();
        }
	}
	
	/**
	 * Shape of the reply's data object; Gson fills it by matching these field names to the JSON
	 * keys.
	 */
	public class SignInVo implements Serializable {
		
		private static final long serialVersionUID = 7292987821997367641L;
		
		private Long userID;
		private String truename;
		private String location;
		private Long type;
		private Long createTime;
		public Long getUserID() {
			return userID;
		}
		public void setUserID(Long userID) {
			this.userID = userID;
		}
		public String getTruename() {
			return truename;
		}
		public void setTruename(String truename) {
			this.truename = truename;
		}
		public String getLocation() {
			return location;
		}
		public void setLocation(String location) {
			this.location = location;
		}
		public Long getType() {
			return type;
		}
		public void setType(Long type) {
			this.type = type;
		}
		public Long getCreateTime() {
			return createTime;
		}
		public void setCreateTime(Long createTime) {
			this.createTime = createTime;
		}
		@Override
		public String toString() {
			return "SignInVo [userID=" + userID + ", truename=" + truename
					+ ", location=" + location + ", type=" + type
					+ ", createTime=" + createTime + "]";
		}
		public SignInVo(Long userID, String truename, String location,
				Long type, Long createTime) {
			super();
			this.userID = userID;
			this.truename = truename;
			this.location = location;
			this.type = type;
			this.createTime = createTime;
		}
		
	}

	
	/**
	 * 初始化高德定位
	 * */
	private void initAmap() {
		// 获取定位服务
		mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
		// Asks the lbs provider for updates every 1000 ms or 10 m, with this fragment as listener;
		// the returned manager replaces the field.
		mAMapLocationManager.requestLocationData("lbs", 1000, 10, this);
				
	}
		
	/**
	 * The platform Location overload does nothing; only the AMapLocation overload below stores
	 * results.
	 */
	@Override
	public void onLocationChanged(Location location) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			location = amapLocation.getAddress();
		}

	}
	/**
	 * 停止定位
	 * */
	private void stopLocation() {
		if (mAMapLocationManager != null) {
			// The listener is removed before the manager is destroyed; nulling the field turns a
			// second call into a no-op.
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restarts the updates that onPause stopped.
		initAmap();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopLocation();
	}
}
