/*
 * Loads the people of one village, shows them as a searchable list grouped by pinyin initial, lets
 * the user pick a person, and mirrors the pick as a strip of photos. onCreate reads the village
 * id, type and preselected people from the arguments built by newInstance; onActivityCreated finds
 * the views, sets both adapters and starts the query. A successful response is deduplicated,
 * matched against the preselected people, sorted into mDataList, and shown through mList, which
 * search filtering replaces. Selection lives in each bean's flag and in mSelectedPerson, which the
 * row and photo click handlers keep in step and getSelectedPerson reads back for the host
 * activity.
 */
package com.lorvivia.zjh.property.activity.reward;

import com.lorvivia.zjh.property.utils.Constants;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.activity.webview.WebBrowserActivity;
import com.lorvivia.zjh.property.bridge.PersonInfoBean;
import com.lorvivia.zjh.property.fragments.BaseFragment;
import com.lorvivia.zjh.property.http.HttpHelper;
import com.lorvivia.zjh.property.service.portBusiness.IBusinessHandle;
import com.lorvivia.zjh.property.service.portBusiness.RequestAction;
import com.lorvivia.zjh.property.service.portBusiness.ResphonseException;
import com.lorvivia.zjh.property.utils.CharacterParser;
import com.lorvivia.zjh.property.utils.ImageLoaderUtils;
import com.lorvivia.zjh.property.utils.KeyboardUtils;
import com.lorvivia.zjh.property.utils.LogUtils;
import com.lorvivia.zjh.property.utils.ScreenUtils;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.lorvivia.zjh.property.views.HorizontalListView;
import com.lorvivia.zjh.property.views.RoundImageView;
import com.lorvivia.zjh.property.views.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Request;

/**
 * 员工列表
 * */
@SuppressLint("InflateParams")
public class PersonSelectFragment extends BaseFragment {

	private View mView;
	// 字符转换成拼音类的实例对象
	private CharacterParser mCharacterParser;
	// 展示ListView的适配器
	private PersonselectAdapter mAdapter;
	/**
	 * Shows mSelectedPerson as a horizontal strip of photos; the number of selected people also
	 * sets the strip's width.
	 */
	private UserPhotoAdapter mPhotoAdapter;
	// listview
	private ListView mListView;
	// 右侧边栏
	private SideBar mSidebar;
	// dialog应bar或者editext联动，显示当前选择拼音首字母
	private TextView mDialog;
	// 搜索框
	private EditText mEditText;
	// 清楚输入框
	private ImageView mClearBtn;
	// 在搜索的时候更新的数据
	private List<PersonInfoBean> mList = new ArrayList<PersonInfoBean>();
	// 初始数据
	private List<PersonInfoBean> mDataList = new ArrayList<PersonInfoBean>();
	// 已经被选中的数据
	private ArrayList<PersonInfoBean> mSelectedPerson = new ArrayList<PersonInfoBean>();
	private LayoutInflater mInflater;
	
	private HorizontalListView mHorizontalListView;
	@SuppressLint("ValidFragment")
	private PersonSelectFragment() {
	}
	private Long mVillageID;
	
