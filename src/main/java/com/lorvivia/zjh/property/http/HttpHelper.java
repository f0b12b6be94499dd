/*
 * Sends blocking HTTP requests through HttpURLConnection and returns each response body as one
 * string. A 500 status or a network failure is replaced with an error JSON from ErrorCodeUtils;
 * any other failure returns "". POST, GET, DELETE and the multipart upload first pass their
 * parameters through generateKeysign, which adds a timestamp and an MD5 signature, then send them
 * as a form body or as a query string built by buildUrl; PUT sends its map unsigned. One static
 * cookie string is loaded lazily from SPUtils, attached to each outgoing connection, replaced
 * after a successful POST to the login URL, and reset by clearCookie.
 */
package com.lorvivia.zjh.property.http;

import com.lorvivia.zjh.property.utils.Constants;

import android.text.TextUtils;

import com.lorvivia.zjh.property.utils.BitmapUtils;
import com.lorvivia.zjh.property.utils.ErrorCodeUtils;
import com.lorvivia.zjh.property.utils.LogUtils;
import com.lorvivia.zjh.property.utils.MD5Utils;
import com.lorvivia.zjh.property.utils.SPUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Holds only static helpers; the one mutable state is the cached cookie in sCookie, which every
 * request method reads.
 */
public class HttpHelper {
	public static final String TAG = HttpHelper.class.getSimpleName();

	/**
	 * HTTP method names passed to setRequestMethod.
	 */
	private static final String DELETE = "DELETE";
	private static final String PUT = "PUT";
	private static final String POST = "POST";
	private static final String GET = "GET";

	//安全校验相关的数据
	private static final String TOKEN_VALUE = "YOUR_SIGN_TOKEN";
	private static final String TOKEN_TAG = "token";
	/**
	 * Parameter names that generateKeysign adds: the Unix time in seconds, and the MD5 digest of
	 * the sorted key and value strings.
	 */
	private final static String TIMESTAMP = "timestamp";
	private final static String SIGNATURE = "signature";

	/**
	 * 文件传输相关
	 */
	private static final String FILE_PREFIX = "filedata";
	
	
	/**
	 * 服务端 response
	 */
	public final static String KEY_SET_COOKIE = "Set-Cookie";
	/**
	 * In-memory copy of the stored cookie; null means "not loaded yet", so the next getCookie
	 * reads it from preferences.
	 */
	private static String sCookie;
    
	/**
	 * 打开HttpUrlConnection连接
	 * @param urlStr 请求url
	 * @param requestMethod HTTP method
	 * @param doOutput 是否允许IO写数据
	 * @return 连接，失败时为null
	 */
	public static HttpURLConnection openConnection(String urlStr, String requestMethod, boolean doOutput) {
		// Null is returned only when the URL cannot be parsed or opened, because conn is assigned
		// right after openConnection succeeds.
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod(requestMethod);
			conn.setDoOutput(doOutput); //IO流写数据
			
			conn.setConnectTimeout(Constants.HTTP_CONN_TIME_OUT);
			conn.setReadTimeout(Constants.HTTP_READ_TIME_OUT);
			
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Accept", "application/x-www-form-urlencoded");
			// Each connection carries the current cookie, so sessions set by the login POST apply
			// to later calls.
			addCookieForHttpUrlConnection(conn);
		
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return conn;
	}

