/* Part of the backend stand-in (see Backend.java): the in-memory state and every reply it computes. */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** The backend's in-memory state and the replies computed from it. Callers synchronize on it. */
class Store {
    static final String IMG = "http://image.avatar-host.example/";
    static final int PAGE = 5;

    static class Item { int id, user, day; }
    static class User extends Item {
        String phone, pwd, realname, sex, investTime, investMoney, investProfit, face;
        double coin;
        List<Double> incomes = new ArrayList<>(); // newest first, the first is yesterday's
    }
    static class Stock { String symbol, name; double price; }
    static class Rel { int from, to; boolean ok; }
    static class Holding extends Item { String symbol, state; double buy; }
    static class Pick { String symbol; double buy; Double sell; } // a stock in a group or suggestion
    static class Group extends Item { String name; boolean finish, system; List<Double> history = new ArrayList<>(); List<Pick> picks = new ArrayList<>(); }
    static class Suggest extends Item { Pick pick; }
    static class Record extends Item { String title; JSONArray items, reviews; }
    static class Notice extends Item { String type, content; boolean read; }
    static class CoinRec extends Item { String content; double amount; }
    static class Bet extends Item { int betUser, type; double coin; boolean win, reported; }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Stock> stocks = new LinkedHashMap<>();
    final List<Rel> rels = new ArrayList<>();
    final List<Holding> holdings = new ArrayList<>();
    final List<Group> groups = new ArrayList<>();
    final List<Suggest> suggests = new ArrayList<>();
    final List<Record> records = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final List<CoinRec> coinRecs = new ArrayList<>();
    final List<Bet> bets = new ArrayList<>();
    final Map<String, String> codes = new HashMap<>();   // phone -> last SMS code
    final Map<String, Integer> tokens = new HashMap<>(); // token -> user id
    final Map<String, byte[]> images = new HashMap<>();  // "qdrimage/x.png" -> bytes
    final List<String> faceChoices = new ArrayList<>();
    final SecureRandom rnd = new SecureRandom();
    JSONObject share;
    double startCoin;
    int seq = 1;

    // ---------------------------------------------------------------- loading

