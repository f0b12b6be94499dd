/*
 * Shows the contact list sorted and grouped by the first character of each user's nickNameSpell,
 * and returns the tapped contact to the calling activity. onCreate binds the list to the Sidebar,
 * starts an asynchronous ContactService.query and installs the adapter. The callback hands the
 * users to refresh, which fills the shared mContactList, sorts it and notifies the adapter.
 * Picking a row puts the wrapped user ID into the "username" extra, sets RESULT_OK and finishes.
 * The sort, the row headers and the sidebar sections all key on that same first character.
 */
package com.easemob.chatui.activity;

import android.content.Context;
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
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.db.bean.User;
import com.lorvivia.zjh.property.service.CallbackHandler;
import com.lorvivia.zjh.property.service.ContactService;
import com.lorvivia.zjh.property.utils.CommonUtils;
import com.lorvivia.zjh.property.utils.ImageLoaderUtils;
import com.easemob.chatui.widget.Sidebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选人页面
 */
public class PickContactNoCheckboxActivity extends BaseActivity {
    private ListView listView;
    protected ContactAdapter mContactAdapter;
    /**
     * sidebar
     */
    private Sidebar sidebar;
    /**
     * Backing list shared by the adapter and refresh. It is created once in onCreate and
     * afterwards only cleared and refilled, never replaced, so the adapter always reads this
     * instance.
     */
    private List<User> mContactList;

