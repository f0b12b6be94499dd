/*
 * Field names read from server responses: status code, success flag, data payload, error message,
 * paging fields (current page, has-next, list), url and id.
 */
package com.lorvivia.zjh.property.service.portBusiness;

public class BaseResponse {
    public static final String CODE = "code";
    public static final String SUCCESS = "success";
    public static final String DATA= "data";
    public static final String ERR_MSG = "msg";
    public static final String CURPAGE_I = "curpage";
    public static final String HASNEXT = "hasnext";
    public static final String LIST_JA = "list";
    public static final String URL_S = "url";
    public static final String ID_I = "id";
}
