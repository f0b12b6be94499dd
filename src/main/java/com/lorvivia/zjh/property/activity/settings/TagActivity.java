/*
 * Lets the user pick tags in a grid, where a hook image marks each checked one. initData fills
 * mDataList from three sources in order: the JSON array in EXTRA_SELECTED_TAGS as checked tags,
 * then user-added tags saved in per-login preferences, then the JSON array in assets tags.txt. The
 * last two sources skip names already present, because TagEntityVo equality compares only the tag
 * text. Tapping a cell flips its checked flag, and the add button appends a new unchecked tag and
 * also appends it to the saved preference array. The confirm button returns the checked tags as
 * JSON under "resault".
 */
package com.lorvivia.zjh.property.activity.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.utils.SPUtils;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置 tag 标签
 */
public class TagActivity extends BaseActivity {
	
	/**
	 * Intent extra holding a JSON array of tag strings, each shown checked. A parse failure is
	 * printed and loading continues with the other sources.
	 */
	public static final String EXTRA_SELECTED_TAGS = "extra_selected_tags";
	/**
	 * Preference key, read and written through SPUtils.getInstanceByLoginUser, storing a JSON
	 * array of tags the user typed in.
	 */
	public static final String PREFS_USER_TAGS_UNCHECKED = "prefs_user_tags_unchecked";
	
	// data
	private List<TagEntityVo> mDataList = new ArrayList<TagActivity.TagEntityVo>();
	
	/**
	 * Filled by getAllCheckedTags just before being put into the result intent.
	 */
	private String mtags;
	
	// views
	private GridView mGridView;
	private Button mAddTagBtn;
	private EditText mAddTagEt;
	// utils
	private LayoutInflater mInflater;
	private TagAdapter mAdapter;
	
	@Override
	protected int getContentRes() {
		return R.layout.activity_tag;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
		initData();
		
	}
	
	protected void initView() {
		mInflater = LayoutInflater.from(this);
		mGridView = (GridView) findViewById(R.id.grid_view);
		mAddTagBtn = (Button) findViewById(R.id.btn_addTag);
		mAddTagEt = (EditText) findViewById(R.id.et_addTag);
		
		// 更改Checked状态
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getView stores the bound TagEntityVo on the holder, so a recycled cell still
				// toggles the item it currently shows.
				ViewHolder holder = (ViewHolder) view.getTag();
				if(holder != null) {
					TagEntityVo vo = holder.mEntityVo;
					if(vo != null) {
						vo.checked = !vo.checked;
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		
		mAddTagBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String newTag = mAddTagEt.getText().toString().trim();
				if(TextUtils.isEmpty(newTag)) {
					ToastUtils.show(TagActivity.this, R.string.tag_not_allow_empty);
				} else {
					TagEntityVo vo = new TagEntityVo();
					vo.tagStr = newTag;
					vo.checked = false;
					// contains relies on TagEntityVo.equals, so an exact text match blocks the add
					// whatever the checked state is. Example: an existing checked "Pets" makes
					// adding "Pets" show tag_exist.
					if(!mDataList.contains(vo)) {
						mDataList.add(vo);
						mAdapter.notifyDataSetChanged();
						mAddTagEt.setText("");
						
						// 写入 SP
						try {
							// Copies the saved array, appends the new tag and writes it back. If
							// the stored value is not a JSON array, the exception skips saving,
							// but the tag stays in the grid for this session.
							JsonArray userAddTags = new JsonArray();
							String uncheckedTags = SPUtils.getInstanceByLoginUser().getString(PREFS_USER_TAGS_UNCHECKED, "");
							if(!TextUtils.isEmpty(uncheckedTags)) {
								JsonParser parser = new JsonParser();
								JsonArray jsonArr = parser.parse(uncheckedTags).getAsJsonArray();
								if(jsonArr != null) {
									userAddTags.addAll(jsonArr);
								}
							}
							
							userAddTags.add(new JsonPrimitive(newTag));
							SPUtils.getInstanceByLoginUser().putString(PREFS_USER_TAGS_UNCHECKED, userAddTags.toString().trim());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						ToastUtils.show(TagActivity.this, R.string.tag_exist,
								Toast.LENGTH_LONG);
					}
				}
			}
		});
	}
	
