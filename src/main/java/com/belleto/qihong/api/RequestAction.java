/*
 * Sends a Volley POST request and turns the response into an object of the listener's class with
 * Gson. The body can be form fields, a Gson JSON body, or a multipart body with text fields and
 * one file. Chain one of form, json or multipart after construction and before the request is
 * queued. json and multipart fill mBody and mBodyContentType, which getBody and getBodyContentType
 * use ahead of Volley's form encoding of getParams. getHeaders sends the session held by
 * LoginManager, and parseNetworkResponse stores any Session header the server returns, so later
 * requests carry it.
 */
package com.belleto.qihong.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.belleto.qihong.manager.LoginManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 一次接口请求: 以表单(或 JSON、或 multipart 文件)POST 到 基地址+方法名, 把应答的 JSON 解析成监听者的类.
 * 登录会话放在请求头 Session 里, 服务器在登录、注册的应答头里给出新的会话.
 */
public class RequestAction<T> extends Request<T> {
	/**
	 * A single instance, shared by every request, serializes JSON bodies and parses responses.
	 */
	public static final Gson GSON = new Gson();

	private static final String HEADER_SESSION = "Session";
	/**
	 * Socket timeout in milliseconds, used with zero retries in the constructor.
	 */
	private static final int TIMEOUT_MS = 15000;

	private final Context mContext;
	private final Class<T> mClass;
	private final Response.Listener<T> mListener;
	/**
	 * Returned by getParams. It stays null unless form is called, and Volley's default getBody
	 * then sends no body.
	 */
	private Map<String, String> mParams;
	/**
	 * Raw body built by json or multipart. When it is non-null, it replaces the form encoding.
	 */
	private byte[] mBody;
	private String mBodyContentType;

	public RequestAction(Context context, String url, Class<T> clazz,
			Response.ErrorListener errorListener, Response.Listener<T> listener) {
		super(Method.POST, url, errorListener);
		// Keeps the application context, so a queued request does not keep an Activity alive. It
		// is passed to LoginManager on every header and response.
		mContext = context.getApplicationContext();
		mClass = clazz;
		mListener = listener;
		// Each POST goes to the network, and Volley's response cache is skipped.
		setShouldCache(false);
		// 写操作不重发
		setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
	}

	/** 表单字段 */
	public RequestAction<T> form(Map<String, String> params) {
		// A null map becomes an empty map, which Volley encodes as no body.
		mParams = params == null ? new HashMap<String, String>() : params;
		return this;
	}

	/** 以 JSON 发送的对象 */
	public RequestAction<T> json(Object object) {
		// UTF-8 bytes, matching the charset declared in the content type below.
		mBody = GSON.toJson(object).getBytes(java.nio.charset.StandardCharsets.UTF_8);
		mBodyContentType = "application/json; charset=utf-8";
		return this;
	}

	/** multipart: 文本字段加一个文件 */
	public RequestAction<T> multipart(Map<String, String> fields, String fileField, String filePath)
			throws IOException {
		// Delimits the parts, so it must not occur inside any field value or file content.
		String boundary = "----qihong" + System.currentTimeMillis();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> entry : fields.entrySet()) {
			// A text field with the same name as the file field is skipped, so that name appears
			// once, as the file part.
			if (entry.getKey().equals(fileField)) {
				continue;
			}
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n");
		}
		// If the file cannot be opened, FileInputStream throws and the IOException leaves mBody
		// and the content type unchanged, because both are assigned only at the end.
		File file = new File(filePath);
		write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
				+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			// The finally block releases the file even when a read fails partway.
			in.close();
		}
		// CRLF ends the file bytes, then the boundary with a trailing "--" closes the body.
		write(out, "\r\n--" + boundary + "--\r\n");
		mBody = out.toByteArray();
		mBodyContentType = "multipart/form-data; boundary=" + boundary;
		return this;
	}

	private static void write(ByteArrayOutputStream out, String text) throws UnsupportedEncodingException {
		// UTF-8 makes non-ASCII field values and file names come out as UTF-8 bytes.
		byte[] bytes = text.getBytes("UTF-8");
		out.write(bytes, 0, bytes.length);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();
		// Read on every call, so a session saved by an earlier response applies to the next
		// request. A null or empty session sends no header.
		String session = LoginManager.getInstance(mContext).getLoginSession();
		if (!TextUtils.isEmpty(session)) {
			headers.put(HEADER_SESSION, session);
		}
		return headers;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mParams;
	}

	@Override
	public String getBodyContentType() {
		// With no custom body type, Volley's form-urlencoded default is used.
		return mBodyContentType != null ? mBodyContentType : super.getBodyContentType();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		return mBody != null ? mBody : super.getBody();
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String session = response.headers == null ? null : response.headers.get(HEADER_SESSION);
			if (!TextUtils.isEmpty(session)) {
				// Saved before the body is parsed, so the session is kept even when the JSON turns
				// out malformed.
				LoginManager.getInstance(mContext).saveLoginSession(session);
			}
			// Charset from Content-Type, falling back to UTF-8 when none is given.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			// An empty body makes Gson return null, which is delivered as a successful null
			// result. JSON that does not fit mClass throws JsonSyntaxException, caught below.
			return Response.success(GSON.fromJson(json, mClass), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// Volley calls this on the main thread with the parsed object, which may be null.
		mListener.onResponse(response);
	}
}
