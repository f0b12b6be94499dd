/*
 * Shows the property work-order web page and lets the user filter it by status. The title's right
 * button opens or closes a drop-down list that is built once, on first use. Picking an entry
 * relabels the button and reloads the web view with a status parameter, or with none for the first
 * entry. Links ending in target=new open WorksheetdetailActivity instead. The page reloads on
 * every resume, so returning from a detail shows fresh content.
 */
package com.lorvivia.zjh.property.activity.user;

import com.lorvivia.zjh.property.utils.Constants;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.activity.webview.WebBrowserActivity;
import com.lorvivia.zjh.property.http.HttpHelper;
import com.lorvivia.zjh.property.utils.CommonTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 物业 -》 工单
 */

public class WorksheetActivity extends WebBrowserActivity {

    private PopupWindow popupWindow;



    @Override
    protected void initTitle() {
        super.initTitle();
        // Both title controls share one listener, which tells them apart by view id; the right
        // button's text is later replaced by the chosen status name.
        mTitleBuilder.buildLeftImageRightButtonTitle(R.drawable.btn_return_arrow_normal, R.string.select, R.string.nullString,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.ib_back:
                                finish();
                                break;
                            case R.id.tv_right://下拉列表
                                showPopupWindow();
                                break;
                        }

                    }
                });

    }

    @Override
    public void setWebViewClient() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Exactly the ten characters of target=new are cut off and any separator before
                // them stays, so ...?id=7&target=new reaches the detail screen as ...?id=7&.
                if(url !=null&& url.endsWith("target=new")){
                    Intent intent = new Intent();
                    intent.setClass(WorksheetActivity.this,WorksheetdetailActivity.class);
                    intent.putExtra("extra_url",url.substring(0,url.length()-"target=new".length()));
                    startActivity(intent);
                }else{
                    loadUrl(url);
                }

                // Both branches return true, so the WebView never follows a link by itself; each
                // link either opens the detail screen or goes through loadUrl.
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                // Image loading is switched back on once a page finishes, in case it was turned
                // off before the load.
                if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            // 加载错误页面
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mWebView.loadUrl("file:///android_asset/error.html");

            }

        });
    }

    /**
     * 显示下拉列表，（描述：待接单“待派单”等）
     */
    private void showPopupWindow() {
        // A second tap while the list is open closes it, so the button works as a toggle.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            // The window, list and adapter are created only on the first opening and reused
            // afterwards; btn, captured here, is the view relabelled on each selection.
            if (popupWindow == null) {
                final Button btn = (Button) findViewById(R.id.tv_right);
                View view = getLayoutInflater().inflate(R.layout.view_worksheet_popup, null);
                ListView listview = (ListView)view. findViewById(R.id.listview);

                final String[] statusNames = getResources().getStringArray(R.array.worksheet_array);
                listview.setAdapter(new ArrayAdapter<String>(WorksheetActivity.this,R.layout.listitem_conversation_popup,R.id.textview,statusNames));

                // Width is a fixed 120 dp converted to pixels and the height wraps the list; the
                // last argument makes the window focusable.
                popupWindow = new PopupWindow(view, CommonTools.dip2px(WorksheetActivity.this, 120), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_worksheet_popup));
                popupWindow.setOutsideTouchable(true);
                popupWindow.setTouchable(true);

                listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // List position n maps to status n - 1, and position 0 means no filter.
                        // Tapping position 2 shows statusNames[2] and queries status 1. Positions
                        // past 3 match no case and leave the window open.
                        switch (position){

                            case 0:
                               btn.setText(statusNames[0]);
                                worksheetSelect(null);
                                popupWindow.dismiss();
                            break;
                            case 1:
                                btn.setText(statusNames[1]);
                                worksheetSelect(0);
                                popupWindow.dismiss();
                            break;
                            case 2:
                                btn.setText(statusNames[2]);
                                worksheetSelect(1);
                                popupWindow.dismiss();
                            break;
                            case 3:
                                btn.setText(statusNames[3]);
                                worksheetSelect(2);
                                popupWindow.dismiss();
                            break;
                        }
                    }
                });
            }
            // Anchored under the right button and shifted 200 pixels to the right.
            popupWindow.showAsDropDown(findViewById(R.id.tv_right), 200, 0);
        }
    }

    /**
     * 根据不同的条件进行筛选，值 status值，0待接单，1待指派，2待评价，3已完成，不传查询全部
     * @param status 筛选状态，为null时查询全部
     */
    private void worksheetSelect(Integer status) {
       Map<String,Object> params = new HashMap<String,Object>();
       // Only a non-null status is added, so for the first list entry the map passed to buildUrl
       // stays empty.
       if(status != null){params.put("status",status);}
        String url = HttpHelper.buildUrl(Constants.URL.WORK_SHEET,params);
        mWebView.loadUrl(url);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including each return from the detail screen.
        reload();
    }

}
