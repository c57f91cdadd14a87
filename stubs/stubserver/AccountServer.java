/*
 * Stand-in for the account and pay server (a sign-in and billing service), not the real one.
 * A small HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1:18931 that keeps everything
 * in memory and does the work from its input: registers accounts and checks passwords, sends
 * 6-digit SMS codes (readable through lastSmsCode, as the phone would receive them), binds phones,
 * records real names (age from the ID number), exchanges one-tap tokens for phone accounts,
 * records logs, role data and play times, and creates orders that stay unpaid unless a test's own
 * markPaid call says otherwise. Needs no Android class: it also runs in a plain JVM (main).
 *
 * API requests: any method on "/" with ct and ac in the query; parameters from the query and the
 * form body. Replies {"code":0,"msg":..,"data":{"d":<AES/ECB/PKCS5 of the JSON, Base64>,"ts":..}}
 * with key = even-index chars of md5(ts)+md5(ts); errors {"code":1,"msg":..,"data":{}}.
 * Pages: GET /pay?order_id=.., /red_dot (plain JSON), /center, /agreement, /policy.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AccountServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18931;
    public static final String APP_ID = "10001";
    public static final String APP_KEY = "demo_key";
    /** Seconds an SMS code stays valid. */
    public static final int CODE_TIMEOUT = 300;

    /** Config keys the server uses itself and does not answer in init. */
    private static final List<String> SERVER_KEYS = Arrays.asList("login_real_name_cfg", "risk_tips_cfg", "red_dot");

    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String SECRET = randomHex(16);

    private static AccountServer instance;

    private static final Map<String, Map<String, Object>> accounts = new LinkedHashMap<String, Map<String, Object>>();
    private static final Map<String, String> sessions = new HashMap<String, String>();
    private static final Map<String, String> lastCodes = new HashMap<String, String>();
    private static final Map<String, String> pendingCodes = new HashMap<String, String>();
    private static final Map<String, Map<String, Object>> orders = new LinkedHashMap<String, Map<String, Object>>();
    private static final Set<String> paid = new HashSet<String>();
    private static final List<String> requests = new ArrayList<String>();
    private static final Map<String, Map<String, String>> lastParams = new HashMap<String, Map<String, String>>();
    private static final Map<String, Object> config = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
    private static int nextUserId = 100001;
    private static int nextOrderId = 1;

    static {
        defaultConfig();
    }

    private final HttpServer server;

    private AccountServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                AccountServer.handle(exchange);
            }
        });
        server.start();
    }

    // ---------------------------------------------------------------- test-facing API

    /** Starts the server once; later calls return the running one. */
    public static AccountServer start() {
        synchronized (LOCK) {
            if (instance == null) {
                try {
                    instance = new AccountServer();
                } catch (IOException e) {
                    throw new IllegalStateException("cannot listen on " + HOST + ":" + PORT, e);
                }
            }
            return instance;
        }
    }

    /** Forgets accounts, sessions, codes, orders, paid marks and recorded requests; default init config. */
    public static void reset() {
        synchronized (LOCK) {
            accounts.clear();
            sessions.clear();
            lastCodes.clear();
            pendingCodes.clear();
            orders.clear();
            paid.clear();
            requests.clear();
            lastParams.clear();
            defaultConfig();
        }
    }

    /** The 6-digit code last sent to phone, or null. */
    public static String lastSmsCode(String phone) {
        synchronized (LOCK) {
            return lastCodes.get(phone);
        }
    }

    /**
     * The mutable configuration. Answered by init (keys = InitResult's JSON keys; a String value
     * starting with "/" is answered as a URL on this server), plus the server-side keys, not answered:
     * login_real_name_cfg (int, sent to accounts without a real name), risk_tips_cfg (Map mode,
     * showtype; sent to every account) and red_dot (Map update, forced_update; answered at /red_dot).
     */
    public static Map<String, Object> initConfig() {
        return config;
    }

    /** Marks an order paid: the server's order_id or the game's cp_order_id (also before the charge). */
    public static void markPaid(String orderId) {
        synchronized (LOCK) {
            paid.add(orderId);
            for (Map<String, Object> order : orders.values()) {
                if (orderId.equals(order.get("order_id")) || orderId.equals(order.get("cp_order_id"))) {
                    order.put("status", 1);
                }
            }
        }
    }

    /** Every request in order: "ct/ac" for API calls ("init/init", "user/login", "log/menu", ...), the path for pages ("/red_dot"). */
    public static List<String> requests() {
        synchronized (LOCK) {
            return new ArrayList<String>(requests);
        }
    }

    /** Query and form parameters of the last API request with that ac, or null. */
    public static Map<String, String> lastParams(String ac) {
        synchronized (LOCK) {
            Map<String, String> params = lastParams.get(ac);
            return params == null ? null : new LinkedHashMap<String, String>(params);
        }
    }

    /** Adds an account with a password (no phone, no real name). */
    public static void addAccount(String user, String pwd) {
        synchronized (LOCK) {
            createAccount(user, pwd, "", 0);
        }
    }

    /**
     * A copy of the account's record, or null: user_id, user_name, password, mobile, email,
     * real_name, id_no, age, real_name_status, is_visitor, play_times, last_inout, role (Map or null).
     */
    public static Map<String, Object> account(String user) {
        synchronized (LOCK) {
            Map<String, Object> account = accounts.get(user);
            return account == null ? null : new LinkedHashMap<String, Object>(account);
        }
    }

    /** A copy of the order (order_id, cp_order_id, user_name, amount, product_name, status), or null. */
    public static Map<String, Object> order(String orderId) {
        synchronized (LOCK) {
            Map<String, Object> order = orders.get(orderId);
            return order == null ? null : new LinkedHashMap<String, Object>(order);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("AccountServer on http://" + HOST + ":" + PORT + "/ (app_id " + APP_ID + ", app_key " + APP_KEY + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            synchronized (LOCK) {
                if ("/".equals(path)) {
                    String ct = params.get("ct");
                    String ac = params.get("ac");
                    requests.add(ct + "/" + ac);
                    lastParams.put(ac, params);
                    send(exchange, 200, "application/json", api(ct, ac, params, base));
                } else {
                    requests.add(path);
                    page(exchange, path, params);
                }
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void page(HttpExchange exchange, String path, Map<String, String> params) throws IOException {
        if ("/red_dot".equals(path)) {
            send(exchange, 200, "application/json", json(config.get("red_dot")));
        } else if ("/pay".equals(path)) {
            Map<String, Object> order = orders.get(params.get("order_id"));
            if (order == null) {
                send(exchange, 404, "text/html", html("Order", "No such order"));
            } else {
                send(exchange, 200, "text/html", html("Order " + order.get("order_id"),
                        order.get("product_name") + ", " + order.get("amount") + " fen, "
                                + (Integer.valueOf(1).equals(order.get("status")) ? "paid" : "unpaid")));
            }
        } else if ("/center".equals(path)) {
            send(exchange, 200, "text/html", html("User centre", "Stand-in user centre"));
        } else if ("/agreement".equals(path)) {
            send(exchange, 200, "text/html", html("Agreement", "Stand-in service agreement"));
        } else if ("/policy".equals(path)) {
            send(exchange, 200, "text/html", html("Privacy policy", "Stand-in privacy policy"));
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String html(String title, String text) {
        return "<html><head><meta charset=\"utf-8\"><title>" + escapeHtml(title) + "</title></head><body><h3>"
                + escapeHtml(title) + "</h3><p>" + escapeHtml(text) + "</p></body></html>";
    }

    // ---------------------------------------------------------------- API

    private static String api(String ct, String ac, Map<String, String> p, String base) {
        if (!APP_ID.equals(p.get("app_id"))) {
            return fail("应用不存在: " + p.get("app_id"));
        }
        String call = ct + "/" + ac;
        if ("init/init".equals(call)) {
            if (!APP_KEY.equals(p.get("app_key"))) {
                return fail("应用密钥错误");
            }
            return ok(initData(base));
        }
        if ("log".equals(ct)) {
            return ok(new LinkedHashMap<String, Object>());
        }
        if ("pay/charge".equals(call)) {
            return charge(p, base);
        }
        if (!"user".equals(ct)) {
            return fail("未知接口: " + call);
        }
        if ("send_code".equals(ac)) {
            return sendCode(p);
        } else if ("login".equals(ac)) {
            Map<String, Object> account = accounts.get(p.get("user_name"));
            if (!passwordOk(account, p.get("password"))) {
                return fail("用户名或密码错误");
            }
            return ok(loginData(account));
        } else if ("phone_login".equals(ac)) {
            String error = checkCode(p);
            if (error != null) {
                return fail(error);
            }
            Map<String, Object> account = byPhone(p.get("phone"));
            if (account == null) {
                return fail("该手机号未注册");
            }
            return ok(loginData(account));
        } else if ("register".equals(ac) || "register_real_name".equals(ac)) {
            return register(p, "register_real_name".equals(ac));
        } else if ("phone_register".equals(ac) || "phone_register_real_name".equals(ac)) {
            return phoneRegister(p, "phone_register_real_name".equals(ac));
        } else if ("phone_login_auth".equals(ac)) {
            String[] token = String.valueOf(p.get("login_token")).split(":");
            if (token.length != 3 || !"jg".equals(token[0]) || token[1].isEmpty()) {
                return fail("一键登录令牌无效");
            }
            Map<String, Object> account = byPhone(token[1]);
            if (account == null) {
                if (accounts.containsKey(token[1])) {
                    return fail("用户名已存在");
                }
                account = createAccount(token[1], "", token[1], 0);
            }
            return ok(loginData(account));
        } else if ("bind_phone".equals(ac)) {
            Map<String, Object> account = bySession(p);
            if (account == null) {
                return fail("登录已失效");
            }
            String error = checkCode(p);
            if (error != null) {
                return fail(error);
            }
            Map<String, Object> other = byPhone(p.get("phone"));
            if (other != null && other != account) {
                return fail("该手机号已绑定其他账号");
            }
            account.put("mobile", p.get("phone"));
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("phone", p.get("phone"));
            return ok(data);
        } else if ("add_real_name".equals(ac) || "check_real_name".equals(ac)) {
            Map<String, Object> account = bySession(p);
            if ("add_real_name".equals(ac) && account == null) {
                return fail("登录已失效");
            }
            String error = checkRealName(p);
            if (error != null) {
                return fail(error);
            }
            int age = ageOf(p.get("id_no"));
            if (account != null) {
                setRealName(account, p.get("real_name"), p.get("id_no"));
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("real_name_status", "1");
            data.put("age", age);
            return ok(data);
        } else if ("play_times".equals(ac)) {
            Map<String, Object> account = accounts.get(p.get("user_name"));
            if (!passwordOk(account, p.get("password"))) {
                return fail("用户名或密码错误");
            }
            account.put("play_times", (Integer) account.get("play_times") + 1);
            account.put("last_inout", p.get("inout"));
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("user_name", account.get("user_name"));
            data.put("inout", p.get("inout"));
            data.put("play_times", account.get("play_times"));
            return ok(data);
        } else if ("role_data".equals(ac)) {
            Map<String, Object> account = bySession(p);
            if (account != null) {
                account.put("role", new LinkedHashMap<String, String>(p));
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("role_id", p.get("role_id"));
            return ok(data);
        }
        return fail("未知接口: " + call);
    }

    private static Map<String, Object> initData(String base) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        synchronized (config) {
            for (Map.Entry<String, Object> entry : config.entrySet()) {
                if (SERVER_KEYS.contains(entry.getKey())) {
                    continue;
                }
                Object value = entry.getValue();
                if (value instanceof String && ((String) value).startsWith("/")) {
                    value = base + ((String) value).substring(1);
                }
                data.put(entry.getKey(), value);
            }
        }
        Map<String, Object> domain = new LinkedHashMap<String, Object>();
        domain.put("user", base);
        domain.put("zf", base);
        data.put("domain", domain);
        return data;
    }

    private static String sendCode(Map<String, String> p) {
        String phone = p.get("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail("手机号格式错误");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        String timeout = String.valueOf(System.currentTimeMillis() / 1000 + CODE_TIMEOUT);
        lastCodes.put(phone, code);
        pendingCodes.put(phone, code);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("code_sign", codeSign(phone, timeout));
        data.put("timeout", timeout);
        return ok(data);
    }

    /** Checks code, code_sign and timeout of a phone request; the code is used up. Returns the error or null. */
    private static String checkCode(Map<String, String> p) {
        String phone = p.get("phone");
        String code = p.get("code");
        String sent = phone == null ? null : pendingCodes.get(phone);
        if (sent == null || !sent.equals(code)) {
            return "验证码错误";
        }
        String timeout = p.get("timeout");
        if (timeout == null || !codeSign(phone, timeout).equals(p.get("code_sign"))) {
            return "验证码签名错误";
        }
        if (Long.parseLong(timeout) < System.currentTimeMillis() / 1000) {
            return "验证码已过期";
        }
        pendingCodes.remove(phone);
        return null;
    }

    private static String register(Map<String, String> p, boolean realName) {
        String user = p.get("user_name");
        String pwd = p.get("password");
        if (user == null || user.isEmpty() || pwd == null || pwd.isEmpty()) {
            return fail("用户名密码不能为空");
        }
        if (accounts.containsKey(user)) {
            return fail("用户名已存在");
        }
        if (realName) {
            String error = checkRealName(p);
            if (error != null) {
                return fail(error);
            }
        }
        Map<String, Object> account = createAccount(user, pwd, "", "1".equals(p.get("reg_channel")) ? 1 : 0);
        if (realName) {
            setRealName(account, p.get("real_name"), p.get("id_no"));
        }
        return ok(loginData(account));
    }

    private static String phoneRegister(Map<String, String> p, boolean realName) {
        String phone = p.get("phone");
        if (realName) {
            String error = checkRealName(p);
            if (error != null) {
                return fail(error);
            }
        }
        String error = checkCode(p);
        if (error != null) {
            return fail(error);
        }
        if (byPhone(phone) != null || accounts.containsKey(phone)) {
            return fail("该手机号已注册");
        }
        Map<String, Object> account = createAccount(phone, "", phone, 0);
        if (realName) {
            setRealName(account, p.get("real_name"), p.get("id_no"));
        }
        return ok(loginData(account));
    }

    private static String charge(Map<String, String> p, String base) {
        Map<String, Object> account = bySession(p);
        if (account == null) {
            return fail("请先登录");
        }
        int amount;
        try {
            amount = Integer.parseInt(p.get("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return fail("金额无效");
        }
        String orderId = String.format("QX%08d", nextOrderId++);
        String cpOrderId = p.get("cp_order_id");
        Map<String, Object> order = new LinkedHashMap<String, Object>();
        order.put("order_id", orderId);
        order.put("cp_order_id", cpOrderId);
        order.put("user_name", account.get("user_name"));
        order.put("amount", amount);
        order.put("product_name", p.get("product_name"));
        order.put("status", paid.contains(orderId) || (cpOrderId != null && paid.contains(cpOrderId)) ? 1 : 0);
        orders.put(orderId, order);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("order_id", orderId);
        data.put("status", order.get("status"));
        data.put("pay_url", base + "pay?order_id=" + orderId);
        return ok(data);
    }

    // ---------------------------------------------------------------- accounts

    private static Map<String, Object> createAccount(String user, String pwd, String mobile, int visitor) {
        int id = nextUserId++;
        Map<String, Object> account = new LinkedHashMap<String, Object>();
        account.put("user_id", String.valueOf(id));
        account.put("user_name", user);
        account.put("password", pwd);
        account.put("mobile", mobile);
        account.put("email", "");
        account.put("real_name", "");
        account.put("id_no", "");
        account.put("age", 0);
        account.put("real_name_status", 0);
        account.put("is_visitor", visitor);
        account.put("play_times", 0);
        account.put("last_inout", null);
        account.put("role", null);
        accounts.put(user, account);
        return account;
    }

    /** Phone accounts have no password and cannot sign in with one. */
    private static boolean passwordOk(Map<String, Object> account, String pwd) {
        return account != null && pwd != null && !pwd.isEmpty() && pwd.equals(account.get("password"));
    }

    private static Map<String, Object> byPhone(String phone) {
        if (phone == null || phone.isEmpty()) {
            return null;
        }
        for (Map<String, Object> account : accounts.values()) {
            if (phone.equals(account.get("mobile"))) {
                return account;
            }
        }
        return null;
    }

    private static Map<String, Object> bySession(Map<String, String> p) {
        String user = sessions.get(p.get("session_id"));
        return user == null ? null : accounts.get(user);
    }

    private static String checkRealName(Map<String, String> p) {
        String name = p.get("real_name");
        if (name == null || name.trim().isEmpty()) {
            return "姓名不能为空";
        }
        if (ageOf(p.get("id_no")) < 0) {
            return "身份证号无效";
        }
        return null;
    }

    private static void setRealName(Map<String, Object> account, String name, String idNo) {
        account.put("real_name", name);
        account.put("id_no", idNo);
        account.put("age", ageOf(idNo));
        account.put("real_name_status", 1);
    }

    /** Age from the birth date yyyyMMdd at index 6 of an 18-character ID number; -1 when it is not one. */
    static int ageOf(String idNo) {
        if (idNo == null || !idNo.matches("\\d{17}[\\dXx]")) {
            return -1;
        }
        try {
            LocalDate birth = LocalDate.parse(idNo.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            LocalDate today = LocalDate.now();
            return birth.isAfter(today) ? -1 : Period.between(birth, today).getYears();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** The decrypted data of a login or register reply; opens a new session. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> loginData(Map<String, Object> account) {
        String sessionId = randomHex(16);
        sessions.put(sessionId, (String) account.get("user_name"));
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        int realNameStatus = (Integer) account.get("real_name_status");
        Object realNameCfg = config.get("login_real_name_cfg");
        Object riskTips = config.get("risk_tips_cfg");

        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("user_id", account.get("user_id"));
        data.put("old_id", account.get("user_id"));
        data.put("user_name", account.get("user_name"));
        data.put("session_id", sessionId);
        data.put("timestamp", timestamp);
        data.put("sign", md5(account.get("user_id") + timestamp + APP_KEY));
        data.put("mobile", account.get("mobile"));
        data.put("email", account.get("email"));
        data.put("age", account.get("age"));
        data.put("real_name_status", realNameStatus);
        data.put("is_visitor", account.get("is_visitor"));
        data.put("charge_limit", 0);
        data.put("login_real_name_cfg", realNameStatus == 1 || realNameCfg == null ? 0 : realNameCfg);
        data.put("charge_limit_view_cfg", 0);
        data.put("risk_tips_cfg", riskTips instanceof Map ? new LinkedHashMap<String, Object>((Map<String, Object>) riskTips) : riskTips);
        return data;
    }

    private static void defaultConfig() {
        synchronized (config) {
            config.clear();
            config.put("phone_auth", 1);
            config.put("help_url", "800800800");
            config.put("login_notice", null);
            config.put("quick_register", 1);
            config.put("reg_ui_cfg", 0);
            config.put("agreement_url", "/agreement");
            config.put("policy_url", "/policy");
            config.put("reg_auto_pwd_cfg", 0);
            config.put("phone_login_cfg", 1);
            config.put("float_url", "/center");
            config.put("red_dot_url", "/red_dot");
            config.put("login_real_name_cfg", 0);
            Map<String, Object> riskTips = new LinkedHashMap<String, Object>();
            // mode -1: none of the client's bind-phone cases (0, 1, 2), so no bind-phone prompt
            riskTips.put("mode", -1);
            riskTips.put("showtype", 0);
            config.put("risk_tips_cfg", riskTips);
            Map<String, Object> redDot = new LinkedHashMap<String, Object>();
            redDot.put("update", false);
            redDot.put("forced_update", false);
            config.put("red_dot", redDot);
        }
    }

    // ---------------------------------------------------------------- replies and crypto

    private static String ok(Map<String, Object> data) {
        String ts = String.valueOf(System.currentTimeMillis());
        Map<String, Object> envelope = new LinkedHashMap<String, Object>();
        envelope.put("code", 0);
        envelope.put("msg", "success");
        Map<String, Object> payload = new LinkedHashMap<String, Object>();
        payload.put("d", encrypt(json(data), ts));
        payload.put("ts", ts);
        envelope.put("data", payload);
        return json(envelope);
    }

    private static String fail(String msg) {
        Map<String, Object> envelope = new LinkedHashMap<String, Object>();
        envelope.put("code", 1);
        envelope.put("msg", msg);
        envelope.put("data", new LinkedHashMap<String, Object>());
        return json(envelope);
    }

    /** AES/ECB/PKCS5Padding, key = even-index chars of md5(ts)+md5(ts), Base64. */
    static String encrypt(String plain, String ts) {
        try {
            String md5 = md5(ts);
            String doubled = md5 + md5;
            StringBuilder key = new StringBuilder();
            for (int i = 0; i < doubled.length(); i += 2) {
                key.append(doubled.charAt(i));
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.toString().getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String codeSign(String phone, String timeout) {
        return md5(SECRET + ":" + phone + ":" + timeout);
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- JSON and forms

    /** JSON text of a Map, Collection, String, Number, Boolean or null. */
    static String json(Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, value);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof Map) {
            sb.append('{');
            Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) value).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<?, ?> entry = it.next();
                quote(sb, String.valueOf(entry.getKey()));
                sb.append(':');
                writeJson(sb, entry.getValue());
                if (it.hasNext()) {
                    sb.append(',');
                }
            }
            sb.append('}');
        } else if (value instanceof Collection) {
            sb.append('[');
            Iterator<?> it = ((Collection<?>) value).iterator();
            while (it.hasNext()) {
                writeJson(sb, it.next());
                if (it.hasNext()) {
                    sb.append(',');
                }
            }
            sb.append(']');
        } else {
            quote(sb, value.toString());
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c == '\t') {
                sb.append("\\t");
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