    static Store load(Path file) throws IOException {
        try {
            Store s = new Store();
            s.read(new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
            return s;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("bad data file " + file, e);
        }
    }

    private void read(JSONObject d) throws Exception {
        JSONArray a = d.getJSONArray("faces");
        for (int i = 0; i < a.length(); i++) {
            String name = "qdrimage/face" + (i + 1) + ".png";
            images.put(name, png(a.getString(i)));
            faceChoices.add(IMG + name);
        }
        share = d.getJSONObject("share");
        images.put("qdrimage/share.png", png(share.getString("color")));
        startCoin = d.getDouble("startCoin");
        for (JSONObject o : list(d, "stocks")) {
            Stock s = new Stock();
            s.symbol = o.getString("symbol"); s.name = o.getString("name"); s.price = o.getDouble("price");
            stocks.put(s.symbol, s);
        }
        for (JSONObject o : list(d, "users")) {
            User u = new User();
            u.id = o.getInt("id"); u.phone = o.getString("phone"); u.pwd = o.getString("pwd");
            u.realname = o.optString("realname", null); u.sex = o.optString("sex", "");
            u.investTime = o.optString("investTime", ""); u.investMoney = o.optString("investMoney", "0");
            u.investProfit = o.optString("investProfit", "0"); u.coin = o.getDouble("coin");
            u.face = faceChoices.get(o.optInt("face", 1) - 1);
            JSONArray in = o.getJSONArray("incomes");
            for (int i = 0; i < in.length(); i++) u.incomes.add(in.getDouble(i));
            users.put(u.id, u);
        }
        JSONArray f = d.getJSONArray("follows");
        for (int i = 0; i < f.length(); i++) {
            JSONArray x = f.getJSONArray(i);
            rel(x.getInt(0), x.getInt(1)).ok = x.getBoolean(2);
        }
        for (JSONObject o : list(d, "holdings")) {
            Holding h = item(new Holding(), o);
            h.symbol = o.getString("symbol"); h.buy = o.getDouble("buyPrice"); h.state = o.optString("state", "0");
            holdings.add(h);
        }
        for (JSONObject o : list(d, "groups")) {
            Group g = item(new Group(), o);
            g.name = o.getString("name"); g.finish = o.optBoolean("finish"); g.system = o.optBoolean("system");
            JSONArray h = o.getJSONArray("history");
            for (int i = 0; i < h.length(); i++) g.history.add(h.getDouble(i));
            JSONArray st = o.getJSONArray("stocks");
            for (int i = 0; i < st.length(); i++) g.picks.add(pick(st.getJSONArray(i)));
            groups.add(g);
        }
        for (JSONObject o : list(d, "suggest")) {
            Suggest s = item(new Suggest(), o);
            s.pick = pick(o.getJSONArray("pick"));
            suggests.add(s);
        }
        for (JSONObject o : list(d, "records")) {
            Record r = item(new Record(), o);
            r.title = o.getString("title"); r.items = o.getJSONArray("items");
            r.reviews = new JSONArray();
            JSONArray rv = o.optJSONArray("reviews");
            for (int i = 0; rv != null && i < rv.length(); i++)
                r.reviews.put(obj("content", rv.getJSONArray(i).getString(0), "ue", rv.getJSONArray(i).getString(1)));
            records.add(r);
        }
        for (JSONObject o : list(d, "notices"))
            notice(o.getInt("user"), o.getInt("day"), o.getString("type"), o.getString("content")).read = o.optBoolean("read");
        for (JSONObject o : list(d, "coinLog"))
            coinRec(o.getInt("user"), o.getInt("day"), o.getString("content"), o.getDouble("coin"));
        for (JSONObject o : list(d, "bets")) {
            Bet b = item(new Bet(), o);
            b.betUser = o.getInt("betUser"); b.type = o.getInt("betType"); b.coin = o.getDouble("coin");
            b.win = o.getBoolean("win"); b.reported = true;
            bets.add(b);
        }
    }

    private static List<JSONObject> list(JSONObject d, String key) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = d.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private <T extends Item> T item(T t, JSONObject o) {
        t.id = seq++; t.user = o.optInt("user"); t.day = o.optInt("day");
        return t;
    }

    private static Pick pick(JSONArray a) throws Exception {
        Pick p = new Pick();
        p.symbol = a.getString(0); p.buy = a.getDouble(1);
        p.sell = a.length() > 2 && !a.isNull(2) ? a.getDouble(2) : null;
        return p;
    }

    // ---------------------------------------------------------------- helpers

    String smsCode(String phone) {
        synchronized (this) { return codes.get(phone); }
    }

    static JSONObject obj(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject state(String s) throws Exception { return obj("state", s); }
    static JSONObject ok() throws Exception { return state("10000"); }
    static JSONObject ok(String key, Object v) throws Exception { return obj("state", "10000", key, v); }

    static String date(int day) { return LocalDate.now().plusDays(day).toString(); }
    static String pct(double v) { return String.format("%.2f%%", v); }
    static String price(double v) { return String.format("%.2f", v); }
    static String num(double v) {
        return java.math.BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }
    static String signed(double v) { return (v >= 0 ? "+" : "") + num(v); }
    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    static int intOf(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
    }

    static <T extends Item> List<T> newest(List<T> l) {
        List<T> c = new ArrayList<>(l);
        c.sort(Comparator.<T>comparingInt(i -> i.day).thenComparingInt(i -> i.id).reversed());
        return c;
    }

    /** One page (page from 1, size 5) of rows as a JSON array; empty past the end. */
    static JSONArray page(List<JSONObject> rows, Map<String, String> p) {
        JSONArray a = new JSONArray();
        int from = (Math.max(intOf(p.getOrDefault("page", "1"), 1), 1) - 1) * PAGE;
        for (int i = from; i < rows.size() && i < from + PAGE; i++) a.put(rows.get(i));
        return a;
    }

    String name(User u) { return blank(u.realname) ? u.phone : u.realname; }
    User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }
    User byId(String id) { return users.get(intOf(id == null ? "" : id, -1)); }
    Rel findRel(int from, int to) {
        for (Rel r : rels) if (r.from == from && r.to == to) return r;
        return null;
    }
    Rel rel(int from, int to) {
        Rel r = new Rel();
        r.from = from; r.to = to;
        rels.add(r);
        return r;
    }
    Notice notice(int user, int day, String type, String content) {
        Notice n = new Notice();
        n.id = seq++; n.user = user; n.day = day; n.type = type; n.content = content;
        notices.add(n);
        return n;
    }
    void coinRec(int user, int day, String content, double amount) {
        CoinRec c = new CoinRec();
        c.id = seq++; c.user = user; c.day = day; c.content = content; c.amount = amount;
        coinRecs.add(c);
    }
    String token(User u) {
        String t = Long.toHexString(rnd.nextLong()) + Long.toHexString(rnd.nextLong());
        tokens.put(t, u.id);
        return t;
    }
    static String pwdError(String pwd) {
        return blank(pwd) ? "10005" : pwd.length() < 6 ? "10006" : null;
    }
    double latestIncome(User u) { return u.incomes.isEmpty() ? 0 : u.incomes.get(0); }
    double current(Pick k) { return k.sell != null ? k.sell : stocks.get(k.symbol).price; }
    double income(Pick k) { return (current(k) - k.buy) / k.buy * 100; }
    double income(Group g) {
        double s = 0;
        for (Pick k : g.picks) s += income(k);
        return g.picks.isEmpty() ? 0 : s / g.picks.size();
    }

    // ---------------------------------------------------------------- images and pages

    Object image(String path) { return images.get(path); }

    String upload(String app, byte[] file) {
        if (file == null || file.length == 0) return "";
        String dir = app != null && app.matches("[A-Za-z0-9_]+/") ? app : "qdrimage/";
        String name = dir + Long.toHexString(rnd.nextLong() >>> 16) + ".png";
        images.put(name, file);
        return name;
    }

    String sharePage() throws Exception {
        return "<html><head><meta charset=\"utf-8\"><title>" + share.getString("title") + "</title></head><body><h1>"
                + share.getString("title") + "</h1><img src=\"" + IMG + "qdrimage/share.png\"></body></html>";
    }

    /** A small solid-colour PNG square. */
    static byte[] png(String color) throws IOException {
        int rgb = Integer.parseInt(color.replace("#", ""), 16), w = 48;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < w; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) { z.write(rgb >> 16); z.write(rgb >> 8); z.write(rgb); }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream hdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(hdr);
        h.writeInt(w); h.writeInt(w); h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(o, "IHDR", hdr.toByteArray());
        chunk(o, "IDAT", raw.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t); crc.update(data);
        o.writeInt(data.length); o.write(t); o.write(data); o.writeInt((int) crc.getValue());
    }

