/*
 * Screen that turns a reward message into a work order, reading a serialized RewardToWorkSheetBean
 * from the launching intent. onCreate binds the views, fills them from the bean, wires the
 * listeners, then asks the server for the sender's properties to build an address. Shared fields
 * carry state between the steps: mUserAddress comes from the address query, mBookTime from the
 * calendar dialog, mStarId from the person picker's result, and the radio group writes the type
 * into mData. The submit button reads all of these together with the edit texts and sends them
 * through RequestAction.createWorkOrder.
 */
package com.lorvivia.zjh.property.activity.reward;

import com.lorvivia.zjh.property.utils.Constants;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.beans.RewardToWorkSheetBean;
import com.lorvivia.zjh.property.bridge.PersonInfoBean;
import com.lorvivia.zjh.property.bridge.PropertyBean;
import com.lorvivia.zjh.property.service.portBusiness.IBusinessHandle;
import com.lorvivia.zjh.property.service.portBusiness.RequestAction;
import com.lorvivia.zjh.property.service.portBusiness.ResphonseException;
import com.lorvivia.zjh.property.utils.KeyboardUtils;
import com.lorvivia.zjh.property.utils.LogUtils;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.lorvivia.zjh.property.views.MapView;
import com.lorvivia.zjh.property.views.PhotoSelectView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Request;

/**
 * 转换为工单页
 */

public class ChangeToWorksheetActivity extends BaseActivity {

    /**
     * Intent extra key under which the caller passes the bean; initData reads it back with
     * getSerializableExtra.
     */
    public static final String REWARD_TO_WORKSHEET_BEAN = "reward_to_worksheet_bean";

    private PhotoSelectView mPSView;
    private LinearLayout mImagesContainer;
    private Button mSubmitBtn;
    private TextView mOwnerAddressTv;
    private TextView mOwnerNameTv;
    private EditText mTelephoneEt;
    private EditText mQuestionDescEt;
    private RadioGroup mWorkSheetTypeRadioGroup;
    private MapView mPointedManPair;
    private MapView mTimePair;

    /**
     * Bean from the intent; the radio group writes its work-sheet type, and submit reads its ids,
     * type and picture list.
     */
    private RewardToWorkSheetBean mData;
    /**
     * Booking time in epoch milliseconds from the calendar dialog; stays 0 until a future time is
     * picked, and is sent as is.
     */
    private long mBookTime = 0;
    /**
     * Star id of the first person returned by the picker; stays 0 if nobody was chosen.
     */
    private long mStarId = 0;
    /**
     * Set only when the address query succeeds, so it is null until then and submit sends whatever
     * it holds at click time.
     */
    private String mUserAddress ;

    @Override
    protected int getContentRes() {
        return R.layout.activity_change_to_worksheet;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        mTitleBuilder.buildLeftBackTitle(R.string.change_to_worksheet);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData because initData writes into the views, and both must
        // precede initEvent and the address query, which read mData.
        initView();
        initData();
        initEvent();
        // Asynchronous; the address label is filled in later by the callback.
        queryUserAddress();//查询用户的 地址
    }

    //查询用户地址
    private void queryUserAddress() {
        // Queries with the sender and village ids, then shows the address of the property in the
        // requested village.
        long senderId = mData.getmSenderId();
        final long pointedVillageId = mData.getmVillageId();
        LogUtils.tagKevin("ChangeToWorksheetActivity:queryUserAddress:pointedVillageId" + pointedVillageId);
        RequestAction.getInstance().queryUserAddress(new IBusinessHandle<List<PropertyBean>>() {

            @Override
            public void onSuccess(List<PropertyBean> response) {
                // An empty or null list leaves the address label and mUserAddress untouched.
                if (response == null || response.size() == 0) {
                    return;
                }
                String cityName = response.get(0).getCityName();

                // Defaults to index 0 when no village matches; with duplicates the last match
                // wins, e.g. ids [5, 9, 9] and pointed id 9 give position 2.
                int pointedVillageIdPosition = 0;
                for (int i = 0; i < response.size(); i++) {
                    Long villageID = response.get(i).getVillageID();
                    LogUtils.tagKevin("ChangeToWorksheetActivity:queryUserAddress:i" + villageID);
                    // The Long is unboxed, so ids are compared by value.
                    if (pointedVillageId == villageID) {
                        pointedVillageIdPosition = i;
                    }
                }

                PropertyBean propertyBean = response.get(pointedVillageIdPosition);

                // The submitted address is the property name plus its first cottage's address; the
                // city name is prepended only for display.
                mUserAddress = propertyBean.getName() + propertyBean.getCottage().get(0).getAddress();
                mOwnerAddressTv.setText(cityName + mUserAddress);
            }

            @Override
            public void onError(Request request, ResphonseException e) {
                ToastUtils.show(getApplicationContext(), "地址查询失败!");
            }
        }, senderId, pointedVillageId);
    }

