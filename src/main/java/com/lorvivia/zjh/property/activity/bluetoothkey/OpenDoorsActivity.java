/*
 * Lists the signed-in user's Bluetooth door keys and opens a door from a row's button through the
 * Miaodou SDK. Keys come from BluetoothKeyService: they are fetched from the server when the
 * network is up, or read from its cached list when it is not, and copied into mKeyLists, which
 * backs the adapter. Opening checks that Bluetooth is on and that the key has not expired, sets
 * the shared MainActivity.sIsOpening flag and registers this activity as the SDK listener.
 * onComplete and onError clear the flag, and a successful open plays the notification sound and
 * uploads one open-door record.
 */
package com.lorvivia.zjh.property.activity.bluetoothkey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.activity.MainActivity;
import com.lorvivia.zjh.property.beans.OpenDoorRecordBean;
import com.lorvivia.zjh.property.bridge.BluetoothKeyBean;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.service.BluetoothKeyService;
import com.lorvivia.zjh.property.service.CallbackHandler;
import com.lorvivia.zjh.property.utils.NetworkUtils;
import com.lorvivia.zjh.property.utils.TimeUtils;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.hzblzx.miaodou.sdk.MiaodouKeyAgent;
import com.hzblzx.miaodou.sdk.core.bluetooth.MDActionListener;
import com.hzblzx.miaodou.sdk.core.model.MDVirtualKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:我的钥匙
 */
