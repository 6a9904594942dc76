/*
 * Sends requests described by a J_IProtocol through one shared OkHttpClient, asynchronously: JSON
 * posts, base64 file uploads, multipart uploads with text, and file downloads. makeRequest may
 * show a progress dialog, then dispatches on ProtocolType. Each OkHttp callback cancels the dialog
 * and, when the protocol tag is an Activity, moves result callbacks to its UI thread; otherwise it
 * calls them on the OkHttp worker thread. Text and upload replies go through processResponse,
 * which branches on the JSON rc field. Download progress is posted through one Handler, and init
 * configures timeouts and TLS on the shared client.
 */
package com.sd.http;

import android.app.Activity;
import android.os.Handler;

import com.J_CustomeApplication;
import com.sd.exception.J_PhoneNotBindException;
import com.sd.exception.J_ServerErrorException;
import com.sd.exception.J_SessionTimeoutException;
import com.sd.http.protocol.J_Callback;
import com.sd.http.protocol.J_IProtocol;
import com.sd.http.protocol.J_ProgressCallback;
import com.sd.util.J_Base64;
import com.sd.util.J_FileUtils;
import com.sd.util.J_Md5;
import com.sd.util.J_ProgressDialogUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONObject;

public class J_ClientApi
{

	/**
	 * Selects the request path in makeRequest; the value string is a label only and takes no part
	 * in dispatch.
	 */
	public enum ProtocolType
	{
		TEXT("JSON文本"), UPLOAD("上传文件"), DOWNLOAD("下载"), UPLOAD_WITH_TEXT("上传文件&携带参数");

		String value;

		ProtocolType(String value)
		{
			this.value = value;
		}

	};

	/**
	 * Created eagerly when the class loads, so the Handler field below is also built then, on that
	 * loading thread.
	 */
	static J_ClientApi j_clientApi = new J_ClientApi();

	private J_ClientApi()
	{

	}

	public static J_ClientApi get()
	{
		if (j_clientApi == null)
		{
			j_clientApi = new J_ClientApi();
		}
		return j_clientApi;
	}

	public void init()
	{
		// Each timeout is 10 seconds and at most 10 calls run at once through the dispatcher;
		// these change the shared client, so they apply to all later calls.
		mOkHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
		mOkHttpClient.setWriteTimeout(10, TimeUnit.SECONDS);
		mOkHttpClient.setReadTimeout(10, TimeUnit.SECONDS);
		// OKhttp连接池的最大访问数
		mOkHttpClient.getDispatcher().setMaxRequests(10);
		// 是否需要证书
		setCertificates(null);// 不需要则传null（必须传）
	}

	public void onDestroy()
	{

	}

	/**
	 * One client for every request type, so init, setCertificates and cancelByTag all act on the
	 * same settings and call queue.
	 */
	OkHttpClient mOkHttpClient = new OkHttpClient();
	/**
	 * new Handler() binds to the looper of the thread that builds the singleton; progressCallBack
	 * posts here, so onProgress runs on that thread.
	 */
	Handler mJ_ClientApiHandler = new Handler();
	/**
	 * One-shot switch: progress(false) suppresses the dialog for the next makeRequest only,
	 * because makeRequest sets it back to true.
	 */
	boolean mIsNeedProgress = true;

	/**
	 * Cancels queued or running calls tagged with this object; text and upload requests use
	 * protocol.tag() as their tag.
	 */
	public void cancelByTag(Object tag)
	{
		mOkHttpClient.cancel(tag);
	}

	/**
	 * Returns the singleton so calls chain, e.g. get().progress(false).makeRequest(p, cb,
	 * ProtocolType.TEXT) runs without a dialog.
	 */
	public J_ClientApi progress(boolean isNeedProgress)
	{
		mIsNeedProgress = isNeedProgress;
		return j_clientApi;
	}

