/*
 * Streams a successful response body into a file at the directory and name given to the
 * constructor, creating the directory first if needed. It runs on the background parsing thread,
 * and any failure (bad status, directory not creatable, I/O error) is thrown so RequestCall can
 * pass it to onError.
 */
package com.lorvivia.zjh.property.http.okhttp.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/**
 * 把响应体保存到destFileDir/destFileName
 */
public abstract class FileCallBack extends Callback<File>
{
    private final String mDestFileDir;
    private final String mDestFileName;

    public FileCallBack(String destFileDir, String destFileName)
    {
        mDestFileDir = destFileDir;
        mDestFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response) throws Exception
    {
        if (!response.isSuccessful())
        {
            throw new IOException("HTTP " + response.code());
        }
        File dir = new File(mDestFileDir);
        // mkdirs also creates missing parent directories. It returns false if creation fails,
        // which becomes an IOException here.
        if (!dir.exists() && !dir.mkdirs())
        {
            throw new IOException("can not create " + dir);
        }
        File file = new File(dir, mDestFileName);
        InputStream is = response.body().byteStream();
        // FileOutputStream truncates any existing file with the same name, so repeated downloads
        // overwrite.
        FileOutputStream fos = new FileOutputStream(file);
        try
        {
            byte[] buf = new byte[2048];
            int len;
            // Copies in 2048-byte chunks until read() returns -1 at end of stream, writing only
            // the len bytes actually read each time.
            while ((len = is.read(buf)) != -1)
            {
                fos.write(buf, 0, len);
            }
            fos.flush();
        } finally
        {
            // Both streams are closed even if the copy throws, so the partial file is released
            // before the exception reaches onError.
            fos.close();
            is.close();
        }
        return file;
    }
}