    private void initEvent() {
        mWorkSheetTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    // Maps each radio button id to a WorkSheetType on the bean; any other id
                    // changes nothing.
                    case R.id.change_to_complaintworksheet_rb:
                        mData.setTypy(RewardToWorkSheetBean.WorkSheetType.Complaint);
                        break;
                    case R.id.change_to_consultworksheet_rb:
                        mData.setTypy(RewardToWorkSheetBean.WorkSheetType.Consult);
                        break;
                    case R.id.change_to_repairworksheet_rb:
                        mData.setTypy(RewardToWorkSheetBean.WorkSheetType.Repair);
                        break;
                    default:
                        break;
                }
            }
        });
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate shows its own toast and returns false when a field is empty, so nothing
                // is sent.
                if (validate()) {
                    showLoadingDialog();

                    //senderId, contactPhone, address, Description, villageID, bookTime,  categoryID, messageID,  starID,  imagePath
                    long sender_id = mData.getmSenderId();
                    String contactPhone = mTelephoneEt.getText().toString().trim();
                    String address = mUserAddress;
                    String description = mQuestionDescEt.getText().toString().trim();
                    long villageID = mData.getmVillageId();
                    long bookTime = mBookTime;
                    // Category ids by type: Repair 1, Complaint 2, Consult 3; any other type
                    // leaves 0, e.g. a Consult sheet sends 3.
                    int categoryID = 0;
                    switch (mData.getTypy()) {
                        case Repair:
                            categoryID = 1;
                            break;
                        case Consult:
                            categoryID = 3;
                            break;
                        case Complaint:
                            categoryID = 2;
                            break;
                        default:
                            break;
                    }
                    long message_id = mData.getMessageId();
                    long starID = mStarId;
                    // These are the paths as they stand after initData's prefixing.
                    List<String> imagePaths = mData.getPicSrc();
                    LogUtils.tagKevin("上传的数据"+sender_id+"::"+contactPhone+"::"+address+"::"+description
                            +"::"+villageID+"::"+bookTime+"::"+categoryID+"::"+message_id+"::"+starID+"::"+imagePaths+"::");
                    // The loading dialog is dismissed on both paths; success returns RESULT_OK to
                    // the caller and closes this screen, while failure keeps it open so the user
                    // can retry.
                    RequestAction.getInstance().createWorkOrder(new IBusinessHandle<String>() {
                        @Override
                        public void onSuccess(String response) {
                            ToastUtils.show(getApplicationContext(), "上传工单成功");
                            dismissLoadingDialog();
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onError(Request request, ResphonseException e) {
                            LogUtils.tagKevin(e.getMessage()+"   ");
                            e.printStackTrace();
                            dismissLoadingDialog();
                            ToastUtils.show(getApplicationContext(), "上传工单失败");
                        }
                    }, sender_id, contactPhone, address, description, villageID, bookTime, categoryID, message_id, starID, imagePaths);
                }
            }
        });
        mPointedManPair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChangeToWorksheetActivity.this, PersonSelectActivity.class);/**维修工选择界面*/
                // The village id goes to the picker under "village_id"; the selection comes back
                // through onActivityResult.
                intent.putExtra("village_id", mData.getmVillageId());

                startActivityForResult(intent, 17);
            }
        });

        mTimePair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final RepairCalendarFragment bookCalendar = new RepairCalendarFragment();
                bookCalendar.setListener(new RepairCalendarFragment.OnSelectTime() {
                    @Override
                    public void onSelectTimeFinish(long time) {
                        // A past time is refused with a toast and the dialog stays open; only a
                        // future time is stored.
                        if (time < System.currentTimeMillis()) {
                            ToastUtils.show(ChangeToWorksheetActivity.this, "请选择当前时间");
                            return;
                        }
                        // The label shows the formatted local time, while mBookTime keeps the raw
                        // milliseconds for the request.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
                        mTimePair.setValue(sdf.format(time));
                        mTimePair.setKey("服务时间:");
                        mBookTime = time;
                        bookCalendar.dismiss();
                    }

                    @Override
                    public void onNotSelectTime() {
                        // Called when the dialog ends without a choice; the previous booking time
                        // is kept.
                        ToastUtils.show(getApplicationContext(), "请选择时间!");
                    }
                });
                bookCalendar.show(getSupportFragmentManager(), "");
            }
        });

    }

    private void initData() {
        // If the extra is missing, mData is null and the fields keep their layout defaults.
        mData = (RewardToWorkSheetBean) getIntent().getSerializableExtra(REWARD_TO_WORKSHEET_BEAN);
        if (mData != null) {
            mOwnerNameTv.setText(TextUtils.isEmpty(mData.getTrueName()) ? "" : mData.getTrueName());
            // The bean's user name is used as the contact phone value.
            mTelephoneEt.setText(TextUtils.isEmpty(mData.getUserName()) ? "" : mData.getUserName());
            mQuestionDescEt.setText(TextUtils.isEmpty(mData.getQuestionDescription()) ? "" : mData.getQuestionDescription());
            List<String> picSrc = null;
            // Each path in the list from getPicSrc is turned into a full server URL in place; null
            // entries are skipped.
            if (mData.getPicSrc() != null && mData.getPicSrc().size() != 0) {
                //对图片路径修改
                picSrc = mData.getPicSrc();
                for (int i = 0; i < picSrc.size(); i++) {
                    if (picSrc.get(i) != null) {
                        // A leading slash decides whether one is added: "/img/a.jpg" and
                        // "img/a.jpg" both become API_SERVER + "/img/a.jpg".
                        if (picSrc.get(i).startsWith("/")) {
                            picSrc.set(i, Constants.URL.API_SERVER + picSrc.get(i));
                        } else {
                            picSrc.set(i, Constants.URL.API_SERVER + "/" + picSrc.get(i));
                        }
                    }
                }
                // The image area is shown only when the bean carries at least one picture.
                mImagesContainer.setVisibility(View.VISIBLE);
                LogUtils.tagKevin("获得的数据是." + mData.getPicSrc());
                mPSView.addUrls(mData.getPicSrc());
            } else {
                mImagesContainer.setVisibility(View.GONE);
            }
        }
        // Repair is checked by default when the screen opens.
        mWorkSheetTypeRadioGroup.check(R.id.change_to_repairworksheet_rb);
    }

    private void initView() {
        mPSView = (PhotoSelectView) findViewById(R.id.ps_view_change_to_worksheet);
        mImagesContainer = (LinearLayout) findViewById(R.id.ll_change_to_worksheet_images_container);
        mSubmitBtn = (Button) findViewById(R.id.btn_change_to_worksheet_ok);
        mOwnerAddressTv = (TextView) findViewById(R.id.change_to_worksheet_owner_address_tv);
        mOwnerNameTv = (TextView) findViewById(R.id.change_to_worksheet_owner_name_tv);
        mTelephoneEt = (EditText) findViewById(R.id.change_to_worksheet_contact_method);
        mQuestionDescEt = (EditText) findViewById(R.id.change_to_worksheet_question_desc_et);
        mWorkSheetTypeRadioGroup = (RadioGroup) findViewById(R.id.change_to_worksheet_radio_group);
        mPointedManPair = (MapView) findViewById(R.id.mv_point_charge_man);
        mTimePair = (MapView) findViewById(R.id.mv_set_service_time);
    }

    //非空验证
    public boolean validate() {
        // Phone is checked before description, so one call shows at most one toast.
        boolean valid = false;

        String desc = mQuestionDescEt.getText().toString().trim();
        String phone = mTelephoneEt.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(ChangeToWorksheetActivity.this, "请输入联系方式");
        } else if (TextUtils.isEmpty(desc)) {
            ToastUtils.show(ChangeToWorksheetActivity.this, "请输入问题描述");
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getGlobalVisibleRect and getRawX/Y are both in screen coordinates, so the hit test
        // compares like with like; if the box is not visible the rectangle stays empty and any
        // press hides the keyboard.
        Rect rect = new Rect();
        mQuestionDescEt.getGlobalVisibleRect(rect);
        float x = ev.getRawX();
        float y = ev.getRawY();
        //判断触摸时,不在编辑框范围内
        if (ev.getAction() == MotionEvent.ACTION_DOWN && !rect.contains((int) x, (int) y)) {
            KeyboardUtils.hideKeyboard(ChangeToWorksheetActivity.this, mQuestionDescEt);
        }
        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first selected person is used; an empty or missing list keeps the previous
        // choice.
        if (resultCode == RESULT_OK) {
            ArrayList<PersonInfoBean> beans = (ArrayList<PersonInfoBean>) data.getSerializableExtra("selectedList");
            if (beans == null || beans.size() == 0) {
                return;
            }
            PersonInfoBean infoBean = beans.get(0);
            mStarId = infoBean.getStarID();
            // Shows the true name, falling back to the nickname when the true name is empty.
            String name = TextUtils.isEmpty(infoBean.getTruename()) ? infoBean.getNickname() : infoBean.getTruename();
            mPointedManPair.setValue(name);
            mPointedManPair.setKey("已指派:");
            LogUtils.tagKevin("获得的 mStarId:" + mStarId);

        }
    }
}