    @Override
    protected void initTitle() {
        super.initTitle();
        mTitleBuilder.buildLeftBackTitle(R.string.select_contacts);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = (ListView) findViewById(R.id.list);
        sidebar = (Sidebar) findViewById(R.id.sidebar);
        sidebar.setListView(listView);

        // The list must exist before getContactList runs, since that method and its callback clear
        // and fill it.
        mContactList = new ArrayList<User>();
        getContactList();
        mContactAdapter = new ContactAdapter(this);
        listView.setAdapter(mContactAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(position);
            }
        });
    }

    /**
     * Relies on the clicked position matching mContactList in the order refresh last sorted it.
     * The caller receives the ID wrapped by CommonUtils.wrapEaseMobUserName under the key
     * "username".
     */
    protected void onListItemClick(int position) {
        Long userID = mContactAdapter.getItem(position).getUserID();
        Intent intent = new Intent().putExtra("username", CommonUtils.wrapEaseMobUserName(userID));
        setResult(RESULT_OK, intent);
        finish();
    }

    public void back(View view) {
        finish();
    }

    private void getContactList() {
        mContactList.clear();

        // The Handler is created on the thread running onCreate, so the callback runs there and
        // can update views. A finishing activity, a missing result or an error flag leaves the
        // list as it was.
        ContactService.getInstance().query(new CallbackHandler(new Handler()) {

            @Override
            public void callbackOnHandler(CallbackInfo<?> info) {
                if (isFinishing() || info == null || info.bError) {
                    return;
                }

                // The payload is cast unchecked to a list of User. refresh calls
                // notifyDataSetChanged on mContactAdapter, which must already exist when this
                // runs.
                final List<User> userList = (List<User>) info.mts;
                refresh(userList);
            }
        });
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView nameTextview;
        TextView tvHeader;
        User user;
    }

    public class ContactAdapter extends BaseAdapter implements SectionIndexer {

        private LayoutInflater layoutInflater;

        public ContactAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.listitem_contact, null);
                viewHolder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                viewHolder.nameTextview = (TextView) convertView.findViewById(R.id.tv_nickname);
                viewHolder.tvHeader = (TextView) convertView.findViewById(R.id.tv_span);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            User user = getItem(position);
            if (user == null) {
                return null;
            }
            viewHolder.user = user;

            String name = user.nickNameSpell;
            // An empty spelling shows "#", matching the '#' key the sort gives such users.
            viewHolder.tvHeader.setText(TextUtils.isEmpty(name) ? "#" : name.charAt(0) + "");
            // The first row always shows its header. Later rows show it only when their initial
            // differs from the row above, so initials A, A, B show headers on rows 0 and 2.
            if (position == 0) {
                viewHolder.tvHeader.setVisibility(View.VISIBLE);
            } else {
                User preUser = getItem(position - 1);
                if(preUser == null){
                    return null;
                }
                String preHeader = preUser.nickNameSpell;
                // the header is hidden whenever either spelling is empty
                if (!TextUtils.isEmpty(preHeader) && !TextUtils.isEmpty(name)) {
                    viewHolder.tvHeader.setVisibility(preHeader.charAt(0) == name.charAt(0) ? View.GONE : View.VISIBLE);
                } else {
                    viewHolder.tvHeader.setVisibility(View.GONE);
                }
            }

            //显示好友昵称优先
            viewHolder.nameTextview.setText(TextUtils.isEmpty(user.getNickname()) ? user.getAccount() : user.getNickname());
            ImageLoaderUtils.showImage(user.userPhoto, viewHolder.avatar, R.drawable.ic_user_defaut);

            return convertView;
        }

        @Override
        public User getItem(int position) {
            return mContactList.get(position);
        }

        @Override
        public int getCount() {
            return mContactList == null ? 0 : mContactList.size();
        }

        /**
         * Scans linearly for the first row whose initial equals the section label. With initials
         * A, A, C the sections are ["A","C"], so section 1 returns position 2. An index past the
         * end, or a label no row matches, gives -1.
         */
        @Override
        public int getPositionForSection(int section) {
            String[] sections = getSections();
            if (sections == null || sections.length < section + 1)
                return -1;

            String name = sections[section];
            if (null != mContactList) {
                for (int i = 0, len = mContactList.size(); i < len; i++) {
                    User user = mContactList.get(i);
                    if (user != null) {
                        String spellName = user.nickNameSpell;
                        if (!TextUtils.isEmpty(spellName)) {
                            char header = spellName.charAt(0);
                            String headerStr = String.valueOf(header);
                            if (headerStr.equals(name)) {
                                return i;
                            }
                        }
                    }
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        @Override
        public String[] getSections() {
            List<String> sectionStrs = new ArrayList<String>();
            if (null != mContactList) {
                for (User user : mContactList) {
                    if (user != null) {
                        String spellName = user.nickNameSpell;
                        if (!TextUtils.isEmpty(spellName)) {
                            char header = spellName.charAt(0);
                            String headerStr = String.valueOf(header);
                            if (!sectionStrs.contains(headerStr)) {
                                sectionStrs.add(headerStr);
                            }
                        }
                    }
                }
            }
            return sectionStrs.toArray(new String[0]);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

    }

    /**
     * Replaces the list contents with userList, or leaves it empty if userList is null, then sorts
     * and redraws.
     */
    public void refresh(List<User> userList) {
        mContactList.clear();
        if (userList != null) {
            mContactList.addAll(userList);
        }

        // Orders by the difference of first characters, using '#' for an empty spelling. For
        // example, 'A' against 'C' gives 65 - 67 = -2, so A sorts first, and '#' (35) comes before
        // uppercase letters. Collections.sort is stable, so users sharing an initial keep the
        // service's order. A null entry compares equal to anything.
        Collections.sort(mContactList, new Comparator<User>() {
            @Override
            public int compare(User lhs, User rhs) {
                int result = 0;
                if (lhs != null && rhs != null) {
                    char lName = TextUtils.isEmpty(lhs.nickNameSpell) ? '#' : lhs.nickNameSpell.charAt(0);
                    char rName = TextUtils.isEmpty(rhs.nickNameSpell) ? '#' : rhs.nickNameSpell.charAt(0);
                    result = lName - rName;
                }
                return result;
            }
        });

        mContactAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getContentRes() {
        return R.layout.activity_pick_contact_no_checkbox;
    }
}
