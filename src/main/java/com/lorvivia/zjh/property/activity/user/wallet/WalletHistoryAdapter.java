/*
 * Binds reward or penalty history records to list rows. Each row shows the sender's photo and
 * highlighted name, a formatted date, and a flower or hammer count; rows of a known record type
 * also get a source label and a tap target. getView reuses a ViewHolder stored as the row tag, and
 * each holder owns one click listener that is reconfigured on every bind, so every setter first
 * resets the views it touches. The isReward flag fixed at construction chooses the icon, the count
 * field and the sentence for all rows. Tapping a dynamic record first fetches the dynamic by id
 * and opens its detail screen only on a usable reply, while tapping a work-sheet record opens a
 * web page whose address is built from the id.
 */
package com.lorvivia.zjh.property.activity.user.wallet;

import com.lorvivia.zjh.property.utils.Constants;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.activity.reward.DynamicDetailActivity;
import com.lorvivia.zjh.property.activity.webview.WebBrowserActivity;
import com.lorvivia.zjh.property.beans.PersonDynamicHistoryBean;
import com.lorvivia.zjh.property.bridge.RewardHistoryListBean;
import com.lorvivia.zjh.property.http.HttpHelper;
import com.lorvivia.zjh.property.service.portBusiness.IBusinessHandle;
import com.lorvivia.zjh.property.service.portBusiness.RequestAction;
import com.lorvivia.zjh.property.service.portBusiness.ResphonseException;
import com.lorvivia.zjh.property.utils.ImageLoaderUtils;
import com.lorvivia.zjh.property.utils.TimeUtils;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.lorvivia.zjh.property.views.RoundImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * 钱包 打赏/受罚记录适配器
 */

public class WalletHistoryAdapter extends BaseAdapter {
    /**
     * Record type codes as they appear in the entity's type string. The same values also select
     * the click target, and code 3 is routed exactly like 1.
     */
    private static final int DYNAMIC = 1;
    private static final int OPEN_DOOR = 2;
    private static final int DYNAMIC_COMMET = 3;
    private static final int WORKER_SHEET = 4;
    private Context mContext;
    /**
     * The same list reference the caller passed in. The owning fragment clears and appends to it
     * in place, then calls notifyDataSetChanged.
     */
    private List<RewardHistoryListBean.RewardHistoryEntity> mData;
    /**
     * true selects flowers and the send sentence; false selects hammers and the knock sentence,
     * for every row.
     */
    private boolean isReward;

    public WalletHistoryAdapter(Context context, List<RewardHistoryListBean.RewardHistoryEntity> data, boolean isReward) {
        this.mContext = context;
        this.mData = data;
        this.isReward = isReward;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is used as the id; no key is read from the entity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        RewardHistoryListBean.RewardHistoryEntity bean = mData.get(position);
        // A fresh view has its children looked up once and gets its own listener. A recycled view
        // gets both back through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_my_wallet_history_one, null);
            holder.mIcon = (RoundImageView) convertView.findViewById(R.id.iv_mywallet_item_icon);
            holder.mContent = (TextView) convertView.findViewById(R.id.iv_mywallet_item_content);
            holder.mDate = (TextView) convertView.findViewById(R.id.iv_mywallet_item_date);
            holder.mType = (ImageView) convertView.findViewById(R.id.iv_mywallet_item_type);
            holder.mNumber = (TextView) convertView.findViewById(R.id.iv_mywallet_item_number);
            holder.mArrow = (ImageView) convertView.findViewById(R.id.iv_mywallet_item_arrow);
            holder.mFrom = (TextView) convertView.findViewById(R.id.tv_mywallet_item_from);
            // One listener per holder, reconfigured on every bind, so a recycled row never keeps
            // the target of the record it showed before.
            holder.mListener = new OnItemClickListener();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each of the three setters resets its own views before filling them, which recycled rows
        // require. They touch separate views, so their order among themselves does not matter.
        setItemCreateTime(holder, bean);
        setItemNumber(holder, bean);
        setTypeAndContent(convertView, holder, bean);
        return convertView;
    }

    private class ViewHolder {
        private RoundImageView mIcon;//头像
        private TextView mContent;//内容
        private TextView mDate;//时间日期
        private ImageView mType;//鲜花或锤子图标
        private TextView mNumber;//数量
        private ImageView mArrow;//箭头
        private TextView mFrom;//从哪里过来
        private OnItemClickListener mListener;
    }

