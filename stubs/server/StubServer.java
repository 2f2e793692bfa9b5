// Stand-in for the app's server, which can't be had: the trade codes that net/MyHttpChliet and
// net/MyHttpChlietPic post (AES/MD5 envelope of net/AESUtils), the files it hands out (ad image,
// update package), the WeChat sign-in endpoints, the POI search behind the AMap stand-in and the
// h5 pages. Its data is data.json beside this file; stored state (tokens, articles) lives in memory.
// Run: java stubs/server/StubServer.java [port]   (default 8089, listens on 127.0.0.1 only)

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    static final String KEY = "PLACEHOLDER_KEY_", IV = "0102030405060708";
    static final Pattern STS = Pattern.compile("/(?:sts|stspic)/02_(\\d{4})\\.do");
    static final Pattern FILE = Pattern.compile("/files/([\\w.-]+\\.(png|jpe?g|gif|webp|apk))");
    static final Pattern H5 = Pattern.compile("/h5/([\\w-]+)\\.html");
    static Map<String, Object> data;
    static File dir;
    static String base;
    static final Set<String> usedCodes = new HashSet<>();
    static final Map<String, String> wxTokens = new HashMap<>(); // access_token -> openid

    /** A trade answered with a head other than "0000". */
    static class Fail extends RuntimeException {
        final String rd;
        Fail(String rd, String rm) { super(rm); this.rd = rd; }
    }

    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String src = System.getProperty("jdk.launcher.sourcefile");
        dir = src != null ? new File(src).getAbsoluteFile().getParentFile() : new File("stubs/server");
        data = (Map<String, Object>) parse(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), UTF_8));
        base = "http://127.0.0.1:" + port;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        System.out.println("StubServer listening on " + base + ", data " + dir);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod(), note = "";
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        Headers h = ex.getRequestHeaders();
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] out;
        Matcher m;
        try {
            if (method.equals("POST") && (m = STS.matcher(path)).matches()) {
                String[] r = sts(m.group(1), h, new String(ex.getRequestBody().readAllBytes(), UTF_8));
                out = r[0].getBytes(UTF_8);
                note = "_si=" + h.getFirst("_si") + " _ui=" + h.getFirst("_ui") + " _tn=" + h.getFirst("_tn")
                        + " _ci=" + h.getFirst("_ci") + " versionNumber=" + h.getFirst("versionNumber")
                        + " _on=" + h.getFirst("_on") + " -> " + r[1];
            } else if (!method.equals("GET")) {
                status = 405;
                out = "{\"error\":\"method not allowed\"}".getBytes(UTF_8);
            } else if ((m = FILE.matcher(path)).matches() && new File(dir, m.group(1)).isFile()) {
                out = Files.readAllBytes(new File(dir, m.group(1)).toPath());
                String ext = m.group(2);
                type = ext.equals("apk") ? "application/vnd.android.package-archive"
                        : "image/" + (ext.equals("jpg") ? "jpeg" : ext);
            } else if ((m = H5.matcher(path)).matches()) {
                type = "text/html;charset=UTF-8";
                out = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + m.group(1) + "</title></head>"
                        + "<body><h1>" + m.group(1) + "</h1></body></html>").getBytes(UTF_8);
            } else if (path.equals("/sns/oauth2/access_token")) {
                // Only the code parameter is read; the appid, secret and grant_type that WeChat's
                // access_token endpoint requires are ignored here.
                out = json(wxToken(q.getOrDefault("code", ""))).getBytes(UTF_8);
            } else if (path.equals("/sns/userinfo")) {
                // Only access_token and openid are read; the lang parameter that WeChat's userinfo
                // endpoint accepts is ignored here.
                out = json(wxUser(q.get("access_token"), q.get("openid"))).getBytes(UTF_8);
            } else if (path.equals("/poi/search")) {
                List<Object> pois = poiSearch(q);
                note = pois.size() + " pois";
                out = json(map("pois", pois)).getBytes(UTF_8);
            } else {
                status = 404;
                out = "{\"error\":\"not found\"}".getBytes(UTF_8);
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            out = json(map("error", String.valueOf(e.getMessage()))).getBytes(UTF_8);
        } catch (Exception e) {
            status = 500;
            out = json(map("error", e.toString())).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + method + " "
                + ex.getRequestURI() + " " + status + " " + note);
    }

    // ---- trade codes ------------------------------------------------------------------------

    /** Answers one trade: [response text, log note]. */
    @SuppressWarnings("unchecked")
    static String[] sts(String code, Headers h, String req) throws Exception {
        String enFlag = String.valueOf(data.get("enFlag"));
        if (code.equals("0000")) return new String[]{json(map("enFlag", enFlag)), "enFlag=" + enFlag};
        boolean enc = enFlag.equals("0");
        String rd = "0000", rm = "成功";
        Object body = new LinkedHashMap<>();
        try {
            Map<String, Object> in = (Map<String, Object>) parse(req);
            if (enc) {
                String plain = new String(aes(Cipher.DECRYPT_MODE,
                        Base64.getMimeDecoder().decode(String.valueOf(in.get("dataReq")))), UTF_8);
                if (!md5(plain + IV).equals(in.get("dataSign"))) throw new Fail("9999", "验签失败");
                in = (Map<String, Object>) parse(plain);
            }
            body = trade(code, h, in);
        } catch (Fail f) {
            rd = f.rd;
            rm = f.getMessage();
        } catch (Exception e) {
            rd = "9999";
            rm = enc ? "验签失败" : "报文格式错误";
        }
        String resp = json(map("head", map("_rd", rd, "_rm", rm), "body", body));
        if (enc) resp = json(map("dataResp", Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, resp.getBytes(UTF_8))),
                "dataSign", md5(resp + IV)));
        return new String[]{resp, "_rd=" + rd + " " + rm};
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> trade(String code, Headers h, Map<String, Object> in) {
        String ui = nz(h.getFirst("_ui")), tn = nz(h.getFirst("_tn"));
        Map<String, Object> b = new LinkedHashMap<>();
        switch (code) {
            case "0001": { // parameter list
                List<Object> params = new ArrayList<>();
                for (Object o : list("params")) {
                    Map<String, Object> p = new LinkedHashMap<>((Map<String, Object>) o);
                    p.put("paramKey", url(p.get("paramKey")));
                    params.add(p);
                }
                b.put("params", params);
                break;
            }
            case "0019": // newest version
                b.put("newVersion", data.get("newVersion"));
                break;
            case "0140": { // logout: the token given up is dropped
                String before = nz((String) in.get("beforeToken"));
                user(ui, before.isEmpty() ? tn : before).put("token", "");
                break;
            }
            case "0205": { // publish an article
                String uid = nz((String) in.get("userId"));
                if (uid.isEmpty()) uid = ui;
                user(uid, tn);
                List<Object> articles = list("articles");
                String id = String.valueOf(articles.size() + 1);
                Map<String, Object> a = new LinkedHashMap<>();
                a.put("articleId", id);
                a.putAll(in);
                a.put("userId", uid);
                a.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                articles.add(a);
                b.put("articleId", id);
                break;
            }
            case "0230": { // the user's orders
                user(ui, tn);
                List<Object> orders = new ArrayList<>();
                for (Object o : list("orders")) {
                    Map<String, Object> d = (Map<String, Object>) o;
                    if (!ui.equals(d.get("userId"))) continue;
                    orders.add(map("goodsImg", url(d.get("goodsImg")), "goodsId", d.get("goodsId"), "orderId", d.get("orderId"),
                            "goodsName", d.get("goodsName"), "goodsPrice", d.get("goodsPrice")));
                }
                b.put("orderList", orders);
                break;
            }
            case "0002": { // a new token for the user (the old one may be stale)
                Map<String, Object> u = find(ui);
                if (u == null) throw new Fail("8000", "用户不存在，请重新登录");
                String token = "tk" + UUID.randomUUID().toString().replace("-", "");
                u.put("token", token);
                b.put("newToken", token);
                break;
            }
            default:
                throw new Fail("9998", "交易码不存在");
        }
        return b;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> find(String userId) {
        for (Object o : list("users")) if (userId.equals(((Map<String, Object>) o).get("userId"))) return (Map<String, Object>) o;
        return null;
    }

    /** The user whose current token is the one given: unknown user "8000", stale token "8001". */
    static Map<String, Object> user(String userId, String token) {
        Map<String, Object> u = find(userId);
        if (u == null) throw new Fail("8000", "用户不存在，请重新登录");
        if (token.isEmpty() || !token.equals(u.get("token"))) throw new Fail("8001", "登录信息已过期");
        return u;
    }

    // ---- WeChat sign-in stand-in ------------------------------------------------------------

    static Map<String, Object> wxToken(String code) throws Exception {
        if (code.isEmpty() || !usedCodes.add(code)) return map("errcode", 40029, "errmsg", "invalid code");
        String openid = "o" + md5("openid" + code).substring(0, 27), token = md5(UUID.randomUUID().toString());
        // Tokens stay valid for the life of the process, unlike WeChat's, which expire after the
        // expires_in seconds given back.
        wxTokens.put(token, openid);
        // The refresh_token can't be redeemed here: handle serves no /sns/oauth2/refresh_token
        // path and answers it with 404, unlike WeChat.
        return map("access_token", token, "expires_in", 7200, "refresh_token", md5(token + code),
                "openid", openid, "scope", "snsapi_userinfo", "unionid", unionid(openid));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> wxUser(String token, String openid) throws Exception {
        if (openid == null || !openid.equals(wxTokens.get(token)))
            return map("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest");
        Map<String, Object> p = (Map<String, Object>) data.get("wxProfile");
        // The answer has no privilege array, which WeChat's userinfo answer includes.
        return map("openid", openid, "nickname", p.get("nickname") + openid.substring(openid.length() - 4),
                "sex", p.get("sex"), "province", p.get("province"), "city", p.get("city"), "country", p.get("country"),
                "headimgurl", url(p.get("headimgurl")), "unionid", unionid(openid));
    }

    static String unionid(String openid) throws Exception {
        return "u" + md5("unionid" + openid).substring(0, 27);
    }

    // ---- POI search -------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    static List<Object> poiSearch(Map<String, String> q) {
        String kw = q.getOrDefault("keywords", "").trim(), loc = q.getOrDefault("location", "").trim();
        String radius = q.getOrDefault("radius", "").trim();
        double[] at = null;
        if (!loc.isEmpty()) {
            String[] ll = loc.split(",");
            if (ll.length != 2) throw new IllegalArgumentException("location must be lat,lon");
            at = new double[]{Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())};
        }
        List<Map<String, Object>> hits = new ArrayList<>();
        Map<Object, Double> dist = new IdentityHashMap<>();
        for (Object o : list("pois")) {
            Map<String, Object> p = (Map<String, Object>) o;
            if (!kw.isEmpty() && !String.valueOf(p.get("title")).contains(kw) && !String.valueOf(p.get("address")).contains(kw)) continue;
            if (at != null) {
                double d = haversine(at[0], at[1], num(p.get("lat")), num(p.get("lon")));
                if (!radius.isEmpty() && d > Double.parseDouble(radius)) continue;
                dist.put(p, d);
            }
            hits.add(p);
        }
        if (at != null) hits.sort(Comparator.comparing(dist::get));
        int size = Integer.parseInt(q.getOrDefault("page_size", "20")), page = Integer.parseInt(q.getOrDefault("page_num", "1"));
        if (size < 1 || page < 1) throw new IllegalArgumentException("page_size and page_num start at 1");
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) {
            Map<String, Object> p = hits.get(i);
            out.add(map("title", p.get("title"), "address", p.get("address"), "lat", p.get("lat"), "lon", p.get("lon")));
        }
        return out;
    }

    /** Metres between two points on a sphere of the earth's mean radius. */
    static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
    }

    // ---- helpers ----------------------------------------------------------------------------

    static byte[] aes(int mode, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"), new IvParameterSpec(IV.getBytes(UTF_8)));
        return c.doFinal(in);
    }

    static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) b.append(String.format("%02x", x));
        return b.toString();
    }

    static String url(Object path) {
        String s = String.valueOf(path);
        return s.startsWith("/") ? base + s : s;
    }

    static String nz(String s) { return s == null ? "" : s.trim(); }

    static double num(Object o) { return ((Number) o).doubleValue(); }

    @SuppressWarnings("unchecked")
    static List<Object> list(String key) { return (List<Object>) data.get(key); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return q;
    }

    // ---- JSON: objects as LinkedHashMap, arrays as ArrayList, numbers as BigDecimal ----------

    static String src;
    static int pos;

    static synchronized Object parse(String s) {
        src = s;
        pos = 0;
        Object v = value();
        if (skip() < src.length()) throw new IllegalArgumentException("JSON: trailing text at " + pos);
        return v;
    }

    static int skip() {
        while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) pos++;
        return pos;
    }

    static boolean eat(char c) {
        if (skip() < src.length() && src.charAt(pos) == c) { pos++; return true; }
        return false;
    }

    static void need(char c) {
        if (!eat(c)) throw new IllegalArgumentException("JSON: '" + c + "' expected at " + pos);
    }

    static Object value() {
        if (eat('{')) {
            Map<String, Object> m = new LinkedHashMap<>();
            if (eat('}')) return m;
            do {
                skip();
                if (src.charAt(pos) != '"') throw new IllegalArgumentException("JSON: key expected at " + pos);
                String k = (String) value();
                need(':');
                m.put(k, value());
            } while (eat(','));
            need('}');
            return m;
        }
        if (eat('[')) {
            List<Object> l = new ArrayList<>();
            if (eat(']')) return l;
            do l.add(value()); while (eat(','));
            need(']');
            return l;
        }
        if (eat('"')) {
            StringBuilder b = new StringBuilder();
            for (char c; (c = src.charAt(pos++)) != '"'; b.append(c)) {
                if (c != '\\') continue;
                c = src.charAt(pos++);
                if (c == 'u') { c = (char) Integer.parseInt(src.substring(pos, pos + 4), 16); pos += 4; }
                else if ("bfnrt".indexOf(c) >= 0) c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
            }
            return b.toString();
        }
        for (String w : new String[]{"true", "false", "null"})
            if (src.startsWith(w, pos)) { pos += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
        int start = pos;
        while (pos < src.length() && "+-.eE0123456789".indexOf(src.charAt(pos)) >= 0) pos++;
        if (start == pos) throw new IllegalArgumentException("JSON: value expected at " + pos);
        return new BigDecimal(src.substring(start, pos));
    }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    static void write(StringBuilder b, Object o) {
        if (o instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(sep);
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (o instanceof List) {
            b.append('[');
            String sep = "";
            for (Object x : (List<?>) o) { b.append(sep); write(b, x); sep = ","; }
            b.append(']');
        } else if (o instanceof String) {
            b.append('"');
            for (char c : ((String) o).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        } else {
            b.append(o); // BigDecimal, Integer, Boolean or null
        }
    }
}