	public <T> void makeRequest(final J_IProtocol protocol, final J_Callback<T> callback, ProtocolType type)
	{
		if (mIsNeedProgress)
		{
			J_ProgressDialogUtil.get().buildProgressDialog(protocol.tag());
		}
		mIsNeedProgress = true;

		// Every request path dismisses the progress dialog in its callbacks.
		if (type == ProtocolType.UPLOAD)
		{
			uploadFileAsyn(protocol, callback);
		}
		if (type == ProtocolType.DOWNLOAD)
		{
			// The cast throws ClassCastException here, on the caller's thread, if a DOWNLOAD
			// request is given a callback that is not a J_ProgressCallback.
			downloadFileAsyn(protocol, (J_ProgressCallback) callback);
		}
		if (type == ProtocolType.TEXT)
		{
			postAsyn(protocol, callback);
		}
		if (type == ProtocolType.UPLOAD_WITH_TEXT)
		{
			uploadFileWithParamsAsyn(protocol, callback);
		}
	}

	<T> void postAsyn(final J_IProtocol protocol, final J_Callback<T> callback)
	{
		// The body is protocol.post() with protocol.mediaType(); both the URL and this body text
		// are logged before the call is queued.
		final String params = protocol.post();
		final RequestBody body = RequestBody.create(protocol.mediaType(), params);
		// X-Client-Type is sent only on this text path; the upload and download requests do not
		// set it.
		final Request request = new Request.Builder().header("X-Client-Type", "Android").url(protocol.url()).post(body)
				.tag(protocol.tag()).build();
		J_CustomeApplication.get().log(request.urlString());
		J_CustomeApplication.get().log(params);
		mOkHttpClient.newCall(request).enqueue(new Callback()
		{

			@Override
			public void onFailure(final Request request, final IOException e)
			{
				J_ProgressDialogUtil.get().cancelProgressDialog();
				// onFailure runs on an OkHttp worker thread, so with an Activity tag the callback
				// is posted to its UI thread; any other tag gets the callback on the worker
				// thread.
				if (protocol.tag() instanceof Activity)
				{
					((Activity) protocol.tag()).runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (callback != null)
								callback.onFailed(protocol, e);
						}
					});
				}
				else
				{
					if (callback != null)
						callback.onFailed(protocol, e);
				}
			}

