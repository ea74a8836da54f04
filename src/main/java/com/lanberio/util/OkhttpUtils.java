/*
 * Wraps one shared OkHttpClient in a singleton that sends GET, form POST and JSON POST requests,
 * either queued asynchronously through doResult or run on the calling thread through doSynTask.
 * Both paths report through ResultCallback: onSuccess gets the body string, or the raw Response
 * for some GETs, and onFail gets an exception. Each request built with a body carries a User-Agent
 * assembled from app, SDK and room fields. The last synchronous call is kept in startDownCall so
 * closeDownLoadTask can cancel it from another thread.
 */
package com.lanberio.util;

import com.lanberio.common.DBYHelper;
import com.lanberio.live.DBYSDK;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkhttpUtils {
    private static final String APP_PACKNAME = "AppPackage/";
    private static final String JOIN_ROOM = "JoinRoomType/";
    private static final String ROOMID = "RoomId/";
    private static final String SDK_BUILDTIME = "AndroidBuildTime/";
    private static final String SDK_GIT_BRANCH = "AndroidGitBranch/";
    private static final String SDK_GIT_COMMITID = "AndroidGitCommitId/";
    private static final String SDK_VERSION = "AndroidSdkVersion/";
    private static final String SEPARATE = ";";
    /**
     * Built once in the constructor; every request from this instance shares its dispatcher,
     * thread pool and connection pool.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Only the most recent synchronous call is held, so concurrent synchronous calls overwrite
     * each other and cancellation reaches just the last one.
     */
    private Call startDownCall;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final String USER_AGENT = "User-Agent";

    /**
     * Reading OkhttpUtilsHolder.instance runs the holder's static initializer first, so the field
     * is normally set before the null check and the locked branch is skipped.
     */
    public static OkhttpUtils getInstance() {
        if (OkhttpUtilsHolder.instance == null) {
            synchronized (OkhttpUtilsHolder.instance) {
                if (OkhttpUtilsHolder.instance == null) {
                    OkhttpUtilsHolder.instance = new OkhttpUtils();
                }
            }
        }

        return OkhttpUtilsHolder.instance;
    }

    private OkhttpUtils() {
        // Five fixed threads with a queue of 64; when the queue is full, DiscardOldestPolicy drops
        // the oldest waiting task to make room for the new one.
        ThreadPoolExecutor httpclientThreadPool = new ThreadPoolExecutor(5, 5, 5,
                TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(64),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        // The dispatcher admits up to 10 running calls but the pool has 5 threads, so with 10
        // admitted calls, 5 run and 5 wait in the executor queue.
        Dispatcher dispatcher = new Dispatcher(httpclientThreadPool);
        // 最大请求数
        dispatcher.setMaxRequests(10);
        // 设置每个主机的最大请求数
        dispatcher.setMaxRequestsPerHost(5);
        // No automatic retry on connection failure; up to 5 idle connections are kept, each
        // evicted after 1 second idle.
        mOkHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .dispatcher(dispatcher)
                .connectionPool(new ConnectionPool(5, 1, TimeUnit.SECONDS))
                .build();
    }

    /***
     * 封装的异步请求方式
     */
    public void get(String url, final ResultCallback callback) {
        // Removing before adding leaves exactly one User-Agent header on the request.
        Request request = new Request.Builder()
                .removeHeader(USER_AGENT)
                .addHeader(USER_AGENT,getUserAgent())
                .url(url).build();
        doResult(callback, request);

    }


    /**
     * Returns null when the call throws IOException; a non-null Response is not closed here, so
     * the caller must close it.
     */
    public Response  getSyn(String url) {
        Request request = new Request.Builder().url(url).build();
        Response response =null;
        try {
            response = mOkHttpClient.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Passing true makes doSynTask hand the Response itself to onSuccess, and it is closed as soon
     * as onSuccess returns.
     */
    public void getSyn( String url,final ResultCallback callback) {
        Request request = new Request.Builder().url(url).build();
        doSynTask(request,callback,true);
    }

    /***
     * 关闭下载任务并取消所有请求
     */
    public void closeDownLoadTask() {
        if (startDownCall != null) {
            startDownCall.cancel();
            startDownCall = null;
        }
        // Cancels queued and running asynchronous calls as well, not only the synchronous call.
        if (mOkHttpClient != null && mOkHttpClient.dispatcher() != null) {
            mOkHttpClient.dispatcher().cancelAll();
        }
    }

    /**
     * 方法描述：取消请求队列
     */
    public void closeAllRequest() {

        mOkHttpClient.dispatcher().cancelAll();

    }

    public void post(String url, FormBody params, final ResultCallback callback) {
        Request request;
        // A null params builds a plain GET with no custom User-Agent, not an empty POST.
        if (params == null) {
            request = new Request.Builder().url(url).build();
        } else {
            request = new Request.Builder()
                    .removeHeader(USER_AGENT)
                    .addHeader(USER_AGENT,getUserAgent())
                    .url(url)
                    .post(params)
                    .build();
        }

        doResult(callback, request);
    }


    /**
     * 请求同步
     * isGet为true时回调Response，否则回调响应体字符串
     */
    private void doSynTask(final Request request, final ResultCallback synCallback,boolean isGet) {
        Response response=null;
        try {
            // Stored before execute so closeDownLoadTask can cancel it while this thread blocks.
            startDownCall = mOkHttpClient.newCall(request);
             response = startDownCall.execute();
            // With isGet false the body is read into a string here, e.g. a 200 reply of {"a":1}
            // reaches onSuccess as that text.
            if (response!=null&&response.isSuccessful()){
                if (synCallback != null) {
                    if (!isGet){
                        synCallback.onSuccess(response.body().string());
                    }else {
                        synCallback.onSuccess(response);
                    }
                }
            }else {
                // An unsuccessful status such as 500 is reported as an IOException whose message
                // is response.toString().
                if ( synCallback != null && response!=null) {
                    synCallback.onFail(new IOException(response.toString()));
                }
            }

        } catch (IOException e) {
            if ( synCallback != null) {
                synCallback.onFail(e);
            }
        }finally {
            // Runs after the callback returns, so an onSuccess that got a Response must finish
            // reading its body before returning.
            if (response!=null){
                response.close();
            }
        }
    }




    /**
     * 同步POST请求
     */
    public void postSyn(String url, FormBody params, final ResultCallback synCallback) {
        Request postRequest;
        if (params == null) {
            postRequest = new Request.Builder().url(url).build();
        } else {
            postRequest = new Request.Builder()
                    .removeHeader(USER_AGENT)
                    .addHeader(USER_AGENT,getUserAgent())
                    .url(url)
                    .post(params)
                    .build();
        }
        doSynTask(postRequest, synCallback,false);
    }
    /**
     * 方法描述：以JSON字符串作为请求体的异步POST请求
     */
    public void postJson(String url,String json, ResultCallback resultCallback) {
        // Sent with the JSON media type constant, so the body is labeled as UTF-8 JSON.
        RequestBody body = RequestBody.create(JSON,json);
        Request request = new Request.Builder()
                .removeHeader(USER_AGENT)
                .addHeader(USER_AGENT,getUserAgent())
                .url(url)
                .post(body)
                .build();
        doResult(resultCallback, request);
    }

    /**
     * Produces segments joined by semicolons, e.g.
     * AppPackage/<packagename>;AndroidSdkVersion/...;AndroidBuildTime/...;AndroidGitCommitId/...;
     * followed by the getsdkUA text.
     */
    public static  String getUserAgent(){
        StringBuilder  stringBuilder =new StringBuilder();
        stringBuilder

                .append(APP_PACKNAME)
                .append(DBYHelper.packagename)
                .append(SEPARATE)
                .append(SDK_VERSION)
                .append("2.5.9.4_0")
                .append(SEPARATE)
                .append(SDK_BUILDTIME)
                .append("20200204145621")
                .append(SEPARATE)
                .append(SDK_GIT_COMMITID)
                .append("0e9dbbc33bc523f3457f7b3b563ef72d32502e61")
                .append(SEPARATE)
                .append(getsdkUA());
        return stringBuilder.toString();
    }


    private static String  getsdkUA(){
        StringBuilder  stringBuilder =new StringBuilder();
    // The RoomId segment is added only when a room id is set; the cpp version string always ends
    // the result.
    if (DBYSDK.getInstance().getRoomId()!=null){
        stringBuilder
                .append(ROOMID)
                .append(DBYSDK.getInstance().getRoomId())
                .append(SEPARATE);
    }

        stringBuilder.append(DBYSDK.getInstance().getCppVersion());
        return stringBuilder.toString();
    }

    /**
     * 空实现的请求回调
     */
    public static class DefaultResultCallback<T>    implements ResultCallback<T>{
        /**
         * Both methods do nothing, so a subclass may override just the one it needs.
         */
        @Override
        public void onFail(final Exception e) {

        }

        @Override
        public void onSuccess(final T response) {

        }

    }

    /**
     * 统一封装处理请求
     */
    private void doResult(final ResultCallback callback, Request request) {

        // Callbacks run on an OkHttp dispatcher thread, not the caller's thread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure( Call call,  IOException e) {
                e.printStackTrace();
                failcallback(callback, e);
                call.cancel();
            }

            @Override
            public void onResponse( Call call, Response response) throws IOException {

                try {
                    String msg = response.message();
                    if (response.isSuccessful()) {
                        // For URLs whose path contains Constants.ONLINE_PLAY_BACK_LAST_NAME the
                        // Response is passed unread; every other successful reply delivers the
                        // body string.
                        if (response.request().url().url().getPath().contains(Constants.ONLINE_PLAY_BACK_LAST_NAME)){
                            successCallback(callback, response);
                        }else {
                            successCallback(callback, msg, response.body().string());
                        }
                    } else {
                        // The failure message is just the status code, e.g. "404".
                        failcallback(callback, new RuntimeException(response.code()+""));
                    }
                }catch (IOException e){
                    // Reading the body failed: the call failed.
                    failcallback(callback, e);
                }catch (Exception e){
                    // Other exceptions thrown here, including those from the callbacks, are only
                    // printed and never reach onFail.
                    e.printStackTrace();
                } finally {
                    // Closes the response for every branch, including after a raw Response was
                    // handed to onSuccess.
                    response.close();
                }
            }

        });

    }

    /**
     * 处理请求失败的回调方法
     */
    private void failcallback(final ResultCallback callback, final Exception e) {
                // The callback is not null-checked here, unlike in doSynTask.
                callback.onFail(e);

    }

    /**
     * 回调成功后调用回调
     */

    private void successCallback(final ResultCallback callback, final String msg, final String response) {

                callback.onSuccess(response);

    }

    private  void successCallback(final ResultCallback  callback, final Response  response) {
        callback.onSuccess(response);

    }

    /**
     * 发送请求的回调接口
     */
    public static interface ResultCallback<T> {
        void onSuccess(T response);

        void onFail(Exception e);
    }

    /**
     * 单例模式内部类
     */
    private static class OkhttpUtilsHolder {
        /**
         * Created eagerly when the holder class is first loaded.
         */
        private static OkhttpUtils instance = new OkhttpUtils();
    }
}
