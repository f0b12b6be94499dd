/*
 * Builds the main menu grid for the logged-in user from four icons and the menu_array titles,
 * choosing entries by role, and opens the matching screen on tap. Each MenuInfo keeps its index in
 * the full menu as its ID, so the click handler switches on that ID rather than on the grid
 * position. Roles 3 and 4 get the entry at index 0 first. Entries 1 and 3 then follow for every
 * user.
 */
package com.lorvivia.zjh.property.fragments;

import com.lorvivia.zjh.property.utils.Constants;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.activity.reward.DynamicMainActivity;
import com.lorvivia.zjh.property.activity.user.PassActivity;
import com.lorvivia.zjh.property.activity.user.SignInActivity;
import com.lorvivia.zjh.property.activity.webview.WebBrowserActivity;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.http.HttpHelper;
import com.lorvivia.zjh.property.utils.LogUtils;
import com.lorvivia.zjh.property.views.GridViewForScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManagementOfficeFragment extends BaseFragment {

    private static final String TAG = ManagementOfficeFragment.class.getSimpleName();
    private LayoutInflater mInflater;
    private ArrayList<MenuInfo> menuList;
    private GridViewForScrollView mGridview;
    private Long mUserID;
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(TAG, LogUtils.getThreadName());
        mInflater = LayoutInflater.from(getContext());
        // The inflater is kept in a field because MenuAdapter uses it to build grid cells.
        View view = mInflater.inflate(R.layout.fragment_management_office, null);
        initView(view);
        initData();
        return view;
    }

    private void initView(View v) {
        mGridview = (GridViewForScrollView) v.findViewById(R.id.gv_main_menu);
    }

    private void initData() {
        menuList = new ArrayList<MenuInfo>();
        // 退房入场、签到 、收费、发布
        int[] iconDrawable = new int[] { R.drawable.menu_exit_entry, R.drawable.menu_sign_in,
                R.drawable.menu_property_fees, R.drawable.ic_staff_reward_normal };
        // Titles and icons are paired by index, so menu_array must have at most four items or
        // iconDrawable[i] throws.
        String[] menuTitle = getResources().getStringArray(R.array.menu_array);
        List<MenuInfo> menus = new ArrayList<MenuInfo>();
        for (int i = 0; i < menuTitle.length; i++) {
            MenuInfo menu = new MenuInfo(i, iconDrawable[i], menuTitle[i]);
            menus.add(menu);
        }

        // With no login info or no role, the grid holds only entries 1 and 3.
        LoginJsonBean loginInfo = ZJHPropertyApplication.getInstance().getLoginInfo();
        if (menus != null) {
            if (loginInfo != null && loginInfo.roleID != null) {
                // roleID is compared after unboxing. Role 2 and any other role add nothing here.
                if (loginInfo.roleID == 3) {
                    // 会有退场入场、签到
                    menuList.add(menus.get(0));
                } else if (loginInfo.roleID == 4) {
                    // 会有退场入场、签到
                    menuList.add(menus.get(0));
                } else if (loginInfo.roleID == 2) {
                    // 无退场入场
                }
            }
            // These are added for every user after any role entry, so with role 3 the grid order
            // is IDs 0, 1, 3.
            menuList.add(menus.get(1));
            menuList.add(menus.get(3));
            MenuAdapter adapter = new MenuAdapter();
            mGridview.setAdapter(adapter);
        }
        // The map holds userID only when login info has one. It is built once here and captured by
        // the click handler for the fee page URL.
        final Map<String, Object> params = new HashMap<String, Object>();
        if (loginInfo != null && loginInfo.getUserID() != null) {
            mUserID = loginInfo.getUserID();
            params.put("userID", mUserID);
        }
        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // One Intent field is reused and overwritten on each tap.
            Intent intent = null;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This switches on menuID rather than position because the two differ. With role
                // 2, position 0 holds ID 1, so using the position would open the wrong screen.
                switch (menuList.get(position).getMenuID()) {
                case 0:
                    intent = new Intent(getContext(), PassActivity.class);
                    startActivity(intent);
                    break;
                case 1:
                    intent = new Intent(getContext(), SignInActivity.class);
                    startActivity(intent);
                    break;
                case 2:
                    intent = new Intent(getContext(), WebBrowserActivity.class);
                    intent.putExtra("extra_url",
                            HttpHelper.buildUrl(Constants.URL.PROPERTYFEE, params));
                    startActivity(intent);
                    break;
                case 3:
                    intent = new Intent();
                    intent.setClass(getContext(), DynamicMainActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
                }
            }
        });
    }

    /**
     * menuID is the entry's index in the full menu, not its grid position.
     */
    private static class MenuInfo implements Serializable {

        private static final long serialVersionUID = 1L;
        public int menuID;
        public int menuIcon;
        public String title;

        public int getMenuID() {
            return menuID;
        }

        public MenuInfo(int menuID, int menuIcon, String title) {
            super();
            this.menuID = menuID;
            this.menuIcon = menuIcon;
            this.title = title;
        }

        @Override
        public String toString() {
            return "MenuInfo [menuID=" + menuID + ", menuIcon=" + menuIcon + ", title=" + title + "]";
        }

    }

    /**
     * The adapter reads menuList and the fragment's mInflater, so both must be set before the grid
     * is given this adapter.
     */
    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuList.size();
        }

        @Override
        public Object getItem(int position) {
            return menuList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new cell stores its icon and text views in a ViewHolder tag, so recycled cells
            // skip the findViewById lookups.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.activity_main_grid_item, null);
                viewHolder = new ViewHolder();
                viewHolder.mMenuIcon = (ImageView) convertView.findViewById(R.id.iv_serviceIcon);
                viewHolder.mMenuTv = (TextView) convertView.findViewById(R.id.tv_serviceName);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            MenuInfo menu = menuList.get(position);
            if (menu != null) {
                viewHolder.mMenuTv.setText(menu.title);
                viewHolder.mMenuIcon.setImageResource(menu.menuIcon);
            }

            return convertView;
        }

    }

    /**
     * This holds the two views of a grid cell, attached to the cell as its tag.
     */
    private static class ViewHolder {
        private ImageView mMenuIcon;
        private TextView mMenuTv;
    }

}