    // ---------------------------------------------------------------- the API

    /** Reply to /<action>.action, or null for an unknown action. */
    Object api(String action, Map<String, String> p) throws Exception {
        String phone = p.get("phone");
        switch (action) {
            case "user!getCode": {
                if (phone == null || !phone.matches("\\d{11}")) return state("10002");
                if ("0".equals(p.get("c")) && byPhone(phone) == null) return state("10018");
                String code = String.format("%06d", rnd.nextInt(1_000_000));
                codes.put(phone, code);
                System.out.println("[sms] " + phone + " code " + code);
                return ok();
            }
            case "user!reg": {
                if (phone == null || !phone.matches("\\d{11}")) return state("10002");
                if (byPhone(phone) != null) return state("10003");
                String err = pwdError(p.get("pwd"));
                if (err != null) return state(err);
                if (!p.get("pwd").equals(p.get("pwd2"))) return state("10007");
                if (p.get("code") == null || !p.get("code").equals(codes.get(phone))) return state("10011");
                User u = new User();
                u.id = java.util.Collections.max(users.keySet()) + 1; u.phone = phone; u.pwd = p.get("pwd"); u.sex = ""; u.investTime = "";
                u.investMoney = "0"; u.investProfit = "0"; u.face = faceChoices.get(0); u.coin = startCoin;
                users.put(u.id, u);
                coinRec(u.id, 0, "注册赠送", startCoin);
                return ok("token", token(u));
            }
            case "user!login": {
                User u = byPhone(phone == null ? "" : phone);
                if (u == null || !u.pwd.equals(p.get("pwd"))) return state("10004");
                return ok("token", token(u));
            }
            case "user!updateNewPwd": {
                if (phone == null || !phone.matches("\\d{11}")) return state("10002");
                User u = byPhone(phone);
                if (u == null) return state("10018");
                if (p.get("code") == null || !p.get("code").equals(codes.get(phone))) return state("10011");
                String err = pwdError(p.get("pwd"));
                if (err != null) return state(err);
                if (!p.get("pwd").equals(p.get("pwd2"))) return state("10007");
                u.pwd = p.get("pwd");
                return ok();
            }
        }
        if (api(action, p, null) == null) return null; // unknown action, token not looked at
        User me = users.get(tokens.get(p.getOrDefault("token", "")));
        return me == null ? state("10001") : api(action, p, me);
    }

