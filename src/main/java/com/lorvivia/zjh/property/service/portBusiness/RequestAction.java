/*
 * Singleton catalogue of business calls. Each method builds a RequestEntity for a fixed
 * Constants.URL endpoint with GET or POST and the caller's typed handle, fills its parameter map,
 * and passes it to PostEngine.pushRequst, which signs, logs and sends it. Several methods first
 * read the login info from the application and do nothing when it is null, so the handle is never
 * called. Exceptions are printed and swallowed in the same way. The download and cancel helpers
 * are inherited from BaseRequestAction.
 */
package com.lorvivia.zjh.property.service.portBusiness;

import com.lorvivia.zjh.property.utils.Constants;

import android.text.TextUtils;

import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.beans.PersonDynamicHistoryBean;
import com.lorvivia.zjh.property.bridge.EmployeeInfoBean;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.bridge.MouthEvaluateBean;
import com.lorvivia.zjh.property.bridge.PersonInfoBean;
import com.lorvivia.zjh.property.bridge.PropertyBean;
import com.lorvivia.zjh.property.bridge.RewardHistoryListBean;
import com.lorvivia.zjh.property.bridge.SubtitlingBean;
import com.lorvivia.zjh.property.bridge.UpdateJsonBean;
import com.lorvivia.zjh.property.bridge.WalletBean;
import com.lorvivia.zjh.property.bridge.WorkSheetListBean;
import com.lorvivia.zjh.property.bridge.WorkerRankInfoBean;
import com.lorvivia.zjh.property.utils.CommonUtils;
import com.lorvivia.zjh.property.utils.LogUtils;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RequestAction extends BaseRequestAction {
    /**
     * Same holder-class singleton as PostEngine: created lazily on first use, once per process.
     */
    private static class SingletonFactory {
        static private RequestAction sRequestAction = new RequestAction();
    }

    public static RequestAction getInstance() {
        return SingletonFactory.sRequestAction;
    }
    public void getUpdateInfo(IBusinessHandle<UpdateJsonBean> handle) {
        // 设置请求参数(提交到服务器的参数)
        try {
            RequestEntity<UpdateJsonBean> entity = new RequestEntity<UpdateJsonBean>(Constants.URL.API_CHECKUPDATE, RequestEntity.Method.GET, handle);
            Map<String, Object> params = entity.getRequestParam();
            // appid and platform are fixed; only the installed version code (vcode) varies from
            // build to build.
            params.put("appid", 1);
            params.put("pd", "android");
            ZJHPropertyApplication app = ZJHPropertyApplication.getInstance();
            int versionCode = CommonUtils.getVersionCode(app);
            params.put("vcode", versionCode);
            PostEngine.getInstance().pushRequst(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 生成工作单的
     * @param handle
     * @param sender_id
     * @param contactPhone
     * @param address
     * @param description
     * @param villageID
     * @param bookTime
     * @param serviceID
     * @param message_id
     * @param starID
     * @param imagePathList
     */
    public void createWorkOrder(IBusinessHandle<String> handle, long sender_id, String contactPhone, String address, String description, Long villageID, Long bookTime, int serviceID, long message_id, long starID, List<String> imagePathList) {
        // Sends the work order as a POST. It is skipped entirely when no login info is present.
        // Zero ids and empty strings count as "not set" and are left out of the parameters.
        try {
            LoginJsonBean loginInfo = ZJHPropertyApplication.getInstance().getLoginInfo();
            if(loginInfo != null){
                RequestEntity<String> entity = new RequestEntity<String>(Constants.URL.HOUSEKEEP_REPAIR, RequestEntity.Method.POST, handle);
                Map<String, Object> params = entity.getRequestParam();
                if (imagePathList != null) {
                    for(int i=0 ;i<imagePathList.size(); i++ ){
                        String imgPath = imagePathList.get(i);
                        // A null element throws NullPointerException here; the outer catch then
                        // stops the request from being sent.
                        if(imgPath.startsWith("file:///")){
                            imgPath = ImageDownloader.Scheme.FILE.crop(imgPath);
                            imagePathList.set(i, imgPath);
                        }
                    }
                    StringBuilder img_Url_Sub = new StringBuilder();
                    for (int i = 0; i < imagePathList.size(); i++) {
                        LogUtils.tagKevin("获得的图片 :" + imagePathList.get(i));
                        // String.replace removes every occurrence of the server address, not only
                        // a leading one.
                        String sub = imagePathList.get(i).replace(Constants.URL.API_SERVER, "");
                        imagePathList.set(i, sub);

                        // Joins the paths with commas and no trailing separator, e.g. "a,b,c".
                        if (i == imagePathList.size() - 1) {
                            img_Url_Sub.append(imagePathList.get(i));
                        } else {
                            img_Url_Sub.append(imagePathList.get(i) + ",");
                        }
                    }
                    LogUtils.tagKevin("获得的图片地址是:"+img_Url_Sub.toString());

                    // An empty list still sends imgUrls as an empty string and imageNums as 0. A
                    // null list sends neither key.
                    params.put("imgUrls", img_Url_Sub.toString());
                    if(imagePathList.size() == 0){
                        params.put("imageNums", 0);
                    } else{
                        params.put("imageNums", imagePathList.size());
                    }
                }
                if (sender_id != 0)
                    params.put("userID", sender_id);
                if (!TextUtils.isEmpty(contactPhone))
                    params.put("contactPhone", contactPhone);
                if (!TextUtils.isEmpty(address))
                    params.put("address", address);
                if (!TextUtils.isEmpty(description))
                    params.put("description", description);
                // bookTime and villageID are boxed Longs: comparing them with 0 unboxes them, so
                // neither may be null.
                if (bookTime != 0) {
                    // Minute precision, formatted in the device's default time zone.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                    // DateFormat.format accepts a Number and treats it as epoch milliseconds.
                    params.put("handleTime", formatter.format(bookTime));
                }
                if (villageID != 0)
                    params.put("villageID", villageID);

                // The service id is sent under the server's name categoryID.
                if (serviceID != 0){
                    params.put("categoryID", serviceID);
                }

                //相关信息编号
                if (message_id != 0){
                    params.put("message_id", message_id);
                }
                if (starID != 0){
                    params.put("starID", starID);
                }
                // agent_uid is always the logged-in user, separate from userID, which comes from
                // sender_id.
                params.put("agent_uid",loginInfo.getUserID());
                PostEngine.getInstance().pushRequst(entity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void queryChargeList(IBusinessHandle<List<PersonInfoBean>> handle, long villageID){
        try {
            int userType=1;//0业主 1租户 2代理
            LoginJsonBean loginInfo = ZJHPropertyApplication.getInstance().getLoginInfo();
            if (loginInfo != null) {//可能需要登录
                // Login is required before sending, but no login data goes into the parameters;
                // only the fixed user type and the village are sent.
                RequestEntity<List<PersonInfoBean>> entity = new RequestEntity<List<PersonInfoBean>>(Constants.URL.SERACH_BY_VILLAGE, RequestEntity.Method.GET, handle);
                Map<String, Object> params = entity.getRequestParam();
                params.put("userType", userType);
                params.put("villageID", villageID);
                PostEngine.getInstance().pushRequst(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }    }
    /**
     * POST with no login check; both keys come from HttpConstants.Request.HeatValue.
     */
    public void setHeatValue(IBusinessHandle<String> handle, long messageId, long manualHeat) {
        try {
            RequestEntity<String> entity = new RequestEntity<String>(Constants.URL.SHANGFALING_MESSAGE_SETHEATVALUE, RequestEntity.Method.POST, handle);
            Map<String, Object> params = entity.getRequestParam();
            params.put(HttpConstants.Request.HeatValue.MESSAGE_ID, messageId);
            // TODO 热度值需要验证
            params.put(HttpConstants.Request.HeatValue.MANUAL_HEAT, manualHeat);
            PostEngine.getInstance().pushRequst(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void queryUserAddress(IBusinessHandle<List<PropertyBean>> handle, long userID, long villageId) {
        try {
            RequestEntity<List<PropertyBean>> entity = new RequestEntity<List<PropertyBean>>(Constants.URL.USER_COTTAGE, RequestEntity.Method.GET, handle);
            Map<String, Object> params = entity.getRequestParam();
            params.put("userID", userID);
            // Spelled villageId here but villageID in other calls; each spelling must stay as it
            // is to match its endpoint.
            params.put("villageId", villageId);
            PostEngine.getInstance().pushRequst(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Paged evaluation list for one staff member: start and limit are passed through unchanged.
     */
    public void setMouthEvaluate(Long starId, Integer limit, Long startLong,IBusinessHandle<MouthEvaluateBean > callback){
        try {
            RequestEntity<MouthEvaluateBean> entity = new RequestEntity<MouthEvaluateBean>(Constants.URL.STAFF_EVALUATE_LIST, RequestEntity.Method.GET, callback);
            Map<String, Object> params = entity.getRequestParam();
            params.put("starID", starId);
            params.put("limit", limit);
            params.put("start", startLong);

            PostEngine.getInstance().pushRequst(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getMainpageSubtitling(Long startTime,Long endTime,IBusinessHandle<List<SubtitlingBean>> callback){
        try {
            RequestEntity<List<SubtitlingBean>> entity = new RequestEntity<List<SubtitlingBean>>(Constants.URL.MAINPAGE_MSUBTITLING, RequestEntity.Method.GET, callback);
            Map<String, Object> params = entity.getRequestParam();
            // Each time bound is optional and is omitted when null.
            if (startTime != null){
                params.put("start_time", startTime);
            }
            if (endTime != null){
                params.put("end_time", endTime);
            }
            PostEngine.getInstance().pushRequst(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void getWorkSheetList(int type, int start, int limit, IBusinessHandle<WorkSheetListBean> callback) {
        try {

            LoginJsonBean loginInfo = ZJHPropertyApplication.getInstance().getLoginInfo();

            // Returns silently without a request when not logged in. The user id always comes from
            // the login, never from the caller.
            if (loginInfo != null) {
                RequestEntity<WorkSheetListBean > entity = new RequestEntity<WorkSheetListBean>(Constants.URL.WORKER_WORKSHEET_HISTORY, RequestEntity.Method.GET, callback);
                Map<String, Object> params = entity.getRequestParam();
                params.put("type", type);
                params.put("userID", loginInfo.getUserID());
                params.put("start", start);
                params.put("limit", limit);
                PostEngine.getInstance().pushRequst(entity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public void queryFlowersAndHammersRanksJobs(IBusinessHandle<WorkerRankInfoBean> callback) {
        try {
            LoginJsonBean loginInfo = ZJHPropertyApplication.getInstance().getLoginInfo();
            if (loginInfo != null) {
                // Needs only the logged-in user's id; nothing else is sent.
                RequestEntity<WorkerRankInfoBean > entity = new RequestEntity<WorkerRankInfoBean>(Constants.URL.WORKER_SUMMARY, RequestEntity.Method.GET, callback);
                Map<String, Object> params = entity.getRequestParam();
                params.put("userID", loginInfo.getUserID());
                PostEngine.getInstance().pushRequst(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getUserInfo(Map<String, Object> param, IBusinessHandle<EmployeeInfoBean> callback) {
        try {
            RequestEntity<EmployeeInfoBean> entity = new RequestEntity<EmployeeInfoBean>(Constants.URL.EMPLOYEE_INFO, RequestEntity.Method.GET, callback);
            Map<String, Object> params = entity.getRequestParam();
            // Copies every entry of the caller's map unchanged. A null map throws here and ends in
            // the catch.
            params.putAll(param);
            PostEngine.getInstance().pushRequst(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void getWalletInfo(Long userID,IBusinessHandle<WalletBean> callback){
        try {
            // No login check; the caller supplies the user id.
            RequestEntity<WalletBean> entity = new RequestEntity<WalletBean>(Constants.URL.USER_WALLET, RequestEntity.Method.GET, callback);
            Map<String, Object> params = entity.getRequestParam();
            params.put("userID", userID);
            PostEngine.getInstance().pushRequst(entity);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void queryRewardHistory(boolean isReward, long create_time, int limit, IBusinessHandle<RewardHistoryListBean> callback) {
        try {
            RequestEntity<RewardHistoryListBean> entity = new RequestEntity<RewardHistoryListBean>(Constants.URL.USER_REWARD_HISTORY, RequestEntity.Method.GET, callback);
            Map<String, Object> params = entity.getRequestParam();
            // true maps to type 1 and false to type 2.
            params.put("type", isReward ? 1 : 2);
            params.put("create_time", create_time);
            params.put("limit", limit);
            PostEngine.getInstance().pushRequst(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void queryPersonDynamicHistory(String message_id, IBusinessHandle<PersonDynamicHistoryBean> callback){
        try {
            RequestEntity<PersonDynamicHistoryBean> entity = new RequestEntity<PersonDynamicHistoryBean>(Constants.URL.SHANGFALING_MESSAGE_SINGLE, RequestEntity.Method.GET, callback);
            Map<String, Object> params = entity.getRequestParam();
            // Sent as a String here, while createWorkOrder sends a long under the same key; both
            // reach the request as text through toString().
            params.put("message_id", message_id);
            PostEngine.getInstance().pushRequst(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
