/*
 * Searches for a user by the account typed into the edit field and, if one is found, lets the
 * current user send a friend request. searchContact queries the server by account, then makes a
 * second server call with the found user's ID. Only after that succeeds does it store toAddUserID,
 * show the name and reveal the add button. addContact uses that stored ID, rejects the user's own
 * account and contacts already stored locally, then calls addFriend.
 */
package com.easemob.chatui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.db.bean.User;
import com.lorvivia.zjh.property.service.CallbackHandler;
import com.lorvivia.zjh.property.service.ContactService;
import com.lorvivia.zjh.property.utils.ToastUtils;

/**
 * 添加用户页面
 */
public class QueryContactActivity extends BaseActivity  {

	private EditText mEditText;

	private ContactService mContactService = ContactService.getInstance();
	/**
	 * Set only by a successful search and null until then. addContact passes it to the service.
	 */
	private Long toAddUserID;

	@Override
	protected int getContentRes() {
		return R.layout.activity_add_contact;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mEditText = (EditText) findViewById(R.id.edit_note);
	}

	@Override
	protected void initTitle() {
		super.initTitle();

		mTitleBuilder.buildLeftImageRightButtonTitle(R.drawable.btn_return_arrow_normal, R.string.button_search, R.string.add_friend, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title bar shares one listener, so the view ID picks the action: back closes
				// the screen and the right button runs the search.
				switch (v.getId()) {
					case R.id.ib_back:
						finish();
						break;
					case R.id.tv_right:
						searchContact(null);
						break;
					default:
						break;
				}
			}
		});
	}

	public void queryVilliagePersons(View view){
		Intent intent = new Intent(this, VilliagePersonsActivity.class);
		startActivity(intent);
	}

	/**
	 * 搜索contact
	 * 
	 * @param v
	 */
	public void searchContact(View v) {
		final String name = mEditText.getText().toString();
		if (TextUtils.isEmpty(name)) {
			ToastUtils.show(this, R.string.please_input_cellphone);
			return;
		}

		// The dialog is closed on every path. This callback closes it for a missing result, an
		// error or an unknown user. When a user is found, the nested callback closes it first
		// thing.
		showSubmitDialog(R.string.querying);
		mContactService.queryByAccountFromServer(name,
				new CallbackHandler(new Handler()) {

					@Override
					public void callbackOnHandler(CallbackInfo<?> info) {
						if (info == null || isFinishing()) {
							dismissSubmitDialog();
							return;
						}

						if (info.bError) {
							dismissSubmitDialog();
							String errorMsg = info.errorMsg;
							if (!TextUtils.isEmpty(errorMsg)) {
								ToastUtils.show(QueryContactActivity.this, errorMsg);
							} else {
								ToastUtils.show(QueryContactActivity.this, R.string.find_contact_failure);
							}
							return;
						}

						final User user = (User) info.mt;
						if (user != null) {
							// The reply's content is not read here. Only its error flag decides
							// whether the found user is shown.
							mContactService.isMyFriendFromServer(user.userID, new CallbackHandler(new Handler()) {

								@Override
								public void callbackOnHandler(CallbackInfo<?> info) {
									dismissSubmitDialog();
									if (info == null || isFinishing()) {
										return;
									}

									if (info.bError) {
										ToastUtils.show(QueryContactActivity.this, R.string.find_contact_failure);
										return;
									}
									toAddUserID = user.userID;
									((TextView) findViewById(R.id.tv_name)).setText(TextUtils.isEmpty(user.getNickname()) ? user.account : user.getNickname());
									findViewById(R.id.tv_name).setVisibility(View.VISIBLE);
									findViewById(R.id.btn_add_contact).setVisibility(View.VISIBLE);
								}
							});
						} else {
							dismissSubmitDialog();
							ToastUtils.show(QueryContactActivity.this, R.string.contact_no_exist);
						}
					}
				});
	}

	public void addContact(View view) {
		LoginJsonBean loginBean = ZJHPropertyApplication.getInstance().getLoginInfo();
		// Compares the logged-in account with the trimmed current text of the field, not with the
		// account that was searched.
		if(loginBean != null && loginBean.account.equals(mEditText.getText().toString().trim())){
			ToastUtils.show(this, R.string.not_add_myself);
			return;
		}

		// A non-null result from the local contact store means the user is already a friend, so no
		// request is sent. Otherwise addFriend is called with an empty string as its second
		// argument.
		User friend = mContactService.queryByUserID(toAddUserID);
		if(friend != null){
			ToastUtils.show(this, R.string.This_user_is_already_your_friend);
			return;
		}else {
			mContactService.addFriend(toAddUserID, "", new CallbackHandler(
					new Handler()) {

				@Override
				public void callbackOnHandler(CallbackInfo<?> info) {
					if (isFinishing() || info == null) {
						return;
					}

					if (info.bError) {
						ToastUtils.show(QueryContactActivity.this, R.string.add_contact_failure);
						return;
					}

					ToastUtils.show(QueryContactActivity.this, R.string.send_successful);
				}
			});
		}
	}
}
