package com.lorvivia.zjh.property;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.lorvivia.zjh.property.beans.ACache;
import com.lorvivia.zjh.property.http.AsyncHttpClient;
import com.lorvivia.zjh.property.http.HttpCallback;
import com.lorvivia.zjh.property.utils.ImageLoaderUtils;
import com.lorvivia.zjh.property.utils.JsonUtils;
import com.lorvivia.zjh.property.utils.LogUtils;
import com.lorvivia.zjh.property.utils.ProgressUtils;
import com.lorvivia.zjh.property.views.LoadingDialog;
import com.lorvivia.zjh.property.views.TitleBuilder;
import com.lorvivia.zjh.property.views.dialog.ISimpleDialogListener;
import com.lorvivia.zjh.property.views.dialog.SimpleDialogFragment;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 对{@link FragmentActivity}类进行封装
 * 
 * <ul>
 * 处理方案：
 * <li>对网络请求用法进行封装<br>
 * 用法举例,只要在点击请求的位置调用一次以下方法,如:
 * <p>
 * {@link #sendRequestByPost(int, String, Map)} <br>
 * {@link #sendRequestByGet(int, String, Map)}<br>
 * {@link #sendRequestByPut(int, String, Map)} <br>
 * {@link #sendRequestByDelete(int, String, Map)}<br>
 * </li>
 * 
 * <li>并且在回调函数中做具体数据处理时重写
 * {@link #httpCallbackOnUiThread(int, String, String)}<br>
 * </li>
 * 
 * <li>将参数reqCode用作{@code case}的取值(也可以利用URL来区分),这样处理这样请求的回调就永远只在这里一个地方<br>
 * 
 * <li>针对Json数据解析，提供Gson实例{@code mGson},方法{@link #parseMsg(String)}<br>
 * 方法{@link #parseErrorCode(String)},可用于快速获取错误码，提示信息<br>
 * </li>
 * 
 * </ul>
 * 
 * <p>
 * <ol>
 * 其他有用的方法：
 * <li>根布局显示设置<br>
 * {@link #setRootViewVisible(int)}<br>
 * <li>自定义设置顶部导航栏{@link #initTitle()} <br>
 * <li>缓存控件{@link #getCache()}<br>
 * <li>对话框一键调用{@link #showAlertDialog(String, String) } |
 * {@link #showConfirmDialog(String, String, ISimpleDialogListener)} <br>
 * <li>Loading相关展示框架{@link #showLoadingDialog()}<br>
 * </ol>
 */
public abstract class BaseActivity extends FragmentActivity implements HttpCallback {

    /** The m async http client. */
    protected AsyncHttpClient mAsyncHttpClient;

    /** JSON 解析器. */
    protected JsonParser mJsonParser = new JsonParser();

    /** Gson 对象. */
    protected Gson mGson = new Gson();

    /** 顶部栏. */
    protected TitleBuilder mTitleBuilder;

    /** 请求状态. */
    private Map<Integer, Boolean> mRequestStatusMap = new HashMap<Integer, Boolean>();

    /** 同步请求返回结果. */
    private Map<Integer, String> mRequestResult = new HashMap<Integer, String>();

    /** The m cache. */
    protected ACache mCache;

    /** The m progress utils. */
    private ProgressUtils mProgressUtils;

    /** 图片加载器. */
    protected ImageLoaderUtils mImageLoaderUtils;

    /** 前台Dialog. */
    private LoadingDialog mLoadingDialog;

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything below is set up once per instance, so the HTTP client, cache and dialog
        // fields can be used only after super.onCreate has returned in a subclass. Calling the
        // request or dialog helpers earlier hits a null field.
        super.onCreate(savedInstanceState);
        LogUtils.e("onCreate", "activity" + this);
        // The layout id comes from the subclass, so getContentRes must not rely on state the
        // subclass sets after super.onCreate.
        setContentView(getContentRes());
        mAsyncHttpClient = new AsyncHttpClient(this);

        // initTitle runs after setContentView, so an override already sees the inflated layout.
        initTitle();

        // 富容器加入Activity
        ZJHPropertyApplication.getInstance().addActivity(this);

        mCache = ACache.get(this);
        mProgressUtils = new ProgressUtils(this);
        mLoadingDialog = new LoadingDialog(this);
        mImageLoaderUtils = new ImageLoaderUtils();
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The analytics calls must stay paired with onPause. A subclass that overrides either
        // method has to call super.
        MobclickAgent.onResume(this);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    /**
     * 初始化标题栏<br>
     * 对于TitleBuider的修改，可在子类Activity的onCreate方法中调用 <br>
     */
    protected void initTitle() {
        mTitleBuilder = new TitleBuilder(this);
    }

    /**
     * 子类重写方法来，指定要填充的布局xml.
     * 
     * @return the content res
     */
    protected abstract int getContentRes();

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#finish()
     */
    @Override
    public void finish() {
        // 富容器推出对应的Activity
        ZJHPropertyApplication.getInstance().removeActivity(this);
        // The activity leaves the application list here rather than in onDestroy, so one torn down
        // without finish() stays in the list. Application.exit relies on this removal to make
        // progress.
        super.finish();
    }

    // -----------------------网络请求 begin ----------------------------

    /**
     * Send request by post.
     *
     * @param reqCode the req code
     * @param url the url
     * @param params the params
     * @param loadingDialog the loading dialog
     * @param isCache the is cache
     */
    public void sendRequestByPost(int reqCode, String url,
            Map<String, Object> params, boolean loadingDialog, boolean isCache) {
        // The request is marked pending before it is sent. Reusing a reqCode overwrites its
        // status, while its old result stays in mRequestResult until the new reply arrives.
        mRequestStatusMap.put(reqCode, false);
        // The cache flag lives on the shared client, so every send sets it again. Otherwise the
        // previous request's setting would carry over.
        mAsyncHttpClient.setmIsCache(isCache);
        mAsyncHttpClient.sendRequestByPost(reqCode, url, params,
                this);
    }

    /**
     * Send request by post.
     *
     * @param reqCode the req code
     * @param url the url
     * @param params the params
     * @param loadingDialog the loading dialog
     */
    public void sendRequestByPost(int reqCode, String url,
            Map<String, Object> params, boolean loadingDialog) {
        sendRequestByPost(reqCode, url, params, loadingDialog, false);
    }

    /**
     * Send request by post.
     *
     * @param reqCode the req code
     * @param url the url
     * @param params the params
     */
    public void sendRequestByPost(int reqCode, String url,
            Map<String, Object> params) {
        // Short-form defaults are loading dialog true and cache off. The other three verbs use the
        // same defaults.
        sendRequestByPost(reqCode, url, params, true, false);
    }

    /**
     * Send request by get.
     *
     * @param reqCode the req code
     * @param url the url
     * @param params the params
     * @param loadingDialog the loading dialog
     * @param isCache the is cache
     */
    public void sendRequestByGet(int reqCode, String url,
            Map<String, Object> params, boolean loadingDialog, boolean isCache) {
        mRequestStatusMap.put(reqCode, false);
        mAsyncHttpClient.setmIsCache(isCache);
        mAsyncHttpClient.sendRequestByGet(reqCode, url, params,
                this);
    }

    /**
     * Send request by get.
     *
     * @param reqCode the req code
     * @param url the url
     * @param params the params
     * @param loadingDialog the loading dialog
     */
    public void sendRequestByGet(int reqCode, String url,
            Map<String, Object> params, boolean loadingDialog) {
        sendRequestByGet(reqCode, url, params, loadingDialog, false);
    }

    /**
     * Send request by get.
     *
     * @param reqCode the req code
     * @param url the url
     * @param params the params
     */
    public void sendRequestByGet(int reqCode, String url,
            Map<String, Object> params) {
        sendRequestByGet(reqCode, url, params, true, false);
    }

    /**
     * Send request by put.
     *
     * @param reqCode the req code
     * @param url the url
     * @param params the params
     * @param loadingDialog the loading dialog
     * @param isCache the is cache
     */
    public void sendRequestByPut(int reqCode, String url,
            Map<String, Object> params, boolean loadingDialog, boolean isCache) {
        mRequestStatusMap.put(reqCode, false);
        mAsyncHttpClient.setmIsCache(isCache);
        mAsyncHttpClient.sendRequestByPut(reqCode, url, params,
                this);
    }

    /**
     * Send request by put.
     *
     * @param reqCode the req code
     * @param url the url
     * @param params the params
     * @param loadingDialog the loading dialog
     */
    public void sendRequestByPut(int reqCode, String url,
            Map<String, Object> params, boolean loadingDialog) {
        sendRequestByPut(reqCode, url, params, loadingDialog, false);
    }

    /**
     * Send request by put.
     *
     * @param reqCode the req code
     * @param url the url
     * @param params the params
     */
    public void sendRequestByPut(int reqCode, String url,
            Map<String, Object> params) {
        sendRequestByPut(reqCode, url, params, true, false);
    }

    /**
     * Send request by delete.
     *
     * @param reqCode the req code
     * @param url the url
     * @param params the params
     */
    public void sendRequestByDelete(int reqCode, String url,
            Map<String, Object> params) {
        sendRequestByDelete(reqCode, url, params, true, false);
    }

    /**
     * Send request by delete.
     *
     * @param reqCode the req code
     * @param url the url
     * @param params the params
     * @param loadingDialog the loading dialog
     */
    public void sendRequestByDelete(int reqCode, String url,
            Map<String, Object> params, boolean loadingDialog) {
        sendRequestByDelete(reqCode, url, params, loadingDialog, false);
    }

    /**
     * Send request by delete.
     *
     * @param reqCode the req code
     * @param url the url
     * @param params the params
     * @param loadingDialog the loading dialog
     * @param isCache the is cache
     */
    public void sendRequestByDelete(int reqCode, String url,
            Map<String, Object> params, boolean loadingDialog, boolean isCache) {
        mRequestStatusMap.put(reqCode, false);
        mAsyncHttpClient.setmIsCache(isCache);
        mAsyncHttpClient.sendRequestByDelete(reqCode, url, params,
                this);
    }

    /*
     * (non-Javadoc)
     * @see com.lorvivia.zjh.property.http.HttpCallback#httpCallback(int,
     * java.lang.String, java.lang.String)
     */
    @Override
    public void httpCallback(final int reqCode, final String url, final String data) {
        // A reply that arrives while the activity is finishing is dropped. No handler runs and the
        // status for that reqCode stays false.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The per-request handler runs before the status is flipped, so inside
                    // httpCallbackOnUiThread this reqCode still reads false in the status map.
                    httpCallbackOnUiThread(reqCode, url, data);
                    mRequestStatusMap.put(reqCode, true);
                    // Status and result are written on the UI thread, then the live maps
                    // themselves go to the sync hook. Entries are never removed, so they cover
                    // every reqCode sent during this activity's life.
                    mRequestResult.put(reqCode, data);
                    // 返回当前所有请求的状态和结果
                    httpSyncCallbackOnUiThread(mRequestStatusMap,
                            mRequestResult);
                }
            });
        }
    }

    /*
     * (non-Javadoc)
     * @see com.lorvivia.zjh.property.http.HttpCallback#cacheCallback(int,
     * java.lang.String)
     */
    @Override
    public void cacheCallback(final int reqCode, final String data) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Cache replies do not touch the status or result maps.
                    cacheCallbackOnUiThread(reqCode, data);
                }
            });
        }
    }

    /**
     * 在主UI线程中调用，这样在里面无需再切换Handler就可以更新UI
     * 
     * @param reqCode 请求编码，作为requestID用户区分不同的网络访问请求(特别是多个方法调用一个Url接口的情况)
     * @param url the url
     * @param data the data
     */
    public void httpCallbackOnUiThread(int reqCode, String url,
            String data) {

    }

    /**
     * 在主UI线程中返回当前所有请求的状态及结果集合<br>
     * 
     * @param requestStatusMap 当前所有请求状态集合,值为false表示该请求尚未完成<br>
     * @param requestResultMap 当前所有请求结果<br>
     */
    public void httpSyncCallbackOnUiThread(Map<Integer, Boolean> requestStatusMap,
            Map<Integer, String> requestResultMap) {

    }

    /**
     * 在主UI线程中返回缓存的数据
     * 
     * @param reqCode 请求编码，作为requestID用户区分不同的网络访问请求(特别是多个方法调用一个Url接口的情况)
     * @param data 缓存的数据
     */
    public void cacheCallbackOnUiThread(final int reqCode, String data) {

    }

    // -----------------------网络请求 end----------------------------

    /**
     * 解析错误码
     * 
     * @param data 需要解析的Json数据
     * @return 错误码
     */
    public int parseErrorCode(String data) {
        return JsonUtils.parseErrorCode(data);
    }

    /**
     * 用传入的Json数据解析对应的提示信息
     * 
     * @param data 需要解析的Json数据
     * @return 处理后的字符串
     */
    public String parseMsg(String data) {
        return JsonUtils.parseMsg(data);
    }

    /**
     * 设置根布局的可见性,根布局必须使用id=root_container_layout
     * 
     * @param visible the new root view visible
     * @throws RuntimeException 找不到根布局时抛出
     */
    public void setRootViewVisible(int visible) {
        // Expects View.VISIBLE, View.INVISIBLE or View.GONE. The layout must declare
        // root_container_layout, or this throws instead of doing nothing.
        View rootView = findViewById(R.id.root_container_layout);
        if (rootView == null) {
            throw new RuntimeException("RootView must be assign id of root_container_layout");
        }
        rootView.setVisibility(visible);
    }

    /**
     * 获取本地缓存
     * 
     * @return ACache 对象.
     */
    public ACache getCache() {
        return mCache;
    }

    /**
     * 一键显示对话框
     * 
     * @param titleId 标题栏Id
     * @param msgId 内容栏Id
     * @return 对话框
     */
    public DialogFragment showAlertDialog(int titleId, int msgId) {
        // Both ids are string resources, resolved with getString before delegating.
        return showAlertDialog(getString(titleId), getString(msgId));
    }

    /**
     * 一键显示对话框
     * 
     * @param titleContent 标题栏内容
     * @param msgContent 内容栏内容
     * @return 对话框
     */
    public DialogFragment showAlertDialog(String titleContent, String msgContent) {
        // This dialog has only a confirm button and no listener. Use showConfirmDialog when the
        // click must be handled.
        return SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setTitle(titleContent)
                .setMessage(msgContent)
                .setPositiveButtonText(R.string.confirm)
                .show();
    }

    /**
     * <ul>
     * 参考：{@link #showAlertDialog(int, int)}
     * 
     * <li>一键显示确认对话框</li>
     * 
     * <li>提供点击事件的回调方案</li>
     * </ul>
     * 
     * @param titleContent 标题栏内容
     * @param msgContent 内容栏内容
     * @param listener 回调
     * @return the dialog fragment
     */
    public DialogFragment showConfirmDialog(String titleContent, String msgContent,
            ISimpleDialogListener listener) {
        SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(this,
                getSupportFragmentManager());
        builder.setTitle(titleContent).setMessage(msgContent).setNegativeButtonText(R.string.cancel)
                .setPositiveButtonText(R.string.confirm);
        // The cast relies on the builder's show() returning a SimpleDialogFragment. The listener
        // is attached after the fragment is shown.
        SimpleDialogFragment dialog = (SimpleDialogFragment) builder.show();
        dialog.setSimpleDialogListener(listener);
        return dialog;
    }

    /**
     * Show loading dialog.
     */
    public void showLoadingDialog() {
        // mLoadingDialog is created in onCreate, so calling this before then throws a
        // NullPointerException.
        mLoadingDialog.show();
    }

    /**
     * Dismiss loading dialog.
     */
    public void dismissLoadingDialog() {
        mLoadingDialog.dismiss();
    }

    /**
     * 显示提交中的进度对话框
     * 
     * @param res 要显示的文字
     */
    public void showSubmitDialog(int res) {
        // res is a string resource id, not literal text.
        mProgressUtils.showDialog(res);
    }

    /**
     * 取消提交中的进度对话框
     */
    public void dismissSubmitDialog() {
        mProgressUtils.dismiss();
    }

    /**
     * <pre>
     * 显示图片的框架封装方法，省略一些常用属性，使其配置更简洁
     * </pre>
     * 
     * @param uri
     *            图像路径 , {@code 如果不是网络路径请加上 "file://" 或者 "drawable://". 如 :
     *            drawable://" + R.drawable.image , "file://" + "/mnt/images/img.png"}
     * @param imageview
     *            要显示的ImageView容器实体
     */
    public void showImage(String uri, ImageView imageview) {
        // The empty_photo drawable stands in for the loading, empty and failed states alike, and
        // no listener is passed.
        showImage(uri, imageview, R.drawable.empty_photo, R.drawable.empty_photo,
                R.drawable.empty_photo, null);
    }

    /**
     * <pre>
     * 显示图片的框架封装方法，省略一些常用属性，使其配置更简洁
     * </pre>
     * 
     * @param uri
     *            图像路径 , {@code 如果不是网络路径请加上 "file://" 或者 "drawable://". 如 :
     *            drawable://" + R.drawable.image , "file://" + "/mnt/images/img.png"}
     * @param imageview
     *            要显示的ImageView容器实体
     * @param loadingListener
     *            加载的监听器 以及相应显示位图后的监听回调
     */
    public void showImage(String uri, ImageView imageview,
            SimpleImageLoadingListener loadingListener) {
        showImage(uri, imageview, R.drawable.empty_photo, R.drawable.empty_photo,
                R.drawable.empty_photo, loadingListener);
    }

    /**
     * <pre>
     * 显示图片的框架封装方法
     * </pre>
     * 
     * @param uri
     *            图像路径 , {@code 如果不是网络路径请加上 "file://" 或者 "drawable://". 如 :
     *            drawable://" + R.drawable.image , "file://" + "/mnt/images/img.png"}
     * @param imageview
     *            要显示的ImageView容器实体
     * @param onLoadingImage 在加载时显示的Drawable
     * @param onEmptyImage 空图片加载时显示的Drawable
     * @param onFailImage 在加载失败时显示的Drawable
     */
    public void showImage(String uri, ImageView imageview, int onLoadingImage, int onEmptyImage,
            int onFailImage) {
        // Same as the six-argument form with a null listener.
        ImageLoaderUtils.showImage(uri, imageview,
                onLoadingImage, onEmptyImage, onFailImage,
                null);
    }

    /**
     * Show image.
     *
     * @param uri the uri
     * @param imageView the image view
     * @param onLoadingImage the on loading image
     * @param onEmptyImage the on empty image
     * @param onFailImage the on fail image
     * @param loadingListener the loading listener
     */
    public void showImage(String uri, ImageView imageView, int onLoadingImage, int onEmptyImage,
            int onFailImage, SimpleImageLoadingListener loadingListener) {
        ImageLoaderUtils.showImage(uri, imageView,
                onLoadingImage, onEmptyImage, onFailImage, loadingListener);
    }

}
