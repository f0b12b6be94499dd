/*
 * Shows the detail screen of a home delivery. The layout comes from getContentRes, the title bar
 * gets a back arrow, and onCreate then binds the cost, booking time, item, order number, image and
 * confirm views before calling initData.
 */
package com.lorvivia.zjh.property.activity.express;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;

public class DeliveryDetailActivity extends BaseActivity {

    /**
     * View fields stay null until initView binds them in onCreate.
     */
    private TextView mDeliveryType;
    private TextView mExpressCost;
    private TextView mDeliveryCost;
    private TextView mTotalCost;
    private TextView mBookTime;
    private TextView mThingsName;
    private TextView mOrderNumber;
    private ImageView mStub;
    private Button mConfirm;

    @Override
    protected int getContentRes() {
        return R.layout.activity_delivery_detail;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        mTitleBuilder.buildLeftBackTitle(R.string.delivery_home_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView runs after super.onCreate and before initData, so the view fields are bound by
        // the time initData runs.
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        // Each cast must match the view type declared in activity_delivery_detail, or a
        // ClassCastException is thrown while the screen is being created.
        mDeliveryType = (TextView) findViewById(R.id.tv_delivery_type);
        mExpressCost = (TextView) findViewById(R.id.tv_delivery_express_cost);
        mDeliveryCost = (TextView) findViewById(R.id.tv_delivery_cost);
        mTotalCost = (TextView) findViewById(R.id.tv_delivery_total_cost);
        mBookTime = (TextView) findViewById(R.id.tv_delivery_book_time);
        mThingsName = (TextView) findViewById(R.id.tv_delivery_things_name);
        mOrderNumber = (TextView) findViewById(R.id.tv_delivery_order_number);
        mStub = (ImageView) findViewById(R.id.iv_delivery_stub_image);
        mConfirm = (Button) findViewById(R.id.btn_delivery_comfirm);

        mStub.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        mConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

    }

    private void initData() {

    }

}
