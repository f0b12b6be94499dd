/*
 * Turns a successful response body into a Bitmap on the background parsing thread. A non-2xx
 * status, or bytes that cannot be decoded, throws IOException, so RequestCall routes that case to
 * onError.
 */
package com.lorvivia.zjh.property.http.okhttp.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import okhttp3.Response;

/**
 * 把响应解码成Bitmap
 */
public abstract class BitmapCallback extends Callback<Bitmap>
{
    @Override
    public Bitmap parseNetworkResponse(Response response) throws Exception
    {
        if (!response.isSuccessful())
        {
            throw new IOException("HTTP " + response.code());
        }
        // decodeStream returns null rather than throwing when the bytes are not a supported image
        // format, hence the check below.
        Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
        if (bitmap == null)
        {
            throw new IOException("can not decode image: " + response.request().url());
        }
        return bitmap;
    }
}
