/*
 * Stand-in for the SDK's servers (sign-in and billing services, not served anywhere): the
 * platform API /plat/v1/sdk/* (own accounts: login, SMS codes, register, password, phone binding),
 * the union API /union/v1/sdk/* (downtime, init, channel login verify, real name, heartbeat, role data), the
 * cash API /cash/v1/channel/* (orders) and the pay page /charge. A plain HTTP server (JDK
 * com.sun.net.httpserver) on 127.0.0.1 at a free port; all state lives in memory and goes with it.
 *
 * Wire format: every API call but downtime (a GET) is a POST whose body is a JSON object (the SDK's VolleyRequest sends
 * it so); every answer is {"code":int,"msg":String,"data":{...}}, code 0 = success. Wrong password,
 * wrong SMS code, unknown token, unknown user or order answer a non-zero code and a message
 * (codes in SdkEndpoints). Orders stay unpaid (status 1) unless a test's own call markPaid(...) marks
 * them paid (status 2); a channel's purchase notice (the Huawei notify URL) is refused, as this
 * stand-in cannot check the store's signature. SMS codes are random; only smsCode(phone) reads them.
 *
 * API for tests and the start command:
 *   StandInServer server = StandInServer.start();   // new server, fresh state, 127.0.0.1:<free port>
 *   server.baseUrl()                                 // "http://127.0.0.1:<port>"
 *   server.writeHosts(context)                       // SharedPreferences "app_init_update_info":
 *                                                    //   sdk_url = pay_url = baseUrl() (commit);
 *                                                    //   Host/HostFuse.initBasicUrl(ctx) read them
 *   server.stop()
 * Test-only calls (what a real server's back office or the player's phone would do):
 *   smsCode(phone)                 last SMS code sent to that phone (null if none)
 *   addUser(account, password)     an existing platform account; returns its user_id
 *   bindPhone(account, phone)      binds a phone to that account
 *   markPaid(orderId)              order becomes paid (status 2); false if unknown
 *   lastOrderId(), orderStatus(id) (1 unpaid, 2 paid, 0 unknown)
 *   setInitNotice(JSONObject)      union init "init_notice" (null = none; the default)
 *   setInitUpdate(JSONObject)      union init "init_update" (null = none; the default)
 *   setRealNameSwitch(login, pay)  union init "real_name_switch" (default 0, 0)
 *   setHeartbeat(isResume, tips)   heartbeat answer (isResume null = computed: 0 when the real-name
 *                                  switch "login" is on and the user has no real name, else 1)
 *   failNext(path, code, msg)      the next call to path (e.g. "/union/v1/sdk/login") answers code/msg
 *   requests(path), lastRequest(path)  the JSON bodies received on path, oldest first
 * Run alone: java ... standin.server.StandInServer  (prints the base URL, serves until killed).
 */
package standin.server;

import android.content.Context;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {

    static final Charset UTF8 = Charset.forName("UTF-8");

    private final HttpServer http;
    private final ExecutorService pool;
    private final String baseUrl;
    /** Server state and request handling; every call holds its lock. */
    final SdkEndpoints api;

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        api = new SdkEndpoints(baseUrl);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Starts a new server with fresh state on 127.0.0.1 at a free port. */
    public static StandInServer start() {
        try {
            StandInServer server = new StandInServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** Writes sdk_url and pay_url (both this server) where the SDK looks for its server. */
    public StandInServer writeHosts(Context context) {
        writeHosts(context, baseUrl, baseUrl);
        return this;
    }

    public static void writeHosts(Context context, String sdkUrl, String payUrl) {
        SharedPreferences.Editor editor = context.getSharedPreferences("app_init_update_info", Context.MODE_PRIVATE).edit();
        editor.putString("sdk_url", sdkUrl);
        editor.putString("pay_url", payUrl);
        editor.commit();
    }

    // ---------------------------------------------------------------- test-only calls

    public String smsCode(String phone) {
        return api.smsCode(phone);
    }

    public String addUser(String account, String password) {
        return api.addUser(account, password);
    }

    public void bindPhone(String account, String phone) {
        api.bindPhoneTo(account, phone);
    }

    public boolean markPaid(String orderId) {
        return api.markPaid(orderId);
    }

    public String lastOrderId() {
        return api.lastOrderId();
    }

    public int orderStatus(String orderId) {
        return api.orderStatus(orderId);
    }

    public void setInitNotice(JSONObject notice) {
        api.setInitNotice(notice);
    }

    public void setInitUpdate(JSONObject update) {
        api.setInitUpdate(update);
    }

    public void setRealNameSwitch(int login, int pay) {
        api.setRealNameSwitch(login, pay);
    }

    public void setHeartbeat(Integer isResume, String tips) {
        api.setHeartbeat(isResume, tips);
    }

    public void failNext(String path, int code, String msg) {
        api.failNext(path, code, msg);
    }

    public List<JSONObject> requests(String path) {
        return api.requests(path);
    }

    public JSONObject lastRequest(String path) {
        List<JSONObject> list = api.requests(path);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            byte[] raw = readAll(exchange.getRequestBody());
            SdkEndpoints.Page page = api.page(path, query);
            if (page != null) {
                send(exchange, page.status, page.contentType, page.body.getBytes(UTF8));
                return;
            }
            JSONObject body = parseBody(raw, exchange.getRequestHeaders().getFirst("Content-Type"));
            SdkEndpoints.Reply reply;
            if (body == null) {
                reply = SdkEndpoints.Reply.fail(SdkEndpoints.BAD_PARAMS, "请求参数格式错误");
            } else {
                reply = api.handle(path, body);
            }
            int status = reply.code == SdkEndpoints.NOT_FOUND ? 404 : 200;
            send(exchange, status, "application/json; charset=utf-8", reply.toJson().toString().getBytes(UTF8));
        } catch (RuntimeException e) {
            JSONObject err = SdkEndpoints.Reply.fail(500, "服务器内部错误").toJson();
            send(exchange, 500, "application/json; charset=utf-8", err.toString().getBytes(UTF8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A JSON object body (what the SDK sends); a form body is read into one too; null if unreadable. */
    private static JSONObject parseBody(byte[] raw, String contentType) {
        String text = new String(raw, UTF8).trim();
        if (text.isEmpty()) {
            return new JSONObject();
        }
        if (text.startsWith("{")) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                return null;
            }
        }
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            return new JSONObject(parseForm(text));
        }
        return null;
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                map.put(key, value);
            }
        }
        return map;
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start();
        System.out.println("stand-in server: " + server.baseUrl());
        Thread.currentThread().join();
    }

    static List<JSONObject> copyList(List<JSONObject> list) {
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
    }
}