    /** Actions that need a user; with me == null only tells whether the action exists. */
    private Object api(String action, Map<String, String> p, User me) throws Exception {
        boolean run = me != null; // false: only say whether the action exists
        switch (action) {
            case "user!updatePwd": {
                if (!run) break;
                if (!me.pwd.equals(p.get("opwd"))) return state("10004");
                String err = pwdError(p.get("npwd"));
                if (err != null) return state(err);
                me.pwd = p.get("npwd");
                return ok();
            }
            case "userInfo!findInfo":
                if (!run) break;
                return obj("state", "10000", "face", me.face, "realname", blank(me.realname) ? null : me.realname,
                        "sex", me.sex, "userid", String.valueOf(me.id), "investTime", me.investTime,
                        "investMoney", me.investMoney, "investProfit", me.investProfit);
            case "userInfo!save": {
                if (!run) break;
                if (blank(p.get("realname"))) return state("10013");
                me.realname = p.get("realname").trim();
                if (p.containsKey("investMoney")) me.investMoney = p.get("investMoney");
                if (p.containsKey("investTime")) me.investTime = p.get("investTime");
                if (p.containsKey("investProfit")) me.investProfit = p.get("investProfit");
                return ok();
            }
            case "userInfo!saveFace":
                if (!run) break;
                if (blank(p.get("face"))) return state("-1");
                me.face = p.get("face").trim();
                return ok();
            case "userInfo!findInfoByUser": {
                if (!run) break;
                User u = byId(p.get("uid"));
                return u == null ? state("10018") : obj("state", "10000", "face", u.face, "realname", name(u));
            }
            case "face!findUserFace": {
                if (!run) break;
                JSONArray faces = new JSONArray();
                for (String f : faceChoices) faces.put(obj("face", f));
                return new JSONArray().put(obj("data", faces));
            }
            case "coin!findCoin":
                if (!run) break;
                return ok("count", num(me.coin));
            case "coinRecord!findRecord": {
                if (!run) break;
                List<JSONObject> rows = new ArrayList<>();
                for (CoinRec c : newest(coinRecs))
                    if (c.user == me.id) rows.add(obj("time", date(c.day), "content", c.content, "coin", signed(c.amount)));
                return ok("data", page(rows, p));
            }
            case "coinRecord!sendCoinRecord": {
                if (!run) break;
                JSONArray a = new JSONArray();
                for (Bet b : bets)
                    if (b.user == me.id && b.win && !b.reported) {
                        b.reported = true;
                        double w = 2 * b.coin;
                        a.put(obj("count", w == Math.rint(w) ? (Object) (long) w : (Object) w));
                    }
                return ok("data", a);
            }
            case "userRelation!requestAtten": {
                if (!run) break;
                User u = byId(p.get("auid"));
                if (u == null) return state("10018");
                if (u.id == me.id) return state("10012");
                if (findRel(me.id, u.id) != null) return state("10008");
                rel(me.id, u.id);
                notice(u.id, 0, "关注", name(me) + "请求关注您");
                return ok();
            }
            case "userRelation!relation": {
                if (!run) break;
                boolean fans = "1".equals(p.get("type"));
                List<JSONObject> rows = new ArrayList<>();
                for (Rel r : rels) {
                    if (fans ? r.to != me.id : r.from != me.id || !r.ok) continue;
                    User u = users.get(fans ? r.from : r.to);
                    JSONObject o = obj("auid", String.valueOf(u.id), "name", name(u), "face", u.face);
                    if (fans) o.put("ok", r.ok ? "1" : "0");
                    rows.add(o);
                }
                return ok("data", page(rows, p));
            }
            case "userRelation!request": {
                if (!run) break;
                User u = byId(p.get("auid"));
                Rel r = u == null ? null : findRel(u.id, me.id);
                if (r == null) return state("10010");
                if ("1".equals(p.get("type"))) r.ok = true;
                else if ("-1".equals(p.get("type"))) rels.remove(r);
                else return state("-1");
                return ok();
            }
            case "userRelation!removeFens": {
                if (!run) break;
                User u = byId(p.get("auid"));
                Rel r = u == null ? null : findRel(u.id, me.id);
                if (r == null || !r.ok) return state("10010");
                rels.remove(r);
                return ok();
            }
            case "user!search": {
                if (!run) break;
                User u = byPhone(p.getOrDefault("phone", "").trim());
                return u == null ? state("10018")
                        : obj("state", "10000", "realname", name(u), "userid", String.valueOf(u.id), "face", u.face);
            }
            case "user!userList": {
                if (!run) break;
                List<JSONObject> rows = new ArrayList<>();
                for (User u : users.values())
                    if (u.id != me.id) rows.add(obj("user", String.valueOf(u.id), "realname", name(u), "face", u.face));
                return ok("data", page(rows, p));
            }
            case "stockRecord!find": {
                if (!run) break;
                boolean friends = "1".equals(p.get("t"));
                List<JSONObject> rows = new ArrayList<>();
                for (Record r : newest(records)) {
                    if (friends ? findRel(me.id, r.user) == null || !findRel(me.id, r.user).ok : r.user != me.id) continue;
                    User u = users.get(r.user);
                    JSONArray items = new JSONArray();
                    for (int i = 0; i < r.items.length(); i++) {
                        JSONArray it = r.items.getJSONArray(i);
                        Stock s = stocks.get(it.getString(0));
                        JSONObject o = obj("name", s.name, "code", s.symbol.substring(2), "price", price(it.getDouble(1)));
                        if (it.length() > 2 && !it.isNull(2)) o.put("income", pct(it.getDouble(2)));
                        items.put(o);
                    }
                    rows.add(obj("id", String.valueOf(r.id), "face", u.face, "realName", name(u), "title", r.title,
                            "time", date(r.day), "record", items.toString(), "review", new JSONArray(r.reviews.toString())));
                }
                return ok("data", page(rows, p));
            }
            case "rev!saveReview": {
                if (!run) break;
                String text = p.get("recontent");
                if (blank(text)) return state("20001");
                Record rec = null;
                for (Record r : records) if (String.valueOf(r.id).equals(p.get("recordid"))) rec = r;
                if (rec == null) return state("-1");
                rec.reviews.put(obj("content", text.trim(), "ue", name(me)));
                notice(rec.user, 0, "系统", name(me) + "评论了您的操盘记录：" + text.trim());
                return ok();
            }
            case "stockOptional!myStock": {
                if (!run) break;
                List<JSONObject> rows = new ArrayList<>();
                for (Holding h : holdings) {
                    if (h.user != me.id) continue;
                    Stock s = stocks.get(h.symbol);
                    rows.add(obj("id", String.valueOf(h.id), "name", s.name, "code", s.symbol.substring(2),
                            "nowPrice", price(s.price), "profitability", pct((s.price - h.buy) / h.buy * 100), "state", h.state));
                }
                return obj("state", "10000", "total", String.valueOf(rows.size()), "data", page(rows, p));
            }
            case "stockOptional!optionalIncome": {
                if (!run) break;
                double sum = 0;
                int n = 0;
                for (Holding h : holdings)
                    if (h.user == me.id) { sum += (stocks.get(h.symbol).price - h.buy) / h.buy * 100; n++; }
                return ok("currentIncome", pct(n == 0 ? 0 : sum / n));
            }
            case "stockOptional!save": {
                if (!run) break;
                int found = 0;
                for (String sym : p.getOrDefault("symbol", "").split(",")) {
                    Stock s = stocks.get(sym.trim());
                    if (s == null) continue;
                    found++;
                    boolean held = false;
                    for (Holding h : holdings) held |= h.user == me.id && h.symbol.equals(s.symbol);
                    if (held) continue;
                    Holding h = new Holding();
                    h.id = seq++; h.user = me.id; h.symbol = s.symbol; h.buy = s.price; h.state = "0";
                    holdings.add(h);
                }
                return found == 0 ? state("-1") : ok();
            }
            case "stockOptional!cancel": {
                if (!run) break;
                boolean removed = holdings.removeIf(h -> h.user == me.id && String.valueOf(h.id).equals(p.get("id")));
                return removed ? ok() : state("-1");
            }
            case "stock!search": {
                if (!run) break;
                String key = p.getOrDefault("key", "").trim();
                JSONArray a = new JSONArray();
                for (Stock s : stocks.values())
                    if (s.name.contains(key) || s.symbol.substring(2).contains(key))
                        a.put(obj("name", s.name, "code", s.symbol.substring(2), "symbol", s.symbol));
                return ok("data", a);
            }
            case "stockSuggest!today": {
                if (!run) break;
                JSONArray a = new JSONArray();
                for (Suggest s : suggests) {
                    if (s.day != 0) continue;
                    Stock st = stocks.get(s.pick.symbol);
                    a.put(obj("symbol", st.symbol, "name", st.name, "code", st.symbol.substring(2), "buyPrice", price(s.pick.buy)));
                }
                return ok("data", a);
            }
            case "stockSuggest!history": {
                if (!run) break;
                Map<Integer, JSONArray> byDay = new LinkedHashMap<>();
                for (Suggest s : newest(suggests)) {
                    if (s.day >= 0) continue;
                    Stock st = stocks.get(s.pick.symbol);
                    byDay.computeIfAbsent(s.day, k -> new JSONArray()).put(obj("name", st.name, "code", st.symbol.substring(2),
                            "buyPrice", price(s.pick.buy), "sellPrice", price(current(s.pick)), "profitability", pct(income(s.pick))));
                }
                JSONArray a = new JSONArray();
                for (Map.Entry<Integer, JSONArray> e : byDay.entrySet()) a.put(obj("time", date(e.getKey()), "data", e.getValue()));
                return ok("data", a);
            }
            case "stockGroup!myGroup":
            case "stockGroup!userGroup": {
                if (!run) break;
                User u = action.endsWith("myGroup") ? me : byId(p.get("uid"));
                if (u == null) return state("10018");
                List<JSONObject> rows = new ArrayList<>();
                for (Group g : newest(groups))
                    if (g.user == u.id)
                        rows.add(obj("id", String.valueOf(g.id), "name", g.name, "time", date(g.day), "income", pct(income(g)),
                                "finish", String.valueOf(g.finish), "system", String.valueOf(g.system)));
                return ok("data", page(rows, p));
            }
            case "stockGroup!groupInfo": {
                if (!run) break;
                Group g = null;
                for (Group x : groups) if (String.valueOf(x.id).equals(p.get("id"))) g = x;
                if (g == null) return state("-1");
                int last = g.finish ? g.day + g.history.size() : 0;
                JSONArray info = new JSONArray();
                for (int i = 0; i < g.history.size(); i++)
                    info.put(obj("time", date(last - g.history.size() + i), "income", pct(g.history.get(i))));
                info.put(obj("time", date(last), "income", pct(income(g))));
                JSONArray st = new JSONArray();
                for (Pick k : g.picks) {
                    Stock s = stocks.get(k.symbol);
                    st.put(obj("stockName", s.name, "stockCode", s.symbol.substring(2), "newPrice", price(current(k)),
                            "income", pct(income(k)), "state", k.sell != null ? "1" : "0"));
                }
                return obj("state", "10000", "name", g.name, "income", pct(income(g)), "finish", String.valueOf(g.finish),
                        "system", String.valueOf(g.system), "incomeInfo", info, "stocks", st);
            }
            case "stockGroup!saveGroup": {
                if (!run) break;
                for (Group g : groups) if (g.user == me.id && g.day == 0 && !g.system) return state("40002");
                Group g = new Group();
                g.id = seq++; g.user = me.id; g.day = 0; g.name = "今日推荐组合";
                for (Suggest s : suggests)
                    if (s.day == 0) {
                        Pick k = new Pick();
                        k.symbol = s.pick.symbol; k.buy = s.pick.buy;
                        g.picks.add(k);
                    }
                if (g.picks.isEmpty()) return state("-1");
                groups.add(g);
                return ok();
            }
            case "stockInfo!incomeByAtten": {
                if (!run) break;
                List<User> others = new ArrayList<>();
                for (User u : users.values()) if (u.id != me.id) others.add(u);
                others.sort(Comparator.comparingDouble(u -> -latestIncome(u)));
                List<JSONObject> rows = new ArrayList<>();
                for (User u : others)
                    rows.add(obj("userid", String.valueOf(u.id), "name", name(u), "face", u.face, "income", pct(latestIncome(u))));
                return ok("data", page(rows, p));
            }
            case "stockInfo!incomeByUser": {
                if (!run) break;
                User u = byId(p.get("userid"));
                if (u == null) return state("10018");
                JSONArray a = new JSONArray();
                for (int i = 0; i < u.incomes.size(); i++) a.put(obj("time", date(-1 - i), "income", pct(u.incomes.get(i))));
                return obj("state", "10000", "face", u.face, "name", name(u), "data", a);
            }
            case "bet!saveBet": {
                if (!run) break;
                User u = byId(p.get("betUser"));
                if (u == null) return state("10018");
                int type = intOf(p.getOrDefault("betType", ""), 0);
                double coin;
                try { coin = Double.parseDouble(p.getOrDefault("coin", "").trim()); } catch (NumberFormatException e) { coin = -1; }
                if (!(coin > 0) || Double.isInfinite(coin) || (type != 1 && type != -1) || u.id == me.id) return state("-1");
                if (coin > me.coin) return state("50001");
                Bet b = new Bet();
                b.id = seq++; b.user = me.id; b.betUser = u.id; b.type = type; b.coin = coin;
                b.win = type == 1 ? latestIncome(u) >= 0 : latestIncome(u) < 0;
                bets.add(b);
                me.coin -= coin;
                coinRec(me.id, 0, "下注", -coin);
                String guess = "您猜" + name(u) + (type == 1 ? "涨" : "跌");
                if (b.win) {
                    me.coin += 2 * coin;
                    coinRec(me.id, 0, "猜中奖励", 2 * coin);
                    notice(me.id, 0, "猜涨跌", guess + "，猜中了，获得" + num(2 * coin) + "钱币");
                } else {
                    notice(me.id, 0, "猜涨跌", guess + "，没猜中，失去" + num(coin) + "钱币");
                }
                return ok();
            }
            case "bet!findBet": {
                if (!run) break;
                List<JSONObject> rows = new ArrayList<>();
                for (Bet b : newest(bets))
                    if (b.user == me.id)
                        rows.add(obj("betTime", date(b.day), "betType", String.valueOf(b.type), "betUser", name(users.get(b.betUser)),
                                "coin", num(b.coin), "profit", signed(b.win ? b.coin : -b.coin)));
                return ok("data", page(rows, p));
            }
            case "notice!findNotice": {
                if (!run) break;
                JSONArray a = new JSONArray();
                for (Notice n : newest(notices))
                    if (n.user == me.id)
                        a.put(obj("id", n.id, "time", date(n.day), "read", n.read, "type", n.type, "content", n.content));
                return ok("data", a);
            }
            case "notice!read": {
                if (!run) break;
                for (Notice n : notices)
                    if (n.user == me.id && String.valueOf(n.id).equals(p.get("id"))) { n.read = true; return ok(); }
                return state("-1");
            }
            case "shco!findcopyone":
                if (!run) break;
                return ok("data", new JSONArray().put(obj("copytitle", share.getString("title"),
                        "copyfig", IMG + "qdrimage/share.png", "copyconnect", "http://downloads.example/share.html")));
            default:
                return null;
        }
        return Boolean.TRUE; // known action (asked with me == null)
    }
}
