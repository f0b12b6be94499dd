/*
 * Builds a dialog with a grid of four share targets, each an icon with a label, created once in
 * init in a fixed order. An inner adapter reads the shared list and draws each cell as a single
 * TextView. Clicks go to the listener the caller passes in, which receives the cell position.
 */
package com.lorvivia.zjh.property.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvivia.zjh.property.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：分享对话框
 */
public class ShareDialog extends Dialog {

    /**
     * Field initializers run before the constructor body, so both the adapter and the list exist
     * when init fills the list.
     */
    private ShareEntityAdapter mAdapter = new ShareEntityAdapter();

    private List<ShareEntityVo> mShareEntityList = new ArrayList<ShareEntityVo>();

    private GridView mGridView;

    public ShareDialog(Context context) {
        super(context, R.style.share_dialog);
        init();
    }

    private void init() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_share, null);
        setContentView(v);

        mGridView = (GridView) v.findViewById(R.id.grid_view);

        // Add order fixes grid positions: this entry is position 0 and the last one added is 3,
        // which is how a click listener tells the targets apart.
        ShareEntityVo weiboEntity = new ShareEntityVo();
        weiboEntity.imageRes = R.drawable.logo_sinaweibo;
        weiboEntity.name = "微博";
        mShareEntityList.add(weiboEntity);

        ShareEntityVo wechatEntity = new ShareEntityVo();
        wechatEntity.imageRes = R.drawable.logo_wechat;
        wechatEntity.name = "微信朋友";
        mShareEntityList.add(wechatEntity);

        ShareEntityVo momentsEntity = new ShareEntityVo();
        momentsEntity.imageRes = R.drawable.logo_wechatmoments;
        momentsEntity.name = "朋友圈";
        mShareEntityList.add(momentsEntity);

        ShareEntityVo qqEntity = new ShareEntityVo();
        qqEntity.imageRes = R.drawable.logo_qq;
        qqEntity.name = "QQ";
        mShareEntityList.add(qqEntity);

        mGridView.setAdapter(mAdapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        mGridView.setOnItemClickListener(l);
    }

    private class ShareEntityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mShareEntityList.size();
        }

        /**
         * Items and ids carry no data here, so a click listener must use the position argument,
         * not getItemAtPosition or the id.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            TextView textView;
            // Only new views get drawable padding and gravity here. The icon, text and style below
            // are reset on every call because a recycled view still holds its previous item.
            if (convertView == null) {
                textView = new TextView(getContext());
                textView.setCompoundDrawablePadding(10);
                textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            } else {
                textView = (TextView) convertView;
            }

            ShareEntityVo vo = mShareEntityList.get(i);
            // The icon id goes in the top slot, which places it above the label. The zeros leave
            // the other sides empty.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, vo.imageRes, 0, 0);
            textView.setText(vo.name);
            textView.setTextColor(getContext().getResources().getColor(R.color.text_color3));
            // Text size is in dip and scales with screen density, while setPadding takes raw
            // pixels.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setPadding(6, 6, 6, 6);

            return textView;
        }
    }

    public static class ShareEntityVo {
        public int imageRes;
        public String name;
    }
}
