/*
 * NetClient subclass that encrypts each request parameter, then sends it through the parent client
 * or, in AppEnvironment.testMode, through a shared MockHttpClient. Asynchronous non-cache requests
 * go through CachedProtocolTask. Its buildRequest wraps non-plain parameters in three steps: Gson
 * turns them into JSON, Des3Util encrypts that JSON to hex, and signRequestData signs the result.
 * setSslCertificate swaps the shared async client's socket factory for one that pins the server's
 * public key.
 */
package com.talrinor.wepay.app.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talrinor.maframe.Result;
import com.talrinor.maframe.TypedResult;
import com.talrinor.maframe.concurrent.Callbackable;
import com.talrinor.maframe.concurrent.ThreadUncaughtExceptionHanlder;
import com.talrinor.network.NetClient;
import com.talrinor.network.protocol.CacheRequestParam;
import com.talrinor.network.protocol.Request;
import com.talrinor.network.protocol.RequestParam;
import com.talrinor.wepay.app.AppEnvironment;
import com.talrinor.wepay.request.PlainRequestParam;
import com.talrinor.wepay.request.SdkRequestParam;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import android.util.Base64;

import talrinor.app.server.util.Des3Util;
import talrinor.app.server.util.Md5Util;
import talrinor.app.server.util.RsaUtil;

public final class PayNetClient extends NetClient {

	/**
	 * Created on the first test-mode request, then shared by all clients and tasks.
	 */
	private static MockHttpClient cacheTransport = null;

	public PayNetClient() {
		super();
	}

	public PayNetClient(Context context) {
		super(context);
	}

	static {
		// Runs once when the class loads, so every client uses the same app-wide image cache.
		imageCache = AppImageCache.getInstance();
	}

	@Override
	public final <DataType, MessageType> void payExecute(RequestParam requestParam,
			final Callbackable<Result<DataType>> callback) {
		// encrypt() runs before routing, so both the mock and the real path receive encrypted
		// parameters.
		requestParam.encrypt();

		// Cache parameters skip CachedProtocolTask and go straight to the parent or the mock. All
		// other parameters use the task, which adds the Des3 wrapping.
		if (requestParam instanceof CacheRequestParam) {
			if (AppEnvironment.testMode) {
				if (cacheTransport == null) {
					cacheTransport = new MockHttpClient();
				}
				cacheTransport.executeMockRequest(requestParam, callback);
			} else {
				super.payExecute(requestParam, callback);
			}
		} else {
			CachedProtocolTask<DataType, MessageType> task = new CachedProtocolTask<DataType, MessageType>(mContext,
					requestParam, callback);
			task.execute();
		}

	}

	@Override
	public final void rawPayExecute(RequestParam requestParam, final Callbackable<String> callback) {
		requestParam.encrypt();

		if (AppEnvironment.testMode) {
			if (cacheTransport == null) {
				cacheTransport = new MockHttpClient();
			}
			// In test mode, raw string requests are answered by the mock's handleKeyExchange.
			cacheTransport.handleKeyExchange(requestParam, callback);
		} else {
			super.rawPayExecute(requestParam, callback);
		}

	}

	@Override
	public final <DataType, MessageType> TypedResult<DataType, MessageType> payExecute(RequestParam requestParam) {
		requestParam.encrypt();

		// The synchronous form always goes to the parent client, whatever testMode says.
		TypedResult<DataType, MessageType> result = super.payExecute(requestParam);
		
		return result;
	}

	/**
	 * Computes Md5Util.md5Lower32 of data, encrypts its UTF-8 bytes with RsaUtil using the
	 * embedded public key, and Base64-encodes the result. Base64.DEFAULT output contains line
	 * breaks. If encryption throws, the error is printed and "" is returned.
	 */
	public static String signRequestData(final String data) throws IOException, Exception {

		String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCuIPL0dTw6lB2fj627xzIqr73CrLjZ4n+1KtROdLNbvPKJhHbS+x0qO3c3QDcsJG+tVQ23xiIgz6Ma8ZVk1Byrz5/nV8yydEjFngvVEgR/txra5itVBShudqBL/jSK/AoV24cPRMx30NG371va7JtLMbPTn3YnLp3c41TOOBiqGQIDAQAB";
		// MD5 digest
		final String md5 = Md5Util.md5Lower32("", data, "");
		
		String sign = "";
		try {
			byte[] messageBytesEnc = RsaUtil.encryptByPublicKey(md5.getBytes("UTF-8"), publicKey);
			sign = Base64.encodeToString(messageBytesEnc, Base64.DEFAULT);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return sign;
	}
	
	/**
	 * Returns null for null or empty input, and "" if Des3Util throws. Otherwise it returns the
	 * hex string Des3Util produces with its DEFAULT_KEY.
	 */
	private static String encryptWithDes3(String originalString) {
		
		if(TextUtils.isEmpty(originalString))
			return null;
		
		String encryptString = "";

		try {
			encryptString = Des3Util.encrypt2HexString(Des3Util.DEFAULT_KEY, originalString);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return encryptString;

	}
	
	/**
	 * Adds the testMode switch and the encrypted, signed request body to NetClient's typed
	 * protocol task.
	 */
	private static final class CachedProtocolTask<DataType, MessageType> extends
			NetClient.TypedProtocolTask<DataType, MessageType> {

		public CachedProtocolTask(Context context, RequestParam requestParam,
				Callbackable<Result<DataType>> responseCallback) {
			super(context, requestParam, responseCallback);
		}

		@Override
		public final void execute() {
			if (AppEnvironment.testMode) {
				if (cacheTransport == null) {
					cacheTransport = new MockHttpClient();
				}
				cacheTransport.executeMockRequest(requestParam, responseCallback);
			} else {
				super.execute();
			}
		}

		@Override
		protected final Request buildRequest() throws UnsupportedEncodingException {
			// PlainRequestParam is built by the parent as is. Any other parameter is sent as an
			// SdkRequestParam holding only data and sdkInternalSign.
			if (requestParam instanceof PlainRequestParam) {
				return super.buildRequest();

			} else {
				SdkRequestParam dataRequestParam = new SdkRequestParam();
				dataRequestParam.data = encryptWithDes3(new Gson().toJson(requestParam));
				try {
					// If signing throws, sdkInternalSign stays unset and the request is still
					// built and sent.
					dataRequestParam.sdkInternalSign = signRequestData(dataRequestParam.data);

				} catch (Exception e) {
				}
				return payProtocol.buildRequest(requestParam, dataRequestParam);

			}
		}

		@Override
		protected final ProtocolResponseHandler<DataType, MessageType> getResponseHandler() {
			return new ProtocolResponseHandler<DataType, MessageType>(requestParam, responseCallback) {

				@Override
				protected final boolean onSuccess(TypedResult<DataType, MessageType> result) {
					return false;
				}

			};
		}

	}

    /**
     * Replaces the static async client's SSL factory with a PinnedSocketFactory for these key
     * bytes. If construction fails, the exception goes to ThreadUncaughtExceptionHanlder and the
     * previous factory stays in place.
     */
    public static void setSslCertificate(byte[] publicKey) {
        try {
            PinnedSocketFactory factory = new PinnedSocketFactory(publicKey);
            asyncClient.setSSLSocketFactory(factory);
        } catch (Exception e1) {
            new ThreadUncaughtExceptionHanlder().uncaughtException(e1);
        }

    }
}
