/*
 * Lists the residents of the logged-in user's village and opens a user's profile when a row is
 * tapped. onCreate attaches the adapter to an initially empty mUserList. If the network is
 * connected, it then asks ContactService for residents by village ID behind a loading dialog, and
 * the callback replaces the list contents and notifies the adapter. Each row's ViewHolder keeps
 * the UserExVo it shows, and the click listener reads it back from the row's tag to pass userID to
 * UserInfoActivity. UserExVo copies a User's fields and adds an isMyFriend flag.
 */
package com.easemob.chatui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.activity.user.UserInfoActivity;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.db.bean.User;
import com.lorvivia.zjh.property.service.CallbackHandler;
import com.lorvivia.zjh.property.service.ContactService;
import com.lorvivia.zjh.property.utils.ImageLoaderUtils;
import com.lorvivia.zjh.property.utils.NetworkUtils;
import com.lorvivia.zjh.property.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 小区住户列表
 *
 */
public class VilliagePersonsActivity extends BaseActivity {
	private LayoutInflater mLayoutInflater;
	private ListView mListview;
	/**
	 * Shared by the adapter and the query callback. It is only cleared and refilled, never
	 * replaced, so the adapter always reads this instance.
	 */
	private List<UserExVo> mUserList = new ArrayList<UserExVo>();
	/**
	 * Built during field initialisation, before onCreate. getView inflates rows with
	 * mLayoutInflater, which onCreate assigns, and no row can be built before then because
	 * mUserList starts empty.
	 */
	private PersonsAdapter mAdapter = new PersonsAdapter();

	@Override
	protected void initTitle() {
		super.initTitle();
		mTitleBuilder.buildLeftBackTitle(R.string.villiage_person);
	}

	@Override
	protected int getContentRes() {
		return R.layout.activity_villiage_persons;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListview = (ListView) findViewById(R.id.list);

		mListview.setAdapter(mAdapter);

		mLayoutInflater = getLayoutInflater();

		List<Long> villiages = new ArrayList<Long>();
		LoginJsonBean loginBean = ZJHPropertyApplication.getInstance().getLoginInfo();
		if(loginBean != null && !loginBean.getVillage().isEmpty()){
			// Only the first village of the logged-in user is queried. Without login info or a
			// village, an empty ID list is sent.
			villiages.add(loginBean.getVillage().get(0).getVillageID());
		}

		// Without a connection no query is made, and the list stays empty after the toast.
		if (NetworkUtils.isNetworkConnected(this)){
			showLoadingDialog();
			ContactService.getInstance().queryUserExByVilliageIDsFromServer(villiages, new CallbackHandler(new Handler()) {

				@Override
				public void callbackOnHandler(CallbackInfo<?> info) {
					// The loading dialog is closed before any early return, whatever the reply.
					dismissLoadingDialog();
					if (info == null || isFinishing()) {
						return;
					}

					if (info.bError) {
						ToastUtils.show(VilliagePersonsActivity.this, R.string.query_villiage_person_failure);
						return;
					}

					// The payload is cast unchecked to a list of UserExVo. A null list leaves the
					// screen empty instead of failing.
					List<UserExVo> users = (List<UserExVo>) info.mts;
					mUserList.clear();
					if(users != null){
						mUserList.addAll(users);
					}
					mAdapter.notifyDataSetChanged();
				}
			});
		}else{
			ToastUtils.show(this, R.string.please_check_network_connect);
		}

		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The holder comes from the clicked row's tag. Its user is whatever getView last
				// stored there, since getView leaves it unchanged for a null item.
				ViewHolder viewholder = (ViewHolder) view.getTag();
				if(viewholder != null){
					UserExVo user = viewholder.user;
					Intent intent = new Intent(VilliagePersonsActivity.this, UserInfoActivity.class);
					intent.putExtra("userID", user.userID);
					startActivity(intent);
				}

			}
		});
	}

	private class PersonsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mUserList.size();
		}

		@Override
		public UserExVo getItem(int position) {
			return mUserList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.listitem_villiage_persons, null);
				viewholder = new ViewHolder();
				viewholder.mAvatarIv = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				viewholder.mNicknameTv = (TextView) convertView
						.findViewById(R.id.tv_nickname);
				viewholder.mSignTv = (TextView) convertView
						.findViewById(R.id.tv_sign);
				viewholder.mSexIv = (ImageView) convertView
						.findViewById(R.id.iv_sex);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			UserExVo user = getItem(position);
			if(user != null){
				ImageLoaderUtils.showImage(user.userPhoto, viewholder.mAvatarIv, R.drawable.ic_user_defaut);
				viewholder.mNicknameTv.setText(TextUtils.isEmpty(user.getNickname()) ? user.account : user.getNickname());
				viewholder.mSignTv.setText(user.sign);
				// Only the exact string "GG" picks the male icon. Any other value, null included,
				// shows the female icon.
				if("GG".equals(user.sex)){
					viewholder.mSexIv.setImageResource(R.drawable.sex_male);
				}else{
					viewholder.mSexIv.setImageResource(R.drawable.sex_female);
				}
				viewholder.user = user;
			}
			return convertView;
		}
		
	}
	
	/**
	 * A User copy with an extra isMyFriend flag, which the constructor leaves at its default of
	 * false.
	 */
	public static class UserExVo extends User{
		private static final long serialVersionUID = 8254008929379556196L;
		public boolean isMyFriend;
		/**
		 * Copies field by field, so any User field not listed here keeps its default in the copy.
		 */
		public UserExVo(User user){
			this.id = user.id;
			this.userID = user.userID;
			this.account = user.account;
			this.setNickname(user.getNickname());
			this.token = user.token;
			this.truename = user.truename;
			this.sex = user.sex;
			this.birthdate = user.birthdate;
			this.IDcard = user.IDcard;
			this.userPhoto = user.userPhoto;
			this.villageID = user.villageID;
			this.userType = user.userType;
			this.loginTime = user.loginTime;
			this.setTags(user.getTags());
			this.sign = user.sign;
			this.unReadMsgCount = user.unReadMsgCount;
			this.nickNameSpell = user.nickNameSpell;
		}
	}
	
	public class ViewHolder{
		public ImageView mAvatarIv;
		public TextView mNicknameTv;
		public ImageView mSexIv;
		public TextView mSignTv;
		public UserExVo user;
	}
}