    /**
     * 生成日期用于显示
     *
     * @param holder
     * @param bean
     */
    private void setItemCreateTime(ViewHolder holder, RewardHistoryListBean.RewardHistoryEntity bean) {

        String create_time = bean.getCreate_time();

        // create_time is epoch seconds as a digit string. For example, "1500000000" becomes
        // 1500000000000 ms before formatting. Empty or non-numeric values leave the date empty.
        holder.mDate.setText("");
        if (!TextUtils.isEmpty(create_time) && TextUtils.isDigitsOnly(create_time)) {
            Long createTime = Long.valueOf(create_time);
            String date = TimeUtils.formatLogicTime5(createTime * 1000);

            holder.mDate.setText(date);
        }
    }

    /**
     * 生成数量用于显示
     *
     * @param holder
     * @param bean
     */
    private void setItemNumber(ViewHolder holder, RewardHistoryListBean.RewardHistoryEntity bean) {
        // Cleared first so that a recycled row with a missing or non-numeric count shows nothing
        // rather than the previous row's number. Both branches always set the icon.
        holder.mNumber.setText("");
        if (isReward) {//true:打赏记录，false：受罚记录
            holder.mType.setImageResource(R.drawable.img_reward_flower_normal);
            String flower_num = bean.getFlower_num();
            // A count is shown unchanged only when it is all digits: "12" shows as 12, while "-1"
            // or "3.5" leaves the field blank.
            if (!TextUtils.isEmpty(flower_num) && TextUtils.isDigitsOnly(flower_num)) {
                holder.mNumber.setText(flower_num);
            }
        } else {
            holder.mType.setImageResource(R.drawable.ic_penalty_hammer_normal);
            String knife_num = bean.getKnife_num();
            if (!TextUtils.isEmpty(knife_num) && TextUtils.isDigitsOnly(knife_num)) {
                holder.mNumber.setText(knife_num);
            }
        }
    }

    private void setTypeAndContent(View convertView, ViewHolder holder, RewardHistoryListBean.RewardHistoryEntity bean) {
        RewardHistoryListBean.RewardHistoryEntity.SenderEntity senderEntity;
        String des;
        //设置2个数据 1：内容， 2：icon
        if (bean.getSender() != null && bean.getSender().size() != 0) {
            senderEntity = bean.getSender().get(0);
            des = isReward ? mContext.getString(R.string.send_me_flower) : mContext.getString(R.string.knock_me_hammer);
            showEntityContent(senderEntity, holder.mContent, holder.mIcon, des);
        } else {
            //空的显示
            showEmptyContent(holder.mContent, holder.mIcon);
        }
        // Runs in both branches, so the source label and click target are refreshed even when the
        // record has no sender.
        setTextContent(convertView, holder, bean);
    }

    /**
     * Maps the numeric type to a source label and click target. Types 1 and 3 are both opened as
     * DYNAMIC. Any other value, or a non-numeric one, leaves the row with neither.
     */
    private void setTextContent(View convertView, ViewHolder holder, RewardHistoryListBean.RewardHistoryEntity bean) {

        // Label, arrow and click handler start cleared on every bind, so a recycled row stays
        // inert unless a known type with a valid id turns them back on.
        holder.mFrom.setText("");
        holder.mArrow.setVisibility(View.GONE);
        convertView.setOnClickListener(null);
        String type = bean.getType();
        if (!TextUtils.isEmpty(type) && TextUtils.isDigitsOnly(type)) {
            int typeValue = Integer.valueOf(type);
            switch (typeValue) {
                case DYNAMIC_COMMET:
                case DYNAMIC:
                    // Both dynamic codes get the same label and are handed on as DYNAMIC, so a
                    // record of type "3" opens through the dynamic path.
                    holder.mFrom.setText(R.string.shangfaling);
                    setOnItemClickListener(convertView, holder, bean.getDetail_id(), DYNAMIC);
                    break;
                case WORKER_SHEET://工单报修；
                    holder.mFrom.setText(R.string.service_workersheet);
                    setOnItemClickListener(convertView, holder, bean.getDetail_id(), WORKER_SHEET);
                    break;
            }
        }
    }

