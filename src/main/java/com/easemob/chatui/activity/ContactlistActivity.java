/*
 * Shows the user's contact list under a fixed "new friends" header row, sorted by the first letter
 * of each contact's spelling. On create, contacts are read through ContactService.query, then
 * always fetched from the server via queryFromServer. Both results, and later UserDao change
 * notifications, pass to refresh, which replaces mContactList, sorts it and notifies
 * ContactAdapter. The header's new-message dot follows the NEW_FRIEND_MSG preference through a
 * change listener. Taps open NewFriendsMsgActivity for the header or a chat for a contact, long
 * presses offer deletion, and the side bar jumps to the first contact with the touched letter.
 */
package com.easemob.chatui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.db.bean.User;
import com.lorvivia.zjh.property.db.dao.DataObserver;
import com.lorvivia.zjh.property.db.dao.UserDao;
import com.lorvivia.zjh.property.service.Callback.CallbackInfo;
import com.lorvivia.zjh.property.service.CallbackHandler;
import com.lorvivia.zjh.property.service.ContactService;
import com.lorvivia.zjh.property.utils.CommonUtils;
import com.lorvivia.zjh.property.utils.ImageLoaderUtils;
import com.lorvivia.zjh.property.utils.SPUtils;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.lorvivia.zjh.property.views.SideBar;
import com.lorvivia.zjh.property.views.dialog.SelectDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 通讯录
 * 
 */

public class ContactlistActivity extends BaseActivity {
	/**
	 * Preference key for the flag that shows the header's new-friend dot; NewFriendsMsgActivity
	 * sets it back to false each time it resumes.
	 */
	public static final String NEW_FRIEND_MSG = "new_friend_msg";
	public static final String TAG = ContactlistActivity.class.getSimpleName();
	private ListView mListView;// 通讯录列表
	private SideBar mSidebar;// 字母侧滑栏
	private ContactAdapter mContactAdapter;// 通讯录适配器
	private ImageView mNewMsgTipIv;

	/** 通讯录列表的数据 */
	private List<User> mContactList = new ArrayList<User>();

	private ContactService mContactService = ContactService.getInstance();

	/**
	 * Runs on each user-table change: the changed ids are ignored and the whole list is re-read
	 * from ContactService and passed to refresh.
	 */
	private DataObserver userDataObserver = new DataObserver() {
		@Override
		public void onChangeOnUiThread(
				List<DataObserver.IDOperation> ids) {
			mContactService.query(new CallbackHandler(new Handler()) {
				@Override
				public void callbackOnHandler(CallbackInfo<?> info) {
					// Callbacks can arrive after the screen has started closing; returning early
					// keeps them from updating a list that is going away.
					if (isFinishing()) {
						return;
					}
					if (info != null && !info.bError) {
						List<User> list = (List<User>) info.mts;
						refresh(list);
					}
				}
			});

		}
	};

