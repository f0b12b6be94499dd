/*
 * Holds app-wide state for the process: a static instance set in onCreate, a list of live
 * activities, and the login and update info. onCreate sets up the image loader with a disk and
 * memory cache, starts a thread that reads a field of class N, installs the crash handler and
 * initialises the chat SDK through ZJHHXSDKHelper. BaseActivity adds itself to the activity list
 * in onCreate and removes itself in finish, and exit depends on that removal to empty the list.
 * Login info is cached in memory and mirrored in shared preferences under "user_login_info_v2".
 */
package com.lorvivia.zjh.property;

import android.app.Activity;
import android.app.Application;

import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.bridge.UpdateJsonBean;
import com.lorvivia.zjh.property.utils.CrashHandler;
import com.lorvivia.zjh.property.utils.ImImageDownloader;
import com.lorvivia.zjh.property.utils.SPUtils;
import com.google.gson.util.N;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * <b>类功能描述：Application类,对实体数据进行全局管理.</b>
 * 
 * <p>
 * <li>该类通过单例实现了list<Activity>的富容器,可以统一Activity的关闭事件,
 * 通过{@link #exit}调用即可.
 * 
 * <li>用户登录信息的记录
 * 
 * <p>
 * 
 */
public class ZJHPropertyApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the Application has been created.
     */
    private static ZJHPropertyApplication mInstance;

    /**
     * The SDK helper reads this list's size to decide whether the app counts as being in the
     * background.
     */
    private List<Activity> mActivityList = new LinkedList<Activity>();

    public List<Activity> getActivityList() {
        return mActivityList;
    }

    private LoginJsonBean mLoginInfo;
    private UpdateJsonBean mUpdateInfo;

    /* (non-Javadoc)
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the other setup steps, so code they run can already use getInstance.
        mInstance = this;
        initImageLoader();
        fixGsonBug();
        initCrashHandler();
        //用环信自己的初始化方法进行初始化
        new ZJHHXSDKHelper().onInit(this);
    }

    /**
     * 初始化异常处理器
     */
    private void initCrashHandler() {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
    }

    private void fixGsonBug() {
        // 在子线程中提前加载类N
        new Thread(new Runnable() {
            @Override
            public void run() {
                String s = N.HOST_NAME;
            }
        }).start();
    }

    /**
     * <p>网络图片的加载框架
     * <b>包括对其本地缓存的清除操作：</b>
     * <pre>
     * ImageLoader.getInstance().clearDiskCache();
     * ImageLoader.getInstance().clearMemoryCache();
     * </pre>
     */
    private void initImageLoader() {
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);

        // 本地缓存路径
        File cacheDir = StorageUtils.getOwnCacheDirectory(this, "/zjh_property/images/cache");
        try {
            // 默认缓存使用HashCodeFileNameGenerator生成的文件名
            // 100MB
            builder.diskCache(new LruDiskCache(cacheDir, new HashCodeFileNameGenerator(), 100000000L));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 设置内存缓存为最大内存的1/8
        long maxSize = Runtime.getRuntime().maxMemory();
        // One eighth of the VM's maximum heap: for example, a 67108864-byte limit gives an
        // 8388608-byte memory cache.
        builder.memoryCache(new LruMemoryCache((int) maxSize / 8));
        builder.imageDownloader(new ImImageDownloader(this));

        // Images kept in the memory cache are decoded to at most 800 by 800 pixels.
        builder.memoryCacheExtraOptions(800, 800);
        ImageLoader.getInstance().init(builder.build());
    }

    public static ZJHPropertyApplication getInstance() {
        return mInstance;
    }

    /**
     * 保存更新信息
     * 
     * @param updateInfo 更新信息
     */
    public void setUpdateInfo(UpdateJsonBean updateInfo) {
        this.mUpdateInfo = updateInfo;
    }

    /**
     * 可用于在其他需要的地方获取升級信息
     * 
     * @return 更新信息实体
     */
    public UpdateJsonBean getUpdateInfo() {
        return mUpdateInfo;
    }

    /**
     * 获取持有的LoginJsonBean,为空时从本地存储读取
     * 
     * @return LoginJsonBean 登录成功之后的信息实体
     */
    public LoginJsonBean getLoginInfo() {
        // Reads from shared preferences only while the in-memory copy is null, so the result can
        // still be null when nothing is stored.
        if (mLoginInfo == null) {
            mLoginInfo = SPUtils.getInstance().getObject(
                    "user_login_info_v2", LoginJsonBean.class);
        }
        return mLoginInfo;
    }

    /**
     * 存放用户信息,然后在登录之后调用
     * 
     * @param loginUser 返回的登录信息
     */
    public void setLoginInfo(LoginJsonBean loginUser) {
        this.mLoginInfo = loginUser;
        // 保存到本地
        SPUtils.getInstance().putObject("user_login_info_v2", mLoginInfo);
    }

    /**
     * 清除用户信息(登出的时候),通过设置为null
     */
    public void clearLoginInfo() {
        this.mLoginInfo = null;
        // 删除存储的登录信息
        SPUtils.getInstance().remove("user_login_info_v2");
    }

    /**
     * 添加到富容器
     * 
     * @param activity 活动的Activity
     */
    public void addActivity(Activity activity) {
        mActivityList.add(activity);
    }

    /**
     * 富容器移除Activity对象
     * 
     * @param activity 活动的Activity
     */
    public void removeActivity(Activity activity) {
        mActivityList.remove(activity);
    }

    /**
     * 调用{@link Activity#finish()}关闭富容器中的所有Activity
     */
    public void exit() {
        // Each pass finishes the current first activity and depends on its finish removing it from
        // the list, as BaseActivity.finish does.
        while (mActivityList.size() > 0) {
            Activity activity = mActivityList.get(0);
            activity.finish();
        }
    }

}
