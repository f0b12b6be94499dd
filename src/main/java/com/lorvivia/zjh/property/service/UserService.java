/*
 * Static helpers that call the property server for a user's wallet, logout, posting a comment on a
 * dynamic, paging dynamic lists and publish history, and loading one dynamic. getWalletInfo and
 * logout submit a Runnable to ThreadPoolUtils and call HttpHelper's blocking request methods from
 * the pool thread. The other methods pick an AsyncHttpClient or a SyncHttpClient based on the
 * current thread, sign the parameters with HttpHelper.generateKeysign, attach cookies, and parse a
 * JSON envelope whose error code decides success and whose "data" member carries the payload or an
 * error text. Results go to the Callback as a CallbackInfo (bError, errorCode, errorMsg, mt), and
 * a null callback is allowed. Dynamic beans are passed through convert() and get isPraise from
 * PraiseDao for the logged-in user.
 */
package com.lorvivia.zjh.property.service;

import com.lorvivia.zjh.property.utils.Constants;

import android.os.Looper;

import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.beans.DynamicBean;
import com.lorvivia.zjh.property.beans.DynamicBeanList;
import com.lorvivia.zjh.property.beans.PersonDynamicHistoryBean;
import com.lorvivia.zjh.property.beans.PersonDynamicHistoryListBean;
import com.lorvivia.zjh.property.beans.PraiseBean;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.bridge.WalletBean;
import com.lorvivia.zjh.property.db.dao.PraiseDao;
import com.lorvivia.zjh.property.http.HttpHelper;
import com.lorvivia.zjh.property.http.ThreadPoolUtils;
import com.lorvivia.zjh.property.utils.ErrorCodeUtils;
import com.lorvivia.zjh.property.utils.JsonUtils;
import com.lorvivia.zjh.property.utils.LogUtils;
import com.lorvivia.zjh.property.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class UserService {

	/**
	 * Runs the request on a ThreadPoolUtils thread, so the callback also fires on that pool
	 * thread, not on the caller's thread. A zero error code leads to parsing the "data" object
	 * into a WalletBean. In this method errorCode is never filled in.
	 */
	public static void getWalletInfo(final Long userID, final Callback callback) {
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("userID", userID);

		// One CallbackInfo per call, built before the Runnable and captured by it; it is filled in
		// only on the pool thread.
		final Callback.CallbackInfo<WalletBean> cbInfo = new Callback.CallbackInfo<WalletBean>();
		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {
				String data = HttpHelper.getRequest(Constants.URL.USER_WALLET, params);
				if (JsonUtils.parseErrorCode(data) == 0) {
					try {
						JsonParser jp = new JsonParser();
						JsonObject joData = jp.parse(data).getAsJsonObject().get("data")
								.getAsJsonObject();
						WalletBean walletBean = new Gson().fromJson(joData, WalletBean.class);
						cbInfo.bError = false;
						cbInfo.mt = walletBean;
					} catch (Exception e) {
						e.printStackTrace();
						cbInfo.bError = true;
						cbInfo.errorMsg = StringUtils.getString(R.string.data_format_error);
					}

				} else {
					// A non-zero code takes the server's message through JsonUtils.parseMsg rather
					// than a local string resource.
					cbInfo.bError = true;
					cbInfo.errorMsg = JsonUtils.parseMsg(data);
				}

				if (callback != null) {
					callback.callback(cbInfo);
				}
			}
		});
	}

	/**
	 * Fire-and-forget: sends an empty parameter map on a pool thread and only logs the outcome. No
	 * callback exists, so callers cannot learn whether logout succeeded.
	 */
	public static void logout() {
		final Map<String, Object> params = new HashMap<String, Object>();
		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {
				String data = HttpHelper.postRequest(Constants.URL.LOG_OUT, params);
				if (JsonUtils.parseErrorCode(data) == 0) {
					LogUtils.i("logout", "logout success");
				} else {
					LogUtils.i("logout", "logout failure, errorMsg" + JsonUtils.parseMsg(data));
				}
			}
		});
	}

	/**
	 * Each argument is checked before any network work, so a null throws IllegalArgumentException
	 * on the calling thread and no request is sent.
	 */
	public static void sendDynamicComment(Long mSenderId, String mContent, Long messageId,
			final Callback callback) {
		if (mSenderId == null) {
			throw new IllegalArgumentException("mSenderId can not be null");
		}
		// 空判断
		if (mContent == null) {
			throw new IllegalArgumentException("mContent can not be null");
		}
		// messageId为空判断
		if (messageId == null) {
			throw new IllegalArgumentException("messageId can not be null");
		}

		AsyncHttpClient httpClient;
		// On the main thread an AsyncHttpClient returns at once and delivers the handler on the
		// main looper. On any other thread a SyncHttpClient blocks until the response and runs the
		// handler on that same thread, which needs no looper.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			httpClient = new AsyncHttpClient();
		} else {
			httpClient = new SyncHttpClient();
		}

		// 设置发送参数
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sender_id", mSenderId);
		params.put("content", mContent);
		params.put("message_id", messageId);

		// This log line runs before generateKeysign, so it shows the map as built here, not the
		// map that is sent.
		LogUtils.e("http", "request" + Constants.URL.SHANGFALING_MESSAGE_FOLLOW + " ----------"
				+ "params:" + params.toString());

		// Signing comes after every put; the returned map replaces params and is the one
		// convert2RequestParams turns into the request body.
		params = HttpHelper.generateKeysign(params);
		HttpHelper.addCookieForHttpClient(httpClient);
		httpClient.post(Constants.URL.SHANGFALING_MESSAGE_FOLLOW,
				HttpHelper.convert2RequestParams(params), new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						final Callback.CallbackInfo<String> callbackInfo = new Callback.CallbackInfo<String>();
						// A null body becomes an empty string, so parseErrorCode always receives a
						// non-null String.
						String dataString = new String(responseBody == null ? new byte[] {}
								: responseBody);

						LogUtils.i("http", "request " + Constants.URL.SHANGFALING_MESSAGE_FOLLOW
								+ "'s response:" + dataString);
						int errorCode = JsonUtils.parseErrorCode(dataString);
						if (errorCode == 0) {
							try {
								callbackInfo.bError = false;
								JsonParser parser = new JsonParser();
								JsonObject joRetValue = parser.parse(dataString).getAsJsonObject();
								// mt holds the raw JSON text of "data" via toString(); for example
								// a data of {"id":5} arrives as the string {"id":5}. A successful
								// reply with no "data" leaves mt unset.
								if (joRetValue.has("data")) {
									JsonElement jeData = joRetValue.get("data");
									callbackInfo.mt = jeData.toString();
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								callbackInfo.bError = true;
								callbackInfo.errorMsg = StringUtils
										.getString(R.string.unkown_error);
							}
						} else {
							callbackInfo.bError = true;
							callbackInfo.errorCode = errorCode;
							callbackInfo.errorMsg = ErrorCodeUtils
									.handleCommonError(errorCode);
						}

						if (callback != null) {
							callback.callback(callbackInfo);
						}
					}

					// Covers transport failures and non-success HTTP statuses. buildHttpErrorInfo
					// builds the CallbackInfo from the status code and the throwable.
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						LogUtils.i("http", "request " + Constants.URL.API_USER
								+ " error, errorMsg:" + error.getMessage());
						if (callback != null) {
							callback.callback(ErrorCodeUtils.buildHttpErrorInfo(statusCode, null,
									error));
						}
					}
				});
	}

	/**
	 * Pages the dynamic list. start is sent as "create_time" and startLong as "start"; is_hot is
	 * sent as 1 only when true, and false or null leaves it out. For example, userID=7, start=0,
	 * limit=20, is_hot=false sends userID=7, create_time=0, limit=20.
	 */
	public static void getDynamicList(Long userID, Long villageID, Long start, Integer limit,
			Boolean is_hot, Long startLong, final Callback callback) {
		if (userID == null) {
			throw new IllegalArgumentException("userID can not be null");
		}

		// start不能为负数
		if ((start == null) || (start < 0)) {
			throw new IllegalArgumentException("start wrong");
		}

		AsyncHttpClient httpClient;
		if (Looper.getMainLooper() == Looper.myLooper()) {
			httpClient = new AsyncHttpClient();
		} else {
			httpClient = new SyncHttpClient();
		}

		// 设置发送参数
		Map<String, Object> params = new HashMap<String, Object>();
		if (userID != null) {
			params.put("userID", userID);
		}

		if (villageID != null) {
			params.put("village_id", villageID);
		}

		if (start != null) {
			params.put("create_time", start);
		}

		if (is_hot != null && is_hot) {
			params.put("is_hot", 1);
		}

		if (limit != null) {
			params.put("limit", limit);

		}

		if (startLong != null) {
			params.put("start", startLong);

		}

		params = HttpHelper.generateKeysign(params);

		LogUtils.i("http", "request " + Constants.URL.SHANGFALING_MESSAGE_LIST + "'s params: "
				+ params.toString());
		HttpHelper.addCookieForHttpClient(httpClient);
		httpClient.get(Constants.URL.SHANGFALING_MESSAGE_LIST,
				HttpHelper.convert2RequestParams(params), new AsyncHttpResponseHandler() {
					// A new handler is created per call, so this CallbackInfo field belongs to a
					// single request.
					private Callback.CallbackInfo<DynamicBeanList> mCbInfo = new Callback.CallbackInfo<DynamicBeanList>();

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String data = new String(responseBody == null ? new byte[] {}
								: responseBody);
						LogUtils.i("http", "request " + Constants.URL.SHANGFALING_MESSAGE_LIST
								+ "'s response:" + data);
						int errorCode = JsonUtils.parseErrorCode(data);
						if (errorCode == 0) {
							try {
								mCbInfo.bError = false;
								JsonParser parser = new JsonParser();
								JsonObject joRetValue = parser.parse(data).getAsJsonObject();
								if (joRetValue.has("data")) {
									JsonElement jeData = joRetValue.get("data");
									DynamicBeanList list = new Gson().fromJson(jeData,
											DynamicBeanList.class);
									// Each non-null row is converted, then marked praised when
									// PraiseDao holds a TYPE_DYNAMIC_LIST record for the logged-in
									// user and that row's id. With no login info, isPraise is left
									// as Gson set it.
									if (list != null && list.rows != null) {
										int len = list.rows.size();
										for (int i = 0; i < len; i++) {
											DynamicBean bean = list.rows.get(i);
											if (bean != null) {
												bean.convert();
												// The try sits inside the loop, so a failed lookup
												// for one row is logged and the remaining rows are
												// still processed.
												try {
													LoginJsonBean loginBean = ZJHPropertyApplication
															.getInstance().getLoginInfo();
													if (loginBean != null) {
														PraiseBean praiseBean = PraiseDao
																.getInstance().query(
																		loginBean.userID,
																		bean.id, PraiseBean.TYPE_DYNAMIC_LIST);
														if (praiseBean != null) {
															bean.isPraise = true;

														} else {

															bean.isPraise = false;
														}
													}
												} catch (Exception e) {
													e.printStackTrace();
												}

											}
										}
									}
									// The list is handed over even when rows is null.
									mCbInfo.mt = list;
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								mCbInfo.bError = true;
								mCbInfo.errorMsg = StringUtils.getString(R.string.unkown_error);
							}
						} else {
							mCbInfo.bError = true;
							mCbInfo.errorCode = errorCode;
							try {
								JsonParser parser = new JsonParser();
								JsonObject joRetValue = parser.parse(data).getAsJsonObject();
								if (joRetValue.has("data")) {
									JsonElement jeData = joRetValue.get("data");

									mCbInfo.errorMsg = jeData.getAsString();
								}

							} catch (Exception e) {
								e.printStackTrace();

							}
						}
						if (callback != null) {
							callback.callback(mCbInfo);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						LogUtils.i("http", "request " + Constants.URL.SHANGFALING_MESSAGE_LIST
								+ " error, errorMsg:" + error.getMessage());
						if (callback != null) {
							callback.callback(ErrorCodeUtils.buildHttpErrorInfo(statusCode, null,
									error));
						}
					}
				});
	}

	/**
	 * Both ids are required and always sent; createTime and limit are optional and omitted when
	 * null. Unlike getDynamicList, userID and village_id are put without extra null checks because
	 * the guards above already rejected null.
	 */
	public static void getPersonPublishHistory(Long userID, Long villageID, Long createTime,
			Integer limit, final Callback callback) {
		if (userID == null) {
			throw new IllegalArgumentException("getPersonPublishHistory userID can not be null");
		}
		if (villageID == null) {
			throw new IllegalArgumentException("getPersonPublishHistory villageID can not be null");
		}
		AsyncHttpClient httpClient;
		if (Looper.getMainLooper() == Looper.myLooper()) {
			httpClient = new AsyncHttpClient();
		} else {
			httpClient = new SyncHttpClient();
		}

		// 设置发送参数
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("userID", userID);
		params.put("village_id", villageID);

		if (createTime != null) {
			params.put("create_time", createTime);
		}

		if (limit != null) {
			params.put("limit", limit);
		}

		params = HttpHelper.generateKeysign(params);

		LogUtils.i("http", "request " + Constants.URL.SHANGFALING_PUBLISH_HISTORY + "'s params: "
				+ params.toString());
		HttpHelper.addCookieForHttpClient(httpClient);
		httpClient.get(Constants.URL.SHANGFALING_PUBLISH_HISTORY,
				HttpHelper.convert2RequestParams(params), new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						final Callback.CallbackInfo<PersonDynamicHistoryListBean> cbInfo = new Callback.CallbackInfo<PersonDynamicHistoryListBean>();
						String data = new String(responseBody == null ? new byte[] {}
								: responseBody);

						LogUtils.i("http", "request " + Constants.URL.SHANGFALING_PUBLISH_HISTORY
								+ "'s response:" + data);
						int errorCode = JsonUtils.parseErrorCode(data);
						if (errorCode == 0) {
							try {
								cbInfo.bError = false;
								JsonParser parser = new JsonParser();
								JsonObject joRetValue = parser.parse(data).getAsJsonObject();
								if (joRetValue.has("data")) {
									JsonElement jeData = joRetValue.get("data");
									PersonDynamicHistoryListBean bean = new Gson().fromJson(jeData,
											PersonDynamicHistoryListBean.class);
									// Only rows whose attchment_imgs is non-null are passed to
									// convert(). No praise lookup is done for publish history.
									if (bean != null && bean.getRows().size() > 0) {
										for (int i = 0; i < bean.getRows().size(); i++) {
											PersonDynamicHistoryBean historyBean = bean.getRows().get(i);
											if (historyBean != null
													&& historyBean.attchment_imgs != null) {
												historyBean.convert();
											}
										}
									}
									cbInfo.mt = bean;
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								cbInfo.bError = true;
								// A syntax error in a success reply is reported with
								// data_format_error here, whereas sendDynamicComment,
								// getDynamicList and getSingle use unkown_error.
								cbInfo.errorMsg = StringUtils.getString(R.string.data_format_error);
							}
						} else {
							// Same error handling as getDynamicList: the message is the string
							// form of "data", left unset if that member is missing or not a
							// primitive.
							cbInfo.bError = true;
							cbInfo.errorCode = errorCode;
							try {
								JsonParser parser = new JsonParser();
								JsonObject joRetValue = parser.parse(data).getAsJsonObject();
								if (joRetValue.has("data")) {
									JsonElement jeData = joRetValue.get("data");

									cbInfo.errorMsg = jeData.getAsString();
								}

							} catch (Exception e) {
								e.printStackTrace();

							}
						}
						if (callback != null) {
							callback.callback(cbInfo);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						LogUtils.i("http", "request " + Constants.URL.SHANGFALING_PUBLISH_HISTORY
								+ " error, errorMsg:" + error.getMessage());
						if (callback != null) {
							callback.callback(ErrorCodeUtils.buildHttpErrorInfo(statusCode, null,
									error));
						}
					}
				});
	}

	/**
	 * Loads one dynamic by message_id and returns it as a PersonDynamicHistoryBean. The bean is
	 * converted and its isPraise set from the local PraiseDao record before the callback.
	 */
	public static void getSingleDynamic(Long messageId, final Callback callback) {
		if (messageId == null) {
			throw new IllegalArgumentException("getSingleDynamic message_id can not be null");
		}

		AsyncHttpClient httpClient;
		if (Looper.getMainLooper() == Looper.myLooper()) {
			httpClient = new AsyncHttpClient();
		} else {
			httpClient = new SyncHttpClient();
		}

		// 设置发送参数
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("message_id", messageId);

		// Logged before signing, so the log shows only message_id.
		LogUtils.i("http", "request " + Constants.URL.SHANGFALING_MESSAGE_SINGLE + "'s params: "
				+ params.toString());

		params = HttpHelper.generateKeysign(params);
		HttpHelper.addCookieForHttpClient(httpClient);
		httpClient.get(Constants.URL.SHANGFALING_MESSAGE_SINGLE, HttpHelper.convert2RequestParams(params),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						final Callback.CallbackInfo<PersonDynamicHistoryBean> cbInfo = new Callback.CallbackInfo<PersonDynamicHistoryBean>();
						String data = new String(responseBody == null ? new byte[] {}
								: responseBody);

						LogUtils.i("http", "request " + Constants.URL.SHANGFALING_MESSAGE_SINGLE
								+ "'s response:" + data);
						int errorCode = JsonUtils.parseErrorCode(data);
						if (errorCode == 0) {
							try {
								cbInfo.bError = false;
								JsonParser parser = new JsonParser();
								JsonObject joRetValue = parser.parse(data).getAsJsonObject();
								if (joRetValue.has("data")) {
									JsonElement jeData = joRetValue.get("data");
									PersonDynamicHistoryBean bean = new Gson().fromJson(jeData,
											PersonDynamicHistoryBean.class);

									// A null bean, which Gson yields for a JSON null "data", skips
									// conversion and reaches the callback as a null mt with bError
									// false.
									if (bean != null) {
										bean.convert();
										// A failed login or PraiseDao lookup only prints a stack
										// trace; the bean is still delivered with isPraise
										// unchanged.
										try {
											LoginJsonBean loginBean = ZJHPropertyApplication
													.getInstance().getLoginInfo();
											if (loginBean != null) {
												PraiseBean praiseBean = PraiseDao.getInstance()
														.query(loginBean.userID, bean.id, PraiseBean.TYPE_DYNAMIC_LIST);
												if (praiseBean != null) {
													bean.isPraise = true;

												} else {

													bean.isPraise = false;
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}

									}

									cbInfo.mt = bean;
								}

							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								cbInfo.bError = true;
								cbInfo.errorMsg = StringUtils.getString(R.string.data_format_error);
							}
						} else {
							cbInfo.bError = true;
							cbInfo.errorCode = errorCode;
							try {
								JsonParser parser = new JsonParser();
								JsonObject joRetValue = parser.parse(data).getAsJsonObject();
								if (joRetValue.has("data")) {
									JsonElement jeData = joRetValue.get("data");

									cbInfo.errorMsg = jeData.getAsString();
								}

							} catch (Exception e) {
								e.printStackTrace();

							}
						}
						if (callback != null) {
							callback.callback(cbInfo);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						LogUtils.i("http", "request " + Constants.URL.SHANGFALING_MESSAGE_SINGLE
								+ " error, errorMsg:" + error.getMessage());
						if (callback != null) {
							callback.callback(ErrorCodeUtils.buildHttpErrorInfo(statusCode, null,
									error));
						}
					}
				});
	}

	/**
	 * Same endpoint and parameters as getSingleDynamic, but the payload is parsed into a
	 * DynamicBean, and a syntax error reports unkown_error instead of data_format_error. Choose
	 * between the two by the bean type the caller needs.
	 */
	public static void getSingle(Long messageId, final Callback callback) {
		if (messageId == null) {
			throw new IllegalArgumentException("getSingleDynamic message_id can not be null");
		}

		AsyncHttpClient httpClient;
		if (Looper.getMainLooper() == Looper.myLooper()) {
			httpClient = new AsyncHttpClient();
		} else {
			httpClient = new SyncHttpClient();
		}

		// 设置发送参数
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("message_id", messageId);

		LogUtils.i("http", "request " + Constants.URL.SHANGFALING_MESSAGE_SINGLE + "'s params: "
				+ params.toString());

		params = HttpHelper.generateKeysign(params);
		HttpHelper.addCookieForHttpClient(httpClient);
		httpClient.get(Constants.URL.SHANGFALING_MESSAGE_SINGLE, HttpHelper.convert2RequestParams(params),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						final Callback.CallbackInfo<DynamicBean> cbInfo = new Callback.CallbackInfo<DynamicBean>();
						String data = new String(responseBody == null ? new byte[] {}
								: responseBody);

						LogUtils.i("http", "request " + Constants.URL.SHANGFALING_MESSAGE_SINGLE
								+ "'s response:" + data);
						int errorCode = JsonUtils.parseErrorCode(data);
						if (errorCode == 0) {
							try {
								cbInfo.bError = false;
								JsonParser parser = new JsonParser();
								JsonObject joRetValue = parser.parse(data).getAsJsonObject();
								if (joRetValue.has("data")) {
									JsonElement jeData = joRetValue.get("data");
									DynamicBean bean = new Gson().fromJson(jeData,
											DynamicBean.class);

									// Same post-processing as the rows in getDynamicList:
									// convert() first, then isPraise from PraiseDao for the
									// logged-in user, with failures only logged.
									if (bean != null) {
										bean.convert();
										try {
											LoginJsonBean loginBean = ZJHPropertyApplication
													.getInstance().getLoginInfo();
											if (loginBean != null) {
												PraiseBean praiseBean = PraiseDao.getInstance()
														.query(loginBean.userID, bean.id, PraiseBean.TYPE_DYNAMIC_LIST);
												if (praiseBean != null) {
													bean.isPraise = true;

												} else {

													bean.isPraise = false;
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}

									}

									cbInfo.mt = bean;
								}

							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								cbInfo.bError = true;
								cbInfo.errorMsg = StringUtils.getString(R.string.unkown_error);
							}
						} else {
							// Error text again comes from the "data" member, not from
							// ErrorCodeUtils. The numeric errorCode is always set, so callers can
							// rely on it even when errorMsg is missing.
							cbInfo.bError = true;
							cbInfo.errorCode = errorCode;
							try {
								JsonParser parser = new JsonParser();
								JsonObject joRetValue = parser.parse(data).getAsJsonObject();
								if (joRetValue.has("data")) {
									JsonElement jeData = joRetValue.get("data");

									cbInfo.errorMsg = jeData.getAsString();
								}

							} catch (Exception e) {
								e.printStackTrace();

							}
						}
						if (callback != null) {
							callback.callback(cbInfo);
						}
					}

					// The log and the CallbackInfo from buildHttpErrorInfo are the only effects; a
					// null callback means the failure is only logged.
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						LogUtils.i("http", "request " + Constants.URL.SHANGFALING_MESSAGE_SINGLE
								+ " error, errorMsg:" + error.getMessage());
						if (callback != null) {
							callback.callback(ErrorCodeUtils.buildHttpErrorInfo(statusCode, null,
									error));
						}
					}
				});
	}
}
