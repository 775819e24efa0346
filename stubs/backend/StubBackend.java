/*
 * Stand-in for the app's HTTP backend (the server behind "<serverDomain>?p=hgr&c=1&t=<action>&lang=<n>").
 * A small in-memory server on 127.0.0.1 for tests and the README start; not the real service.
 * Fixed data (plans, pay types, tags, lines, private-line products/days, messages, config) comes
 * from data.json beside this file. Everything else (accounts, sent codes, orders, exchange codes,
 * invitations, referral figures, withdrawals, messages read, feedback) is state built by the calls.
 * Replies are JSON run through the app's own ViewGroupUtilsApi14.encrypt; the pay URL answers plain.
 * No key, code or paid state ships with it: orders stay unpaid and exchange codes do not exist
 * until a test calls markOrderPaid / createExchangeCode / grantPaidTime.
 */
package backend;

import androidx.transition.ViewGroupUtilsApi14;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class StubBackend {

    /** One account; found by device id, email, mobile, user name or access key. */
    public static class Account {
        public int id;
        public String devid, email, mobile, name, pwd = "", accessKey, tgid;
        public long regTime, endTime;
        public int vipGroup, inviterId, tglever, changeTimes, useCount;
        public boolean locked;
        public double balance;
        public String payCard, payName;
        public int payType = -1;
        public final Set<Integer> readMessages = new LinkedHashSet<>();
        public final List<JsonObject> privateLines = new ArrayList<>();
    }

    public static class Order {
        public String id, kind, desc;
        public Account account;
        public JsonObject item;
        public int days, payType, aloneId;
        public double price;
        public long time;
        public boolean paid;
    }

    public static class Feedback {
        public String user, content;
    }

    private final JsonObject data;
    private HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String[]> codes = new HashMap<>();        // contact -> {code, token}
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, JsonObject> exchangeCodes = new HashMap<>();
    private final Map<Integer, Account> sessions = new HashMap<>();      // online id -> account
    private final Map<Integer, Integer> sessionLines = new HashMap<>();  // online id -> line id
    private final List<double[]> incomes = new ArrayList<>();           // {inviterId, fromId, time, price, income}
    private final Map<Integer, List<String[]>> withdrawals = new HashMap<>(); // {date, amount, status}
    private final List<Feedback> feedback = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();
    private final Map<String, Object> broken = new HashMap<>();         // action -> HTTP status or refusal msg
    private final byte[] updatePackage = unsignedPackage();
    private final List<Map<String, String>> requests = new ArrayList<>();
    private int nextAccountId = 1001, nextOnlineId = 1, nextOrder = 1, nextPrivateLine = 5001;

    public StubBackend() throws IOException {
        this(Paths.get(System.getProperty("backend.data", "stubs/backend/data.json")));
    }

    public StubBackend(Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    // ---------------------------------------------------------------- lifecycle (for tests)

    public StubBackend start() throws IOException {
        return start(0);
    }

    public StubBackend start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/client.php", this::handle);
        server.createContext("/pay.php", this::handlePay);
        server.createContext("/app.apk", this::handleDownload);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address the app's "server_domain" setting takes. */
    public String url() {
        return base() + "/client.php";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    public static void main(String[] args) throws Exception {
        StubBackend backend = new StubBackend().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend listening at " + backend.url());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- test helpers

    /** The code last sent to this email or mobile, as the user would read it in the mail/text. */
    public synchronized String lastCode(String emailOrMobile) {
        String[] c = codes.get(key(emailOrMobile));
        return c == null ? null : c[0];
    }

    /** Marks an order paid and applies it (VIP time or private line, referral income). */
    public synchronized boolean markOrderPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.paid) {
            return false;
        }
        o.paid = true;
        Account a = o.account;
        if ("vip".equals(o.kind)) {
            addTime(a, o.days * 86400L);
        } else {
            JsonObject line = null;
            for (JsonObject l : a.privateLines) {
                if (l.get("id").getAsInt() == o.aloneId) {
                    line = l;
                }
            }
            long now = now();
            if (line == null) {
                line = data.getAsJsonObject("aloneLine").deepCopy();
                line.addProperty("id", nextPrivateLine++);
                line.addProperty("name", o.item.get("name").getAsString());
                line.addProperty("proname", o.item.get("name").getAsString());
                line.addProperty("ssname", "alone" + line.get("id").getAsInt());
                line.addProperty("dqid", o.item.get("dqid").getAsInt());
                line.addProperty("proid", o.item.get("id").getAsInt());
                line.addProperty("guoqi", o.item.has("guoqi") ? o.item.get("guoqi").getAsInt() : 0);
                line.addProperty("addtime", now);
                line.addProperty("starttime", now);
                line.addProperty("endtime", now);
                a.privateLines.add(line);
            }
            line.addProperty("endtime", Math.max(now, line.get("endtime").getAsLong()) + o.days * 86400L);
        }
        Account inviter = find(a.inviterId);
        if (inviter != null) {
            double income = Math.round(o.price * data.get("commissionRate").getAsDouble() * 100) / 100.0;
            inviter.balance += income;
            incomes.add(new double[]{inviter.id, a.id, now(), o.price, income});
        }
        return true;
    }

    /** Creates a valid exchange code worth the given days of VIP; price is the text shown. */
    public synchronized String createExchangeCode(int days, String price) {
        String code = "EX" + hex(5).toUpperCase();
        JsonObject ex = new JsonObject();
        ex.addProperty("days", days);
        ex.addProperty("price", price);
        exchangeCodes.put(code, ex);
        return code;
    }

    /** Adds paid (VIP) time to an account given by access key, user name, email, mobile or device id. */
    public synchronized void grantPaidTime(String who, long seconds) {
        addTime(account(who), seconds);
    }

    public synchronized void setPromoterLevel(String who, int level) {
        account(who).tglever = level;
    }

    public synchronized void setLocked(String who, boolean locked) {
        account(who).locked = locked;
    }

    /** The account as the login reply shows it (UserEntity keys), or null. */
    public synchronized JsonObject user(String who) {
        Account a = account(who);
        return a == null ? null : userJson(a);
    }

    /** Raw account state (password, balance, invitations, private lines...). */
    public synchronized Account account(String who) {
        for (Account a : accounts) {
            if (!empty(who) && (who.equals(a.accessKey) || who.equals(a.name) || who.equals(a.devid)
                    || who.trim().equalsIgnoreCase(a.email) || who.trim().equals(a.mobile))) {
                return a;
            }
        }
        return null;
    }

    /** The live config other_config sends (ConfigEntity keys), e.g. config().addProperty("closed", 1). */
    public synchronized JsonObject config() {
        return data.getAsJsonObject("config");
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    public synchronized List<String[]> withdrawals(String who) {
        return new ArrayList<>(withdrawals.getOrDefault(account(who).id, new ArrayList<>()));
    }

    public synchronized List<Feedback> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Texts posted to other_log (crash reports). */
    public synchronized List<String> logs() {
        return new ArrayList<>(logs);
    }

    /** Makes an action answer as a broken server would: 200 with a page that is not JSON, another status
     *  as an HTTP error; 0 mends it. */
    public synchronized void breakAction(String action, int httpStatus) {
        if (httpStatus == 0) broken.remove(action); else broken.put(action, httpStatus);
    }

    /** Makes an action refuse with this msg (code 0); null mends it. */
    public synchronized void refuseAction(String action, String msg) {
        if (msg == null) broken.remove(action); else broken.put(action, msg);
    }

    /** Every request: "t", "lang", "path" and the form fields. */
    public synchronized List<Map<String, String>> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized Map<String, String> lastRequest(String action) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (action.equals(requests.get(i).get("t"))) {
                return requests.get(i);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        byte[] raw = ex.getRequestBody().readAllBytes();
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        String t = q.getOrDefault("t", "");
        Map<String, String> f = "other_log".equals(t) ? new HashMap<>() : form(new String(raw, StandardCharsets.UTF_8));
        Map<String, String> rec = new LinkedHashMap<>(f);
        rec.put("t", t);
        rec.put("lang", q.get("lang"));
        rec.put("path", "/client.php");
        requests.add(rec);
        Object b = broken.get(t);
        if (b instanceof Integer) {
            reply(ex, (Integer) b, "<html><body>" + b + " 服务器错误</body></html>", "text/html; charset=utf-8");
            return;
        }
        JsonObject r;
        try {
            r = b != null ? fail((String) b) : action(t, f, new String(raw, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            r = fail("请求错误: " + e);
        }
        reply(ex, ViewGroupUtilsApi14.encrypt(r.toString()), "text/plain");
    }

    /** The pay address buy_paytypes hands out: POST starts paying an order (plain JSON), GET shows it. */
    private synchronized void handlePay(HttpExchange ex) throws IOException {
        Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        f.putAll(form(ex.getRequestURI().getRawQuery()));
        Map<String, String> rec = new LinkedHashMap<>(f);
        rec.put("t", "pay");
        rec.put("path", "/pay.php");
        requests.add(rec);
        Order o = orders.get(f.getOrDefault("orderid", ""));
        if ("GET".equals(ex.getRequestMethod())) {
            String html = o == null ? "<p>订单不存在</p>" : "<p>订单 " + o.id + "</p><p>金额 ¥" + money(o.price)
                    + "</p><p>" + (o.paid ? "已支付" : "未支付") + "</p>";
            reply(ex, "<html><body>" + html + "</body></html>", "text/html; charset=utf-8");
            return;
        }
        JsonObject payType = payType(f.get("paytype"));
        JsonObject r;
        if (o == null) {
            r = fail("订单不存在");
        } else if (o.paid) {
            r = fail("订单已支付");
        } else if (payType == null) {
            r = fail("不支持的支付方式");
        } else {
            o.payType = payType.get("payType").getAsInt();
            String key = payType.get("key").getAsString();
            JsonObject third = new JsonObject();
            third.addProperty("key", key);
            third.addProperty("value", "SDK".equals(key) ? "orderid=" + o.id + "&amount=" + money(o.price)
                    : base() + "/pay.php?orderid=" + o.id);
            r = ok("");
            r.add("thirdPayEntity", third);
        }
        reply(ex, r.toString(), "application/json; charset=utf-8");
    }

    /** The update package config "downurl" names (GET). */
    private synchronized void handleDownload(HttpExchange ex) throws IOException {
        Map<String, String> rec = new LinkedHashMap<>();
        rec.put("t", "download");
        rec.put("path", "/app.apk");
        requests.add(rec);
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, updatePackage.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(updatePackage);
        }
    }

    /** A small archive signed by no one: the app's signature check must refuse it. */
    private static byte[] unsignedPackage() {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
            zip.write("<manifest package=\"com.huiguo.faster\" />".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    private static void reply(HttpExchange ex, String body, String type) throws IOException {
        reply(ex, 200, body, type);
    }

    private static void reply(HttpExchange ex, int status, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---------------------------------------------------------------- actions

    private JsonObject action(String t, Map<String, String> f, String rawBody) {
        Account a = byKey(f.get("AccessKey"));
        switch (t) {
            case "other_config": {
                JsonObject r = ok("");
                r.add("configEntity", expand(data.get("config")));
                return r;
            }
            case "setupstj":
                return empty(f.get("devid")) ? fail("缺少设备号") : ok("");
            case "other_log":
                logs.add(rawBody);
                return ok("");
            case "user_reg_auto": {
                String devid = f.get("devid");
                if (empty(devid) || !md5("hgr" + devid + "rgh").equals(f.get("authcode"))) {
                    return fail("设备校验失败");
                }
                Account d = null;
                for (Account x : accounts) {
                    if (devid.equals(x.devid)) {
                        d = x;
                    }
                }
                if (d == null) {
                    d = newAccount(f.get("yqm"));
                    d.devid = devid;
                }
                return login(d);
            }
            case "user_login": {
                Account u = account(f.get("username"));
                if (empty(f.get("username")) || empty(f.get("password")) || u == null || !f.get("password").equals(u.pwd)) {
                    return fail("账号或密码错误");
                }
                return login(u);
            }
            case "node_list":
            case "nodeAlone_list": {
                if (a == null) {
                    return fail("请重新登录");
                }
                boolean alone = "nodeAlone_list".equals(t);
                JsonObject lineData = new JsonObject();
                JsonArray lines = new JsonArray();
                for (JsonObject l : alone ? a.privateLines : objects(data.getAsJsonArray("lines"))) {
                    lines.add(l);
                }
                lineData.add("nodelist", lines);
                lineData.add("diqulist", data.get(alone ? "aloneAreas" : "tags"));
                lineData.add("proslist", data.get("products"));
                lineData.add("dayslist", data.get("days"));
                JsonObject r = ok("");
                r.add("lineData", lineData);
                return r;
            }
            case "node_fuzai": {
                JsonObject r = new JsonObject();
                JsonArray list = new JsonArray();
                String tag = f.get("tagid");
                for (JsonObject l : objects(data.getAsJsonArray("lines"))) {
                    if (!empty(tag) && ("," + l.get("tags").getAsString() + ",").contains("," + tag + ",")) {
                        int id = l.get("id").getAsInt();
                        JsonObject load = new JsonObject();
                        load.addProperty("id", id);
                        load.addProperty("load", Math.min(100, l.get("load").getAsInt()
                                + (int) sessionLines.values().stream().filter(v -> v == id).count()));
                        list.add(load);
                    }
                }
                r.addProperty("Code", empty(tag) ? 0 : 1);
                r.add("Data", list);
                return r;
            }
            case "ss_fastok": {
                if (a == null || empty(f.get("jdid"))) {
                    return fail("请重新登录");
                }
                int lineId = Integer.parseInt(f.get("jdid"));
                if ("1".equals(f.get("nodetype"))) {
                    JsonObject own = null;
                    for (JsonObject l : a.privateLines) {
                        if (l.get("id").getAsInt() == lineId && l.get("endtime").getAsLong() > now()) {
                            own = l;
                        }
                    }
                    if (own == null) {
                        return fail("专线已到期");
                    }
                } else if (!paid(a)) {
                    return fail("会员已到期，请续费");
                }
                int online = nextOnlineId++;
                sessions.put(online, a);
                sessionLines.put(online, lineId);
                a.useCount++;
                JsonObject r = ok("");
                r.addProperty("onlineID", online);
                return r;
            }
            case "ss_fastonline": {
                int online = parseInt(f.get("onlineid"));
                if (a == null || sessions.get(online) != a) {
                    return fail("连接已失效");
                }
                if (!"1".equals(f.get("nodetype")) && !paid(a)) {
                    sessions.remove(online);
                    sessionLines.remove(online);
                    return fail("会员已到期，请续费");
                }
                return ok("");
            }
            case "ss_overfast": {
                int online = parseInt(f.get("onlineid"));
                if (a == null || sessions.get(online) != a) {
                    return fail("连接已失效");
                }
                sessions.remove(online);
                sessionLines.remove(online);
                return ok("");
            }
            case "user_reg_email_send":
            case "user_reg_mobile_send":
            case "user_resetpwd_email_send":
            case "user_resetpwd_mobile_send":
            case "user_bd_email_send":
            case "user_bd_mobile_send": {
                String contact = f.get(t.contains("email") ? "email" : "phone");
                if (empty(contact)) {
                    return fail(t.contains("email") ? "请输入邮箱" : "请输入手机号");
                }
                Account owner = account(contact);
                if (t.startsWith("user_bd") && a == null) {
                    return fail("请重新登录");
                }
                if (t.startsWith("user_resetpwd") ? owner == null : owner != null && owner != a) {
                    return fail(t.startsWith("user_resetpwd") ? "账号不存在" : "该账号已被注册");
                }
                // The reply says a code was sent, but this stub mails or texts nothing: the code
                // and its token exist only in codes, where lastCode reads them and the submit
                // actions check them.
                String code = String.valueOf(100000 + random.nextInt(900000));
                String token = hex(8);
                codes.put(key(contact), new String[]{code, token});
                JsonObject r = ok("验证码已发送");
                r.addProperty("data", token);
                return r;
            }
            case "user_reg_email_submit":
            case "user_reg_mobile_submit": {
                boolean email = t.contains("email");
                String contact = f.get(email ? "email" : "phone");
                String err = checkCode(contact, f);
                if (err == null && empty(f.get("pwd"))) {
                    err = "请输入密码";
                }
                if (err == null && account(contact) != null) {
                    err = "该账号已被注册";
                }
                if (err != null) {
                    return fail(err);
                }
                codes.remove(key(contact));
                Account n = newAccount(f.get("yqm"));
                if (email) {
                    n.email = contact;
                } else {
                    n.mobile = contact;
                }
                n.pwd = f.get("pwd");
                return ok("注册成功");
            }
            case "user_resetpwd_email_sumbit":
            case "user_resetpwd_mobile_sumbit": {
                String contact = f.get(t.contains("email") ? "email" : "phone");
                String err = checkCode(contact, f);
                if (err == null && empty(f.get("newpwd"))) {
                    err = "请输入新密码";
                }
                if (err == null && account(contact) == null) {
                    err = "账号不存在";
                }
                if (err != null) {
                    return fail(err);
                }
                codes.remove(key(contact));
                account(contact).pwd = f.get("newpwd");
                return ok("密码已重置");
            }
            case "user_bd_email_submit":
            case "user_bd_mobile_submit": {
                boolean email = t.contains("email");
                String contact = f.get(email ? "email" : "phone");
                if (a == null) {
                    return fail("请重新登录");
                }
                String err = checkCode(contact, f);
                Account owner = account(contact);
                if (err == null && owner != null && owner != a) {
                    err = "该账号已被注册";
                }
                if (err != null) {
                    return fail(err);
                }
                codes.remove(key(contact));
                if (email) {
                    a.email = contact;
                } else {
                    a.mobile = contact;
                }
                if (!empty(f.get("pwd"))) {
                    a.pwd = f.get("pwd");
                }
                return ok("绑定成功");
            }
            case "user_changemail":
            case "user_setpwdemail": {
                String email = f.get("email");
                if (a == null) {
                    return fail("请重新登录");
                }
                if (empty(email) || empty(f.get("pwd"))) {
                    return fail("请输入邮箱和密码");
                }
                if ("user_changemail".equals(t) && !f.get("pwd").equals(a.pwd)) {
                    return fail("密码错误");
                }
                Account owner = account(email);
                if (owner != null && owner != a) {
                    return fail("该邮箱已被使用");
                }
                a.email = email;
                if ("user_setpwdemail".equals(t)) {
                    a.pwd = f.get("pwd");
                }
                return ok("修改成功");
            }
            case "user_changpwd": {
                if (a == null) {
                    return fail("请重新登录");
                }
                if (empty(f.get("pwd"))) {
                    return fail("请输入新密码");
                }
                if (!a.pwd.equals(f.get("oldpwd"))) {
                    return fail("原密码错误");
                }
                a.pwd = f.get("pwd");
                return ok("密码修改成功");
            }
            case "user_exchangevip": {
                String code = f.get("cardnumber");
                if (a == null) {
                    return fail("请重新登录");
                }
                JsonObject card = empty(code) ? null : exchangeCodes.get(code.trim());
                if (card == null) {
                    return fail("兑换码无效");
                }
                if (card.has("usedBy")) {
                    return fail("兑换码已被使用");
                }
                long seconds = card.get("days").getAsLong() * 86400L;
                if ("1".equals(f.get("sumbit"))) {
                    addTime(a, seconds);
                    card.addProperty("usedBy", a.id);
                    return ok("兑换成功");
                }
                JsonObject e = new JsonObject();
                e.addProperty("exchangeCode", code.trim());
                e.addProperty("groupName", groupName(data.get("vipGroup").getAsInt()));
                e.addProperty("price", card.get("price").getAsString());
                e.addProperty("times", card.get("days").getAsInt() + "天");
                e.addProperty("overTime", date(Math.max(now(), a.endTime) + seconds, "yyyy-MM-dd HH:mm:ss"));
                JsonObject r = ok("");
                r.add("exchangeVipEntity", e);
                return r;
            }
            case "user_vip_change_info":
            case "user_vip_change_sumbit": {
                if (a == null) {
                    return fail("请重新登录");
                }
                if (!paid(a)) {
                    return fail("仅会员可以转换类型");
                }
                JsonElement to = data.getAsJsonObject("vipChangeTo").get(String.valueOf(a.vipGroup));
                if (to == null) {
                    return fail("当前类型不能转换");
                }
                if ("user_vip_change_sumbit".equals(t)) {
                    if (a.changeTimes <= 0) {
                        return fail("转换次数已用完");
                    }
                    a.vipGroup = to.getAsInt();
                    a.changeTimes--;
                    to = data.getAsJsonObject("vipChangeTo").get(String.valueOf(a.vipGroup));
                }
                JsonObject c = new JsonObject();
                c.add("groupInfoBefore", groupInfo(a.vipGroup, a.endTime));
                c.add("groupInfoAfter", groupInfo(to.getAsInt(), a.endTime));
                c.addProperty("changeTimes", a.changeTimes);
                JsonObject r = ok("user_vip_change_sumbit".equals(t) ? "转换成功" : "");
                r.add("changeGroupEntity", c);
                return r;
            }
            case "user_tg_sumbit": {
                String code = f.get("tgid");
                if (a == null) {
                    return fail("请重新登录");
                }
                Account inviter = null;
                for (Account x : accounts) {
                    if (!empty(code) && code.trim().equalsIgnoreCase(x.tgid)) {
                        inviter = x;
                    }
                }
                if (inviter == null || inviter == a) {
                    return fail("邀请码无效");
                }
                if (a.inviterId != 0) {
                    return fail("已填写过邀请码");
                }
                a.inviterId = inviter.id;
                return ok("邀请码提交成功");
            }
            case "user_mytgs": {
                if (a == null) {
                    return fail("请重新登录");
                }
                JsonArray list = new JsonArray();
                for (Account x : invitees(a)) {
                    JsonObject u = new JsonObject();
                    u.addProperty("mobile", x.mobile);
                    u.addProperty("mail", x.email);
                    u.addProperty("registerTime", date(x.regTime, "yyyy-MM-dd HH:mm:ss"));
                    u.addProperty("userNames", x.name);
                    list.add(u);
                }
                JsonObject share = new JsonObject();
                share.addProperty("count", list.size());
                share.add("shareUserList", list);
                JsonObject r = ok("");
                r.add("shareData", share);
                return r;
            }
            case "buy_list": {
                JsonObject r = ok("");
                r.add("Data", data.get("plans"));
                return r;
            }
            case "buy_paytypes": {
                JsonArray list = new JsonArray();
                for (JsonObject p : objects(data.getAsJsonArray("payTypes"))) {
                    JsonObject c = p.deepCopy();
                    c.remove("key");
                    c.addProperty("payUrl", base() + "/pay.php");
                    list.add(c);
                }
                JsonObject r = ok("");
                r.add("payTypeEntityList", list);
                return r;
            }
            case "buy_sumbit":
            case "buy_sumbit_alone": {
                Account u = empty(f.get("username")) ? null : account(f.get("username"));
                if (u == null) {
                    return fail("请重新登录");
                }
                Order o = new Order();
                o.account = u;
                if ("buy_sumbit".equals(t)) {
                    o.item = plan(f.get("bao"));
                    if (o.item == null) {
                        return fail("套餐不存在");
                    }
                    o.kind = "vip";
                    o.days = o.item.get("days").getAsInt();
                    o.price = o.item.get("price").getAsDouble();
                    o.desc = o.item.get("describe").getAsString();
                } else {
                    o.item = find(data.getAsJsonArray("products"), "id", f.get("proid"));
                    JsonObject day = find(data.getAsJsonArray("days"), "day", f.get("day"));
                    if (o.item == null || day == null || payType(f.get("paytype")) == null) {
                        return fail("请选择产品、时长和支付方式");
                    }
                    o.kind = "alone";
                    o.days = day.get("day").getAsInt();
                    o.aloneId = parseInt(f.get("aloneid"));
                    o.payType = payType(f.get("paytype")).get("payType").getAsInt();
                    o.price = Math.round(o.item.get("price").getAsDouble() * o.days * day.get("zk").getAsDouble() * 100) / 100.0;
                    o.desc = o.item.get("name").getAsString() + " " + day.get("name").getAsString();
                }
                o.id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextOrder++);
                o.time = now();
                orders.put(o.id, o);
                JsonObject order = new JsonObject();
                order.addProperty("orderID", o.id);
                JsonObject r = ok("订单已创建");
                r.add("orderEntity", order);
                return r;
            }
            case "buy_order_status": {
                Order o = orders.get(f.getOrDefault("orderid", ""));
                if (a == null || o == null || o.account != a) {
                    JsonObject r = fail("订单不存在");
                    r.addProperty("code", 2);
                    return r;
                }
                return o.paid ? ok("支付成功") : fail("订单未支付");
            }
            case "buy_order_list": {
                if (a == null) {
                    return fail("请重新登录");
                }
                JsonArray list = new JsonArray();
                List<Order> all = new ArrayList<>(orders.values());
                for (int i = all.size() - 1; i >= 0; i--) {
                    Order o = all.get(i);
                    if (o.account == a && (o.paid ? "1" : "0").equals(f.get("status"))) {
                        JsonObject d = new JsonObject();
                        d.addProperty("orderID", o.id);
                        d.addProperty("orderDesc", o.desc);
                        d.addProperty("orderTime", date(o.time, "yyyy-MM-dd HH:mm:ss"));
                        JsonObject p = payType(String.valueOf(o.payType));
                        d.addProperty("payType", p == null ? "" : p.get("payName").getAsString());
                        d.addProperty("price", o.price);
                        d.addProperty("status", o.paid ? 1 : 0);
                        list.add(d);
                    }
                }
                JsonObject r = ok("");
                r.add("orderDetailEntityList", list);
                return r;
            }
            case "tgfl_index": {
                if (a == null) {
                    return fail("请重新登录");
                }
                String today = date(now(), "yyyy-MM-dd");
                double withdrawn = 0, todayIncome = 0;
                for (String[] w : withdrawals.getOrDefault(a.id, new ArrayList<>())) {
                    withdrawn += Double.parseDouble(w[1]);
                }
                for (double[] in : incomes) {
                    if (in[0] == a.id && today.equals(date((long) in[2], "yyyy-MM-dd"))) {
                        todayIncome += in[4];
                    }
                }
                int todayReg = 0;
                for (Account x : invitees(a)) {
                    todayReg += today.equals(date(x.regTime, "yyyy-MM-dd")) ? 1 : 0;
                }
                JsonObject s = new JsonObject();
                s.addProperty("tyj", Math.round(a.balance * 100) / 100.0);
                s.addProperty("yyj", Math.round(withdrawn * 100) / 100.0);
                s.addProperty("nyj", Math.round(todayIncome * 100) / 100.0);
                s.addProperty("nzc", todayReg);
                s.addProperty("tgurl", expand(data.getAsJsonObject("config").get("sharelink")).getAsString() + a.tgid);
                JsonObject r = ok("");
                r.add("shareData", s);
                return r;
            }
            case "tgfl_baobiao": {
                if (a == null) {
                    return fail("请重新登录");
                }
                Map<String, double[]> days = new TreeMap<>((x, y) -> y.compareTo(x)); // {reg, rechargeNum, amount, income}
                for (Account x : invitees(a)) {
                    days.computeIfAbsent(date(x.regTime, "yyyy-MM-dd"), k -> new double[4])[0]++;
                }
                for (double[] in : incomes) {
                    if (in[0] == a.id) {
                        double[] d = days.computeIfAbsent(date((long) in[2], "yyyy-MM-dd"), k -> new double[4]);
                        d[1]++;
                        d[2] += in[3];
                        d[3] += in[4];
                    }
                }
                JsonArray list = new JsonArray();
                for (Map.Entry<String, double[]> e : days.entrySet()) {
                    JsonObject d = new JsonObject();
                    d.addProperty("date", e.getKey());
                    d.addProperty("registerNum", String.valueOf((int) e.getValue()[0]));
                    d.addProperty("rechargeNum", String.valueOf((int) e.getValue()[1]));
                    d.addProperty("rechargeAmount", money(e.getValue()[2]));
                    d.addProperty("income", money(e.getValue()[3]));
                    list.add(d);
                }
                JsonObject r = ok("");
                r.add("data", list);
                return r;
            }
            case "tgfl_tixian": {
                if (a == null) {
                    return fail("请重新登录");
                }
                JsonArray list = new JsonArray();
                for (String[] w : withdrawals.getOrDefault(a.id, new ArrayList<>())) {
                    JsonObject d = new JsonObject();
                    d.addProperty("date", w[0]);
                    d.addProperty("withdrawnAmount", w[1]);
                    d.addProperty("status", w[2]);
                    list.add(d);
                }
                JsonObject r = ok("");
                r.add("withdrawnData", list);
                return r;
            }
            case "tgfl_sk_query": {
                if (a == null) {
                    return fail("请重新登录");
                }
                if (a.payType < 0) {
                    return fail("请先设置收款账户");
                }
                JsonObject d = new JsonObject();
                d.addProperty("paytype", a.payType);
                d.addProperty("paycard", a.payCard);
                d.addProperty("payname", a.payName);
                JsonObject r = ok("");
                r.add("data", d);
                return r;
            }
            case "tgfl_sk_submit": {
                if (a == null) {
                    return fail("请重新登录");
                }
                if (empty(f.get("paycard")) || empty(f.get("payname"))) {
                    return fail("请输入收款账号和姓名");
                }
                if (empty(f.get("oldpwd")) || !f.get("oldpwd").equals(a.pwd)) {
                    return fail("密码错误");
                }
                a.payCard = f.get("paycard");
                a.payName = f.get("payname");
                a.payType = parseInt(f.get("paytype"));
                return ok("收款账户已保存");
            }
            case "tgfl_tixian_submit": {
                if (a == null) {
                    return fail("请重新登录");
                }
                if (a.payType < 0) {
                    return fail("请先设置收款账户");
                }
                if (a.balance <= 0) {
                    return fail("余额不足");
                }
                withdrawals.computeIfAbsent(a.id, k -> new ArrayList<>())
                        .add(new String[]{date(now(), "yyyy-MM-dd HH:mm:ss"), money(a.balance), "1"});
                a.balance = 0;
                return ok("提现申请已提交");
            }
            case "msg_list": {
                if (a == null) {
                    return fail("请重新登录");
                }
                JsonObject r = ok("");
                r.add("messageEntityList", data.get("messages"));
                return r;
            }
            case "msg_show": {
                JsonObject m = find(data.getAsJsonArray("messages"), "id", f.get("id"));
                if (a == null || m == null) {
                    return fail(a == null ? "请重新登录" : "消息不存在");
                }
                a.readMessages.add(m.get("id").getAsInt());
                JsonObject r = ok("");
                r.add("messageEntity", m);
                return r;
            }
            case "other_fankui": {
                String content = null;
                for (Map.Entry<String, String> e : f.entrySet()) {
                    if ("content".equals(e.getKey().trim())) {
                        content = e.getValue();
                    }
                }
                if (a == null) {
                    return fail("请重新登录");
                }
                if (empty(content)) {
                    return fail("请输入反馈内容");
                }
                Feedback fb = new Feedback();
                fb.user = a.name;
                fb.content = content;
                feedback.add(fb);
                return ok("感谢您的反馈");
            }
            default:
                return fail("未知请求");
        }
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject login(Account a) {
        if (a.locked) {
            JsonObject r = fail("账号已被锁定");
            r.addProperty("isLocked", 1);
            return r;
        }
        JsonObject r = ok("登录成功");
        r.addProperty("isLocked", 0);
        r.add("userEntity", userJson(a));
        return r;
    }

    private JsonObject userJson(Account a) {
        long now = now();
        JsonObject u = new JsonObject();
        u.addProperty("user_id", a.id);
        u.addProperty("user_tgid", a.tgid);
        u.addProperty("user_name", a.name);
        u.addProperty("user_pwd", a.pwd);
        u.addProperty("AccessKey", a.accessKey);
        u.addProperty("user_sxid", a.inviterId);
        u.addProperty("user_tglever", a.tglever);
        int group = groupId(a);
        u.addProperty("group_id", group);
        u.addProperty("group_name", groupName(group));
        u.addProperty("user_endtime", date(Math.max(a.endTime, a.regTime), "yyyy-MM-dd HH:mm:ss"));
        u.addProperty("email", a.email);
        u.addProperty("mobile", a.mobile);
        StringBuilder ids = new StringBuilder();
        for (JsonObject l : objects(data.getAsJsonArray("lines"))) {
            ids.append(ids.length() == 0 ? "" : ",").append(l.get("id").getAsInt());
        }
        u.addProperty("radiusids", ids.toString());
        u.addProperty("exptimes", Math.max(0, a.endTime - now));
        u.addProperty("conn_md5", 0);
        u.addProperty("usecount", a.useCount);
        u.addProperty("czurl", base() + "/pay.php");
        return u;
    }

    private Account newAccount(String yqm) {
        Account a = new Account();
        a.id = nextAccountId++;
        a.name = "u" + a.id;
        a.tgid = hex(3).toUpperCase();
        a.accessKey = hex(16);
        a.regTime = now();
        a.endTime = a.regTime;
        a.vipGroup = data.get("vipGroup").getAsInt();
        a.tglever = data.get("newUserTglever").getAsInt();
        a.changeTimes = data.get("vipChangeTimes").getAsInt();
        for (Account x : accounts) {
            if (!empty(yqm) && yqm.equalsIgnoreCase(x.tgid)) {
                a.inviterId = x.id;
            }
        }
        accounts.add(a);
        return a;
    }

    /** null when the code and token match the last ones sent to this contact, else the refusal. */
    private String checkCode(String contact, Map<String, String> f) {
        if (empty(contact)) {
            return "请输入账号";
        }
        String[] sent = codes.get(key(contact));
        if (empty(f.get("verify")) || sent == null || !sent[0].equals(f.get("verify").trim()) || !sent[1].equals(f.get("authcode"))) {
            return "验证码错误";
        }
        return null;
    }

    private void addTime(Account a, long seconds) {
        a.endTime = Math.max(now(), a.endTime) + seconds;
    }

    private boolean paid(Account a) {
        return a.endTime > now();
    }

    private int groupId(Account a) {
        return paid(a) ? a.vipGroup : (a.mobile != null && a.email == null ? 1 : 2);
    }

    private String groupName(int id) {
        JsonElement n = data.getAsJsonObject("groups").get(String.valueOf(id));
        return n == null ? "" : n.getAsString();
    }

    private JsonObject groupInfo(int group, long end) {
        JsonObject g = new JsonObject();
        g.addProperty("groupName", groupName(group));
        g.addProperty("endTime", date(end, "yyyy-MM-dd HH:mm:ss"));
        return g;
    }

    private List<Account> invitees(Account a) {
        List<Account> list = new ArrayList<>();
        for (Account x : accounts) {
            if (x.inviterId == a.id) {
                list.add(x);
            }
        }
        return list;
    }

    private JsonObject plan(String id) {
        for (JsonObject p : objects(data.getAsJsonArray("plans"))) {
            JsonElement price = p.getAsJsonObject("prices").get(id == null ? "" : id);
            if (price != null) {
                return price.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject payType(String id) {
        return find(data.getAsJsonArray("payTypes"), "payType", id);
    }

    private static JsonObject find(JsonArray array, String field, String value) {
        for (JsonObject o : objects(array)) {
            if (o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private Account byKey(String accessKey) {
        for (Account a : accounts) {
            if (a.accessKey.equals(accessKey)) {
                return a;
            }
        }
        return null;
    }

    private Account find(int id) {
        for (Account a : accounts) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    /** Replaces {base} in the data's strings with this server's address. */
    private JsonElement expand(JsonElement e) {
        return JsonParser.parseString(e.toString().replace("{base}", base()));
    }

    private String base() {
        return "http://127.0.0.1:" + port();
    }

    private static JsonObject ok(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", 1);
        r.addProperty("msg", msg);
        return r;
    }

    private static JsonObject fail(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", 0);
        r.addProperty("msg", msg);
        return r;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String key(String contact) {
        return contact == null ? "" : contact.trim().toLowerCase();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static String date(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000L));
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static String md5(String s) {
        try {
            StringBuilder r = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                r.append(String.format("%02x", b));
            }
            return r.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
