/*
 * Hosts one person-selection fragment and returns the people picked in it to the caller. initData
 * reads the preselected list and the village id from the launching intent and adds a fragment
 * built with the staff type. The right title button collects the fragment's currently flagged
 * people into a result intent under SELECTEDLIST and finishes. dispatchTouchEvent hands each touch
 * to every registered listener before normal dispatch, so a fragment can react to touches anywhere
 * on the screen.
 */
package com.lorvivia.zjh.property.activity.reward;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.bridge.PersonInfoBean;

import java.util.ArrayList;
import java.util.List;

public class PersonSelectActivity extends BaseActivity {
    /**
     * Tag under which the fragment is added to the container; the other string constants are the
     * intent and argument keys shared with the fragment.
     */
    public static final String STAFF = "staff";
    public static final String OWNER = "owner";
    public static final String SELECTEDLIST = "selectedList";
    public static final String VILLAGE_ID = "village_id";

    /**
     * Receives every touch the activity dispatches; the activity does not look at the returned
     * value.
     */
    public interface MyOnTouchListener {
        boolean onTouch(MotionEvent ev);
    }
	/**
	 * 客服人员的Type
	 * */
    public static final Long STAFF_TYPE = 1L;
    /**
     * 业主的Type
     * */
    public static final Long OWNER_TYPE = 0L;
    public static final String TYPE = "type";
    /**
     * Replaced by the first preselected person's type when the launching intent carries a
     * non-empty list.
     */
    public Long mUserType = STAFF_TYPE;
    private PersonSelectFragment mStaffFragment;
    private ArrayList<PersonInfoBean> mSelectedPerson = new ArrayList<PersonInfoBean>();

    @Override
    protected int getContentRes() {
        return R.layout.activity_person_select_list;
    }


    @Override
    protected void initTitle() {
        super.initTitle();
        mTitleBuilder.buildLeftImageRightButtonTitle(R.drawable.btn_return_arrow_normal, R.string.upload, R.string.wuguan, onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_back:
                    finish();
                    break;
                // The result is rebuilt from the fragment's flagged people rather than from the
                // list passed in, so deselections made on screen are reflected; the list travels
                // as a Serializable extra under SELECTEDLIST.
                case R.id.tv_right:
                    if(mSelectedPerson == null){
                        mSelectedPerson = new ArrayList<PersonInfoBean>();
                    }
                    mSelectedPerson.clear();
                    List<PersonInfoBean> selectedStaff = mStaffFragment.getSelectedPerson();
                    mSelectedPerson.addAll(selectedStaff);
                    Intent intent = new Intent();
                    intent.putExtra(SELECTEDLIST, mSelectedPerson);
                    setResult(RESULT_OK,intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
    }

    private void initData() {
        mSelectedPerson = (ArrayList<PersonInfoBean>) getIntent().getSerializableExtra(SELECTEDLIST);
        // Defaults to -1 when the caller omits the village id; the fragment passes whatever it
        // receives on to the query.
        Long villageID = getIntent().getLongExtra(VILLAGE_ID,-1l);
        if(mSelectedPerson!=null&&mSelectedPerson.size()>0){
        	mUserType = mSelectedPerson.get(0).getUserType();
        }
        // The fragment is always built with the staff type, so a preselected list whose first
        // person has another type is dropped by the fragment's own type check.
        mStaffFragment = PersonSelectFragment.newInstance(mSelectedPerson,villageID,STAFF_TYPE);
        
        getSupportFragmentManager().beginTransaction().replace(R.id.person_select_container,
        		mStaffFragment, STAFF).commit();
    }
	
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Listeners run before normal dispatch, so they see each touch even when a child view
        // consumes it.
        for (MyOnTouchListener listener : onTouchListeners) {
            listener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 存放Listener的ArrayList
     */
    private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(10);

    /**
     * 向ArrayList中注册点击事件监听
     *
     * @param myOnTouchListener 来自Fragment的监听
     */
    public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        onTouchListeners.add(myOnTouchListener);
    }

    /**
     * 当关闭这个fragment的时候，记得把他注销掉
     *
     * @param myOnTouchListener 登出这个事件
     */
    public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        onTouchListeners.remove(myOnTouchListener);
    }
}