			@Override
			public void onResponse(final Response response)
			{
				J_ProgressDialogUtil.get().cancelProgressDialog();
				if (response.isSuccessful())
				{
					try
					{
						// Buffers the whole body on the worker thread before the UI-thread
						// handoff, so processResponse later reads from memory; a read error here
						// goes to onFailure, which cancels the dialog again and reports it.
						response.body().source().request(Long.MAX_VALUE);
					}
					catch (IOException e)
					{
						onFailure(response.request(), e);
						return;
					}
					if (protocol.tag() instanceof Activity)
					{
						((Activity) protocol.tag()).runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								processResponse(response, protocol, callback);
							}

						});
					}
					else
					{
						processResponse(response, protocol, callback);
					}
				}
				else
				{
					// A non-2xx status, e.g. 404, becomes J_ServerErrorException carrying the HTTP
					// reason text and status code, and processResponse is skipped.
					if (protocol.tag() instanceof Activity)
					{
						((Activity) protocol.tag()).runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (callback != null)
									callback.onFailed(protocol, new J_ServerErrorException(response.message(), response.code()));
							}

						});
					}
					else
					{
						if (callback != null)
							callback.onFailed(protocol, new J_ServerErrorException(response.message(), response.code()));
					}

				}
			}

		});
	}

	/**
	 * 异步上传文件
	 * 
	 * @param protocol
	 * @param callback
	 */
	<T> void uploadFileWithParamsAsyn(final J_IProtocol protocol, final J_Callback<T> callback)
	{
		// Builds a multipart body of two parts in order: the protocol.post() text with its media
		// type, then the file at protocol.path() with no content type.
		MultipartBuilder builder = new MultipartBuilder();
		File file = new File(protocol.path());
		RequestBody filebody = RequestBody.create(null, file);
		RequestBody text = RequestBody.create(protocol.mediaType(), protocol.post());
		builder.addPart(text);
		builder.addPart(filebody);
		Request request = new Request.Builder().url(protocol.url()).tag(protocol.tag()).post(builder.build()).build();
		mOkHttpClient.newCall(request).enqueue(new Callback()
		{

			@Override
			public void onFailure(final Request request, final IOException e)
			{
				J_ProgressDialogUtil.get().cancelProgressDialog();
				if (protocol.tag() instanceof Activity)
				{
					((Activity) protocol.tag()).runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (callback != null)
								callback.onFailed(protocol, e);
						}
					});
				}
				else
				{
					if (callback != null)
						callback.onFailed(protocol, e);
				}
			}

			@Override
			public void onResponse(final Response response)
			{
				J_ProgressDialogUtil.get().cancelProgressDialog();
				if (response.isSuccessful())
				{
					// Unlike postAsyn, the body is not buffered first, so processResponse reads it
					// from the connection on whichever thread it runs on.
					if (protocol.tag() instanceof Activity)
					{
						((Activity) protocol.tag()).runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								processResponse(response, protocol, callback);
							}

						});
					}
					else
					{
						processResponse(response, protocol, callback);
					}
				}
				else
				{
					if (protocol.tag() instanceof Activity)
					{
						((Activity) protocol.tag()).runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (callback != null)
									callback.onFailed(protocol, new J_ServerErrorException(response.message(), response.code()));
							}

						});
					}
					else
					{
						if (callback != null)
							callback.onFailed(protocol, new J_ServerErrorException(response.message(), response.code()));
					}

				}
			}

		});
	}

	/**
	 * 异步上传文件
	 * 
	 * @param protocol
	 * @param callback
	 */
	<T> void uploadFileAsyn(final J_IProtocol protocol, final J_Callback<T> callback)
	{
		// The whole file is read into memory and passed through J_Base64.encode on the calling
		// thread before the call is queued, so a large file delays makeRequest itself.
		Request request = new Request.Builder().url(protocol.url()).tag(protocol.tag())
				.post(RequestBody.create(protocol.mediaType(), J_Base64.encode(J_FileUtils.toByteArray(protocol.path())))).build();
		mOkHttpClient.newCall(request).enqueue(new Callback()
		{

			@Override
			public void onFailure(final Request request, final IOException e)
			{
				J_ProgressDialogUtil.get().cancelProgressDialog();
				if (protocol.tag() instanceof Activity)
				{
					((Activity) protocol.tag()).runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (callback != null)
								callback.onFailed(protocol, e);
						}
					});
				}
				else
				{
					if (callback != null)
						callback.onFailed(protocol, e);
				}
			}

			@Override
			public void onResponse(final Response response)
			{
				J_ProgressDialogUtil.get().cancelProgressDialog();
				if (response.isSuccessful())
				{
					if (protocol.tag() instanceof Activity)
					{
						((Activity) protocol.tag()).runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								processResponse(response, protocol, callback);
							}

						});
					}
					else
					{
						processResponse(response, protocol, callback);
					}
				}
				else
				{
					if (protocol.tag() instanceof Activity)
					{
						((Activity) protocol.tag()).runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								if (callback != null)
									callback.onFailed(protocol, new J_ServerErrorException(response.message(), response.code()));
							}

						});
					}
					else
					{
						if (callback != null)
							callback.onFailed(protocol, new J_ServerErrorException(response.message(), response.code()));
					}

				}
			}

		});
	}

	/**
	 * 处理服务器返回结果，按返回的rc字段回调成功或失败
	 * 
	 * @param response
	 * @param callback
	 */
	<T> void processResponse(final Response response, final J_IProtocol protocol, final J_Callback<T> callback)
	{
		String res;
		try
		{
			// body().string() reads the whole body; an IOException here, or any JSON or parse
			// error below, lands in the catch and goes to onFailed.
			res = response.body().string();
			J_CustomeApplication.get().log(res);

			/**
			 * 此处可以根据接口的返回字段做相应处理
			 */
			JSONObject jsonObject = new JSONObject(res);
			// getString throws JSONException when rc is absent, so a reply without rc is reported
			// through onFailed; jsonObject is used only for des.
			String error_code = new JSONObject(res).getString("rc");
			// Only rc 0, 1, 2 or 200 lets the protocol parse the text first; if parseResponse
			// throws, the catch reports that instead of success.
			if (error_code.equals("0") || error_code.equals("1") || error_code.equals("2") || error_code.equals("200"))
			{
				protocol.parseResponse(res);
			}
			// rc 500 never reaches parseResponse; its des text (read with getString, so des must
			// exist) and code 500 reach onFailed through the catch.
			if (error_code.equals("500"))
				throw new J_ServerErrorException(jsonObject.getString("des"), Integer.parseInt(error_code));
			else if (error_code.equals("100"))
			{
				// Session timeout is reported directly rather than thrown; optString gives an
				// empty message when des is missing, and the return skips onSuccess.
				J_CustomeApplication.get().showSessionTimeout();
				if (callback != null)
					callback.onFailed(protocol, new J_SessionTimeoutException(jsonObject.optString("des"), Integer.parseInt(error_code)));
				return;
			}
			else if (error_code.equals("201"))
			{
				// rc 201 becomes J_PhoneNotBindException with code 201 and, like 500, reaches
				// onFailed through the catch.
				throw new J_PhoneNotBindException(jsonObject.getString("des"), Integer.parseInt(error_code));
			}
			else
			{
				// Every other rc lands here, so an unlisted code such as 300 skips parseResponse
				// yet still reaches onSuccess, while rc 200 is parsed first and then onSuccess
				// gets the raw text; a null callback returns so it is not dereferenced below.
				if (callback == null)
					return;
			}

		}
		catch (Exception e)
		{
			J_CustomeApplication.get().log(e.toString());
			if (callback != null)
				callback.onFailed(protocol, e);
			return;
		}
		// 成功回调不在异常捕获范围内
		callback.onSuccess(protocol, res);

	}

	/**
	 * 异步下载文件,如果不需要进度回调，将callback置空
	 * 
	 * @param protocol
	 * @param callback
	 */
	<T> void downloadFileAsyn(final J_IProtocol protocol, final J_ProgressCallback<T> callback)
	{
		// The file name is the Md5_16 of the URL plus .apk inside the directory protocol.path(),
		// so it depends only on the URL.
		final String url = protocol.url();
		String fileName = J_Md5.Md5_16(url) + ".apk";
		final File file = new File(protocol.path(), fileName);
		// Any earlier file of that name is removed and an empty one created before the request; a
		// createNewFile failure is only printed, and FileOutputStream below creates the file
		// anyway.
		if (file.exists())
			file.delete();
		try
		{
			file.createNewFile();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}
		// No tag is set, so cancelByTag cannot cancel downloads.
		Request request = new Request.Builder().url(url).build();
		mOkHttpClient.newCall(request).enqueue(new Callback()
		{
			@Override
			public void onFailure(final Request request, final IOException e)
			{
				// Download callbacks take no protocol and are called directly on the OkHttp worker
				// thread, never moved to an Activity UI thread.
				J_ProgressDialogUtil.get().cancelProgressDialog();
				if (callback != null)
					callback.onFailed(e);
			}

			@Override
			public void onResponse(final Response response) throws IOException
			{
				J_ProgressDialogUtil.get().cancelProgressDialog();
				InputStream is = null;
				byte[] buf = new byte[2048];
				int len = 0;
				FileOutputStream fos = null;
				try
				{
					// A non-success status becomes an IOException such as "HTTP 404 Not Found",
					// caught below and passed to onFailed like a network error.
					if (!response.isSuccessful())
						throw new IOException("HTTP " + response.code() + " " + response.message());
					// contentLength() is -1 when the server sends no length, and onStart receives
					// that value unchanged.
					long total = response.body().contentLength();
					long sum = 0;
					if (callback != null)
					{
						callback.onStart(total);
					}
					is = response.body().byteStream();
					fos = new FileOutputStream(file);
					// Reads up to 2048 bytes at a time and posts progress once per read, e.g. a
					// 1,048,576-byte file gives at least 512 progress posts.
					while ((len = is.read(buf)) != -1)
					{
						sum += len;
						fos.write(buf, 0, len);
						// 在主线程中显示进度
						progressCallBack(total, sum, callback);
					}
					fos.flush();
					// onSuccess runs on the worker thread right after flush, so progress posts
					// still queued on the Handler may arrive after it; the streams are closed only
					// afterwards in finally.
					if (callback != null)
						callback.onSuccess(file);
				}
				catch (IOException e)
				{
					if (callback != null)
						callback.onFailed(e);
				}
				finally
				{
					try
					{
						if (is != null)
							is.close();
						if (fos != null)
							fos.close();
					}
					catch (IOException e)
					{

					}
				}
			}
		});
	}

	/**
	 * 将文件转成流的形式
	 * 
	 * @param contentType
	 * @param file
	 * @param callBack
	 * @return
	 */

	<T> RequestBody createProgressRequestBody(final MediaType contentType, final File file, final J_ProgressCallback<T> callBack)
	{
		// Streams the file in reads of up to 2048 bytes, reporting cumulative bytes after each
		// write through progressCallBack against a total of file.length().
		return new RequestBody()
		{

			// 重写调用实体类型
			@Override
			public MediaType contentType()
			{
				return contentType;
			}

			// 重写调用实体的长度
			@Override
			public long contentLength()
			{
				return file.length();
			}

			// 重写进行写入
			@Override
			public void writeTo(BufferedSink sink) throws IOException
			{
				// 创建一个Okio.Source隐藏输入流
				try
				{
					Source source = Okio.source(file);
					Buffer buffer = new Buffer();
					long total = contentLength();
					long current = 0;
					long length = 0;
					// source.read returns the byte count moved into buffer, or -1 at end of file;
					// sink.write(buffer, length) drains exactly those bytes.
					while ((length = source.read(buffer, 2048)) != -1)
					{
						sink.write(buffer, length);
						current += length;
						progressCallBack(total, current, callBack);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 通过Handler回调进度
	 * 
	 * @param total
	 * @param current
	 * @param callBack
	 */
	<T> void progressCallBack(final long total, final long current, final J_ProgressCallback<T> callBack)
	{
		// Posts to the shared Handler so onProgress runs on its looper thread; the null check sits
		// inside the runnable, so a post is still made for a null callback.
		mJ_ClientApiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (callBack != null)
					callBack.onProgress(total, current);

			}
		});
	}

	/*
	 * 设置证书 1.inputStream是证书文件的输入流 2.接着把证书的输入流转换为KeyStore，设置trustManagerFactory
	 * 3.KeyStore设置到胡trustManagerFactory中
	 * 4.通过SSLContext获得SSLSocketFactory对象,将自己定义证书(即自己定义的trustManager)设置到SSLContext中
	 * 5.我们通过SSLSocketFactory进行网络请求
	 * 传null时使用系统默认的证书及主机名校验
	 */
	public void setCertificates(InputStream certificates)
	{

		try
		{
			// A non-null stream replaces the trust store with just this one certificate, so
			// servers whose chain does not lead to it fail the handshake.
			if (certificates != null)
			{
				/*
				 * 创建一个默认类型的KeyStore,存储我们信任的证书 该类为JDK的数据结构
				 * 此处用 CertificateFactory来读取证书
				 */
				CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
				String certificateAlias = Integer.toString(0);
				KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
				// load(null) initializes an empty key store; without it setCertificateEntry throws
				// KeyStoreException.
				keyStore.load(null);
				keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificates));
				if (certificates != null)
				{
					try
					{
						certificates.close();
					}
					catch (IOException e)
					{
					}
				}
				SSLContext sslContext = SSLContext.getInstance("TLS");
				// 读取证书，生成trustManagerFactory
				TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				trustManagerFactory.init(keyStore);
				// Okhttp允许我们通过设置SSLSocketFacotry来设定访问访问安全https协议的证书，但是Okhttp没有提供相对方便的方法，
				// 其实只需要传入一个SSLSocketFactory的对象就行了
				// 通过trustManagerFactory获得trustManagers, trustManagers
				// 获得trustManager，并且通过trustManager创建SSLContext

				sslContext.init(null, trustManagerFactory.getTrustManagers(), new java.security.SecureRandom());
				// Only calls made after this point use the new factory, since it changes the
				// shared client.
				mOkHttpClient.setSslSocketFactory(sslContext.getSocketFactory());
			}

		}
		catch (Exception e)
		{
			// Any failure is only printed, and the client keeps its previous socket factory.
			e.printStackTrace();
		}
	}
}