	/**
	 * Only the staff type shows each person's role text in the list rows.
	 */
	private Long mUserType = PersonSelectActivity.STAFF_TYPE;
	/**
	 * Packs the preselected list, village id and type as arguments; onCreate reads them back from
	 * there, so the fragment has to be created through this method.
	 */
	public static PersonSelectFragment newInstance(ArrayList<PersonInfoBean> selectedPersons,Long villageID,Long type){
		PersonSelectFragment fragment = new PersonSelectFragment();
		Bundle b = new Bundle();
		b.putSerializable(PersonSelectActivity.SELECTEDLIST, selectedPersons);
		b.putLong(PersonSelectActivity.VILLAGE_ID, villageID);
		b.putLong(PersonSelectActivity.TYPE, type);
		fragment.setArguments(b);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		if(b!=null){
			ArrayList<PersonInfoBean> persons = (ArrayList<PersonInfoBean>) b.getSerializable(PersonSelectActivity.SELECTEDLIST);
			Long villageID = b.getLong(PersonSelectActivity.VILLAGE_ID);
			Long type = b.getLong(PersonSelectActivity.TYPE);
			mVillageID = villageID;
			mUserType = type;
			if(persons!=null&&persons.size()>0){
				// A null type on the first preselected person counts as staff; the whole
				// preselected list is kept only when that type equals this fragment's type,
				// otherwise the empty default list stays.
				Long personType = persons.get(0).getUserType()==null?PersonSelectActivity.STAFF_TYPE:persons.get(0).getUserType();
				
				if(personType.equals(type)){
				mSelectedPerson = persons;
			}
		}
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_person_select_page, null);
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views must be found before initData sets the adapters and starts the query that fills
		// them.
		initView();
		initData();
	}
	private void initView(){
		mInflater = LayoutInflater.from(getActivity());
		mListView = (ListView) mView
				.findViewById(R.id.personselect_listvew);
		mHorizontalListView = (HorizontalListView) mView.findViewById(R.id.user_photo_container);
		mSidebar = (SideBar) mView.findViewById(R.id.personselect_list_sidebar);
		mDialog = (TextView) mView.findViewById(R.id.person_select_dialog);
		mEditText = (EditText) mView.findViewById(R.id.person_select_search);
		mClearBtn = (ImageView) mView.findViewById(R.id.searchbar_clear_image);
		mHorizontalListView.setDividerWidth(5);
		mListView.setEmptyView(mView.findViewById(R.id.listview_empty));
		mSidebar.setTextView(mDialog);

		mClearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditText.setText("");
			}
		});
		
		// 设置右侧触摸监听
		mSidebar
				.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						int position = mAdapter.getPositionForSection(s
								.charAt(0));
						// -1 means no row carries that letter, so the list stays where it is.
						if (position != -1) {
							mListView.setSelection(position);
						}
					}
				});
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 根据输入框输入值的变化去过滤搜索
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 如果搜索框为空，则清空按钮不显示
				if (!TextUtils.isEmpty(s)) {
					mClearBtn.setVisibility(View.VISIBLE);
				} else {
					mClearBtn.setVisibility(View.GONE);
				}
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked row comes from mList, the possibly filtered view; the loop finds its
				// match in mDataList by equals so the selected flag, which getSelectedPerson later
				// reads from mDataList, stays in step.
				PersonInfoBean person = mList.get(position);
				for(PersonInfoBean personInfoBean:mDataList){
					if(personInfoBean.equals(person)){
						if(person.isSelected){
							person.setSelected(false);
							personInfoBean.setSelected(false);
							mSelectedPerson.remove(person);
						} else{
							// 单选：先取消之前选中的人员
							for(PersonInfoBean sel:mSelectedPerson){
								sel.setSelected(false);
							}
							mSelectedPerson.clear();
							person.setSelected(true);
							personInfoBean.setSelected(true);
							mSelectedPerson.add(person);
						}
					}
				}
				// Both adapters refresh: the list redraws its check marks and the photo strip
				// resizes to the new selection count.
				mAdapter.notifyDataSetChanged();
				mPhotoAdapter.refreshData();
			}
		});
		mHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The strip's position indexes mSelectedPerson directly; matching back to
                // mDataList uses toString, so the flag is cleared on every loaded bean whose text
                // form is equal.
                PersonInfoBean bean = mSelectedPerson.get(position);
                for(PersonInfoBean personInfoBean:mDataList){
                	if(bean.toString().equals(personInfoBean.toString())){
                		 personInfoBean.setSelected(false);
                	}
                }
                mSelectedPerson.remove(position);
                mPhotoAdapter.refreshData();
                mAdapter.notifyDataSetChanged();
            }
            
        });
	}
	private void initData(){
		mCharacterParser = CharacterParser.getInstance();
		mAdapter = new PersonselectAdapter();
		mListView.setAdapter(mAdapter);
		mPhotoAdapter = new UserPhotoAdapter();
		mHorizontalListView.setAdapter(mPhotoAdapter);
		queryForData();
	}
	
	public void setHorizontalLayoutWith() {
        // Width is the smaller of three fifths of the screen and 55dp per selected photo minus one
        // 5dp step; with 3 photos at density 2 that is 330 - 10 = 320px, under the 648px cap of a
        // 1080px-wide screen.
        int maxWith = ScreenUtils.getScreenWidth(getActivity()) * 3 / 5;
        int realWidth = ScreenUtils.dip2px(getActivity(), 55)
                * mSelectedPerson.size() - ScreenUtils.dip2px(getActivity(), 5);
        int width;
        // 用最大宽度和实际宽度的较小值给定照片视图展示区域的宽度
        if (realWidth > maxWith) {
            width = maxWith;
        } else {
            width = realWidth;
        }
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(width,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mHorizontalListView.setLayoutParams(params);
    }
	
	private void queryForData(){
		showLoadingDialog();
		// The request is sent only when a village id is present.
		if(mVillageID!=null){
		LogUtils.d("villageID",mVillageID);
			RequestAction.getInstance().queryChargeList(new IBusinessHandle<List<PersonInfoBean>>() {
				
				@Override
				public void onSuccess(List<PersonInfoBean> response) {
					// A result arriving after the fragment has left its activity is ignored,
					// dialog dismissal included.
					if(getActivity()!=null){
					if(response == null||response.size()==0){
						ToastUtils.show(getActivity(), "没有数据", Toast.LENGTH_SHORT);
					}
					else{
						// 去重
						List<PersonInfoBean> personlist = response;
						// Duplicates are removed through a HashSet, so what counts as a duplicate
						// follows PersonInfoBean's equals and hashCode; the set's order is
						// unspecified, and sortDatalist puts the list back into letter order.
						Set<PersonInfoBean> persons = new HashSet<PersonInfoBean>(personlist);
						// personlist is the response list itself, so it is emptied and refilled in
						// place with the distinct beans.
						personlist.clear();
						personlist.addAll(persons);
						if(personlist!=null){
							ArrayList<PersonInfoBean> temp = new ArrayList<PersonInfoBean>();
							// Preselected people come from outside this load, so they are matched
							// to loaded beans by toString; matching loaded beans are flagged and
							// collected so the selection afterwards refers to the objects shown in
							// the list.
							if(mSelectedPerson!=null&&mSelectedPerson.size()>0){
								for(PersonInfoBean personInfoBean:personlist){
									for(PersonInfoBean selected:mSelectedPerson){
										if(selected.toString().equals(personInfoBean.toString())){
											personInfoBean.setSelected(true);
											temp.add(personInfoBean);
										}
									}
									
								}
							}
							mDataList.clear();
							mDataList.addAll(sortDatalist(personlist));
							mAdapter.loadDataForListView(mDataList);
							// The old preselected entries are replaced only after temp is built,
							// because the matching loop above reads them.
							mSelectedPerson.clear();
							mSelectedPerson.addAll(temp);
							mPhotoAdapter.refreshData();
						}
						
					}
					dismissLoadingDialog();}
				}
				
				@Override
				public void onError(Request request, ResphonseException e) {
					 ToastUtils.show(getActivity(), "失败", Toast.LENGTH_SHORT);
					dismissLoadingDialog();
					
				}
			}, mVillageID);
		}
	}
	/**
	 * Gives each person a sort letter from the pinyin of the trimmed true name and returns the
	 * people sorted by it: if getSelling gives "zhangsan" the letter is "Z", while an empty result
	 * or a non-letter first character such as "3" gives "#".
	 */
	private List<PersonInfoBean> sortDatalist(List<PersonInfoBean> personList){
        List<PersonInfoBean> mSortList = new ArrayList<PersonInfoBean>();
		for (int i = 0; i < personList.size(); i++) {
			PersonInfoBean person= personList.get(i);
			// 汉字转换成拼音
			String pinyin = mCharacterParser.getSelling(personList.get(i)
					.getTruename().trim());
			if(TextUtils.isEmpty(pinyin)){
				person.setSortLetter("#");
			} else {
				if(pinyin.length()>0){
					// 取第一个文字的拼音，并且拼音首字符大写
					String sortString = pinyin.substring(0, 1).toUpperCase();
					// 正则表达式，判断首字母是否是英文字母
					if (sortString.matches("[A-Z]")) {
						person.setSortLetter(sortString.toUpperCase());
					} else {
						person.setSortLetter("#");
					}
				} else {
					person.setSortLetter("#");
				}
			}
			mSortList.add(person);
		}
		Collections.sort(mSortList, new PinyinComparator());
		return mSortList;
	}
	/**
	 * Matching is case-sensitive: a person qualifies when the name contains the text or the name's
	 * pinyin starts with it, so "zh" keeps anyone whose pinyin begins with "zh".
	 */
	private void filterData(String filterStr) {
		List<PersonInfoBean> filterDateList = new ArrayList<PersonInfoBean>();
		if (TextUtils.isEmpty(filterStr)) {
			// An empty query shows mDataList itself, so the sort below reorders the master list in
			// place and mList becomes that same list.
			filterDateList = mDataList;
		} else {
			filterDateList.clear();
			for (PersonInfoBean sortModel : mDataList) {
				String name = sortModel.getTruename();
				if (name.indexOf(filterStr.toString()) != -1
						|| mCharacterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, new PinyinComparator());
		mAdapter.loadDataForListView(filterDateList);
	}

	/**
	 * Reads flags from the full loaded list, not from mSelectedPerson, so people hidden by the
	 * current filter are still returned.
	 */
	public ArrayList<PersonInfoBean> getSelectedPerson(){
		ArrayList<PersonInfoBean> selected = new ArrayList<PersonInfoBean>();
		for(int i=0;i<mDataList.size();i++){
			if(mDataList.get(i).isSelected()){
				selected.add(mDataList.get(i));
			}
		}
		return selected;
	}
	
	public class PersonselectAdapter extends BaseAdapter {

		/**
		 * The adapter keeps the passed list by reference as mList, which the row click handler and
		 * the section lookups also read.
		 */
		public void loadDataForListView(List<PersonInfoBean> list) {
			mList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public PersonInfoBean getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.person_select_page_listitem, null);
				holder.headerTag = (TextView) convertView
						.findViewById(R.id.person_select_list_span);
				holder.icon = (RoundImageView) convertView
						.findViewById(R.id.iv_person_select_list_avatar);
				holder.userName = (TextView) convertView
						.findViewById(R.id.tv_person_select_list_nickname);
				holder.roleName = (TextView) convertView
						.findViewById(R.id.tv_person_select_list_role);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final PersonInfoBean person = getItem(position);
			
			
			ImageLoaderUtils.showImage(person.userPhoto, holder.icon,
					R.drawable.default_headicon, R.drawable.default_headicon,
					R.drawable.default_headicon);
			
			// Captured for this binding so the avatar click opens the page of the person currently
			// shown in the row, even after the view is recycled.
			final Long userID = person.getUserID();
			holder.icon.setOnClickListener(new View.OnClickListener() {
			    
			    @Override
			    public void onClick(View v) {
			        openWorkerInfoPage(userID);
			    }
			});
			
			String truename = person.getTruename() == null ?"":person.getTruename();
			holder.userName.setText(truename);
			holder.roleName.setText(mUserType.equals(PersonSelectActivity.STAFF_TYPE) ? person.roleName:"");
			// The role text's right-hand drawable serves as the row's check mark for the selected
			// flag.
			if (person.isSelected()) {
				holder.roleName.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext()
						.getResources().getDrawable(R.drawable.btn_choice_yes_normal), null);
			} else {
				holder.roleName.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext()
						.getResources().getDrawable(R.drawable.btn_frame_choice_normal), null);
			}

			// 每组首字母第一次出现时显示分组标题
			int section = getSectionForPosition(position);
			// A header shows only on the first row of each letter group; with letters A, A, B,
			// rows 0 and 2 get headers.
			if (position == getPositionForSection(section)) {
				holder.headerTag.setVisibility(View.VISIBLE);
				holder.headerTag.setText(person.getSortLetter());
			} else {
				holder.headerTag.setVisibility(View.GONE);
			}

			return convertView;
		}
		
		public void openWorkerInfoPage(Long userID){
		    Intent intent = new Intent(getActivity(), WebBrowserActivity.class);

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("userID",userID);
            // The user id goes into the worker-info URL as the userID parameter, and the page
            // opens in the in-app browser through the extra_url extra.
            String url = HttpHelper.buildUrl(Constants.URL.WORKER_INFO, params);
            intent.putExtra("extra_url", url);
            startActivity(intent);
		}

		public int getSectionForPosition(int position) {
			String letter = mList.get(position).getSortLetter();
			// The section is the character code of the first sort letter, or 0 when the letter is
			// empty; getPositionForSection compares against this same code, so "B" gives 66.
			return TextUtils.isEmpty(letter) ? 0 : letter.charAt(0);
		}

		@SuppressLint("DefaultLocale")
		public int getPositionForSection(int section) {

			// Linear scan of the shown list; returns the first index whose upper-cased letter has
			// that code, or -1 when none does.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = mList.get(i).getSortLetter();
				if(!TextUtils.isEmpty(sortStr)){
					char firstChar = sortStr.toUpperCase().charAt(0);
					if (firstChar == section) {
						return i;
					}
				}
			}
			return -1;
		}

	}

	/**
	 * Caches a list row's child views in the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		TextView headerTag;
		RoundImageView icon;
		TextView userName;
		TextView roleName;
	}

	/**
	 * Equal letters tie; otherwise "#" sorts before everything and "@" after everything, and other
	 * letters compare as strings, giving the order #, A to Z, then @.
	 */
	public class PinyinComparator implements Comparator<PersonInfoBean> {
		@Override
		public int compare(PersonInfoBean o1, PersonInfoBean o2) {
			// 这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
			if (o1.getSortLetter().equals(o2.getSortLetter())) {
				return 0;
			} else if (o1.getSortLetter().equals("@")
					|| o2.getSortLetter().equals("#")) {
				return 1;
			} else if (o1.getSortLetter().equals("#")
					|| o2.getSortLetter().equals("@")) {
				return -1;
			} else {
				return o1.getSortLetter().compareTo(o2.getSortLetter());
			}
		}
	}
	
	public class UserPhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSelectedPerson.size();
        }

        @Override
        public PersonInfoBean getItem(int position) {
            return mSelectedPerson.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The strip is resized before notifying so its width matches the new count, then it
         * scrolls to the last selected photo.
         */
        public void refreshData() {
            setHorizontalLayoutWith();
            notifyDataSetChanged();
            mHorizontalListView.setSelection(mSelectedPerson.size()-1);
        }
        
       
		@Override
        public View getView(int position, View view, ViewGroup parent) {
            ImageHolder holder;
            if (view == null) {
                holder = new ImageHolder();
                view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.simple_round_imageview, null);
                holder.image = (RoundImageView) view
                        .findViewById(R.id.selected_person);
                view.setTag(holder);
            } else {
                holder = (ImageHolder) view.getTag();
            }
            PersonInfoBean person = getItem(position);
            ImageLoaderUtils.showImage(person.userPhoto, holder.image,
                    R.drawable.default_headicon, R.drawable.default_headicon,
                    R.drawable.default_headicon);
            return view;
        }
        
    }
	
	/**
	 * Caches the round image of a strip item in the item's tag.
	 */
	public class ImageHolder {
        public RoundImageView image;
    }
	
	// 点击搜索框以外区域时隐藏软键盘
	PersonSelectActivity.MyOnTouchListener onTouchListener =new PersonSelectActivity.MyOnTouchListener() {
        
        @Override
        public boolean onTouch(MotionEvent ev) {
            // Raw screen coordinates are used because the search box's visible rect is in global
            // coordinates; only a press that starts outside the box hides the keyboard.
            Rect r=new Rect();
            mEditText.getGlobalVisibleRect(r);
            float x = ev.getRawX();
            float y = ev.getRawY();
            if(ev.getAction() == MotionEvent.ACTION_DOWN && !r.contains((int) x, (int) y)){
                KeyboardUtils.hideKeyboard(getActivity(),mEditText);
            }
            // The activity ignores this value and always continues normal dispatch.
            return true;
        }
    };
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Registration needs the host to be a PersonSelectActivity; the cast fails for any other
        // host.
        if (onTouchListener != null && getActivity()!=null) {
            ((PersonSelectActivity)getActivity()).registerMyOnTouchListener(onTouchListener);
        }
    }
}
