/*
 * Checked exception for a failure found in a server reply, carrying a message, an optional integer
 * error code and an optional raw data string; ResponseCallback throws it when a reply carries a
 * non-zero error code or cannot be parsed.
 */
package com.lorvivia.zjh.property.service.portBusiness;

/**
 * 请求服务器返回值解析出来的异常
 */
public class ResphonseException extends Exception {

    private static final long serialVersionUID = -8026050699192426874L;

    /**
     * Stays 0 when the message-only constructor is used, which is the same value ResponseCallback
     * treats as success.
     */
    private int mErrorCode;

    /**
     * Holds the reply's "data" element as JSON text for the caller to parse; null when the reply
     * had none.
     */
    private String mDataBean;

    public ResphonseException(String errorMsg) {
        super(errorMsg);
    }

    public ResphonseException(int errorCode, String errorMsg) {
        super(errorMsg);
        this.mErrorCode = errorCode;
    }

    public ResphonseException(int errorCode, String errorMsg, String dataBean) {
        super(errorMsg);
        this.mErrorCode = errorCode;
        this.mDataBean = dataBean;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        this.mErrorCode = errorCode;
    }

    public String getDataBean() {
        return mDataBean;
    }

    public void setDataBean(String dataBean) {
        this.mDataBean = dataBean;
    }


}
