package cn.evtelix.core.nat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.evtelix.core.entity.ResultInfo;
import cn.evtelix.core.inter.IRequestCallback;
import cn.evtelix.core.utils.Logcat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;

import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the SDK's server requests through Volley. The server answers a JSON object
 * {"code":int,"msg":String,"data":{...}}; code 0 is success. The callback gets code, msg and
 * data as JSON text, always on the main thread (Volley delivers there); it may be null.
 * A failed connection or an unreadable reply reaches the callback with code -1.
 */
public class VolleyRequest {

    /** One request's timeout. POSTs are not retried: a retry could make an order or an SMS code twice. */
    private static final int TIMEOUT_MS = 15000;

    private static RequestQueue sQueue;
    private static Context sQueueContext;

    /** Receives one reply, already split into the envelope's parts. */
    public interface Reply {
        void onReply(int code, String msg, String data);
    }

    public static void post(Context context, String url, JSONObject body, final IRequestCallback requestCallback) {
        send(context, Request.Method.POST, url, body, requestCallback == null ? null : new Reply() {
            @Override
            public void onReply(int code, String msg, String data) {
                ResultInfo resultInfo = new ResultInfo();
                resultInfo.code = code;
                resultInfo.msg = msg;
                resultInfo.data = data;
                requestCallback.onResponse(resultInfo);
            }
        });
    }

    /**
     * Sends one request (method: Request.Method.GET or POST; body may be null) and hands the
     * reply to reply (may be null) on the main thread.
     */
    public static void send(Context context, int method, final String url, JSONObject body, final Reply reply) {
        Logcat.d("请求地址 : " + url);
        Logcat.d("请求参数 : " + body);
        if (TextUtils.isEmpty(url)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (reply != null) {
                        reply.onReply(-1, "请求地址为空", null);
                    }
                }
            });
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(method, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logcat.d("返回结果 : " + url + " : " + response);
                        deliver(reply, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logcat.e("请求失败 : " + url + " : " + error);
                        JSONObject envelope = null;
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null && networkResponse.data != null) {
                            try {
                                envelope = new JSONObject(new String(networkResponse.data, Charset.forName("UTF-8")));
                            } catch (Exception e) {
                                envelope = null;
                            }
                        }
                        if (envelope != null && envelope.has("code")) {
                            deliver(reply, envelope);
                        } else if (reply != null) {
                            String why = networkResponse != null ? "HTTP " + networkResponse.statusCode
                                    : error.getClass().getSimpleName();
                            reply.onReply(-1, "网络请求失败，请检查网络后重试 (" + why + ")", null);
                        }
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        request.setShouldCache(false);
        queue(context).add(request);
    }

    private static void deliver(Reply reply, JSONObject envelope) {
        if (reply == null) {
            return;
        }
        int code = envelope.optInt("code", -1);
        String msg = envelope.isNull("msg") ? null : envelope.optString("msg");
        Object data = envelope.opt("data");
        String dataText = null;
        if (data instanceof JSONObject || data instanceof JSONArray) {
            dataText = data.toString();
        } else if (data != null && data != JSONObject.NULL) {
            dataText = String.valueOf(data);
        }
        reply.onReply(code, msg, dataText);
    }

    /** One queue per application; a new application (as in each Robolectric test) gets a new one. */
    private static synchronized RequestQueue queue(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sQueue == null || sQueueContext != app) {
            if (sQueue != null) {
                sQueue.stop();
            }
            sQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            sQueue.start();
            sQueueContext = app;
        }
        return sQueue;
    }

}
