// Stand-in replacement for the app's server (www.app-server.example and the other hosts the app names),
// used by the tests and StartApp only. State lives in memory, seeded from stubs/server/seed.json.
package com.solnobex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the app's HTTP calls on a loopback port chosen by the system. start reads the seed JSON
 * into in-memory lists and maps. Any GET of a path ending in .jpg gets the one picture. Other
 * requests have their query parsed, and route picks a reply by path while holding the server's
 * lock, the same lock the public getters for codes, applications and advices use. Most replies are
 * JSON with a Header holding Result 1 or 0, often Msg, and sometimes Content; ResetPassword and
 * ModifyPassword put Result and Msg at the top level instead. An unknown path gives 404, and a
 * JSON error gives 500.
 */
public class StubServer {
    private static final String SEED = "stubs/server/seed.json";
    /** The one picture served for every .jpg that the app loads from its outside picture host. */
    private static final String PICTURE = "stubs/server/placeholder.jpg";
    private static final String[] APPLY_FIELDS = {"cname", "fperson", "cno", "lperson", "tel", "addr"};

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final List<JSONObject> companies = new ArrayList<>();
    /** "<companyId>-<account>" -> staff record (mutable: password, tel, address). */
    private final Map<String, JSONObject> staff = new LinkedHashMap<>();
    /** "<companyId>-<account>" -> "YYYYMM" -> {"KEYS","DATA"}. */
    private final Map<String, Map<String, JSONObject>> slips = new HashMap<>();
    private final List<JSONObject> systemNotices = new ArrayList<>();
    private final List<JSONObject> companyNotices = new ArrayList<>();
    private final List<JSONObject> companyNews = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<JSONObject> applications = new ArrayList<>();
    private final List<JSONObject> advices = new ArrayList<>();

