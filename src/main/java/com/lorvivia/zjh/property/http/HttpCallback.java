/*
 * Receiver for replies by request code: httpCallback with URL, cacheCallback without.
 */
package com.lorvivia.zjh.property.http;

public interface HttpCallback {
    public void httpCallback(int reqCode, String url, String data);

    public void cacheCallback(int reqCode, String data);
}
