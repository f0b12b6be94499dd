/*
 * Result delivery for the service layer: callback receives a CallbackInfo carrying an error flag,
 * code and message, plus a single result or a list.
 */
package com.lorvivia.zjh.property.service;

import java.util.List;

public interface Callback
{
    public void callback(CallbackInfo<?> cbInfo);

    public static class CallbackInfo<T>
    {
        /**
         * The service methods shown set bError, errorCode and errorMsg and fill only mts;
         * errorCode stays 0 when a JSON parse fails.
         */
        public boolean bError;
        public int errorCode;
        public String errorMsg;
        public T mt;
        public List<T> mts;

        @Override
        public String toString()
        {
            return "CallbackInfo [bError=" + bError + ", errorCode=" + errorCode + ", errorMsg=" + errorMsg + ", mt=" + mt + ", mts=" + mts + "]";
        }

    }
}