public class OpenDoorsActivity extends BaseActivity implements
        MDActionListener {

    private ListView mKeyList;
    /**
     * The adapter reads mKeyLists directly, so each change to that list is followed by
     * notifyDataSetChanged.
     */
    private MyKeysAdapter mAdapter = new MyKeysAdapter();

    private List<BluetoothKeyBean> mKeyLists = new ArrayList<BluetoothKeyBean>();

    /**
     * A result for REQUEST_KEY_CODE triggers a key refetch on RESULT_OK; REQUEST_ENABLE_BT is the
     * code used when asking the user to turn Bluetooth on.
     */
    public static final int REQUEST_KEY_CODE = 1;
    public static final int REQUEST_ENABLE_BT = 2;

    @Override
    protected int getContentRes() {
        return R.layout.activity_open_doors;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        mTitleBuilder.buildLeftBackTitle(R.string.my_keys);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initView() {
        mKeyList = (ListView) findViewById(R.id.view_simple_list);
        mKeyList.setEmptyView(findViewById(R.id.listview_empty));
    }

    private void initData() {
        // The Miaodou agent is initialized and its Bluetooth listener registered only when
        // MainActivity.sIsInited is set.
        if (MainActivity.sIsInited) {
            MiaodouKeyAgent.init(this);
            MiaodouKeyAgent.registerBluetooth(this);
        }
        mKeyList.setAdapter(mAdapter);

        fetchBluetoothKeys();
    }

    /** 从服务器获取钥匙列表 */
    private void fetchBluetoothKeys() {
        // Offline, the cached list is shown. Online with no stored user or user id, nothing is
        // loaded and no dialog appears.
        if (NetworkUtils.isNetworkConnected(this)) {
            LoginJsonBean user = ZJHPropertyApplication.getInstance().getLoginInfo();
            if (user != null) {
                Long userID = user.getUserID();
                if (userID != null) {
                    showLoadingDialog();
                    BluetoothKeyService.getInstance().fetchBluetoothKeyFromServer(userID, null, new CallbackHandler(new Handler
                            ()) {
                        @Override
                        public void callbackOnHandler(final com.lorvivia.zjh.property.service.Callback.CallbackInfo<?> info) {
                            // A result that arrives after the activity is finishing is dropped
                            // before it touches the list or the dialog.
                            if(isFinishing())
                                return;
                            if (info != null) {
                                if (!info.bError) {
                                    @SuppressWarnings("unchecked")
                                    List<BluetoothKeyBean> keyList = (List<BluetoothKeyBean>) info.mts;
                                    if (keyList != null) {
                                        mKeyLists.clear();
                                        mKeyLists.addAll(keyList);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    ToastUtils.show(OpenDoorsActivity.this, info.errorMsg, Toast.LENGTH_SHORT);
                                }
                            }
                            // The loading dialog is closed on success, on error and when info is
                            // null.
                            dismissLoadingDialog();
                        }

                    });
                }
            }
        } else {
            // 无网络，那么加载缓存的钥匙数据
            loadCacheKeyslist();
        }
    }

    /**
     * Cached keys replace the current rows; a null cache leaves them unchanged.
     */
    private void loadCacheKeyslist() {
        List<BluetoothKeyBean> keyList = BluetoothKeyService.getInstance().getBluekeyList();
        if (keyList != null) {
            mKeyLists.clear();
            mKeyLists.addAll(keyList);
            mAdapter.notifyDataSetChanged();
        }
    }

    public class MyKeysAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mKeyLists.size();
        }

        @Override
        public Object getItem(int position) {
            return mKeyLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a view and holder are inflated only when convertView is null, and
            // otherwise the holder is read back from the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(OpenDoorsActivity.this)
                        .inflate(R.layout.open_doors_listitem, null, false);
                holder.lock_name = (TextView) convertView
                        .findViewById(R.id.tv_doors);
                holder.validity = (TextView) convertView
                        .findViewById(R.id.tv_expiry_date);
                holder.openDoor = (TextView) convertView
                        .findViewById(R.id.tv_open_door);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mKeysVo = mKeyLists.get(position);
            if (holder.mKeysVo != null) {
                final BluetoothKeyBean keysVo = holder.mKeysVo;
                holder.lock_name.setText(keysVo.lock_name);

                // validity is in seconds and is multiplied by 1000 to get milliseconds for
                // formatting; for example, 86400 becomes 86400000.
                holder.validity.setText(TimeUtils.formatTime(
                        keysVo.validity * 1000L,
                        "yyyy-MM-dd HH:mm"));
                // The listener is rebuilt on each bind, so a recycled row opens the key at its
                // current position.
                holder.openDoor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter
                                .getDefaultAdapter();
                        // On a device with no Bluetooth adapter the tap does nothing. When
                        // Bluetooth is off the tap only asks to enable it, and the door is not
                        // opened on that tap.
                        if (bluetoothAdapter != null) {
                            boolean isOpen = bluetoothAdapter.isEnabled();
                            if (!isOpen) {
                                Intent enableIntent = new Intent(
                                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(enableIntent,
                                        REQUEST_ENABLE_BT);
                            } else {
                                if (keysVo != null) {
                                    openDoor(keysVo);
                                }
                            }
                        }
                    }
                });
            }
            return convertView;
        }

    }

    public class ViewHolder {
        TextView lock_name;
        TextView validity;
        TextView openDoor;
        BluetoothKeyBean mKeysVo;
    }

    private void openDoor(BluetoothKeyBean keysVo) {
        // sIsOpening is a static flag shared with MainActivity, so another open request is ignored
        // while one is in progress.
        if (MainActivity.sIsOpening || keysVo == null){
            return;
        }

        long now = System.currentTimeMillis();
        // The key's seconds value is scaled to milliseconds and compared with the current time; a
        // key whose validity equals now exactly still opens.
        if (keysVo.validity * 1000L < now) {
            ToastUtils.show(this, "钥匙已过期，请重新申请");
            return;
        }

        // getUserID and getCommunity are converted with toString, so both must be non-null here.
        String userID = keysVo.getUserID().toString();
        String community = keysVo.getCommunity().toString();
        String keyName = keysVo.getLock_name();
        String keyID = keysVo.getLock_id();

        // The listener is set before the flag and the open call so that the SDK's completion or
        // error reaches this activity, which then resets the flag.
        MiaodouKeyAgent.setMDActionListener(this);
        MainActivity.sIsOpening = true;
        showSubmitDialog(R.string.opening_wait);
        MiaodouKeyAgent.openDoor(this, userID, keyName, community, keyID);
    }

    @Override
    public void scaningDevices() {

    }

    @Override
    public void onComplete(int action, MDVirtualKey virtualKey) {
        // The flag is cleared for every completed action, but the dialog, sound and record apply
        // only to the door-open action.
        MainActivity.sIsOpening = false;
        // 1008: 开门动作
        if (action == 1008) {
            dismissSubmitDialog();
            // 播放提示音
            playTips();
            if (virtualKey != null) {
                ToastUtils.show(this, "开门成功", Toast.LENGTH_LONG);

                // 记录开门记录
                BluetoothKeyBean keyBean = null;
                // The opened key is matched by name against the service's cached list, not against
                // mKeyLists. The first key whose lock_name equals the SDK key's name is used, and
                // a null lock_name is compared as an empty string.
                List<BluetoothKeyBean> beans = BluetoothKeyService.getInstance().getBluekeyList();
                if (beans != null) {
                    for (BluetoothKeyBean keysVo : beans) {
                        if (keysVo != null) {
                            String keyName = keysVo.lock_name != null ? keysVo.lock_name : "";
                            if (keyName.equals(virtualKey.name)) {
                                keyBean = keysVo;
                                break;
                            }
                        }
                    }
                }
                if (keyBean != null) {
                    OpenDoorRecordBean recordBean = new OpenDoorRecordBean();
                    recordBean.lock_name = keyBean.lock_name;
                    recordBean.userID = keyBean.userID;
                    recordBean.villageID = keyBean.villageID;
                    // The record carries the local time of the successful open, formatted to the
                    // second.
                    recordBean.createTime = TimeUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                    List<OpenDoorRecordBean> beanList = new ArrayList<OpenDoorRecordBean>();
                    beanList.add(recordBean);

                    // The one-record list is uploaded with no callback.
                    BluetoothKeyService.getInstance().uploadOpenDoorRecord(beanList, null);
                }
            }
        }

    }

    @Override
    public void findAvaliableKey(MDVirtualKey virtualKey) {

    }

    @Override
    public void onError(int action, int errorCode) {
        // Any error clears the shared flag and closes the dialog before its code is mapped to a
        // message; codes not listed fall back to the generic retry message.
        MainActivity.sIsOpening = false;
        dismissSubmitDialog();
        switch (errorCode) {
            case -3002: // 钥匙无效
                ToastUtils.show(this, R.string.keys_invalid);
                break;
            case -2009: // 未发现设备
                ToastUtils.show(this, R.string.no_available_devices);
                break;
            case -3005: // 无可用钥匙
                ToastUtils.show(this, R.string.no_available_keys);
                break;
            default:
                ToastUtils.show(this, R.string.open_fail_retry);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_KEY_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The keys are reloaded, from the server or the cache, after the key screen
                    // reports success.
                    fetchBluetoothKeys();
                }
                break;
            default:
                break;
        }
    }

    // 播放系统通知声音
    protected void playTips() {
        Uri notification = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(OpenDoorsActivity.this,
                notification);
        // A device without a notification sound gives no ringtone.
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
