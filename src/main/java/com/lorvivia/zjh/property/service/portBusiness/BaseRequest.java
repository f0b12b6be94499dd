/*
 * Constant request parameter keys: a loading-animation flag, a prefix for image parameter names,
 * and a user id key.
 */
package com.lorvivia.zjh.property.service.portBusiness;

public class BaseRequest {
    //是否显示加载动画
    public static final String IS_SHOW_LOADING_B = "is_show_loading";
    public static final String IMG_PARAMS_PREFIX = "img_";
    public static final String UID_S = "uid";
}