	protected void initData() {
		JsonParser parser = new JsonParser();
		// 已经被选中的标签
		String selectedTags = getIntent().getStringExtra(EXTRA_SELECTED_TAGS);
		try {
			if(!TextUtils.isEmpty(selectedTags)) {
				// Entries from this first source are added without a duplicate check, unlike the
				// two sources below.
				JsonArray jsonArr = parser.parse(selectedTags).getAsJsonArray();
				int size = jsonArr.size();
				for(int i = 0; i < size; i++) {
					String tag = jsonArr.get(i).getAsString();
					TagEntityVo vo = new TagEntityVo();
					vo.tagStr = tag;
					vo.checked = true;
					mDataList.add(vo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 取出写入SP的用户标签
		try {
			String uncheckedTags = SPUtils.getInstanceByLoginUser().getString(PREFS_USER_TAGS_UNCHECKED, "");
			if(!TextUtils.isEmpty(uncheckedTags)) {
				JsonArray jsonArr = parser.parse(uncheckedTags).getAsJsonArray();
				int size = jsonArr.size();
				for(int i = 0; i < size; i++) {
					String tag = jsonArr.get(i).getAsString();
					TagEntityVo vo = new TagEntityVo();
					vo.tagStr = tag;
					vo.checked = false;
					// A stored tag already passed in as selected keeps its checked entry and is
					// not added twice.
					if(!mDataList.contains(vo)) {
						mDataList.add(vo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 取出assets中的标签列表
		try (InputStreamReader is = new InputStreamReader(getAssets().open("tags.txt"))) {
			JsonArray jsonArr = parser.parse(is).getAsJsonArray();
			int size = jsonArr.size();
			for(int i = 0; i < size; i++) {
				String tag = jsonArr.get(i).getAsString();
				TagEntityVo vo = new TagEntityVo();
				vo.tagStr = tag;
				vo.checked = false;
				if(!mDataList.contains(vo)) {
					mDataList.add(vo);
				}
			}
		} catch (JsonIOException e) {
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Created only after all three sources are loaded, so the grid first renders the merged
		// list.
		mAdapter = new TagAdapter();
		mGridView.setAdapter(mAdapter);
		
	}
	
	@Override
	protected void initTitle() {
		super.initTitle();
		mTitleBuilder.buildLeftImageRightButtonTitle(R.drawable.btn_return_arrow_normal, R.string.confirm, R.string.tags, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.ib_back:
					finish();
					break;
				case R.id.tv_right:
					// Must run before the intent is built, since it assigns mtags.
					getAllCheckedTags();
					Intent intent = new Intent();
					intent.putExtra("resault", mtags);
					setResult(RESULT_OK,intent);
					finish();
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * 获取已选标签的 JSON
	 */
	private String getAllCheckedTags() {
		// Keeps mDataList order. With nothing checked, the Gson output is "[]".
		List<String> tagChecked = new ArrayList<String>();
		for(int i = 0; i < mDataList.size(); i++) {
			if(mDataList.get(i).checked) {
				tagChecked.add(mDataList.get(i).getTagStr());
			}
		}
		if(tagChecked != null) {
			mtags = mGson.toJson(tagChecked);
		}
		return mtags;
	}
	
	private class TagAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.griditem_tag, null);
				holder = new ViewHolder();
				holder.mHookIv = (ImageView) convertView.findViewById(R.id.imageview);
				holder.mTagTv = (TextView) convertView.findViewById(R.id.textview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			TagEntityVo vo = mDataList.get(position);
			if(vo != null) {
				// Rebound on every call so the item click listener reads the item at this
				// position, not the one the recycled view held before.
				holder.mEntityVo = vo;
				holder.mTagTv.setText(vo.tagStr);
				if(vo.checked) {
					holder.mHookIv.setVisibility(View.VISIBLE);
				} else {
					holder.mHookIv.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
		
	}
	
	public static class ViewHolder {
		ImageView mHookIv;
		TextView mTagTv;
		TagEntityVo mEntityVo;
	}
	
	/**
	 * Equality uses only tagStr, and an entity with a null tagStr never equals anything, which
	 * drives every duplicate check in this activity.
	 */
	public static class TagEntityVo {
		boolean checked;
		String tagStr;
		public String getTagStr() {
			return tagStr;
		}
		public void setTagStr(String tagStr) {
			this.tagStr = tagStr;
		}
		public boolean isChecked() {
			return checked;
		}
		public void setChecked(boolean checked) {
			this.checked = checked;
		}
		@Override
		public boolean equals(Object obj) {
			
			if(obj == null || !(obj instanceof TagEntityVo) || tagStr == null) {
				return false;
			} else {
				return tagStr.equals(((TagEntityVo)obj).tagStr);
			}
		}
		@Override
		public int hashCode() {
			return 0;
		}
		
	}
	
	
}
