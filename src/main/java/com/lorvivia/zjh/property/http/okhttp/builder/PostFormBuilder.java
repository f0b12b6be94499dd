/*
 * Builds a POST request whose body depends on whether any file was attached: with no files it is a
 * URL-encoded form of the text params, and with one or more files it is a multipart form holding
 * every param followed by every file. The fluent setters fill the inherited url, tag, params and
 * headers fields plus the local file list, and build() reads them all once to produce a
 * RequestCall. Call the setters before build(), since build() reads state only at that moment.
 */
package com.lorvivia.zjh.property.http.okhttp.builder;

import com.lorvivia.zjh.property.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POST表单：只有文本字段时为application/x-www-form-urlencoded，带文件时为multipart/form-data
 */
public class PostFormBuilder extends OkHttpRequestBuilder
{
    /**
     * Files in the order they were added; build() checks whether this list is empty to choose
     * between the two body types.
     */
    private final List<FileInput> files = new ArrayList<FileInput>();

    /**
     * Adding even one file switches build() to a multipart body. The same name may be added more
     * than once, and each call becomes its own part.
     */
    public PostFormBuilder addFile(String name, String filename, File file)
    {
        files.add(new FileInput(name, filename, file));
        return this;
    }

    @Override
    public PostFormBuilder url(String url)
    {
        this.url = url;
        return this;
    }

    @Override
    public PostFormBuilder tag(Object tag)
    {
        this.tag = tag;
        return this;
    }

    @Override
    public PostFormBuilder params(Map<String, String> params)
    {
        // The caller's map is stored by reference, so a later addParams() writes into that same
        // map.
        this.params = params;
        return this;
    }

    @Override
    public PostFormBuilder addParams(String key, String val)
    {
        // A map is created lazily only when nothing was set. LinkedHashMap keeps insertion order,
        // so fields are sent in the order they were added, and a repeated key keeps its first
        // position but takes the last value.
        if (this.params == null)
        {
            params = new LinkedHashMap<String, String>();
        }
        params.put(key, val);
        return this;
    }

    @Override
    public PostFormBuilder headers(Map<String, String> headers)
    {
        this.headers = headers;
        return this;
    }

    @Override
    public PostFormBuilder addHeader(String key, String val)
    {
        // Same lazy creation as params; a repeated header name keeps the last value here.
        if (this.headers == null)
        {
            headers = new LinkedHashMap<String, String>();
        }
        headers.put(key, val);
        return this;
    }

    @Override
    public RequestCall build()
    {
        RequestBody body;
        if (files.isEmpty())
        {
            // No files: a null or empty params map gives an empty form body, not a null body.
            FormBody.Builder formBuilder = new FormBody.Builder();
            if (params != null)
            {
                for (Map.Entry<String, String> entry : params.entrySet())
                {
                    formBuilder.add(entry.getKey(), entry.getValue());
                }
            }
            body = formBuilder.build();
        } else
        {
            // Text params go in as plain form-data parts before any file part.
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null)
            {
                for (Map.Entry<String, String> entry : params.entrySet())
                {
                    multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
            for (FileInput input : files)
            {
                // The content type comes only from the file name's extension through
                // guessMimeType, not from the file's contents.
                MediaType type = MediaType.parse(guessMimeType(input.filename));
                multipartBuilder.addFormDataPart(input.name, input.filename, RequestBody.create(type, input.file));
            }
            body = multipartBuilder.build();
        }

        // Request.Builder.header() replaces any earlier value with the same name, so each map
        // entry sets exactly one header value.
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        if (headers != null)
        {
            for (Map.Entry<String, String> entry : headers.entrySet())
            {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        return new RequestCall(builder.post(body).build());
    }

    private static String guessMimeType(String filename)
    {
        // Looks the extension up in the JDK's file-name map; an unknown extension returns null and
        // falls back to the generic binary type.
        String type = URLConnection.getFileNameMap().getContentTypeFor(filename);
        return type == null ? "application/octet-stream" : type;
    }

    private static class FileInput
    {
        final String name;
        final String filename;
        final File file;

        FileInput(String name, String filename, File file)
        {
            this.name = name;
            this.filename = filename;
            this.file = file;
        }
    }
}
