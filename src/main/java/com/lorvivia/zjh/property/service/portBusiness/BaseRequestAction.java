/*
 * Base for the request action classes. Each download method wraps the given string and handle in a
 * GET RequestEntity and hands it to the shared PostEngine singleton. Any exception thrown while
 * building or dispatching is printed and swallowed, so the handle is not notified from here.
 */
package com.lorvivia.zjh.property.service.portBusiness;

import android.graphics.Bitmap;

import com.lorvivia.zjh.property.http.okhttp.callback.Callback;

import java.io.File;

public class BaseRequestAction {

    public void downLoadFile(String tag, IBusinessHandle<File> handle) {
        try {
            RequestEntity<File> entity = new RequestEntity<>(tag, RequestEntity.Method.GET, handle);
            // PostEngine.downloadFile casts the handle to FileCallBack. Any other handle type
            // throws ClassCastException, which the catch below absorbs, so no request is sent.
            PostEngine.getInstance().downloadFile(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void downLoadImage(String tag, IBusinessHandle<Bitmap> handle) {
        try {
            RequestEntity<Bitmap> entity = new RequestEntity<>(tag, RequestEntity.Method.GET, handle);
            // Needs a BitmapCallback handle for the same reason: downloadImage casts it, and a
            // mismatch ends in the catch with no request sent.
            PostEngine.getInstance().downloadImage(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public <T> void cancelRequest(Callback<T> callback) {
        // PostEngine tags each request with its handle object, so this cancels only when given
        // that same callback instance.
        PostEngine.getInstance().cancelRequest(callback);
    }

}
