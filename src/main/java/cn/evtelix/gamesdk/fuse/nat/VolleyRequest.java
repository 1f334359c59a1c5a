package cn.evtelix.gamesdk.fuse.nat;

import android.content.Context;

import cn.evtelix.gamesdk.base.entity.ResultInfo;
import cn.evtelix.gamesdk.base.inter.IRequestCallback;

import com.android.volley.Request;

import org.json.JSONObject;

/**
 * The fuse layer's server requests. The HTTP work and the reply envelope {code,msg,data} are
 * cn.evtelix.core.nat.VolleyRequest's; this class only hands the reply on as the fuse ResultInfo.
 * Callbacks run on the main thread and may be null.
 */
public class VolleyRequest {

    public static void get(Context context, String url, IRequestCallback requestCallback) {
        cn.evtelix.core.nat.VolleyRequest.send(context, Request.Method.GET, url, null, reply(requestCallback));
    }

    public static void post(Context context, String url, JSONObject body, IRequestCallback requestCallback) {
        cn.evtelix.core.nat.VolleyRequest.send(context, Request.Method.POST, url, body, reply(requestCallback));
    }

    private static cn.evtelix.core.nat.VolleyRequest.Reply reply(final IRequestCallback requestCallback) {
        if (requestCallback == null) {
            return null;
        }
        return new cn.evtelix.core.nat.VolleyRequest.Reply() {
            @Override
            public void onReply(int code, String msg, String data) {
                ResultInfo resultInfo = new ResultInfo();
                resultInfo.code = code;
                resultInfo.msg = msg;
                resultInfo.data = data;
                requestCallback.onResponse(resultInfo);
            }
        };
    }

}
