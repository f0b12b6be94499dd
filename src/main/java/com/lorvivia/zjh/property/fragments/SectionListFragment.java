/*
 * Shows named entries in a list, with a section label above the first entry of each run of equal
 * labels. A side bar jumps to the first entry whose label starts with the touched letter. The host
 * fills mDataList through set or addAll, which notify the adapter, and getView compares each entry
 * with the one before it to decide whether its label shows.
 */
package com.lorvivia.zjh.property.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.views.SideBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SectionListFragment extends Fragment {
	/**
	 * Backing list shared by the adapter and the side bar search; only set and addAll change it.
	 */
	private List<Entity> mDataList = new ArrayList<Entity>();

	private LayoutInflater mInflater;
	private SideBar mSideBar;
	private ListView mListView;
	private SectionAdapter myAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflater and adapter are created here, so set and addAll need onCreate to have run. The
		// listener and side bar setters also need onCreateView, since they use the views found
		// there.
		mInflater = LayoutInflater.from(getActivity());
		myAdapter = new SectionAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_section_list, null);
		mListView = (ListView) view.findViewById(R.id.listview);
		mSideBar = (SideBar) view.findViewById(R.id.sideBar);

		mListView.setAdapter(myAdapter);
		// 按索引字母跳到第一个同首字母的条目
		mSideBar
				.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						if (!TextUtils.isEmpty(s)) {
							// Only first characters are compared, so touching A selects the first
							// entry whose label starts with A. With no match, the list stays where
							// it is.
							char section = s.charAt(0);
							int len = mDataList.size();
							for (int i = 0; i < len; i++) {
								Entity item = mDataList.get(i);
								if (item != null
										&& !TextUtils.isEmpty(item.label)) {
									char label = item.label.charAt(0);
									if (section == label) {
										mListView.setSelection(i);
										break;
									}
								}
							}
						}
					}
				});

		return view;
	}

	public void addAll(List<? extends Entity> list) {
		if (list != null) {
			// Appends to the current entries; a null list adds nothing, but the adapter is still
			// notified.
			mDataList.addAll(list);
		}
		myAdapter.notifyDataSetChanged();
	}

	public void set(List<? extends Entity> list) {
		// Replaces all entries; a null list leaves the list empty.
		mDataList.clear();
		if (list != null) {
			mDataList.addAll(list);
		}
		myAdapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}

	public void setSideBarVisible(int visibility) {
		mSideBar.setVisibility(visibility);
	}

	public void setSiderBarIndexLetter(String[] indexLetter) {
		mSideBar.setIndexLetter(indexLetter);
	}

	public static class Entity implements Serializable {

		private static final long serialVersionUID = -6479010536556284669L;

		public String name;
		public String label;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

	}

	public class SectionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.section_fragment_listitem, null);
				viewholder = new ViewHolder();
				viewholder.labelTv = (TextView) convertView
						.findViewById(R.id.tv_section_label);
				viewholder.contentTv = (TextView) convertView
						.findViewById(R.id.tv_section_content);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			Entity item = mDataList.get(position);
			if (item != null) {
				viewholder.contentTv.setText(item.name);
				viewholder.labelTv.setText(item.label);
				viewholder.entity = item;
				// The first entry shows its label unless the label is empty. Later entries show
				// theirs only when both it and the previous label are non-empty and differ, so
				// labels A, A, B show headers on rows one and three.
				if (position == 0) {
					if (TextUtils.isEmpty(item.label)) {
						viewholder.labelTv.setVisibility(View.GONE);
					} else {
						viewholder.labelTv.setVisibility(View.VISIBLE);
					}
				} else {
					String prelabel = mDataList.get(position - 1).label;
					String curlabel = mDataList.get(position).label;
					if (!TextUtils.isEmpty(prelabel)
							&& !TextUtils.isEmpty(curlabel)) {
						if (!prelabel.equals(curlabel)) {
							viewholder.labelTv.setVisibility(View.VISIBLE);
						} else {
							viewholder.labelTv.setVisibility(View.GONE);
						}
					} else {
						viewholder.labelTv.setVisibility(View.GONE);
					}
				}
			}
			return convertView;
		}

	}

	public static class ViewHolder {
		public TextView contentTv;
		public TextView labelTv;
		/**
		 * Entity last bound to this row.
		 */
		public Entity entity;
	}

}
