// Stand-in for the maker's com.talrinor.network library (not available here): HTTP client of the protocol.
package com.talrinor.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrinor.maframe.Result;
import com.talrinor.maframe.ResultHandler;
import com.talrinor.maframe.TypedResult;
import com.talrinor.maframe.cache.ImageMemoryCache;
import com.talrinor.maframe.concurrent.Callbackable;
import com.talrinor.network.protocol.CPProtocol;
import com.talrinor.network.protocol.CPProtocolGroup;
import com.talrinor.network.protocol.Request;
import com.talrinor.network.protocol.RequestParam;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.HttpsURLConnection;

/**
 * Posts request params as JSON with HttpURLConnection and parses the reply envelope
 * {resultCode, resultMsg, resultData}, resultData into the action's bean class. Requests run on a
 * background thread; callbacks are delivered on the main thread.
 */
public class NetClient {
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private static final Gson gson = new Gson();
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "NetClient");
            thread.setDaemon(true);
            return thread;
        }
    });

    protected static final CPProtocolGroup payProtocol = new CPProtocolGroup();
    protected static ImageMemoryCache imageCache = null;
    protected static final AsyncClient asyncClient = new AsyncClient();

    protected Context mContext;

    public NetClient() {
    }

    public NetClient(Context context) {
        mContext = context;
    }

    public static void addProtocol(CPProtocol protocol) {
        protocol.load(payProtocol);
    }

    public <DataType, MessageType> void payExecute(RequestParam requestParam,
            Callbackable<Result<DataType>> callback) {
        new TypedProtocolTask<DataType, MessageType>(mContext, requestParam, callback).execute();
    }

    /**
     * Posts requestParam and hands back the whole reply body. A transport failure gives
     * {"resultCode":-1,"resultMsg":...} instead, so the string is never null.
     */
    public void rawPayExecute(RequestParam requestParam, final Callbackable<String> callback) {
        final Request request;
        try {
            request = payProtocol.buildRequest(requestParam);
        } catch (UnsupportedEncodingException e) {
            callback.callback(failureBody(e));
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = post(request);
                } catch (IOException e) {
                    body = failureBody(e);
                }
                final String reply = body;
                ResultHandler.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(reply);
                    }
                });
            }
        });
    }

    /**
     * Posts requestParam on the calling thread. Never returns null; a failure has code -1.
     */
    public <DataType, MessageType> TypedResult<DataType, MessageType> payExecute(RequestParam requestParam) {
        try {
            return send(payProtocol.buildRequest(requestParam));
        } catch (UnsupportedEncodingException e) {
            return failure(e);
        }
    }

    /**
     * Gets a bitmap, from imageCache when it holds the URL. A failure has code -1.
     */
    public void loadImage(final String url, final Callbackable<Result<Bitmap>> callback) {
        Bitmap cached = imageCache == null ? null : imageCache.get(url);
        if (cached != null) {
            Result<Bitmap> result = new Result<Bitmap>();
            result.obj = cached;
            callback.callback(result);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Result<Bitmap> result = new Result<Bitmap>();
                try {
                    Bitmap bitmap = download(url);
                    if (bitmap == null) {
                        result.code = -1;
                        result.message = "Not an image: " + url;
                    } else {
                        if (imageCache != null) {
                            imageCache.put(url, bitmap);
                        }
                        result.obj = bitmap;
                    }
                } catch (IOException e) {
                    result.code = -1;
                    result.message = describe(e);
                }
                ResultHandler.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(result);
                    }
                });
            }
        });
    }

    /**
     * One protocol request: buildRequest on the calling thread, the POST on a background thread,
     * the parsed reply through getResponseHandler on the main thread.
     */
    public static class TypedProtocolTask<DataType, MessageType> {
        protected RequestParam requestParam;
        protected Callbackable<Result<DataType>> responseCallback;

        // The context is not needed to send the request.
        public TypedProtocolTask(Context context, RequestParam requestParam,
                Callbackable<Result<DataType>> responseCallback) {
            this.requestParam = requestParam;
            this.responseCallback = responseCallback;
        }

        public void execute() {
            final ProtocolResponseHandler<DataType, MessageType> handler = getResponseHandler();
            final Request request;
            try {
                request = buildRequest();
            } catch (UnsupportedEncodingException e) {
                handler.handle(NetClient.<DataType, MessageType>failure(e));
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final TypedResult<DataType, MessageType> result = send(request);
                    ResultHandler.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            handler.handle(result);
                        }
                    });
                }
            });
        }

        protected Request buildRequest() throws UnsupportedEncodingException {
            return payProtocol.buildRequest(requestParam);
        }

        protected ProtocolResponseHandler<DataType, MessageType> getResponseHandler() {
            return new ProtocolResponseHandler<DataType, MessageType>(requestParam, responseCallback);
        }
    }

    /**
     * Passes a parsed reply to the callback unless onSuccess consumes it.
     */
    public static class ProtocolResponseHandler<DataType, MessageType> {
        private final Callbackable<Result<DataType>> responseCallback;

        // The param is not needed to deliver the reply.
        public ProtocolResponseHandler(RequestParam requestParam,
                Callbackable<Result<DataType>> responseCallback) {
            this.responseCallback = responseCallback;
        }

        /**
         * Sees a successful reply first; true means it was consumed and the callback is skipped.
         */
        protected boolean onSuccess(TypedResult<DataType, MessageType> result) {
            return false;
        }

        void handle(TypedResult<DataType, MessageType> result) {
            if (result.code == 0 && onSuccess(result)) {
                return;
            }
            if (responseCallback != null) {
                responseCallback.callback(result);
            }
        }
    }

    /**
     * Holds the socket factory for HTTPS connections (the pinned one once a certificate is set).
     */
    public static final class AsyncClient {
        private volatile javax.net.ssl.SSLSocketFactory socketFactory = null;

        public void setSSLSocketFactory(org.apache.http.conn.ssl.SSLSocketFactory factory) {
            socketFactory = factory == null ? null : new SocketFactoryAdapter(factory);
        }

        void apply(HttpsURLConnection connection) {
            javax.net.ssl.SSLSocketFactory factory = socketFactory;
            if (factory != null) {
                connection.setSSLSocketFactory(factory);
            }
        }
    }

    /**
     * Lets HttpsURLConnection use an Apache SSLSocketFactory: its sockets come from the Apache
     * factory's createSocket() and createSocket(Socket, host, port, autoClose).
     */
    private static final class SocketFactoryAdapter extends javax.net.ssl.SSLSocketFactory {
        private final org.apache.http.conn.ssl.SSLSocketFactory factory;

        SocketFactoryAdapter(org.apache.http.conn.ssl.SSLSocketFactory factory) {
            this.factory = factory;
        }

        private static javax.net.ssl.SSLSocketFactory platform() {
            return (javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault();
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return platform().getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return platform().getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket() throws IOException {
            return factory.createSocket();
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            return factory.createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return factory.createSocket(new Socket(host, port), host, port, true);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
                throws IOException {
            return factory.createSocket(new Socket(host, port, localAddress, localPort), host, port, true);
        }

        @Override
        public Socket createSocket(InetAddress address, int port) throws IOException {
            return factory.createSocket(new Socket(address, port), address.getHostName(), port, true);
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
                throws IOException {
            return factory.createSocket(new Socket(address, port, localAddress, localPort),
                    address.getHostName(), port, true);
        }
    }

    /**
     * Posts request and parses the reply envelope. Transport and parse errors give code -1.
     */
    @SuppressWarnings("unchecked")
    private static <DataType, MessageType> TypedResult<DataType, MessageType> send(Request request) {
        try {
            JsonObject envelope = JsonParser.parseString(post(request)).getAsJsonObject();
            TypedResult<DataType, MessageType> result = new TypedResult<DataType, MessageType>();
            result.code = envelope.get("resultCode").getAsInt();
            JsonElement message = envelope.get("resultMsg");
            result.message = message == null || message.isJsonNull() ? null : message.getAsString();
            JsonElement data = envelope.get("resultData");
            if (data != null && !data.isJsonNull() && request.responseClass != null) {
                result.obj = (DataType) gson.fromJson(data, request.responseClass);
            }
            return result;
        } catch (IOException | RuntimeException e) {
            return failure(e);
        }
    }

    private static <DataType, MessageType> TypedResult<DataType, MessageType> failure(Exception e) {
        TypedResult<DataType, MessageType> result = new TypedResult<DataType, MessageType>();
        result.code = -1;
        result.message = describe(e);
        return result;
    }

    private static String failureBody(Exception e) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("resultCode", -1);
        envelope.addProperty("resultMsg", describe(e));
        return gson.toJson(envelope);
    }

    private static String describe(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
    }

    /**
     * Posts the request body and returns the reply body; a status other than 2xx is an IOException.
     */
    private static String post(Request request) throws IOException {
        HttpURLConnection connection = open(request.url);
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", request.contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.body);
            }
            try (InputStream in = replyStream(connection)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    private static Bitmap download(String url) throws IOException {
        HttpURLConnection connection = open(url);
        try (InputStream in = replyStream(connection)) {
            return BitmapFactory.decodeStream(in);
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        if (connection instanceof HttpsURLConnection) {
            asyncClient.apply((HttpsURLConnection) connection);
        }
        return connection;
    }

    private static InputStream replyStream(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        if (status / 100 != 2) {
            throw new IOException("HTTP " + status);
        }
        return connection.getInputStream();
    }
}