	@Override
	protected int getContentRes() {
		return R.layout.activity_contact_list;
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		mTitleBuilder.buildLeftRightImageTitle(R.drawable.title_go_back,
				R.string.address_book, R.drawable.icon_add_friend, onClickListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mListView = (ListView) findViewById(R.id.list);
		mSidebar = (SideBar) findViewById(R.id.sidebar);
		mListView.setEmptyView(findViewById(R.id.listview_empty));// 当列表为空显示
		mSidebar.setTextView((TextView) findViewById(R.id.person_select_dialog));
		addHeadView();

		mContactAdapter = new ContactAdapter(this);
		mListView.setAdapter(mContactAdapter);

		// 获取通讯录列表数据
		mContactService.query(new CallbackHandler(new Handler()) {
			@Override
			public void callbackOnHandler(CallbackInfo<?> info) {
				if (isFinishing()) {
					return;
				}
				if (info != null && !info.bError) {
					List<User> list = (List<User>) info.mts;
					refresh(list);
				}
				// A loading dialog appears only when the local read produced nothing, so cached
				// contacts stay visible without a blocking spinner while the server copy is
				// fetched.
				if (mContactList == null || mContactList.size() <= 0) {
					showLoadingDialog();
				}
				// The server query runs after every local read, whether or not that read
				// succeeded, so the list is refreshed from the server on each open.
				queryFromServer();
			}
		});

		/** 注册用户信息变化的监听器 */
		UserDao.getInstance().registerObserver(userDataObserver);

		SPUtils.getInstance().addPrefsChangedListener(prefsChangedListener);

		// 设置字母索引滑动的OnTouch监听器
		mSidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String touchedLetter) {
				if (!TextUtils.isEmpty(touchedLetter)) {
					char letter = touchedLetter.charAt(0);
					// Linear scan for the first contact whose spelling starts with exactly the
					// touched character; the comparison is case-sensitive, and contacts with an
					// empty spelling are skipped.
					int count = mContactList.size();
					for (int i = 0; i < count; i++) {
						User entity = mContactList.get(i);
						if (entity != null) {
							if (TextUtils.isEmpty(entity.nickNameSpell)) {
								continue;
							}
							char initial = entity.nickNameSpell.charAt(0);
							if (letter == initial) {
								// ListView positions count the header row, so the index is shifted
								// by the header count; with one header, a first 'B' contact at
								// list index 3 is selected at position 4.
								mListView.setSelection(i + mListView.getHeaderViewsCount());
								break;
							}
						}
					}

				}
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the new-friends header, which has no ViewHolder tag and offers no
				// delete.
				if (position != 0) {
					ViewHolder viewHolder = (ViewHolder) view.getTag();
					if (viewHolder != null) {
						User user = viewHolder.user;
						if (user != null) {
							showSelectDialog(user.userID);
						}
					}
				}

				return true;
			}
		});
		
		// listview的点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					startActivity(new Intent(ContactlistActivity.this, NewFriendsMsgActivity.class));
				} else {
					// The contact comes from the row's ViewHolder, not from an index, so the
					// header offset in position does not need subtracting.
					ViewHolder viewHolder = (ViewHolder) view.getTag();
					if (viewHolder != null) {
						User user = viewHolder.user;
						Intent intent = new Intent(ContactlistActivity.this, ChatActivity.class);
						// The chat peer id is the user ID wrapped into the chat-service user name,
						// the same form NewFriendsMsgActivity uses as a message recipient.
						intent.putExtra("userId", CommonUtils.wrapEaseMobUserName(user.getUserID()));
						intent.putExtra("chatType", 1);
						startActivity(intent);
					}

				}
			}
		});
	}
	
	/**
	 * 从服务器获取通讯录列表
	 */
	private void queryFromServer() {
		mContactService.queryContactsFromServer(new CallbackHandler(new Handler()) {
			@Override
			public void callbackOnHandler(CallbackInfo<?> info) {
				// The loading dialog is dismissed before the finishing check, so it closes even
				// when the result itself is dropped.
				dismissLoadingDialog();
				if (isFinishing()) {
					return;
				}
				if (info == null || info.bError) {
					// A failed server fetch is reported only when nothing is on screen; otherwise
					// the locally read contacts are kept without a message.
					if (mContactList == null || mContactList.size() <= 0) {
						ToastUtils.show(ContactlistActivity.this, R.string.load_contact_failure);
					}
				} else {
					List<User> users = (List<User>) info.mts;
					refresh(users);
				}
			}
		});
	}

	/**
	 * 重新加载通讯录数据
	 */
	public void refresh(List<User> list) {

		// Clears and refills the field's own list instead of replacing it, because the adapter
		// reads mContactList directly; a null list leaves the contact list empty.
		mContactList.clear();
		if (list != null) {
			mContactList.addAll(list);
		}
		// Orders only by the first character of nickNameSpell, with empty spellings treated as
		// '#'. Because '#' (35) is below 'A' (65), such contacts come first. Collections.sort is
		// stable, so contacts sharing a first character keep the order they arrived in.
		Collections.sort(mContactList, new Comparator<User>() {

			@Override
			public int compare(User lhs, User rhs) {
				int comp = 0;
				// A null on either side compares as equal, leaving that entry where the stable
				// sort places it.
				if (lhs != null && rhs != null) {
					char lc = TextUtils.isEmpty(lhs.nickNameSpell) ? '#'
							: lhs.nickNameSpell.charAt(0);
					char rc = TextUtils.isEmpty(rhs.nickNameSpell) ? '#'
							: rhs.nickNameSpell.charAt(0);

					comp = lc - rc;
				}
				return comp;
			}
		});

		// Makes the list call getView again, which recomputes the letter headers from the new
		// order.
		mContactAdapter.notifyDataSetChanged();
	}



	/**
	 * 添加“新的朋友”列表头
	 */
	private void addHeadView() {

		View view = getLayoutInflater().inflate(R.layout.listitem_contact_head, null);
		ImageView headImage = (ImageView) view.findViewById(R.id.iv_avatar);// 头像
		TextView textview = (TextView) view.findViewById(R.id.tv_nickname);// 名称
		mNewMsgTipIv = (ImageView) view.findViewById(R.id.iv_new_msg_tip);
		// The initial dot state is read once here; later changes arrive through
		// prefsChangedListener.
		boolean hasNewFriendMsg = SPUtils.getInstance().getBoolean(NEW_FRIEND_MSG, false);
		if (hasNewFriendMsg) {
			mNewMsgTipIv.setVisibility(View.VISIBLE);
		} else {
			mNewMsgTipIv.setVisibility(View.GONE);
		}
		headImage.setImageResource(R.drawable.new_friends_icon);
		textview.setText(R.string.new_friend);
		// No adapter is attached while the header is added; onCreate attaches ContactAdapter
		// afterwards, and the list then shows this header above its rows.
		mListView.setAdapter(null);
		mListView.addHeaderView(view);

	}

	/**
	 * Keeps the header dot in step with NEW_FRIEND_MSG while the screen is alive; other keys are
	 * ignored.
	 */
	SPUtils.PrefsChangedListener prefsChangedListener = new SPUtils.PrefsChangedListener() {
		@Override
		public void onPrefsChanged(SharedPreferences prefs, String key) {
			if (NEW_FRIEND_MSG.equals(key)) {
				boolean hasNewFriendMsg = prefs.getBoolean(NEW_FRIEND_MSG, false);
				if (hasNewFriendMsg) {
					mNewMsgTipIv.setVisibility(View.VISIBLE);
				} else {
					mNewMsgTipIv.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The observer and listener are inner objects of this activity; removing them here stops
		// further callbacks into it after destruction.
		UserDao.getInstance().unRegisterObserver(userDataObserver);
		SPUtils.getInstance().removePrefsChangedListener(prefsChangedListener);
	}

	
	/** 删除联系人对话框 */
	public void showSelectDialog(final Long userID) {
		final SelectDialog selectDialog = new SelectDialog(this);
		List<String> dataList = new ArrayList<String>();
		dataList.add(getString(R.string.delete_contact));
		// 设置要显示的数据
		selectDialog.setItems(dataList);
		// 设置item监听
		selectDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog has a single item, so position 0 is the delete action.
				switch (position) {
					case 0:
						selectDialog.dismiss();
						showSubmitDialog(R.string.isloading);
						// Deletion goes to the server first; the local record is removed only
						// after the server reports success, and a failure leaves the contact in
						// place and shows a toast.
						mContactService.deleteContact(userID, new CallbackHandler(new Handler()) {
							@Override
							public void callbackOnHandler(CallbackInfo<?> info) {
								if (isFinishing()) {
									return;
								}
								dismissSubmitDialog();

								if (info == null || info.bError) {
									ToastUtils.show(ContactlistActivity.this,
											R.string.delete_contact_failure);
									return;
								}

								List<Long> userIDs = new ArrayList<Long>();
								userIDs.add(userID);
								mContactService.deleteByUserIDs(userIDs);
							}
						});
						break;
				}
			}
		});

		// 显示
		selectDialog.show();
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.title_ib_left:
					finish();
					break;

				case R.id.title_ib_right:// 添加好友
					Intent intent = new Intent(ContactlistActivity.this, QueryContactActivity.class);
					startActivity(intent);

					break;

				default:
					break;
			}

		}
	};

	/**
	 * 通讯录适配器
	 * 
	 */
	public class ContactAdapter extends BaseAdapter implements SectionIndexer {

		private LayoutInflater layoutInflater;

		public ContactAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.listitem_contact, null);
				holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holder.nameTextview = (TextView) convertView.findViewById(R.id.tv_nickname);
				holder.tvHeader = (TextView) convertView.findViewById(R.id.tv_span);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			User user = getItem(position);
			if (user == null) {
				return null;
			}
			holder.user = user;

			// Every row gets its letter text set here; whether that text is visible is decided
			// below from the previous row.
			holder.tvHeader.setText(TextUtils.isEmpty(user.nickNameSpell) ? "#"
					: user.nickNameSpell.charAt(0) + "");

			// The letter header shows on the first row and wherever the first character differs
			// from the previous row's: "li" after "wang" shows 'l', while "wu" after "wang" hides
			// it. If either spelling is empty the header is hidden, so a '#' header can only show
			// on the first row.
			if (position == 0) {
				holder.tvHeader.setVisibility(View.VISIBLE);
			} else {
				User preUser = getItem(position - 1);
				if (preUser == null) {
					return null;
				}
				String preSpell = preUser.nickNameSpell;
				String name = user.nickNameSpell;
				if (TextUtils.isEmpty(preSpell) || TextUtils.isEmpty(name)) {
					holder.tvHeader.setVisibility(View.GONE);
				} else {
					char preSpellChar = preSpell.charAt(0);
					char nameChar = name.charAt(0);
					if (preSpellChar == nameChar) {
						holder.tvHeader.setVisibility(View.GONE);
					} else {
						holder.tvHeader.setVisibility(View.VISIBLE);
					}
				}
			}

			// Falls back to the account when no nickname is set.
			holder.nameTextview.setText(TextUtils.isEmpty(user.getNickname()) ? user.getAccount()
					: user.getNickname());
			ImageLoaderUtils.showImage(user.userPhoto, holder.avatar,
					R.drawable.ic_user_defaut);
			return convertView;
		}

		@Override
		public User getItem(int position) {
			// Indexes mContactList directly; the ListView hands this adapter positions that
			// exclude the header row.
			return mContactList.get(position);
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public int getCount() {
			return (mContactList == null) ? 0 : mContactList.size();
		}

		@Override
		public int getPositionForSection(int section) {
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return null;
		}
	}

	/**
	 * Caches a row's views together with the bound User, which the click and long-click listeners
	 * read back through the row tag.
	 */
	private static class ViewHolder {
		User user;
		ImageView avatar;
		TextView nameTextview;
		TextView tvHeader;
	}
}