    private StubServer(JSONObject seed) throws IOException, JSONException {
        for (JSONObject c : list(seed.getJSONArray("companies"))) companies.add(c);
        for (JSONObject s : list(seed.getJSONArray("staff"))) {
            if (!s.has("tel")) s.put("tel", s.getString("account"));
            staff.put(s.getString("company") + "-" + s.getString("account"), s);
        }
        YearMonth now = YearMonth.now();
        for (JSONObject s : list(seed.getJSONArray("slips"))) {
            // Slip months are counted back from the current month: monthsAgo 0 gives this month as
            // yyyyMM, and 2 gives the month two before it, so the seeded slips stay recent
            // whenever the server starts.
            String month = now.minusMonths(s.getInt("monthsAgo")).format(DateTimeFormatter.ofPattern("yyyyMM"));
            JSONObject slip = new JSONObject().put("KEYS", s.getJSONArray("KEYS")).put("DATA", s.getJSONArray("DATA"));
            slips.computeIfAbsent(s.getString("account"), k -> new HashMap<>()).put(month, slip);
        }
        systemNotices.addAll(list(seed.getJSONArray("systemNotices")));
        companyNotices.addAll(list(seed.getJSONArray("companyNotices")));
        companyNews.addAll(list(seed.getJSONArray("companyNews")));
        // Port 0 lets the system pick a free port; callers read it with port() after start to
        // build their URLs.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    public static StubServer start() {
        try {
            String text = new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8);
            StubServer server = new StubServer(new JSONObject(text));
            server.http.start();
            return server;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot start stub server from " + SEED, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** Last SMS code sent to "<companyId>-<phone>", or null. */
    public synchronized String lastCode(String accountId) { return codes.get(accountId); }

    /** Kept CompanyApprove applications: {cname,fperson,cno,lperson,tel,addr}. */
    public synchronized List<JSONObject> applications() { return new ArrayList<>(applications); }

    /** Kept AdviceSubmit messages: {AccountID,author,Msg}. */
    public synchronized List<JSONObject> advices() { return new ArrayList<>(advices); }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path != null && path.endsWith(".jpg") && "GET".equals(ex.getRequestMethod())) {
                send(ex, "image/jpeg", Files.readAllBytes(Paths.get(PICTURE)));
                return;
            }
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            Object answer;
            synchronized (this) {
                answer = route(path == null ? "" : path, q);
            }
            if (answer == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            send(ex, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private Object route(String path, Map<String, String> q) throws JSONException {
        String id = q.getOrDefault("AccountID", "");
        JSONObject me = staff.get(id);
        switch (path) {
            case "/interface/CompanyList.php": {
                JSONArray content = new JSONArray();
                for (JSONObject c : companies) {
                    JSONObject o = new JSONObject();
                    for (String k : new String[]{"id", "cname", "cno", "lperson", "tel", "addr", "sperson"}) o.put(k, c.optString(k));
                    content.put(o);
                }
                return ok().put("Content", content);
            }
            case "/interface/SignIn.php": {
                if (me == null || !me.getString("password").equals(q.get("Password"))) return fail("账号或密码错误");
                JSONObject c = company(me.getString("company"));
                JSONObject content = new JSONObject()
                        .put("AccountID", id)
                        .put("SessionId", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()))
                        .put("Name", me.getString("name"))
                        .put("CardID", me.optString("cardId"))
                        .put("Department", me.optString("department"))
                        .put("Job", me.optString("job"))
                        .put("Phone", me.optString("tel"))
                        .put("Address", me.optString("address"))
                        .put("EmergeMan", me.optString("emergeMan"))
                        .put("EmergePhone", me.optString("emergePhone"))
                        .put("Company", c == null ? "" : c.optString("cname"))
                        .put("CompanyAddr", c == null ? "" : c.optString("addr"))
                        .put("CompanyPhone", c == null ? "" : c.optString("tel"))
                        .put("Bannd", me.optInt("bannd"));
                return ok("登录成功").put("Content", content);
            }
            case "/interface/Sms.php": {
                if (me == null) return fail("该手机号未在本企业登记");
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(id, code);
                JSONObject r = ok("验证码已发送");
                // The six-digit code goes back in the reply Header and is kept in codes for
                // lastCode; nothing else is done with it here, so no message is sent anywhere.
                r.getJSONObject("Header").put("Code", code);
                return r;
            }
            case "/interface/ResetPassword.php": {
                String pw = q.getOrDefault("Password", "");
                if (me == null) return new JSONObject().put("Result", 0).put("Msg", "账号不存在");
                if (pw.isEmpty()) return new JSONObject().put("Result", 0).put("Msg", "密码不能为空");
                me.put("password", pw);
                return new JSONObject().put("Result", 1).put("Msg", "密码设置成功");
            }
            case "/interface/ModifyPassword.php": {
                String pw = q.getOrDefault("Password", "");
                if (me == null || !me.getString("password").equals(q.get("oPassword")))
                    return new JSONObject().put("Result", 0).put("Msg", "原密码错误");
                if (pw.isEmpty()) return new JSONObject().put("Result", 0).put("Msg", "新密码不能为空");
                me.put("password", pw);
                return new JSONObject().put("Result", 1).put("Msg", "密码修改成功");
            }
            case "/interface/CompanyApprove.php": {
                JSONObject app = new JSONObject();
                for (String f : APPLY_FIELDS) {
                    String v = q.getOrDefault(f, "").trim();
                    if (v.isEmpty()) return fail("请填写完整的申请信息");
                    app.put(f, v);
                }
                String cno = app.getString("cno");
                for (JSONObject c : companies) if (cno.equals(c.optString("cno"))) return fail("该企业号已存在");
                for (JSONObject a : applications) if (cno.equals(a.optString("cno"))) return fail("该企业号已提交申请");
                applications.add(app);
                return ok("申请已提交，请等待审核");
            }
            case "/interface/AdviceSubmit.php": {
                if (me == null) return fail("账号不存在");
                String msg = q.getOrDefault("Msg", "").trim();
                if (msg.isEmpty()) return fail("反馈内容不能为空");
                advices.add(new JSONObject().put("AccountID", id).put("author", q.getOrDefault("author", "")).put("Msg", msg));
                return ok("感谢您的反馈");
            }
            case "/interface/StaffList.php": {
                if (me == null) return fail("账号不存在");
                JSONObject content = new JSONObject();
                for (Map.Entry<String, JSONObject> e : staff.entrySet()) {
                    JSONObject s = e.getValue();
                    if (!s.getString("company").equals(me.getString("company"))) continue;
                    content.put(e.getKey(), new JSONObject().put("name", s.getString("name"))
                            .put("tel", s.optString("tel")).put("dept", s.optString("department")));
                }
                return ok().put("Content", content);
            }
            case "/interface/StaffDetail1.php": {
                if (me == null) return fail("未找到该员工");
                return ok().put("Content", new JSONObject()
                        .put("uid", id)
                        .put("enumb", me.optString("cardId"))
                        .put("name", me.getString("name"))
                        .put("tel", me.optString("tel"))
                        .put("role", me.optString("job"))
                        .put("dept", me.optString("department"))
                        .put("addr", me.optString("address")));
            }
            case "/interface/PayList.php": {
                if (me == null) return fail("账号不存在");
                Map<String, JSONObject> mine = slips.getOrDefault(id, Map.of());
                JSONObject content = new JSONObject();
                // Mlist is a comma-separated list of yyyyMM months; months without a slip are left
                // out, so an empty Content means no month matched.
                for (String m : q.getOrDefault("Mlist", "").split(",")) {
                    JSONObject slip = mine.get(m.trim());
                    if (slip != null) content.put(m.trim(), slip);
                }
                return ok().put("Content", content);
            }
            case "/interface/CqNotice.php":
                return notices(systemNotices, null, "暂无系统公告");
            case "/interface/Notify.php":
                return notices(companyNotices, me == null ? "" : me.getString("company"), "暂无企业公告");
            case "/interface/News.php":
                return notices(companyNews, me == null ? "" : me.getString("company"), "暂无企业新闻");
            case "/interface/ModifyInfo.php": {
                if (me == null) return fail("账号不存在");
                if (q.containsKey("tel")) me.put("tel", q.get("tel"));
                if (q.containsKey("addr")) me.put("address", q.get("addr"));
                return ok("修改成功");
            }
            default:
                return null;
        }
    }

    /** Items of {@code all} for the company (all of them when company is null), newest first. */
    private JSONObject notices(List<JSONObject> all, String company, String none) throws JSONException {
        List<JSONObject> picked = new ArrayList<>();
        for (JSONObject n : all) if (company == null || company.equals(n.optString("company"))) picked.add(n);
        if (picked.isEmpty()) return fail(none);
        picked.sort((a, b) -> b.optString("createTs").compareTo(a.optString("createTs")));
        JSONArray content = new JSONArray();
        for (JSONObject n : picked) {
            content.put(new JSONObject().put("id", n.optString("id")).put("notice", n.optString("notice"))
                    .put("createTs", n.optString("createTs")).put("person", n.optString("person")));
        }
        return ok().put("Content", content);
    }

    private JSONObject company(String id) {
        for (JSONObject c : companies) if (id.equals(c.optString("id"))) return c;
        return null;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("Header", new JSONObject().put("Result", 1));
    }

    private static JSONObject ok(String msg) throws JSONException {
        return new JSONObject().put("Header", new JSONObject().put("Result", 1).put("Msg", msg));
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("Header", new JSONObject().put("Result", 0).put("Msg", msg));
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
    }

    /** Splits on '&' and the first '='; values are URL-decoded as UTF-8 (kept raw if not decodable). */
    private static Map<String, String> params(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode(k), decode(v));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