    /**
     * 设置点击的监听器
     *
     * @param convertView
     * @param holder
     * @param detailId
     */
    private void setOnItemClickListener(View convertView, ViewHolder holder, String detailId, int type) {
        // An empty or non-numeric detail id keeps the label but leaves the arrow hidden and the
        // row unclickable. For example, type "4" with detail id "" shows the work-sheet label
        // only.
        if (!TextUtils.isEmpty(detailId) && TextUtils.isDigitsOnly(detailId)) {
            holder.mArrow.setVisibility(View.VISIBLE);
            // The listener keeps the adapter's context and later uses it to start activities and
            // show toasts.
            holder.mListener.setTypeAndDetailIdAndContext(type, detailId, mContext);
            convertView.setOnClickListener(holder.mListener);
        }
    }


    /**
     * 没有内容的时候
     */
    private void showEmptyContent(TextView content, RoundImageView icon) {
        icon.setImageResource(R.drawable.ic_head_number_normal);
        content.setText("暂时无内容");
    }

    /**
     * 如果有内容
     */
    private void showEntityContent(RewardHistoryListBean.RewardHistoryEntity.SenderEntity senderEntity, TextView content, RoundImageView icon,String des) {
        ImageLoaderUtils.showImage(senderEntity.getUserPhoto(), icon);
        String fromMan = senderEntity.getTruename();
        // The sender name comes first, so indexOf returns 0 and the colour span covers exactly the
        // name. For example, with name "AB" followed by a four-character description, the span
        // runs over characters 0 to 2.
        String allStr = fromMan +  des;
        int fstart = allStr.indexOf(fromMan);
        int fend = fstart + fromMan.length();
        SpannableStringBuilder style = new SpannableStringBuilder(allStr);
        // EXCLUSIVE_INCLUSIVE means text inserted right after the name would take the colour, but
        // text inserted before it would not.
        style.setSpan(new ForegroundColorSpan(Color.argb(250, 32,186, 194)), fstart, fend,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        content.setText(style);
    }

    /**
     * Static, so it holds no reference to the adapter. The type, id and context it acts on arrive
     * only through setTypeAndDetailIdAndContext, which must run before a click.
     */
    private static class OnItemClickListener implements View.OnClickListener {

        private int mType;
        private String mDetailId;
        private Context mContext;

        /**
         * 类型和id
         *
         * @param detailId
         */
        private void setTypeAndDetailIdAndContext(int type, String detailId, Context context) {
            mType = type;
            mContext = context;
            mDetailId = detailId;
        }

        @Override
        public void onClick(View v) {

            // Dispatches on the stored type, with both dynamic codes sharing one path.
            switch (mType) {
                case DYNAMIC_COMMET:
                case DYNAMIC:
                    goToDynamic();
                    break;
                case OPEN_DOOR:
                    break;
                case WORKER_SHEET://工单报修
                    goToWorkSheet();
                    break;

            }
        }

        /**
         * 打开工作单
         */
        private void goToWorkSheet() {
            Intent intent = new Intent(mContext, WebBrowserActivity.class);
            // The detail id is concatenated onto the end of the base URL with no separator added.
            // buildUrl then receives an empty parameter map.
            String url = Constants.URL.WORK_SHEET_DETIAL_WEB;
            url = url + mDetailId;
            Map<String, Object> params = new HashMap<>();
            String detailUrl = HttpHelper.buildUrl(url, params);
            intent.putExtra("extra_url", detailUrl);
            mContext.startActivity(intent);
        }

        /**
         * 打开动态详情
         */
        private void goToDynamic() {

            // Nothing opens right away: the dynamic is fetched by detail id first, and the detail
            // screen starts only inside the callback.
            RequestAction.getInstance().queryPersonDynamicHistory(mDetailId, new IBusinessHandle<PersonDynamicHistoryBean>() {
                @Override
                public void onSuccess(PersonDynamicHistoryBean historyBean) {
                    // A null reply, or one without an id, is dropped silently, so the tap has no
                    // visible effect.
                    if (historyBean == null || historyBean.getId() == null) {
                        return;
                    }
                    Intent intent = new Intent(mContext, DynamicDetailActivity.class);
                    // The whole fetched bean travels as the "dynamic_bean" extra, so it has to be
                    // a type an Intent can carry.
                    intent.putExtra("dynamic_bean", historyBean);
                    mContext.startActivity(intent);
                }

                @Override
                public void onError(Request request, ResphonseException e) {
                    // A failed fetch shows a toast built from the exception message.
                    ToastUtils.show(mContext, "网络异常:" + e.getMessage());
                }
            });
        }
    }
}
