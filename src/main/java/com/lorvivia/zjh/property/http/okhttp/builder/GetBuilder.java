/*
 * Builds a GET request: it parses the url, appends each param as an encoded query parameter, sets
 * the tag and headers, and wraps the OkHttp Request in a RequestCall. The setters return this for
 * chaining. params and headers replace the whole map, while addParams and addHeader create a
 * LinkedHashMap on first use and put into it, keeping insertion order.
 */
package com.lorvivia.zjh.property.http.okhttp.builder;

import com.lorvivia.zjh.property.http.okhttp.request.RequestCall;
import com.lorvivia.zjh.property.http.okhttp.utils.Exceptions;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * GET请求：参数拼在url的查询串里
 */
public class GetBuilder extends OkHttpRequestBuilder
{
    @Override
    public GetBuilder url(String url)
    {
        this.url = url;
        return this;
    }

    @Override
    public GetBuilder tag(Object tag)
    {
        this.tag = tag;
        return this;
    }

    @Override
    public GetBuilder params(Map<String, String> params)
    {
        // This replaces any params added earlier, and passing null drops them; later addParams
        // calls write into the map passed here.
        this.params = params;
        return this;
    }

    @Override
    public GetBuilder addParams(String key, String val)
    {
        if (this.params == null)
        {
            // A LinkedHashMap keeps query parameters in the order they were added.
            params = new LinkedHashMap<String, String>();
        }
        params.put(key, val);
        return this;
    }

    @Override
    public GetBuilder headers(Map<String, String> headers)
    {
        this.headers = headers;
        return this;
    }

    @Override
    public GetBuilder addHeader(String key, String val)
    {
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
        // A null url skips parsing; both a null url and one HttpUrl.parse rejects reach
        // Exceptions.illegalArgument with the url in the message.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null)
        {
            Exceptions.illegalArgument("invalid url: " + url);
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (params != null)
        {
            for (Map.Entry<String, String> entry : params.entrySet())
            {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).tag(tag);
        if (headers != null)
        {
            for (Map.Entry<String, String> entry : headers.entrySet())
            {
                // header() replaces any earlier value with the same name, so each map key yields a
                // single header.
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        // get() sets the method to GET before the request is built and wrapped.
        return new RequestCall(builder.get().build());
    }
}