	/**
	 * Signs params, writes them as an x-www-form-urlencoded body, and returns the trimmed body on
	 * 2xx. On 500 it returns the server-error JSON; on unknown host or refused connection the
	 * connect JSON; on timeout the timeout JSON; otherwise "".
	 */
	public static String postRequest(String urlStr, Map<String, Object> params) {
		//获取结果
		String result = "";
		
		//生成keysign
		Map<String, Object> newParams = generateKeysign(params);

		// doOutput is true so that getOutputStream below is allowed for the body.
		HttpURLConnection connection = openConnection(urlStr, POST, true);
		LogUtils.i("postData start", urlStr);
		if (connection != null) {
			try {
				connection.connect(); // http连接
				StringBuilder content = new StringBuilder();
				// After signing the map always holds at least timestamp and signature, so a body
				// is always written here.
				if (newParams != null && newParams.size() > 0) {
					Set<Map.Entry<String, Object>> set = newParams.entrySet();
					Iterator<Map.Entry<String, Object>> it = set.iterator();
					while (it.hasNext()) {
						Map.Entry<String, Object> entry = it.next();
						// Only values are URL-encoded and trimmed; keys go in raw, and a null
						// value throws NullPointerException, which the catch-all below swallows so
						// the method returns "". Example: {a:"b c"} gives "a=b+c&".
						content.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue().toString().trim(), "UTF-8") + "&");
					}

					// Drops the trailing "&" left by the loop, so "a=1&b=2&" becomes "a=1&b=2".
					content = new StringBuilder(content.substring(0, content.length() - 1));// 删除&
					OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
					out.write(content.toString());// 写入参数信息
					LogUtils.i("postData content", content.toString());
					out.flush();
					out.close();
				}
				
				// getResponseCode runs after the body stream is closed, so the whole body is sent
				// before the status is read.
				int httpErrorCode = connection.getResponseCode();// 记录服务器是否成功响应
				if (httpErrorCode >= 200 && httpErrorCode < 300) {// 服务器成功响应
					BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
					StringBuffer strbuffer = new StringBuffer();
					String strLine = null;
					// readLine strips line breaks, so a multi-line response is joined into one
					// line.
					while ((strLine = reader.readLine()) != null) {
						strbuffer.append(strLine);
					}
					result = strbuffer.toString().trim();
					reader.close();
					
					result = strbuffer.toString().trim();

					// Runs only on a 2xx response; setCookie itself checks whether this was the
					// login URL.
					setCookie(connection);
					LogUtils.i("postData success", result);
				} else {
					if (httpErrorCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
						LogUtils.e("postData error, httpErrorCode = ", httpErrorCode);
						result = ErrorCodeUtils.buildInternalServerErrorJson();
					} else {
						LogUtils.e("postData error, httpErrorCode = ", httpErrorCode);
					}
				}

			} catch (UnknownHostException e) {
				// The more specific exceptions are caught before IOException, because each is a
				// subclass of it and would otherwise never reach its own error JSON.
				e.printStackTrace();
				result = ErrorCodeUtils.buildConnectExceptionJson();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				result = ErrorCodeUtils.buildSoketTimeOutJson();
			} catch (ConnectException e) {
				e.printStackTrace();
				result = ErrorCodeUtils.buildConnectExceptionJson();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Always releases the connection, whether the request succeeded or threw.
				connection.disconnect();
				connection = null;
			}
		}
		return result;
	}


	/**
	 * Same body encoding and error mapping as postRequest, but the map is sent as given, with no
	 * timestamp or signature, and the cookie is never updated. A null or empty map sends no body.
	 */
	public static String putRequest(String urlStr, Map<String, Object> params) {
		//获取结果
		String result = "";

		Map<String, Object> newParams = params;

		HttpURLConnection connection = openConnection(urlStr, PUT, true);
		LogUtils.i("postData start", urlStr);
		if (connection != null) {
			try {
				connection.connect(); // http连接
				StringBuilder content = new StringBuilder();
				if (newParams != null && newParams.size() > 0) {
					Set<Map.Entry<String, Object>> set = newParams.entrySet();
					Iterator<Map.Entry<String, Object>> it = set.iterator();
					while (it.hasNext()) {
						Map.Entry<String, Object> entry = it.next();
						content.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue().toString().trim(), "UTF-8") + "&");
					}

					content = new StringBuilder(content.substring(0, content.length() - 1));// 删除&
					OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
					out.write(content.toString());// 写入参数信息
					LogUtils.i("postData content", content.toString());
					out.flush();
					out.close();
				}

				int httpErrorCode = connection.getResponseCode();// 记录服务器是否成功响应
				if (httpErrorCode >= 200 && httpErrorCode < 300) {// 服务器成功响应
					BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
					StringBuffer strbuffer = new StringBuffer();
					String strLine = null;
					while ((strLine = reader.readLine()) != null) {
						strbuffer.append(strLine);
					}
					result = strbuffer.toString().trim();
					reader.close();

					result = strbuffer.toString().trim();

					LogUtils.i("postData success", result);
				} else {
					if (httpErrorCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
						LogUtils.e("postData error, httpErrorCode = ", httpErrorCode);
						result = ErrorCodeUtils.buildInternalServerErrorJson();
					} else {
						LogUtils.e("postData error, httpErrorCode = ", httpErrorCode);
					}
				}

			} catch (UnknownHostException e) {
				e.printStackTrace();
				result = ErrorCodeUtils.buildConnectExceptionJson();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				result = ErrorCodeUtils.buildSoketTimeOutJson();
			} catch (ConnectException e) {
				e.printStackTrace();
				result = ErrorCodeUtils.buildConnectExceptionJson();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				connection.disconnect();
			}
		}
		return result;
	}


	/**
	 * Signs params and sends them in the query string; no body is written, so openConnection gets
	 * doOutput false.
	 */
	public static String getRequest(String url, Map<String, Object> params) {
		//获取结果
		String result = "";
		
		//生成keysign
		Map<String, Object> newParams = generateKeysign(params);

		// Example: url "u" with signed params gives "u?timestamp=...&signature=..." in map order.
		String getUrl = buildUrl(url, newParams);
		HttpURLConnection connection = openConnection(getUrl, GET, false);
		LogUtils.i("getData start", getUrl);
		if (connection != null) {
			try {
				connection.connect(); // http连接
				int httpErrorCode = connection.getResponseCode();// 记录服务器是否成功响应
				if (httpErrorCode >= 200 && httpErrorCode < 300) {// 服务器成功响应
					BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
					StringBuffer strbuffer = new StringBuffer();
					String strLine = null;
					while ((strLine = reader.readLine()) != null) {
						strbuffer.append(strLine);
					}

					result = strbuffer.toString().trim();
					reader.close();
					LogUtils.i("getData success", result);
				} else {
					if (httpErrorCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
						LogUtils.e("postData error, httpErrorCode = ", httpErrorCode);
						result = ErrorCodeUtils.buildInternalServerErrorJson();
					} else {
						LogUtils.e("getData error, httpErrorCode = ", httpErrorCode);
					}
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
				result = ErrorCodeUtils.buildConnectExceptionJson();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				result = ErrorCodeUtils.buildSoketTimeOutJson();
			} catch (ConnectException e) {
				e.printStackTrace();
				result = ErrorCodeUtils.buildConnectExceptionJson();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				connection.disconnect();
				connection = null;
			}
		}
		return result;
	}
	
	
	/**
	 * Same as getRequest except for the DELETE method: signed params go in the query string, and
	 * the response is handled the same way.
	 */
	public static String deleteRequest(String url, Map<String, Object> params) {
		//获取结果
		String result = "";
		
		//生成keysign
		Map<String, Object> newParams = generateKeysign(params);

		String getUrl = buildUrl(url, newParams);
		HttpURLConnection connection = openConnection(getUrl, DELETE, false);
		LogUtils.i("getData start", getUrl);
		if (connection != null) {
			try {
				connection.connect(); // http连接
				int httpErrorCode = connection.getResponseCode();// 记录服务器是否成功响应
				if (httpErrorCode >= 200 && httpErrorCode < 300) {// 服务器成功响应
					BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
					StringBuffer strbuffer = new StringBuffer();
					String strLine = null;
					while ((strLine = reader.readLine()) != null) {
						strbuffer.append(strLine);
					}

					result = strbuffer.toString().trim();
					reader.close();
					LogUtils.i("getData success", result);
				} else {
					if (httpErrorCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
						LogUtils.e("postData error, httpErrorCode = ", httpErrorCode);
						result = ErrorCodeUtils.buildInternalServerErrorJson();
					} else {
						LogUtils.e("getData error, httpErrorCode = ", httpErrorCode);
					}
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
				result = ErrorCodeUtils.buildConnectExceptionJson();
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				result = ErrorCodeUtils.buildSoketTimeOutJson();
			} catch (ConnectException e) {
				e.printStackTrace();
				result = ErrorCodeUtils.buildConnectExceptionJson();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				connection.disconnect();
			}
		}
		return result;
	}

	/**
	 * 构建上传表单，含文件
	 * @param rawUrl 请求url
	 * @param imageFilePathEn 文件字段名及待上传图片路径列表
	 * @param textParams 其他表单域
	 * @return json string
	 */
	public static String uploadForm(String rawUrl, Map.Entry<String, List<String>> imageFilePathEn, Map<String, Object> textParams) {
		// Builds one multipart/form-data POST: signed text fields first, then one part per image
		// path, then the closing boundary. The signed fields are also appended to the URL query,
		// so they travel twice.
		String result = "";

        String BOUNDARY = "--"; // 数据分隔线
        String LINEND = "\r\n";//数据分隔符
        String MULTIPART_FROM_DATA = "multipart/form-data";
        String CHARSET = "UTF-8";
        // A random UUID serves as the part boundary; each part opens with "--" + uuid and the body
        // ends with "--" + uuid + "--".
        String uuidn = UUID.randomUUID().toString();
        String PREFIX = "--";//数据分隔线


		//生成keysign
		Map<String, Object> newParams = generateKeysign(textParams);
		String uploadUrl = buildUrl(rawUrl, newParams);
        
        HttpURLConnection httpConn = null;
        DataOutputStream ds = null;
		try {
	        URL url = new URL(uploadUrl);
	        httpConn = (HttpURLConnection) url.openConnection();
	        
	        httpConn.setConnectTimeout(Constants.HTTP_CONN_TIME_OUT);
	        httpConn.setReadTimeout(Constants.HTTP_READ_TIME_OUT);
	        httpConn.setDoOutput(true);
	        httpConn.setDoInput(true);
	        httpConn.setUseCaches(false);
	        
	        httpConn.setRequestMethod(POST);
	        httpConn.setRequestProperty("Connection", "Keep-Alive");
	        httpConn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + uuidn);
	        httpConn.setRequestProperty("Charset", CHARSET);
	        // The cookie is set directly here, because this connection is not made through
	        // openConnection.
	        httpConn.setRequestProperty("Cookie", getCookie());

	        //输出文本表单
	        //Content-Disposition是MIME协议的扩展，MIME协议指示MIME用户代理如何显示附加的信息。
	        ds = new DataOutputStream(httpConn.getOutputStream());
	        if(newParams != null) {
		        for (Map.Entry<String, Object> en : newParams.entrySet()) {
		        	if(en != null) {
		        		Object value = en.getValue();
		        		// Entries with null values are left out of the form, yet they still took
		        		// part in the signature.
		        		if(value != null) {
							//写入文本表单字段
							StringBuilder textEntryBuilder = new StringBuilder();
							// Each text part is "--uuid", a Content-Disposition line with the key,
							// a blank line, then the value, with CRLF after each.
							textEntryBuilder.append(PREFIX).append(uuidn).append(LINEND);
							textEntryBuilder.append("Content-Disposition: form-data; name=\"" + en.getKey() + "\"" + LINEND + LINEND);
							textEntryBuilder.append(value.toString() + LINEND);
							// Text parts are encoded as UTF-8, whereas the file headers below use
							// writeBytes, which writes only the low byte of each char.
							ds.write(textEntryBuilder.toString().getBytes(Charset.forName(CHARSET)));
							LogUtils.i("uploadContent", textEntryBuilder.toString());
                        }
                    }
                }
	        }

            /**
             * 写入文件表单：单字段多文件
             */
	        if(imageFilePathEn != null){
				List<String> imagePathList = imageFilePathEn.getValue();

                if(imagePathList != null ){
                    int size = imagePathList.size();

                    // Parts are named from the entry key plus the list index, so key "img" with
                    // two paths gives "img0" and "img1". An empty path is skipped but still uses
                    // up its index.
                    for(int i = 0; i < size; i++){
                        StringBuilder fileEntryBuilder = new StringBuilder();
                        String imagepath = imagePathList.get(i);

                        if(TextUtils.isEmpty(imagepath)){
                            continue;
                        }

                        File imagefile = new File(imagepath);

                        fileEntryBuilder.append(PREFIX).append(uuidn).append(LINEND);// 数据分隔线
                        fileEntryBuilder.append("Content-Disposition: form-data; name=\"" + imageFilePathEn.getKey() + i + "\"; filename=\"" + imagefile.getName() + "\"" + LINEND);
                        // The MIME subtype is the text after the last dot, e.g. "a/b.png" gives
                        // image/png; a path with no dot defaults to image/jpeg.
                        int dotPosition = imagepath.lastIndexOf(".");
                        String suffix = "jpeg";

                        if(dotPosition >= 0){
                            suffix = imagepath.substring(dotPosition + 1, imagepath.length());
                        }
                        fileEntryBuilder.append("Content-Type:image/" + suffix + LINEND);
                        fileEntryBuilder.append(LINEND);
                        ds.writeBytes(fileEntryBuilder.toString());
                        LogUtils.i("uploadContent", fileEntryBuilder.toString());

                        //压缩文件
                        byte[] newbuffer = BitmapUtils.getCompressedImage2ByteArray(imagepath, 800, 800, 200);
                        // Size is logged in whole thousands of bytes by integer division, so 1999
                        // bytes shows "1kb".
                        LogUtils.i("upload Image size", (newbuffer == null ? 0 : (newbuffer.length / 1000)) + "kb");
                        // If compression returns null, the part header and trailing CRLF are still
                        // written, with no content between them.
                        if (newbuffer != null) {
                            ds.write(newbuffer, 0, newbuffer.length);
                        }
                        LogUtils.i("uploadContent", "image content");


                        //输出文件表单内容结束符
                        ds.writeBytes(LINEND);
                        LogUtils.i("uploadContent", LINEND);
                    }
                }
            }

	        //输出表单字段的数据域分隔符
	        ds.writeBytes(BOUNDARY + uuidn + BOUNDARY + LINEND);
            LogUtils.i("uploadContent", BOUNDARY + uuidn + BOUNDARY + LINEND);
	        //刷新缓冲区
	        ds.flush();
	        // The stream is closed before getResponseCode, which completes the request body.
	        ds.close();

	        //读取服务器的返回值
	        int httpErrorCode = httpConn.getResponseCode();// 记录服务器是否成功响应
			//服务器成功响应
			if (httpErrorCode >= 200 && httpErrorCode < 300) {
				// Success and error handling match the other request methods; the finally block
				// disconnects only if a connection was opened.
				BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), CHARSET));
				StringBuffer strbuffer = new StringBuffer();
				String strLine = null;
				while ((strLine = reader.readLine()) != null) {
					strbuffer.append(strLine);
				}

				result = strbuffer.toString().trim();
				reader.close();
				
				LogUtils.i("postData success", result);
			} else {
				if (httpErrorCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
					LogUtils.e("postData error, httpErrorCode = ", httpErrorCode);
					result = ErrorCodeUtils.buildInternalServerErrorJson();
				} else {
					LogUtils.e("postData error, httpErrorCode = ", httpErrorCode);
				}
			}
	        
		} catch (UnknownHostException e) {
			e.printStackTrace();
			result = ErrorCodeUtils.buildConnectExceptionJson();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			result = ErrorCodeUtils.buildSoketTimeOutJson();
		} catch (ConnectException e) {
			e.printStackTrace();
			result = ErrorCodeUtils.buildConnectExceptionJson();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
            if(httpConn != null){
                httpConn.disconnect();
                httpConn = null;
            }
		}
		return result;
	}
	
	/**
	 * Appends params as an encoded query string and returns "" for an empty URL. Example: "u" with
	 * {k:"a b"} gives "u?k=a+b"; "u?x=1" gives "u?x=1&k=a+b". A null or empty map returns the URL
	 * unchanged.
	 */
	public static String buildUrl(String url, Map<String, Object> params) {
        String result = "";
        if (TextUtils.isEmpty(url)) {
            result = "";
        } else {
            if (params != null && params.size() > 0) {
                StringBuilder buildParams = new StringBuilder();
                Set<Map.Entry<String, Object>> set = params.entrySet();
                for (Map.Entry<String, Object> e : set) {
                    try {
                        // A null value throws NullPointerException here; only
                        // UnsupportedEncodingException is caught.
                        buildParams.append(e.getKey() + "=" + URLEncoder.encode(e.getValue().toString().trim(), "UTF-8") + "&");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }
                }
                if (url.contains("?")) {
                    result = url + "&" + buildParams.toString();
                } else {
                    result = url + "?" + buildParams.toString();
                }
                // Removes the trailing "&" appended after the last pair.
                result = result.substring(0, result.length() - 1);// 删除&
            } else {
                result = url;
            }
        }
        return result;
    }
	
	/**
	 * Returns a new map holding every input entry plus "timestamp" and "signature". The timestamp
	 * is also put into the caller's own map when one is given.
	 */
	public static Map<String, Object> generateKeysign(Map<String, Object> params) {
		Map<String, Object> newParams = new HashMap<String, Object>();
		
		//生成keysign
		StringBuilder contentBuilder = new StringBuilder();
		List<String> keyList = new LinkedList<String>();
		// A null input is treated as an empty map, so the result still holds timestamp and
		// signature.
		if(params == null) {
			params = new HashMap<String, Object>();
		}
		
		//加入Token
		keyList.add(TOKEN_VALUE);

		//加入timestamp
		long timestamp = System.currentTimeMillis() / 1000;
		// Seconds since the epoch; placing it before the loop makes it part of the signed content.
		params.put(TIMESTAMP, timestamp);

		Set<String> keySet = params.keySet();
		Iterator<String> it = keySet.iterator();
		while(it.hasNext()) {
			String key = it.next();
			// Keys starting with "filedata" are excluded from the signature but still copied into
			// the result by putAll.
			if(!key.startsWith(FILE_PREFIX)) {
				keyList.add(key);
				// Keys and values are added as separate strings and sorted together, not as pairs.
				// Example: token, "a", "x", "timestamp", "100" are ordered by String.compareTo, so
				// "100" comes before "a", "timestamp" and "x".
				keyList.add(params.get(key).toString());
			}
		}
		
		Collections.sort(keyList, new Comparator<String>() {

			@Override
            public int compare(String lhs, String rhs) {
				if(lhs == null || rhs == null) {
					return 0;
				}
				
				return lhs.compareTo(rhs);
            }
		});
		
		for(String item : keyList) {
			contentBuilder.append(item);
		}
		// The sorted strings are concatenated without separators, trimmed, and hashed with MD5.
		String md5Keysign = MD5Utils.getMD5Str(contentBuilder.toString().trim());
		
		// Copying into a fresh map keeps the signature entry out of the caller's map.
		newParams.putAll(params);
		newParams.put(SIGNATURE, md5Keysign);
		
		return newParams;
	}
	
	/**
	 * Copies every entry into a loopj RequestParams without signing; a null map throws
	 * NullPointerException.
	 */
	public static RequestParams convert2RequestParams(Map<String, Object> paramsMap) {
		RequestParams params = new RequestParams();
		for (Iterator<Map.Entry<String, Object>> it = paramsMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Object> en = it.next();
			params.put(en.getKey(), en.getValue());
		}
		return params;
	}


	/**
	 * Returns the cached cookie, loading it from preferences on first use; "" is the default when
	 * nothing is stored.
	 */
	public static String getCookie() {
		if (sCookie == null) {
			sCookie = SPUtils.getInstance().getString(Constants.PREFS.COOKIE, "");
		}
		return sCookie;
	}


	/**
	 * Attaches the same cookie as a header to a loopj AsyncHttpClient.
	 */
	public static void addCookieForHttpClient(AsyncHttpClient httpClient) {
		String cookie = getCookie();
		httpClient.addHeader("Cookie", cookie);
	}

	public static void addCookieForHttpUrlConnection(HttpURLConnection httpURLConnection) {
		String cookie = getCookie();
		httpURLConnection.setRequestProperty("Cookie", cookie);
	}

	/**
	 * Stores the session cookie from a successful login response in both memory and preferences.
	 */
	private static void setCookie(HttpURLConnection connection) {
		// Acts only when the request URL contains the login endpoint; other responses leave the
		// cookie unchanged.
		if (connection.getURL().toString().contains(Constants.URL.API_LOGIN)) {
			Map<String, List<String>> maps = connection.getHeaderFields();
			List<String> coolist = maps.get(KEY_SET_COOKIE);
			// If the response has no Set-Cookie header, the list is null and this throws;
			// postRequest's catch-all swallows it, and the result has already been set.
			Iterator<String> it = coolist.iterator();
			StringBuffer sbu = new StringBuffer();
			while (it.hasNext()) {
				String cookie = it.next();
				// Multiple Set-Cookie values are joined with no separator between them.
				sbu.append(cookie);
			}
			sCookie = sbu.toString();
			SPUtils.getInstance().putString(Constants.PREFS.COOKIE, sbu.toString());
			LogUtils.i(TAG, LogUtils.getThreadName() + "cookie saved");
		}
	}

	/**
	 * Writes "" to preferences before nulling the cache, so the next getCookie reloads an empty
	 * cookie.
	 */
	public static void clearCookie() {
		SPUtils.getInstance().putString(Constants.PREFS.COOKIE, "");
		sCookie = null;
	}
}
