// Replacement server (tests only): the endpoints of the app's Retrofit interfaces, each working on the Store.
package goots.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import goots.server.ReplacementServer.Req;
import goots.server.ReplacementServer.Res;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static goots.server.Store.num;
import static goots.server.Store.str;

/**
 * Registers HTTP handlers for several named services in the constructor and answers requests by
 * reading and changing records in the shared Store. Each registration spec is turned into a
 * regular expression whose {name} groups capture path variables, and dispatch tries the routes in
 * registration order, taking the first whose service, method and path all match. Before the
 * handler runs, auth decides per service whether a login, a signed token or a Bearer session is
 * needed, and it may attach the user to the request; a refusal gives a 401. A handler may return a
 * ready Res, or any other value, which is converted to JSON with integral numbers written without
 * a fraction and sent as a 200. A request that no route matches gets a 404.
 */
final class Routes {
    interface H {
        Object run(Req r) throws Exception;
    }

    private static final class Route {
        String svc, method;
        char flag;
        Pattern re;
        final List<String> names = new ArrayList<>();
        H h;
    }

    private static final String DT = "yyyy-MM-dd HH:mm:ss";
    private final List<Route> routes = new ArrayList<>();
    private final Store db;

    Routes(Store db) {
        this.db = db;
        oauth();
        hss();
        board();
        main();
        faq();
        ndr();
        dts();
        api();
        res();
        on("POST imgsearch image_search/submit_image_and_get_result_co/", this::imageSearch);
    }

    /** spec: "[+|-]METHOD svc path"; + = hss call that needs login/passwd, - = no Bearer token needed. */
    private void on(String spec, H h) {
        Route rt = new Route();
        rt.flag = spec.charAt(0) == '+' || spec.charAt(0) == '-' ? spec.charAt(0) : ' ';
        String[] p = spec.substring(rt.flag == ' ' ? 0 : 1).split(" ", 3);
        rt.method = p[0];
        rt.svc = p[1];
        String path = p[2].contains("?") ? p[2].substring(0, p[2].indexOf('?')) : p[2];
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
        StringBuffer re = new StringBuffer();
        int last = 0;
        while (m.find()) {
            re.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
            rt.names.add(m.group(1));
            last = m.end();
        }
        re.append(Pattern.quote(path.substring(last)));
        rt.re = Pattern.compile(re.toString());
        rt.h = h;
        routes.add(rt);
    }

    Res dispatch(Req r) throws Exception {
        for (Route rt : routes) {
            Matcher m;
            if (!rt.svc.equals(r.svc) || !rt.method.equals(r.method) || !(m = rt.re.matcher(r.path)).matches()) continue;
            for (int i = 0; i < rt.names.size(); i++) r.vars.put(rt.names.get(i), m.group(i + 1));
            String deny = auth(rt.flag, r);
            if (deny != null) return error(401, "UNAUTHORIZED", deny);
            Object out = rt.h.run(r);
            return out instanceof Res ? (Res) out : Res.json(200, whole(el(out)));
        }
        return error(404, "NOT_FOUND", r.method + " " + r.svc + "/" + r.path + " is not served");
    }

    private String auth(char flag, Req r) throws Exception {
        switch (r.svc) {
            case "oauth":
            case "imgsearch":
                return null;
            case "board":
                r.user = db.find("users", "id", r.p("user_id"));
                return null;
            case "hss":
                if (r.has("login")) {
                    JsonObject u = db.find("users", "id", r.p("login"));
                    if (u == null || !Objects.equals(str(u, "yx_token"), r.p("passwd"))) return "login/passwd do not match";
                    r.user = u;
                }
                return flag == '+' && r.user == null ? "login/passwd required" : null;
            case "ndr":
                // the signed token covers the book search only (FaqCryptoUtil signs "/v1.0/1/search/query")
                return !"v1.0/1/search/query".equals(r.path) || ndrTokenOk(r.header("Authorization")) ? null : "invalid ndr token";
            default:
                String h = r.header("Authorization");
                JsonObject s = h != null && h.startsWith("Bearer ") ? session("access", h.substring(7)) : null;
                if (s != null) r.user = db.find("users", "id", str(s, "user_id"));
                return flag == '-' || r.user != null ? null : "invalid or missing access token";
        }
    }

    /** a live session of that kind; tokens expire after config.<kind>_token_ttl seconds. */
    JsonObject session(String kind, String token) {
        long ttl = (long) num(db.obj("config"), kind + "_token_ttl") * 1000;
        return token == null ? null : db.first("sessions", s -> kind.equals(str(s, "kind")) && token.equals(str(s, "token"))
                && (ttl <= 0 || System.currentTimeMillis() - num(s, "time") < ttl));
    }

    private String newSession(String kind, String userId) {
        String t = UUID.randomUUID().toString().replace("-", "");
        db.add("sessions", o("token", t, "kind", kind, "user_id", userId, "time", System.currentTimeMillis()));
        return t;
    }

    // ---------------------------------------------------------------- helpers

    static Res error(int status, String code, String msg) {
        return Res.json(status, o("code", code, "message", msg));
    }

    /** numbers are kept as doubles in the store: integral ones are written as integers. */
    private static JsonElement whole(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            double d = e.getAsDouble();
            return d == Math.rint(d) && Math.abs(d) < 9e15 ? new JsonPrimitive((long) d) : e;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(whole(x));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) o.add(x.getKey(), whole(x.getValue()));
            return o;
        }
        return e;
    }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(el(x));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    private static JsonObject hss(JsonObject o) {
        o.addProperty("code", 0);
        o.addProperty("error_msg", "");
        o.addProperty("time", now());
        return o;
    }

    private static JsonObject hssErr(int code, String msg) {
        JsonObject o = hss(new JsonObject());
        o.addProperty("code", code);
        o.addProperty("error_msg", msg);
        return o;
    }

    private static JsonObject copy(JsonObject o, String... drop) {
        JsonObject c = o.deepCopy();
        for (String d : drop) c.remove(d);
        return c;
    }

    private static JsonArray map(List<JsonObject> l, Function<JsonObject, JsonObject> f) {
        JsonArray a = new JsonArray();
        for (JsonObject x : l) a.add(f.apply(x));
        return a;
    }

    private static List<JsonObject> page(List<JsonObject> l, Req r) {
        int lim = r.i("limit", r.i("size", r.i("page_size", 10)));
        int off = r.has("offset") ? r.i("offset", 0) : r.has("page") ? (r.i("page", 1) - 1) * lim : 0;
        return l.subList(Math.max(0, Math.min(off, l.size())), Math.max(0, Math.min(off + lim, l.size())));
    }

    private static JsonObject items(List<JsonObject> l, Req r, Function<JsonObject, JsonObject> view) {
        return o("items", map(page(l, r), view), "total", l.size());
    }

    /** true when want is empty or one of its comma-separated values equals the field (or an element of it). */
    private static boolean is(JsonObject rec, String field, String want) {
        if (want == null || want.isEmpty() || "全部".equals(want)) return true;
        JsonElement e = rec.get(field);
        if (e == null || e.isJsonNull()) return false;
        for (String w : want.split(",")) {
            if (e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) if (x.isJsonPrimitive() && x.getAsString().equals(w)) return true;
            } else if (e.isJsonPrimitive() && e.getAsString().equals(w)) {
                return true;
            }
        }
        return false;
    }

    /** true when code is empty or the resource's standards carry a tag of that code (a knowledge point or an ability level). */
    private static boolean tagged(JsonObject resource, String code) {
        if (code == null || code.isEmpty()) return true;
        for (JsonElement s : arr(copy(resource), "standards"))
            for (JsonElement t : arr(s.getAsJsonObject(), "tags")) if (code.equals(str(t.getAsJsonObject(), "tag_code"))) return true;
        return false;
    }

    private static boolean like(JsonObject rec, String kw, String... fields) {
        if (kw == null || kw.isEmpty()) return true;
        for (String f : fields) {
            String v = str(rec, f);
            if (v != null && v.toLowerCase().contains(kw.toLowerCase())) return true;
        }
        return false;
    }

    /** keeps records matching every request parameter named in specs ("param" or "param=field"). */
    private static List<JsonObject> filter(List<JsonObject> l, Req r, String... specs) {
        List<JsonObject> out = new ArrayList<>();
        outer:
        for (JsonObject x : l) {
            for (String s : specs) {
                String[] pf = s.split("=");
                if (!is(x, pf.length > 1 ? pf[1] : pf[0], r.p(pf[0]))) continue outer;
            }
            out.add(x);
        }
        return out;
    }

    private static List<JsonObject> sorted(List<JsonObject> l, String field, boolean desc) {
        List<JsonObject> c = new ArrayList<>(l);
        Comparator<JsonObject> cmp = Comparator.comparingDouble(x -> num(x, field));
        c.sort(desc ? cmp.reversed() : cmp);
        return c;
    }

    /** the server's clock reads Beijing time, as the app reads the times it stamps */
    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat(DT);
        f.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new java.util.Date());
    }

    private static String iso(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date(t));
    }

    private static long parse(String s, String fmt) {
        try {
            return new SimpleDateFormat(fmt).parse(s).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    private static int intId(JsonObject o, String f) {
        return (int) num(o, f);
    }

    private JsonObject user(String id) {
        return db.find("users", "id", id);
    }

    private static JsonArray arr(JsonObject o, String f) {
        JsonElement e = o.get(f);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            o.add(f, e);
        }
        return e.getAsJsonArray();
    }

    private static boolean contains(JsonArray a, String v) {
        for (JsonElement e : a) if (e.isJsonPrimitive() && e.getAsString().equals(v)) return true;
        return false;
    }

    private static void toggle(JsonArray a, String v, boolean on) {
        for (int i = a.size() - 1; i >= 0; i--) if (a.get(i).getAsString().equals(v)) a.remove(i);
        if (on) a.add(v);
    }

    // ---------------------------------------------------------------- views

    private JsonObject person(JsonObject u) {
        return copy(u, "password", "yx_token", "slots");
    }

    private JsonObject hssUser(JsonObject u) {
        JsonObject v = copy(u, "password", "slots");
        v.addProperty("user_id", str(u, "id"));
        return v;
    }

    /** a teacher is busy while their keep-alive says so or a conference of theirs with another student is open */
    private boolean busy(JsonObject t, String studentId) {
        return num(t, "conference_status") != 0 || db.first("conferences", c -> str(t, "id").equals(str(c, "teacher_id"))
                && num(c, "conference_status") == 1 && !Objects.equals(studentId, str(c, "student_id"))) != null;
    }

    /** GuideTeacherInfo, with counts from conferences/resources, free appointment slots and my subscription. */
    private JsonObject teacher(JsonObject t, Req r) {
        JsonObject v = copy(t, "password", "yx_token", "slots", "student_info");
        String id = str(t, "id");
        List<JsonObject> confs = db.where("conferences", c -> id.equals(str(c, "teacher_id")));
        Set<String> students = new LinkedHashSet<>();
        double score = 0;
        int scored = 0;
        for (JsonObject c : confs) {
            students.add(str(c, "student_id"));
            if (num(c, "teacher_score") > 0) {
                score += num(c, "teacher_score");
                scored++;
            }
        }
        v.addProperty("user_id", id);
        v.addProperty("teacher_name", str(t, "real_name"));
        v.addProperty("guide_status", !(t.has("online") && t.get("online").getAsBoolean()) ? 0 : busy(t, r.uid()) ? 20 : 10);
        v.addProperty("guide_times", confs.size());
        v.addProperty("guide_student_count", students.size());
        v.addProperty("guide_student_evaluate", scored > 0 ? score / scored : num(t, "guide_student_evaluate"));
        v.addProperty("micro_course_count", db.where("resources", x -> id.equals(str(x, "creator_id"))).size());
        v.add("subscribe_range_list", map(freeSlots(t), s -> o("teacher_id", id, "subscribe_date", str(s, "subscribe_date"),
                "week_day", weekDay(str(s, "subscribe_date")), "start_time", str(s, "start_time"), "end_time", str(s, "end_time"))));
        JsonObject mine = r == null || r.user == null ? null : db.first("subscribes", s -> id.equals(str(s, "teacher_id"))
                && r.uid().equals(str(s, "student_id")) && subEnd(s) > System.currentTimeMillis());
        if (mine != null) v.add("subscribe", o("id", str(mine, "id"), "start_date", subStart(mine), "end_date", subEnd(mine)));
        return v;
    }

    private static JsonObject brief(JsonObject t) {
        return t == null ? null : o("id", str(t, "id"), "real_name", str(t, "real_name"), "course", str(t, "course"),
                "school_name", str(t, "school_name"), "school_id", str(t, "school_id"), "sex", str(t, "sex"),
                "professional_title", str(t, "professional_title"), "teach_years", num(t, "teach_years"), "area_code", str(t, "area"));
    }

    private List<JsonObject> freeSlots(JsonObject t) {
        List<JsonObject> out = new ArrayList<>();
        if (t.has("slots")) {
            for (JsonElement e : t.getAsJsonArray("slots")) {
                JsonObject s = e.getAsJsonObject();
                boolean taken = db.first("subscribes", b -> str(t, "id").equals(str(b, "teacher_id")) && slotKey(b).equals(slotKey(s))) != null;
                if (!taken && subStart(s) > System.currentTimeMillis()) out.add(s);
            }
        }
        return out;
    }

    private static String slotKey(JsonObject s) {
        return str(s, "subscribe_date") + " " + str(s, "start_time") + "-" + str(s, "end_time");
    }

    private static long subStart(JsonObject s) {
        return parse(str(s, "subscribe_date") + " " + str(s, "start_time"), "yyyy-MM-dd HH:mm");
    }

    private static long subEnd(JsonObject s) {
        return parse(str(s, "subscribe_date") + " " + str(s, "end_time"), "yyyy-MM-dd HH:mm");
    }

    private static int weekDay(String date) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(parse(date, "yyyy-MM-dd"));
        int d = c.get(Calendar.DAY_OF_WEEK) - 1;
        return d == 0 ? 7 : d;
    }

    private JsonObject subscribeView(JsonObject s) {
        long now = System.currentTimeMillis();
        JsonObject t = user(str(s, "teacher_id"));
        JsonObject v = copy(s);
        v.addProperty("status", now < subStart(s) ? "not_start" : now < subEnd(s) ? "under_way" : "end");
        v.addProperty("teacher_name", str(t, "real_name"));
        v.addProperty("course", str(t, "course"));
        return v;
    }

    private static int status(JsonObject l) {
        String s = str(l, "state");
        return "no_start".equals(s) ? 0 : "under_way".equals(s) ? 1 : 2;
    }

    private JsonObject myScore(JsonObject l, Req r) {
        String id = str(l, "id");
        return r.user == null ? null : db.first("lesson_scores", s -> id.equals(str(s, "lesson_id")) && r.uid().equals(str(s, "user_id")));
    }

    /** LessonInfo (hss). */
    private JsonObject hssLesson(JsonObject l, Req r) {
        JsonObject v = copy(l, "files", "grade");
        String id = str(l, "id");
        long start = (long) num(l, "start_time");
        JsonArray grades = arr(copy(l), "grades");
        v.addProperty("lesson_id", id);
        v.addProperty("name", str(l, "title"));
        v.addProperty("grade", grades.size() > 0 ? grades.get(0).getAsString() : "");
        v.addProperty("status", status(l));
        v.addProperty("course_type", num(l, "live_type"));
        v.addProperty("start_time", Store.date(start, DT));
        v.addProperty("end_time", Store.date(start + (long) num(l, "duration") * 1000, DT));
        v.addProperty("length", num(l, "duration"));
        v.addProperty("introduction", str(l, "synopsis"));
        v.addProperty("member_count", db.where("joins", j -> id.equals(str(j, "lesson_id"))).size());
        v.add("teacherbrief", teacherOf(l, r));
        JsonObject score = myScore(l, r);
        v.addProperty("student_score", score == null ? 0 : num(score, "score"));
        JsonObject watch = r.user == null ? null : db.first("watch_logs", w -> id.equals(str(w, "lesson_id")) && r.uid().equals(str(w, "user_id")));
        v.addProperty("watched_second", watch == null ? 0 : num(watch, "watched_second"));
        v.addProperty("watched_percent", watch == null || num(l, "duration") == 0 ? 0 : (int) (100 * num(watch, "watched_second") / num(l, "duration")));
        return v;
    }

    private JsonElement teacherOf(JsonObject l, Req r) {
        JsonObject t = user(str(l, "teacher_id"));
        return t == null ? JsonNull.INSTANCE : teacher(t, r);
    }

    /** GootsNotStartLessonBean (dts). */
    private JsonObject dtsLesson(JsonObject l, Req r) {
        JsonObject v = copy(l, "files");
        String id = str(l, "id");
        JsonObject t = user(str(l, "teacher_id"));
        List<JsonObject> applies = db.where("applies", a -> id.equals(str(a, "live_lesson_id")));
        List<JsonObject> scores = db.where("lesson_scores", s -> id.equals(str(s, "lesson_id")));
        double sum = 0;
        for (JsonObject s : scores) sum += num(s, "score");
        v.addProperty("live_lesson_id", id);
        v.add("grade", arr(copy(l), "grades"));
        v.addProperty("lesson_state", str(l, "state"));
        v.addProperty("teacher_real_name", str(t, "real_name"));
        v.addProperty("high_quality", l.has("high_quality") && l.get("high_quality").getAsBoolean() ? "1" : "0");
        v.addProperty("is_recommend", l.has("is_recommend") && l.get("is_recommend").getAsBoolean() ? "1" : "0");
        v.addProperty("enroll_student_count", applies.size());
        v.addProperty("join_student_count", db.where("joins", j -> id.equals(str(j, "lesson_id"))).size());
        v.addProperty("avg_score", scores.isEmpty() ? 0 : sum / scores.size());
        JsonObject mine = myScore(l, r);
        v.addProperty("score_by_student", mine == null ? 0 : num(mine, "score"));
        if (r.user != null && applies.stream().anyMatch(a -> r.uid().equals(str(a, "user_id")))) v.addProperty("apply_state", "applyed");
        JsonArray res = new JsonArray();
        for (JsonElement k : arr(copy(l), "resource_ids")) {
            JsonObject x = db.find("resources", "id", k.getAsString());
            if (x != null) res.add(resItem(x, r));
        }
        v.add("recomend_resources", res);
        return v;
    }

    /** GootsLessonInfo (favourite lessons). */
    private JsonObject collectedLesson(JsonObject l, Req r) {
        JsonObject v = dtsLesson(l, r);
        v.addProperty("knowledges", String.join(",", names(arr(copy(l), "knowledges"))));
        v.addProperty("recommend", "1".equals(str(v, "is_recommend")));
        v.remove("recomend_resources");
        v.add("teacherbrief", el(brief(user(str(l, "teacher_id")))));
        return v;
    }

    private static List<String> names(JsonArray a) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsString());
        return l;
    }

    private JsonObject favorite(Req r, String type, String target) {
        return r.user == null ? null : db.first("favorites", f -> type.equals(str(f, "type")) && target.equals(str(f, "target_id")) && r.uid().equals(str(f, "user_id")));
    }

    private double avgEvaluate(String target) {
        double sum = 0;
        int n = 0;
        for (JsonObject e : db.where("evaluates", x -> target.equals(str(x, "target")))) {
            for (JsonElement i : arr(e, "items")) {
                sum += num(i.getAsJsonObject(), "value");
                n++;
            }
        }
        return n == 0 ? 0 : sum / n;
    }

    /** GootsResourcesBean (list item). */
    private JsonObject resItem(JsonObject x, Req r) {
        JsonObject v = copy(x, "video", "document", "catalog", "coursewares", "study_materials", "standards", "content");
        String id = str(x, "id");
        JsonObject f = favorite(r, "RESOURCE", id);
        JsonObject t = user(str(x, "creator_id"));
        v.addProperty("favorite_id", f == null ? null : str(f, "favorite_id"));
        v.addProperty("top", f != null && f.get("top").getAsBoolean());
        v.addProperty("evaluate", avgEvaluate(id));
        v.addProperty("excellent", x.has("is_excellent") && x.get("is_excellent").getAsBoolean());
        v.addProperty("creator_real_name", str(t, "real_name"));
        if (!x.has("is_valid")) v.addProperty("is_valid", true);
        if (!x.has("is_deleted")) v.addProperty("is_deleted", "0");
        v.addProperty("url", str(x.getAsJsonObject("video"), "url"));
        return v;
    }

    private JsonObject content(JsonObject x) {
        JsonObject video = x.getAsJsonObject("video");
        return o("asset_id", str(x, "asset_id"), "cover", str(x, "cover"), "duration", str(video, "duration"), "origin", str(video, "url"),
                "preview", str(x, "cover"), "size", num(video, "size"), "status", video != null && video.has("status") ? video.get("status") : el(1), "title", str(x, "title"), "type", str(x, "asset_type"), "url", str(video, "url"));
    }

    /** GootsResourcesDetailBean. */
    private JsonObject resDetail(JsonObject x) {
        JsonObject v = copy(x, "video", "document", "coursewares", "study_materials");
        JsonArray catalog = new JsonArray();
        catalog.add(content(x));
        v.add("catalog", catalog);
        v.addProperty("avg_evaluate", avgEvaluate(str(x, "id")));
        if (!x.has("status")) v.addProperty("status", 1);
        v.add("discussions", discussions(str(x, "id")));
        return v;
    }

    private JsonArray discussions(String target) {
        return map(db.where("comments", c -> target.equals(str(c, "target_id")) && !c.has("comment_id")),
                c -> o("id", str(c, "id"), "title", str(c, "content")));
    }

    // ---------------------------------------------------------------- oauth/

    private void oauth() {
        on("POST oauth oauth/token", r -> {
            JsonObject client = db.first("clients", c -> Objects.equals(str(c, "client_id"), r.p("client_id")) && Objects.equals(str(c, "client_secret"), r.p("client_secret")));
            if (client == null) return Res.json(401, o("error", "invalid_client", "error_description", "unknown client"));
            if (!"password".equals(r.p("grant_type"))) return Res.json(400, o("error", "unsupported_grant_type", "error_description", r.p("grant_type")));
            JsonObject u = db.first("users", x -> Objects.equals(str(x, "login_name"), r.p("username")) && Objects.equals(str(x, "password"), r.p("password")));
            if (u == null) return Res.json(400, o("error", "invalid_grant", "error_description", "用户名或密码错误"));
            return o("access_token", newSession("oauth", str(u, "id")), "token_type", "bearer", "expires_in", num(db.obj("config"), "oauth_token_ttl"), "user_id", str(u, "id"));
        });
    }

    // ---------------------------------------------------------------- hss/ (ClassroomApi)

    private List<JsonObject> hssLessons(Req r, String state) {
        String area = r.p("suitable_area");
        List<JsonObject> l = db.where("lessons", x -> (state == null || state.equals(str(x, "state")))
                && (area == null || area.isEmpty() || ("bjdts".equals(area) ? !x.get("school").getAsBoolean() : area.equals(str(x, "school_id"))))
                && like(x, r.p("keyword"), "title", "synopsis") && (!"1".equals(r.p("high_quality")) || x.get("high_quality").getAsBoolean()));
        return filter(l, r, "subject", "grade=grades", "area_code", "teacher_id");
    }

    /** lists paged by the last lesson the client holds (its start_time, or its lesson_id), newest first. */
    private JsonObject hssList(List<JsonObject> l, Req r) {
        List<JsonObject> s = sorted(l, "start_time", true);
        if (r.has("start_time")) {
            long before = parse(r.p("start_time"), DT);
            s.removeIf(x -> (long) num(x, "start_time") / 1000 * 1000 >= before);
        }
        List<JsonObject> p = new ArrayList<>(after(s, r.has("start_time") ? null : r.p("lesson_id")));
        // a page does not end between lessons of the same start time (the next page asks for those before that time)
        for (int i = p.isEmpty() ? s.size() : s.indexOf(p.get(p.size() - 1)) + 1;
             i < s.size() && (long) num(s.get(i), "start_time") / 1000 == (long) num(p.get(p.size() - 1), "start_time") / 1000; i++) p.add(s.get(i));
        return hss(o("lesson_list", map(p, x -> hssLesson(x, r))));
    }

    /** ten rows at the most, after the one of that id (the last the client holds; from the first when it holds none) */
    private static List<JsonObject> after(List<JsonObject> rows, String heldId) {
        int at = -1;
        for (int i = 0; i < rows.size(); i++) if (heldId != null && heldId.equals(str(rows.get(i), "id"))) at = i;
        return rows.subList(at + 1, Math.min(at + 11, rows.size()));
    }

    /** learnType 1: the micro-courses the student played (play records), latest play first, as lesson items whose id is
     *  the play's, paged by the last one the client holds (lesson_id). */
    private JsonArray watchedMicroCourses(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonObject p : sorted(db.where("play_records", p -> r.uid().equals(str(p, "user_id"))), "id", true)) {
            JsonObject x = db.find("resources", "id", str(p, "resource_id"));
            if (x != null && seen.add(str(x, "id")) && like(x, r.p("keyword"), "title")) rows.add(o("id", (long) num(p, "id"), "lesson_id", str(x, "id"),
                    "name", str(x, "title"), "cover_img", str(x, "cover"), "lessonvedio_url", str(x.getAsJsonObject("video"), "url"),
                    "start_time", str(p, "time"), "teacherbrief", brief(user(str(x, "creator_id")))));
        }
        return map(after(rows, r.p("lesson_id")), v -> v);
    }

    private JsonObject conference(String drawingId) {
        return db.find("conferences", "drawing_id", drawingId);
    }

    private JsonObject conferenceView(JsonObject c, Req r) {
        JsonObject v = copy(c);
        String d = str(c, "drawing_id");
        List<JsonObject> msgs = db.where("messages", m -> d.equals(str(m, "drawing_id")));
        int unread = 0;
        for (JsonObject m : msgs) if (r.user != null && r.uid().equals(str(m, "to_id")) && !m.get("read").getAsBoolean()) unread++;
        v.add("message", map(msgs, this::messageView));
        v.addProperty("has_un_read", unread > 0);
        v.addProperty("un_read_count", unread);
        v.addProperty("conference_status", num(c, "conference_status"));
        return v;
    }

    private JsonObject messageView(JsonObject m) {
        JsonObject to = user(str(m, "to_id"));
        return o("id", intId(m, "id"), "from_id", str(m, "from_id"), "message", str(m, "message"), "time", str(m, "time"),
                "accept_user", to == null ? null : o("id", str(to, "id"), "user_id", str(to, "id"), "real_name", str(to, "real_name"), "ico_url", str(to, "ico_url")));
    }

    private List<JsonObject> unreadMessages(Req r) {
        return db.where("messages", m -> r.uid().equals(str(m, "to_id")) && !m.get("read").getAsBoolean());
    }

    private JsonArray replay(String drawingId) {
        List<JsonObject> acts = sorted(db.where("board_actions", a -> drawingId.equals(str(a, "drawing_id"))), "at", false);
        long first = acts.isEmpty() ? 0 : (long) num(acts.get(0), "at");
        return map(acts, a -> {
            JsonObject v = copy(a, "at");
            v.addProperty("time", (int) ((num(a, "at") - first) / 1000));
            return v;
        });
    }

    private void hss() {
        on("POST hss common/checkversion", r -> hss(copy(db.obj("version"))));
        on("POST hss common/nologin", r -> hss(o("nologin", num(db.obj("config"), "nologin"))));
        on("POST hss common/conf", r -> hss(copy(db.obj("config"))));
        on("POST hss common/feedback", r -> {
            String id = db.nextId();
            db.add("feedbacks", o("id", id, "module", r.p("module"), "creator_id", r.p("creator_id", r.uid()), "platform", r.p("platform"),
                    "description", r.p("description"), "path", r.p("path"), "time", now()));
            return hss(o("id", id, "feedback", true));
        });
        on("POST hss lesson/closed_lesson_list_sort", r -> {
            List<JsonObject> l = hssLessons(r, "terminate");
            String sort = r.p("sort", "");
            if ("members".equals(sort)) l.sort(Comparator.comparingInt(x -> -db.where("joins", j -> str(x, "id").equals(str(j, "lesson_id"))).size()));
            else if ("score".equals(sort)) l.sort(Comparator.comparingDouble(x -> -num(dtsLesson(x, r), "avg_score")));
            else l = sorted(l, "start_time", true);
            int page = r.i("page", 1);
            List<JsonObject> p = l.subList(Math.min((page - 1) * 10, l.size()), Math.min(page * 10, l.size()));
            return hss(o("lesson_map", o("lesson_list", map(p, x -> hssLesson(x, r)), "page", page)));
        });
        on("POST hss lesson/get_replay", r -> hss(o("replay", replay(r.p("drawing_id", "")))));
        on("POST hss conference/get_replay", r -> hss(o("replay", replay(r.p("drawing_id", "")))));
        on("+POST hss lesson/user_lesson_list", r -> {
            List<JsonObject> l;
            if ("1".equals(r.p("learnType"))) return hss(o("lesson_list", watchedMicroCourses(r)));
            if (r.has("teacher_id")) {
                l = hssLessons(r, "2".equals(r.p("lessonStatus")) ? "terminate" : null);
            } else {
                Set<String> mine = new LinkedHashSet<>();
                for (JsonObject j : db.list("joins")) if (r.uid().equals(str(j, "user_id"))) mine.add(str(j, "lesson_id"));
                for (JsonObject w : db.list("watch_logs")) if (r.uid().equals(str(w, "user_id"))) mine.add(str(w, "lesson_id"));
                l = filter(db.where("lessons", x -> mine.contains(str(x, "id")) && like(x, r.p("keyword"), "title")), r, "subject");
            }
            return hssList(l, r);
        });
        on("POST hss lesson/ongoing_lesson_list", r -> hssList(hssLessons(r, "under_way"), r));
        on("POST hss lesson/closed_lesson_list", r -> hssList(hssLessons(r, "terminate"), r));
        on("POST hss lesson/slplesson", r -> {
            JsonObject l = db.find("lessons", "id", r.p("lesson_id"));
            return l == null ? hssErr(404, "课程不存在") : hss(o("lessons", hssLesson(l, r)));
        });
        on("+POST hss lesson/score_lesson", r -> {
            JsonObject l = db.find("lessons", "id", r.p("lesson_id"));
            if (l == null) return hssErr(404, "课程不存在");
            db.remove("lesson_scores", s -> str(l, "id").equals(str(s, "lesson_id")) && r.uid().equals(str(s, "user_id")));
            JsonObject s = o("lesson_id", str(l, "id"), "user_id", r.uid(), "score", r.i("score", 0), "star", r.i("star", 0), "time", now());
            for (String k : new String[]{"diffculty", "student_question", "teacher_style", "exit_reason", "teacher_conference_situation"}) if (r.has(k)) s.addProperty(k, r.p(k));
            db.add("lesson_scores", s);
            return hss(new JsonObject());
        });
        on("+POST hss conference/finish_conference", r -> {
            JsonObject c = conference(r.p("drawing_id"));
            if (c == null || !r.uid().equals(str(c, "student_id"))) return hssErr(404, "辅导不存在");
            for (String k : new String[]{"teacher_score", "star", "length", "exception", "student_question", "student_harvest", "teacher_style", "teacher_efficiency", "will_recommend"})
                if (r.has(k)) c.addProperty(k, r.p(k));
            c.addProperty("teacher_score_time", now());
            c.addProperty("scored", true);
            return hss(new JsonObject());
        });
        on("+POST hss conference/unscored_conference", r -> hss(o("conference", map(db.where("conferences", c -> r.uid().equals(str(c, "student_id"))
                && num(c, "conference_status") == 2 && !c.has("scored")), c -> conferenceView(c, r)))));
        on("+POST hss lesson/unscored_lesson", r -> hss(o("lessons", map(db.where("lessons", l -> "terminate".equals(str(l, "state")) && myScore(l, r) == null
                && db.first("joins", j -> str(l, "id").equals(str(j, "lesson_id")) && r.uid().equals(str(j, "user_id"))) != null), l -> hssLesson(l, r)))));
        on("+POST hss file/ks3/getIdConf", r -> {
            JsonObject k = db.obj("ks3");
            return hss(o("access_key_id", str(k, "access_key_id"), "secret_access_key", str(k, "secret_access_key")));
        });
        on("POST hss lesson/chat_list", r -> {
            int after = r.i("chat_id", 0);
            return hss(o("chat_list", map(sorted(db.where("chats", c -> Objects.equals(r.p("lesson_id"), str(c, "lesson_id")) && num(c, "id") > after), "id", false), Routes::copy)));
        });
        on("+POST hss lesson/new_chat", r -> {
            JsonObject l = db.find("lessons", "id", r.p("lesson_id"));
            if (l == null) return hssErr(404, "课程不存在");
            if (!r.has("message")) return hssErr(400, "消息为空");
            JsonObject c = db.add("chats", o("id", Integer.parseInt(db.nextId()), "lesson_id", intId(l, "id"), "drawing_id", str(l, "drawing_id"), "user_id", r.uid(),
                    "name", str(r.user, "real_name"), "role", str(r.user, "role"), "message", r.p("message"), "parent_id", 0, "is_bulletin", false, "createtime", now()));
            return hss(o("chat", copy(c)));
        });
        on("+POST hss lesson/delete/{chat_id}", r -> db.remove("chats", c -> r.vars.get("chat_id").equals(str(c, "id")) && r.uid().equals(str(c, "user_id"))) > 0
                ? hss(new JsonObject()) : hssErr(404, "消息不存在"));
        on("POST hss user/update_single_yxtoken", r -> {
            JsonObject u = user(r.p("user_id"));
            if (u == null) return hssErr(404, "用户不存在");
            u.addProperty("yx_token", UUID.randomUUID().toString().replace("-", ""));
            return hss(o("yx_token", str(u, "yx_token")));
        });
        on("POST hss user/userlog", r -> {
            String id = db.nextId();
            db.add("user_logs", o("id", id, "user_id", r.p("user_id", r.uid()), "verb", r.p("verb"), "refer", r.p("refer"), "object_id", r.p("object_id"), "time", now()));
            return hss(o("id", id));
        });
        on("+POST hss conference/clean_message_flag", r -> {
            for (JsonObject m : unreadMessages(r)) if (!r.has("drawing_id") || r.p("drawing_id").equals(str(m, "drawing_id"))) m.addProperty("read", true);
            return hss(new JsonObject());
        });
        on("+POST hss conference/get_message_flag", r -> {
            int n = unreadMessages(r).size();
            return hss(o("message_count", n, "message_flag", n > 0 ? 1 : 0));
        });
        on("+POST hss conference/leave_message", r -> {
            JsonObject c = conference(r.p("drawing_id"));
            if (c == null) return hssErr(404, "辅导不存在");
            if (r.p("message", "").length() > 200) return hssErr(400, "字数上限200字");
            String to = r.uid().equals(str(c, "student_id")) ? str(c, "teacher_id") : str(c, "student_id");
            db.add("messages", o("id", Integer.parseInt(db.nextId()), "drawing_id", str(c, "drawing_id"), "from_id", r.uid(), "to_id", to,
                    "message", r.p("message"), "time", now(), "read", false));
            return hss(o("conference", conferenceView(c, r)));
        });
        on("+POST hss conference/read_conference_teacher_comment/{drawing_id}", r -> {
            JsonObject c = conference(r.vars.get("drawing_id"));
            if (c == null) return hssErr(404, "辅导不存在");
            c.addProperty("read_comment", 1);
            return hss(new JsonObject());
        });
        on("+POST hss conference/conference_history", r -> {
            List<JsonObject> l = sorted(db.where("conferences", c -> r.uid().equals(str(c, "student_id"))), "id", true);
            return hss(o("conference", map(page(l, r), c -> conferenceView(c, r))));
        });
        on("+POST hss conference/delete_message", r -> db.remove("messages", m -> Objects.equals(r.p("message_id"), str(m, "id")) && r.uid().equals(str(m, "from_id"))) > 0
                ? hss(new JsonObject()) : hssErr(404, "留言不存在"));
        on("+POST hss lesson/lesson_watch_log_record", r -> {
            String lessonId = r.p("lessonId", r.p("lesson_id"));
            if (db.find("lessons", "id", lessonId) == null) return hssErr(404, "课程不存在");
            JsonObject w = db.first("watch_logs", x -> lessonId.equals(str(x, "lesson_id")) && r.uid().equals(str(x, "user_id")));
            if (w == null) w = db.add("watch_logs", o("lesson_id", lessonId, "user_id", r.uid()));
            w.addProperty("watched_second", Math.max(r.i("watchedSecond", 0), (int) num(w, "watched_second")));
            w.addProperty("time", now());
            return hss(new JsonObject());
        });
        on("+POST hss file/ks3/upload", r -> {
            String key = "ks3/" + r.p("bucket") + "/" + r.p("key");
            if (!db.blobs.containsKey(key)) return hssErr(404, "文件未上传");
            String id = db.nextId();
            JsonObject f = db.add("uploads", o("id", id, "name", r.p("name"), "size", db.blobs.get(key).length, "type", r.p("type"),
                    "url", r.p("url"), "key", key, "user_id", r.uid(), "time", now()));
            return hss(copy(f));
        });
        on("+POST hss lesson/is_scored", r -> {
            JsonObject l = db.find("lessons", "id", r.p("lesson_id"));
            return l == null ? hssErr(404, "课程不存在") : hss(o("is_scored", myScore(l, r) == null ? 0 : 1));
        });
        on("+POST hss lesson/join_lesson", r -> {
            JsonObject l = db.find("lessons", "id", r.p("lesson_id"));
            if (l == null) return hssErr(404, "课程不存在");
            if (!"under_way".equals(str(l, "state"))) return hssErr(403, "课程未在进行中");
            if (db.first("kickouts", k -> str(l, "id").equals(str(k, "lesson_id")) && r.uid().equals(str(k, "user_id"))) != null) return hssErr(403, "已被移出教室");
            if (db.first("joins", j -> str(l, "id").equals(str(j, "lesson_id")) && r.uid().equals(str(j, "user_id"))) == null)
                db.add("joins", o("lesson_id", str(l, "id"), "user_id", r.uid(), "time", now()));
            return hss(new JsonObject());
        });
        on("+POST hss lesson/if_kickout", r -> hss(o("if_kickout",
                db.first("kickouts", k -> Objects.equals(r.p("lesson_id"), str(k, "lesson_id")) && r.uid().equals(str(k, "user_id"))) == null ? 0 : 1)));
        on("POST hss user/goots_register", r -> {
            JsonObject u = user(r.p("user_id"));
            if (u == null || !"STUDENT".equals(str(u, "role"))) return hssErr(404, "用户不存在");
            for (String k : new String[]{"real_name", "nick_name", "sex", "ico_url"}) if (r.has(k)) u.addProperty(k, r.p(k));
            u.addProperty("lastlogin", now());
            return hss(o("user", hssUser(u)));
        });
        on("+POST hss conference/end_conference", r -> {
            JsonObject c = conference(r.p("drawing_id"));
            if (c == null) return hssErr(404, "辅导不存在");
            c.addProperty("conference_status", 2);
            c.addProperty("length", r.i("length", 0));
            c.addProperty("endtime", now());
            c.addProperty("end_time", now());
            return hss(new JsonObject());
        });
        on("POST hss conference/keep_alive", r -> {
            JsonObject u = r.user != null ? r.user : user(r.p("student_id"));
            if (u == null) return hssErr(404, "用户不存在");
            u.addProperty("conference_status", r.i("conference_status", 0));
            u.addProperty("keep_alive_time", now());
            return hss(o("conference_status", num(u, "conference_status")));
        });
        on("+POST hss conference/new_conference", r -> {
            JsonObject t = user(r.p("teacher_id"));
            if (t == null) return hssErr(404, "老师不存在");
            if (!r.has("drawing_id")) return hssErr(400, "缺少 drawing_id");
            JsonObject c = db.add("conferences", o("id", Integer.parseInt(db.nextId()), "drawing_id", r.p("drawing_id"), "student_id", r.uid(),
                    "student_name", str(r.user, "real_name"), "student_sex", str(r.user, "sex"), "school_name", str(r.user.getAsJsonObject("student_info"), "school_name"),
                    "teacher_id", str(t, "id"), "teacher_name", str(t, "real_name"), "teacher_sex", str(t, "sex"), "teacher_area", str(t, "area"),
                    "subject", r.p("subject"), "channel_id", r.p("channelId"), "calling_time", r.p("calling_time"), "answer_time", r.p("answer_time"),
                    "is_appointment", r.i("is_appointment", 0), "conference_status", 1, "student_headsmall", str(r.user, "ico_url"), "teacher_headsmall", str(t, "ico_url")));
            return hss(o("conference", copy(c)));
        });
        on("POST hss lesson/get_member_count", r -> {
            JsonObject cfg = db.obj("config");
            return hss(o("member_count", db.where("joins", j -> Objects.equals(r.p("lesson_id"), str(j, "lesson_id")) && !j.has("left")).size(),
                    "max_supported", num(cfg, "max_supported"), "max_lesson_supported", num(cfg, "max_lesson_supported"), "max_lecture_supported", num(cfg, "max_lecture_supported")));
        });
        on("+GET hss conference/messages", r -> hss(o("messages", map(db.where("messages", m -> Objects.equals(r.p("drawing_id"), str(m, "drawing_id"))
                && (r.uid().equals(str(m, "from_id")) || r.uid().equals(str(m, "to_id")))), this::messageView))));
        on("POST hss conference/current_page", r -> {
            JsonObject d = db.find("drawings", "drawing_id", r.p("drawing_id"));
            return d == null ? hssErr(404, "画板不存在") : hss(o("page_id", num(d, "page_id")));
        });
        on("+GET hss conference/check/free_teacher", r -> {
            List<JsonObject> course = db.where("users", t -> "TEACHER".equals(str(t, "role")) && is(t, "course", r.p("course")));
            boolean free = course.stream().anyMatch(t -> t.has("online") && t.get("online").getAsBoolean() && !busy(t, r.uid()));
            if (!free) {
                // the student's request goes to the course's teachers, for when they come online: the app sends it with this
                // same check (One2OneFragment.sendMessageToTeacher), so a repeated check renews the student's open request
                List<String> ids = new ArrayList<>();
                for (JsonObject t : course) ids.add(str(t, "id"));
                db.remove("coach_requests", q -> r.uid().equals(str(q, "user_id")) && Objects.equals(r.p("course"), str(q, "course")));
                db.add("coach_requests", o("id", db.nextId(), "user_id", r.uid(), "course", r.p("course"), "teacher_ids", ids, "time", now()));
            }
            return hss(o("has_free_teacher", free));
        });
        on("POST hss lesson/teacher_lesson_count", r -> hss(o("lesson_count",
                db.where("lessons", l -> Objects.equals(r.p("teacher_id"), str(l, "teacher_id")) && "terminate".equals(str(l, "state"))).size())));
    }

    // ---------------------------------------------------------------- board/ (DrawingApi)

    private JsonObject drawing(String id) {
        JsonObject d = db.find("drawings", "drawing_id", id);
        return d != null ? d : db.add("drawings", o("drawing_id", id, "page_id", 1, "images", new JsonObject()));
    }

    private void action(String drawingId, JsonObject a) {
        a.addProperty("drawing_id", drawingId);
        a.addProperty("at", System.currentTimeMillis());
        db.add("board_actions", a);
    }

    private void board() {
        on("POST board drawing/set_image_page", r -> {
            if (!r.has("drawing_id") || !r.has("page_id")) return hssErr(400, "缺少参数");
            JsonObject d = drawing(r.p("drawing_id"));
            int page = r.i("page_id", 1);
            d.addProperty("page_id", page);
            JsonObject img = r.has("image_id") ? d.getAsJsonObject("images").getAsJsonObject(r.p("image_id")) : null;
            if (img != null) d.getAsJsonObject("images").add("page" + page, img);
            action(r.p("drawing_id"), o("action", "change_page", "page_id", page, "imgurl", img == null ? null : str(img, "imgurl")));
            return hss(new JsonObject());
        });
        on("POST board drawing/get_paint", r -> {
            JsonObject d = db.find("drawings", "drawing_id", r.p("drawing_id"));
            if (d == null) return hssErr(404, "画板不存在");
            int page = (int) num(d, "page_id");
            int after = page == r.i("page_id", page) ? r.i("paint_id", 0) : 0;
            int textAfter = r.i("text_id", 0);
            JsonObject img = d.getAsJsonObject("images").getAsJsonObject("page" + page);
            return hss(o("page_id", page,
                    "paint", map(sorted(db.where("paints", p -> str(d, "drawing_id").equals(str(p, "drawing_id")) && num(p, "page_id") == page
                            && num(p, "paint_id") > after && !p.has("deleted")), "paint_id", false), p -> o("paint", str(p, "paint"), "paint_id", intId(p, "paint_id"))),
                    "delete", map(db.where("paints", p -> str(d, "drawing_id").equals(str(p, "drawing_id")) && num(p, "page_id") == page && p.has("deleted")),
                            p -> o("paint_id", intId(p, "paint_id"), "createtime", str(p, "deleted"))),
                    "text", map(db.where("texts", t -> str(d, "drawing_id").equals(str(t, "drawing_id")) && num(t, "page_id") == page && num(t, "id") > textAfter), Routes::copy),
                    "image", img));
        });
        on("POST board drawing/new_paint", r -> {
            if (!r.has("drawing_id") || !r.has("paint")) return hssErr(400, "缺少参数");
            drawing(r.p("drawing_id"));
            JsonObject p = db.add("paints", o("paint_id", Integer.parseInt(db.nextId()), "user_id", r.i("user_id", 0), "drawing_id", r.p("drawing_id"),
                    "page_id", r.i("page_id", 1), "paint", r.p("paint"), "createtime", now()));
            action(r.p("drawing_id"), o("action", "new_paint", "page_id", num(p, "page_id"), "paint", r.p("paint"), "paint_id", num(p, "paint_id")));
            return hss(copy(p));
        });
        on("POST board drawing/new_image", r -> {
            JsonObject up = db.find("uploads", "id", r.p("image_id"));
            if (up == null) return hssErr(404, "图片不存在");
            JsonObject d = drawing(r.p("drawing_id"));
            JsonObject img = o("image_id", str(up, "id"), "imgurl", str(up, "url"), "imgsmallurl", str(up, "url"), "degree", 0, "scale", 1, "translate_x", 0, "translate_y", 0);
            d.getAsJsonObject("images").add(str(up, "id"), img);
            action(str(d, "drawing_id"), o("action", "new_image", "page_id", num(d, "page_id"), "imgurl", str(up, "url")));
            return hss(o("image_id", str(up, "id"), "createtime", now(), "drawing_id", str(d, "drawing_id"), "is_image", "1", "imgurl", str(up, "url"), "imgsmallurl", str(up, "url")));
        });
        on("POST board drawing/file_shared_list", r -> {
            JsonObject l = db.find("lessons", "drawing_id", r.p("drawing_id"));
            return l == null ? hssErr(404, "课程不存在") : hss(o("files", arr(copy(l), "files")));
        });
    }

    // ---------------------------------------------------------------- main/ (GootsApi, LessonApi once)

    private static byte[] zeroPad(byte[] b) {
        byte[] out = new byte[(b.length + 15) / 16 * 16];
        System.arraycopy(b, 0, out, 0, b.length);
        return out;
    }

    /** ndr token: "<timestamp>;<app code>;<HmacSHA1(secret, timestamp + '1' + '/v1.0/1/search/query' + 'POST')>" (FaqCryptoUtil). */
    private boolean ndrTokenOk(String header) throws Exception {
        if (header == null || !header.startsWith("token ")) return false;
        String[] p = header.substring(6).split(";");
        JsonObject ndr = db.obj("ndr");
        if (p.length != 3 || !p[1].equals(str(ndr, "app_code"))) return false;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(str(ndr, "secret").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        byte[] sig = mac.doFinal((p[0] + "1" + "/v1.0/1/search/query" + "POST").getBytes(StandardCharsets.UTF_8));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(sig).equals(p[2]);
    }

    private JsonObject comment(JsonObject c) {
        JsonObject v = copy(c, "time");
        v.addProperty("create_date", iso((long) num(c, "time")));
        v.addProperty("update_date", iso((long) num(c, "time")));
        v.addProperty("reply_count", db.where("comments", x -> str(c, "id").equals(str(x, "comment_id"))).size());
        return v;
    }

    private JsonObject faqFavorite(JsonObject f) {
        JsonObject q = null, a = null;
        for (JsonObject x : db.list("questions")) for (JsonElement e : arr(x, "answers"))
            if (str(f, "target_id").equals(str(e.getAsJsonObject(), "answer_id"))) {
                q = x;
                a = e.getAsJsonObject();
            }
        return o("favorite_id", str(f, "favorite_id"), "question_id", str(q, "question_id"), "title", str(q, "title"), "content", str(q, "content"),
                "answer", str(a, "content"), "course", str(q, "course"), "attachments", q == null ? new JsonArray() : arr(q, "attachments"),
                "experience", str(f, "experience"), "experience_pic", arr(f, "experience_pic"), "favorite_types", arr(f, "favorite_types"),
                "top", f.get("top").getAsBoolean(), "is_valid", q != null && num(q, "is_del") == 0);
    }

    private JsonObject addFavorite(Req r, String type, String target) {
        JsonObject f = favorite(r, type, target);
        return f != null ? f : db.add("favorites", o("favorite_id", db.nextId(), "user_id", r.uid(), "type", type, "target_id", target,
                "top", false, "favorite_types", new JsonArray(), "experience", "", "experience_pic", new JsonArray(), "time", System.currentTimeMillis()));
    }

    private JsonObject favStatus(Req r, String type, String target) {
        JsonObject f = favorite(r, type, target);
        return o("is_favorite", f != null, "is_collect", f != null, "favorite_id", f == null ? null : str(f, "favorite_id"), "favoriteId", f == null ? null : str(f, "favorite_id"),
                "favorite_num", db.where("favorites", x -> type.equals(str(x, "type")) && target.equals(str(x, "target_id"))).size());
    }

    private Res mineOr404(int removed, String what) {
        return removed > 0 ? Res.json(200, o("removed", removed)) : error(404, "NOT_FOUND", what + " not found");
    }

    private List<JsonObject> knowledgeMatches(String text, String course) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject k : db.list("knowledge_tree"))
            if (text != null && !text.isEmpty() && is(k, "course", course) && (text.contains(str(k, "name")) || str(k, "name").contains(text))) out.add(k);
        return out;
    }

    private void main() {
        on("-POST main v1/login/access_token", r -> {
            JsonObject s = session("oauth", r.p("access_token"));
            if (s == null) return o("code", 401, "msg", "access_token 无效或已过期", "data", null);
            return o("code", 200, "msg", "ok", "data", o("token", newSession("access", str(s, "user_id"))));
        });
        on("POST main v1/ndr2/token/refresh", r -> {
            JsonObject ndr = db.obj("ndr");
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
            byte[] enc = c.doFinal(zeroPad((str(ndr, "app_code") + ";" + str(ndr, "secret")).getBytes(StandardCharsets.UTF_8)));
            return o("access_token", Base64.getUrlEncoder().encodeToString(enc), "property_value", str(ndr, "app_code"));
        });
        on("-POST main v1/commonapi/heartbeat", r -> {
            String uid = r.p("user id", r.p("user_id"));
            if (user(uid) == null) return error(404, "NOT_FOUND", "unknown user");
            db.remove("heartbeats", h -> uid.equals(str(h, "user_id")));
            return db.add("heartbeats", o("user_id", uid, "client_agent", r.p("client agent"), "time", System.currentTimeMillis())).deepCopy();
        });
        on("GET main v1/commonapi/get_codes", r -> map(filter(db.list("codes"), r, "code_type"), Routes::copy));
        on("GET main v1/configs/service_configs", r -> map(filter(db.list("service_configs"), r, "property_key"), Routes::copy));
        on("GET main v1/comment/list", r -> items(sorted(db.where("comments", c -> !c.has("comment_id") && is(c, "module", r.p("module"))
                && Objects.equals(r.p("target_id"), str(c, "target_id"))), "time", true), r, this::comment));
        on("GET main v1/comment/reply/list", r -> items(sorted(db.where("comments", c -> Objects.equals(r.p("comment_id"), str(c, "comment_id"))), "time", false), r, this::comment));
        on("POST main v1/comment/create", r -> {
            if (!r.has("content") || !r.has("target_id")) return error(400, "INVALID_ARGUMENT", "content and target_id are required");
            return comment(db.add("comments", o("id", Integer.parseInt(db.nextId()), "content", r.p("content"), "module", r.p("module"), "target_id", r.p("target_id"),
                    "user_id", r.uid(), "user_name", str(r.user, "real_name"), "role", str(r.user, "role"), "status", 1, "time", System.currentTimeMillis())));
        });
        on("POST main v1/comment/reply/create", r -> {
            JsonObject parent = db.find("comments", "id", r.p("comment_id"));
            if (parent == null || !r.has("content")) return error(400, "INVALID_ARGUMENT", "comment_id must name a comment and content is required");
            JsonObject to = user(r.p("target_user_id"));
            return comment(db.add("comments", o("id", Integer.parseInt(db.nextId()), "comment_id", str(parent, "id"), "content", r.p("content"),
                    "module", str(parent, "module"), "target_id", str(parent, "target_id"), "target_reply_id", r.p("target_reply_id"),
                    "target_user_id", str(to, "id"), "target_user_name", str(to, "real_name"), "target_user_role", str(to, "role"),
                    "user_id", r.uid(), "user_name", str(r.user, "real_name"), "role", str(r.user, "role"), "status", 1, "time", System.currentTimeMillis())));
        });
        on("POST main v1/evaluates", r -> {
            JsonObject b = r.body();
            if (!b.has("target") || !b.has("items")) return error(400, "INVALID_ARGUMENT", "target and items are required");
            db.remove("evaluates", e -> str(b, "target").equals(str(e, "target")) && r.uid().equals(str(e, "user_id")));
            JsonObject e = copy(b);
            e.addProperty("id", db.nextId());
            e.addProperty("user_id", r.uid());
            e.addProperty("time", now());
            return db.add("evaluates", e).deepCopy();
        });
        on("POST main v1/comment/reply/delete", r -> mineOr404(db.remove("comments", c -> Objects.equals(r.p("id"), str(c, "id")) && c.has("comment_id") && r.uid().equals(str(c, "user_id"))), "reply"));
        on("POST main v1/comment/delete", r -> {
            JsonObject c = db.first("comments", x -> Objects.equals(r.p("id"), str(x, "id")) && !x.has("comment_id") && r.uid().equals(str(x, "user_id")));
            if (c == null) return error(404, "NOT_FOUND", "comment not found");
            return mineOr404(db.remove("comments", x -> str(c, "id").equals(str(x, "id")) || str(c, "id").equals(str(x, "comment_id"))), "comment");
        });
        on("GET main v1/collections/find_collect_lesson", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : sorted(db.where("lesson_collections", c -> r.uid().equals(str(c, "user_id"))), "time", true)) {
                JsonObject x = db.find("lessons", "id", str(c, "lesson_id"));
                if (x != null && is(x, "course", r.p("course")) && like(x, r.p("keyword"), "title", "synopsis")) l.add(x);
            }
            return items(l, r, x -> collectedLesson(x, r));
        });
        on("GET main v1/collections/is_collect_lesson", r -> {
            boolean c = db.first("lesson_collections", x -> Objects.equals(r.p("lessonId"), str(x, "lesson_id")) && r.uid().equals(str(x, "user_id"))) != null;
            return o("is_collect", c, "is_favorite", c);
        });
        on("POST main v1/collections/collect_lesson", r -> {
            if (db.find("lessons", "id", r.p("lessonId")) == null) return error(404, "NOT_FOUND", "lesson not found");
            db.remove("lesson_collections", x -> r.p("lessonId").equals(str(x, "lesson_id")) && r.uid().equals(str(x, "user_id")));
            return db.add("lesson_collections", o("lesson_id", r.p("lessonId"), "user_id", r.uid(), "time", System.currentTimeMillis())).deepCopy();
        });
        on("POST main v1/collections/cancel_collect_lesson/delete", r -> mineOr404(db.remove("lesson_collections",
                x -> Objects.equals(r.p("lessonId"), str(x, "lesson_id")) && r.uid().equals(str(x, "user_id"))), "collection"));
        on("GET main v1/collections/actions/query_master_collection", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : sorted(db.where("master_collections", c -> r.uid().equals(str(c, "user_id"))), "time", true)) {
                JsonObject t = user(str(c, "teacher_id"));
                if (t != null && is(t, "course", r.p("course"))) l.add(t);
            }
            return items(l, r, t -> teacher(t, r));
        });
        on("POST main v1/collections/actions/add_master_collection", r -> {
            JsonObject t = user(str(r.body(), "teacher_id"));
            if (t == null || !"TEACHER".equals(str(t, "role"))) return error(404, "NOT_FOUND", "teacher not found");
            db.remove("master_collections", x -> str(t, "id").equals(str(x, "teacher_id")) && r.uid().equals(str(x, "user_id")));
            db.add("master_collections", o("teacher_id", str(t, "id"), "user_id", r.uid(), "time", System.currentTimeMillis()));
            return o("teacher_id", str(t, "id"));
        });
        on("POST main v1/collections/actions/cancel_master_collection/delete", r -> mineOr404(db.remove("master_collections",
                x -> Objects.equals(r.p("teacher_id"), str(x, "teacher_id")) && r.uid().equals(str(x, "user_id"))), "collection"));
        on("GET main v1/collections/actions/get_master_collection_status", r -> o("is_collection",
                db.first("master_collections", x -> Objects.equals(r.p("teacher_id"), str(x, "teacher_id")) && r.uid().equals(str(x, "user_id"))) != null));
        on("GET main v1/easytest/tags/hss/ai/get", r -> map(db.where("ai_tags", t -> !t.has("parent") && is(t, "course", r.p("course"))
                && is(t, "edu_period", r.p("eduPeriod")) && (like(t, r.p("keyword"), "name") || r.p("keyword", "").contains(str(t, "name")))), t -> copy(t, "parent")));
        on("GET main v1/easytest/tags/hss/ai/get/children", r -> map(db.where("ai_tags", t -> Objects.equals(r.p("knowledge_id"), str(t, "parent"))
                && is(t, "match_type", r.p("match_type"))), t -> copy(t, "parent")));
        on("GET main v1/tags/find/knowledge/by/chapter", r -> {
            JsonObject u = db.find("unit_knowledge", "objectId", r.p("chapter_id", r.p("chapter")));
            return u == null ? error(404, "NOT_FOUND", "chapter has no knowledge") : o("ability_id", str(u, "indicatorCode"), "knowledge_id", str(u, "knowledgeCode"));
        });
        on("GET main v1/tags/action/get", r -> {
            JsonObject a = db.first("action_tags", x -> is(x, "course", r.p("course")) && is(x, "edu_period", r.p("edu_period")));
            return a == null ? error(404, "NOT_FOUND", "no action tags") : copy(a);
        });
        on("GET main v1/tags/hss/ai/get", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject k : knowledgeMatches(r.p("keyword"), r.p("course"))) {
                List<String> codes = new ArrayList<>(), names = new ArrayList<>();
                for (JsonObject n = k; n != null; n = db.find("knowledge_tree", "id", str(n, "parentId"))) {
                    codes.add(0, str(n, "code"));
                    names.add(0, str(n, "name"));
                }
                out.add(o("course", str(k, "course"), "levels", List.of(codes), "level_names", List.of(names), "match_type", List.of("knowledge"), "match_status", List.of(1),
                        "tags", List.of(o("code", str(k, "code"), "name", str(k, "name"), "parent_code", str(db.find("knowledge_tree", "id", str(k, "parentId")), "code")))));
            }
            return out;
        });
        on("GET main v1/users/actions/get_user_info", r -> person(r.user));
        on("GET main v1/bnu/resources", r -> items(db.where("resources", x -> is(x, "knowledges", r.p("knowledge", r.p("knowledge_code")))
                && is(x, "course", r.p("course")) && like(x, r.p("keyword"), "title", "introduction")
                && tagged(x, r.p("ability")) && tagged(x, r.p("ability_level"))), r, x -> resItem(x, r)));
        on("POST main v1/favorites/update/{favorite_id}/experience", r -> {
            JsonObject f = db.first("favorites", x -> r.vars.get("favorite_id").equals(str(x, "favorite_id")) && r.uid().equals(str(x, "user_id")));
            if (f == null) return error(404, "NOT_FOUND", "favorite not found");
            if (r.body().has("experience")) f.add("experience", r.body().get("experience"));
            if (r.body().has("experience_pic")) f.add("experience_pic", r.body().get("experience_pic"));
            return faqFavorite(f);
        });
        on("GET main v1/favorites/resources", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject f : sorted(db.where("favorites", f -> "RESOURCE".equals(str(f, "type")) && r.uid().equals(str(f, "user_id"))), "time", true)) {
                JsonObject x = db.find("resources", "id", str(f, "target_id"));
                if (x != null && is(x, "course", r.p("course")) && is(x, "resource_type", r.p("resource_types")) && like(x, r.p("keyword"), "title")) l.add(x);
            }
            return items(l, r, x -> resItem(x, r));
        });
        on("GET main v1/favorites/RESOURCE/actions/query_status", r -> favStatus(r, "RESOURCE", r.p("resource_id", r.p("favorite_id", ""))));
        on("POST main v1/favorites/RESOURCE/{resource_id}", r -> {
            if (db.find("resources", "id", r.vars.get("resource_id")) == null) return error(404, "NOT_FOUND", "resource not found");
            addFavorite(r, "RESOURCE", r.vars.get("resource_id"));
            return favStatus(r, "RESOURCE", r.vars.get("resource_id"));
        });
        on("POST main v1/favorites/{id}/delete", r -> mineOr404(db.remove("favorites", f -> r.vars.get("id").equals(str(f, "favorite_id")) && r.uid().equals(str(f, "user_id"))), "favorite"));
        on("POST main v1/favorites/actions/batch_delete/delete", r -> {
            List<String> ids = new ArrayList<>();
            for (String v : r.all("favorite_id")) ids.addAll(List.of(v.split(",")));
            return mineOr404(db.remove("favorites", f -> ids.contains(str(f, "favorite_id")) && r.uid().equals(str(f, "user_id"))), "favorite");
        });
        on("GET main v1/districts", r -> map(filter(db.list("districts"), r, "parent_code"), Routes::copy));
        on("GET main v1/favorites/faq_answers", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject f : db.where("favorites", f -> "FAQ_ANSWER".equals(str(f, "type")) && r.uid().equals(str(f, "user_id")) && is(f, "favorite_types", r.p("favorite_type")))) {
                JsonObject v = faqFavorite(f);
                if (is(v, "course", r.p("course")) && like(v, r.p("keyword"), "title", "content", "answer")) l.add(v);
            }
            l.sort(Comparator.comparing((JsonObject v) -> !v.get("top").getAsBoolean()).thenComparing(v -> -num(v, "favorite_id")));
            return items(l, r, v -> v);
        });
        on("POST main v1/favorites/FAQ_ANSWER/{answer_id}", r -> {
            if (answer(r.vars.get("answer_id")) == null) return error(404, "NOT_FOUND", "answer not found");
            addFavorite(r, "FAQ_ANSWER", r.vars.get("answer_id"));
            return favStatus(r, "FAQ_ANSWER", r.vars.get("answer_id"));
        });
        on("POST main v1/favorites/add/{favorite_id}/type", r -> {
            JsonObject f = db.first("favorites", x -> r.vars.get("favorite_id").equals(str(x, "favorite_id")) && r.uid().equals(str(x, "user_id")));
            if (f == null) return error(404, "NOT_FOUND", "favorite not found");
            JsonArray types = new JsonArray();
            for (String t : r.p("favorite_type", "").replaceAll("[\\[\\]\" ]", "").split(",")) if (!t.isEmpty()) types.add(t);
            f.add("favorite_types", types);
            return faqFavorite(f);
        });
        for (String top : new String[]{"top", "cancel_top"}) {
            on("POST main v1/favorites/actions/" + top + "/put", r -> {
                JsonObject f = db.first("favorites", x -> Objects.equals(r.p("favorite_id"), str(x, "favorite_id")) && r.uid().equals(str(x, "user_id")));
                if (f == null) return error(404, "NOT_FOUND", "favorite not found");
                f.addProperty("top", "top".equals(top));
                return faqFavorite(f);
            });
        }
    }

    // ---------------------------------------------------------------- faq/ (FaqApi, network.api.GroupApi)

    private JsonObject answer(String id) {
        for (JsonObject q : db.list("questions")) for (JsonElement e : arr(q, "answers")) if (id.equals(str(e.getAsJsonObject(), "answer_id"))) return e.getAsJsonObject();
        return null;
    }

    private JsonObject answerView(JsonObject a, JsonObject q, Req r) {
        JsonObject v = copy(a, "support_users", "oppose_users");
        JsonObject f = favorite(r, "FAQ_ANSWER", str(a, "answer_id"));
        JsonArray sup = arr(copy(a), "support_users"), opp = arr(copy(a), "oppose_users");
        v.addProperty("support_count", sup.size());
        v.addProperty("oppose_count", opp.size());
        v.addProperty("is_supported", r.user != null && contains(sup, r.uid()) ? 1 : 0);
        v.addProperty("is_opposed", r.user != null && contains(opp, r.uid()) ? 1 : 0);
        v.addProperty("is_collection", f != null);
        v.addProperty("collection", f != null);
        v.addProperty("favorite_id", f == null ? null : str(f, "favorite_id"));
        v.addProperty("answerIdea", str(a, "answer_idea"));
        v.add("expandResources", arr(copy(a), "expand_resources"));
        v.add("recomendResources", arr(copy(a), "recomend_resources"));
        v.addProperty("questionStatus", str(q, "status"));
        return faqDate(v);
    }

    private JsonObject questionView(JsonObject q, Req r) {
        JsonObject v = copy(q, "answers");
        JsonArray answers = new JsonArray();
        Set<String> by = new LinkedHashSet<>();
        JsonObject accepted = null;
        for (JsonElement e : arr(q, "answers")) {
            JsonObject a = answerView(e.getAsJsonObject(), q, r);
            by.add(str(a, "answer_user"));
            if (num(a, "is_accepted") == 1) accepted = a;
            else answers.add(a);
        }
        v.add("answers", answers);
        v.add("accepted_answer", accepted);
        v.addProperty("questionStatus", str(q, "status"));
        v.addProperty("answer_count", arr(q, "answers").size());
        v.addProperty("answerer_count", by.size());
        return faqDate(v);
    }

    /** the faq app reads create_date as "yyyy-MM-dd'T'HH:mm:ss.SSS" (Beijing time, DateTimeUtils.parseDate). */
    private static JsonObject faqDate(JsonObject v) {
        String d = str(v, "create_date");
        if (d != null && d.length() == DT.length()) v.addProperty("create_date", d.replace(' ', 'T') + ".000");
        return v;
    }

    private JsonObject question(Req r) {
        JsonObject q = db.find("questions", "question_id", r.vars.get("question_id"));
        return q == null || num(q, "is_del") == 1 ? null : q;
    }

    private JsonObject questionsBean(List<JsonObject> l, Req r) {
        JsonObject b = items(sorted(l, "time", true), r, q -> questionView(q, r));
        b.addProperty("waiting_count", r.user == null ? 0 : db.where("questions", q -> r.uid().equals(str(q, "ask_user_id")) && num(q, "is_del") == 0 && "waiting".equals(str(q, "status"))).size());
        return b;
    }

    private static JsonArray attachments(JsonElement in) {
        JsonArray out = new JsonArray();
        if (in == null || !in.isJsonArray()) return out;
        for (JsonElement e : in.getAsJsonArray()) {
            if (!e.isJsonObject()) continue;
            JsonObject a = e.getAsJsonObject(), info = a.getAsJsonObject("upload_info"), session = a.getAsJsonObject("upload_session");
            out.add(info == null ? a : o("id", str(info, "dentry_id"), "size", num(info, "size"), "source_file_name", str(a, "source_file_name"), "url", str(session, "access_url")));
        }
        return out;
    }

    private static Set<String> bigrams(String s) {
        Set<String> out = new LinkedHashSet<>();
        String t = s == null ? "" : s.replaceAll("[\\s\\p{Punct}，。？！、：；“”（）]", "");
        for (int i = 0; i + 1 < t.length(); i++) out.add(t.substring(i, i + 2));
        return out;
    }

    /** the faq screens name subjects by two-letter codes ("MA", "PH"): each course code item carries its faq_code. */
    private String faqCourse(String c) {
        JsonObject code = db.first("codes", x -> "course".equals(str(x, "code_type")));
        if (code != null && c != null) for (JsonElement e : arr(code, "items")) if (c.equals(str(e.getAsJsonObject(), "faq_code"))) return str(e.getAsJsonObject(), "code");
        return c;
    }

    private Req faqCourse(Req r) {
        if (r.has("course")) r.q.put("course", List.of(faqCourse(r.p("course"))));
        return r;
    }

    private void faq() {
        on("GET faq v1/faqcenter/students/questions", r -> {
            String type = r.p("question_type", "");
            boolean hq = "1".equals(r.p("highQuality")) || "true".equals(r.p("highQuality"));
            return questionsBean(filter(db.where("questions", q -> num(q, "is_del") == 0 && (!hq || num(q, "is_high_quality") == 1)
                    && like(q, r.p("word"), "title", "content") && (!"new_answer".equals(type) || arr(q, "answers").size() > 0)
                    && (!"wait_answer".equals(type) || arr(q, "answers").size() == 0)), faqCourse(r), "course", "status"), r);
        });
        for (String path : new String[]{"v1/faqcenter/my_questions", "v1/faqcenter/waiting_count"})
            on("GET faq " + path, r -> questionsBean(filter(db.where("questions", q -> num(q, "is_del") == 0 && r.uid().equals(str(q, "ask_user_id"))
                    && like(q, r.p("word"), "title", "content")), faqCourse(r), "course", "status"), r));
        on("POST faq v1/faqcenter/questions", r -> {
            JsonObject b = r.body();
            if (str(b, "title") == null || str(b, "content") == null) return error(400, "INVALID_ARGUMENT", "title and content are required");
            if (db.where("questions", q -> r.uid().equals(str(q, "ask_user_id")) && num(q, "is_del") == 0 && "waiting".equals(str(q, "status"))).size() >= 5)
                return error(400, "FAQ/QUOTA_EXCEEDED", "待解答的问题已达上限");
            JsonObject si = r.user.getAsJsonObject("student_info");
            String id = db.nextId();
            db.add("questions", o("question_id", id, "title", str(b, "title"), "content", str(b, "content"), "course", faqCourse(str(b, "course")),
                    "target_range", str(b, "target_range"), "terminal", str(b, "terminal"), "grade", str(si, "grade"), "edu_period", str(si, "edu_period"),
                    "school_name", str(si, "school_name"), "ask_user_id", r.uid(), "ask_user_name", str(r.user, "real_name"), "role", str(r.user, "role"),
                    "status", "waiting", "is_del", 0, "is_top", 0, "is_high_quality", 0, "create_date", now(), "time", System.currentTimeMillis(),
                    "attachments", attachments(b.get("attachments")), "answers", new JsonArray()));
            return o("question_id", id);
        });
        on("GET faq v1/faqcenter/questions/materials", r -> {
            JsonObject si = r.user.getAsJsonObject("student_info");
            JsonObject m = db.first("role_materials", x -> is(x, "course", faqCourse(r.p("course"))) && is(x, "grade", str(si, "grade")));
            return m == null ? error(404, "NOT_FOUND", "no textbook for this course") : copy(m);
        });
        on("GET faq v1/faqcenter/questions/{question_id}", r -> {
            JsonObject q = question(r);
            if (q == null) return error(404, "NOT_FOUND", "question not found");
            if (!"true".equals(r.p("ignore_permission")) && "self".equals(str(q, "target_range")) && !r.uid().equals(str(q, "ask_user_id")))
                return error(403, "FORBIDDEN", "question is private");
            JsonObject v = questionView(q, r);
            JsonObject f = db.first("favorites", x -> "FAQ_ANSWER".equals(str(x, "type")) && r.uid().equals(str(x, "user_id"))
                    && arr(q, "answers").toString().contains("\"" + str(x, "target_id") + "\""));
            v.addProperty("is_collection", f != null);
            v.addProperty("favorite_id", f == null ? null : str(f, "favorite_id"));
            return v;
        });
        on("POST faq v1/faqcenter/questions/{question_id}/answer_tag", r -> {
            JsonObject q = question(r);
            if (q == null) return error(404, "NOT_FOUND", "question not found");
            if (!r.has("content")) return error(400, "INVALID_ARGUMENT", "content is required");
            JsonObject si = r.user.getAsJsonObject("student_info");
            JsonObject a = o("answer_id", db.nextId(), "answer_user", r.uid(), "answer_user_name", str(r.user, "real_name"), "role", str(r.user, "role"),
                    "school_name", str(si, "school_name"), "grade", str(si, "grade"), "content", r.p("content"), "answer_idea", r.p("answerIdea"),
                    "create_date", now(), "is_accepted", 0, "comment_count", 0, "support_users", new JsonArray(), "oppose_users", new JsonArray());
            arr(q, "answers").add(a);
            return answerView(a, q, r);
        });
        on("POST faq v1/faqcenter/question/intention", r -> {
            JsonObject out = new JsonObject();
            int i = 0;
            String subject = r.p("subject");
            for (JsonObject k : knowledgeMatches(r.p("question_title", "") + " " + r.p("question_content", ""), null)) {
                JsonObject code = db.first("codes", c -> "course".equals(str(c, "code_type")));
                String course = null;
                if (code != null) for (JsonElement e : arr(code, "items")) if (Objects.equals(subject, str(e.getAsJsonObject(), "name"))) course = str(e.getAsJsonObject(), "code");
                if (course == null || course.equals(str(k, "course"))) out.addProperty("knowledge" + i++, str(k, "code"));
            }
            return out;
        });
        on("POST faq v1/faqcenter/same/question", r -> {
            Set<String> words = bigrams(r.p("title", "") + r.p("content", ""));
            List<JsonObject> same = new ArrayList<>();
            for (JsonObject q : db.where("questions", q -> num(q, "is_del") == 0 && is(q, "course", faqCourse(r.p("course"))))) {
                Set<String> common = bigrams(str(q, "title") + str(q, "content"));
                common.retainAll(words);
                if (common.size() >= 2) {
                    JsonObject v = questionView(q, r);
                    v.addProperty("score", common.size());
                    same.add(v);
                }
            }
            same = sorted(same, "score", true);
            long logId = Long.parseLong(db.nextId());
            List<String> ids = new ArrayList<>();
            for (JsonObject q : same) ids.add(str(q, "question_id"));
            db.add("same_question_logs", o("id", logId, "user_id", r.uid(), "title", r.p("title"), "content", r.p("content"), "course", r.p("course"), "question_ids", ids));
            return o("operation_log_id", logId, "questions", same.subList(0, Math.min(5, same.size())), "same_exist", !same.isEmpty());
        });
        on("POST faq v1/faqcenter/same/question/log/{log_id}", r -> {
            JsonObject log = db.find("same_question_logs", "id", r.vars.get("log_id"));
            if (log == null || !r.uid().equals(str(log, "user_id"))) return error(404, "NOT_FOUND", "log not found");
            for (Map.Entry<String, JsonElement> e : r.body().entrySet()) log.add(e.getKey(), e.getValue());
            return copy(log);
        });
        on("POST faq v1/faqcenter/answers/{answer_id}/actions/vote", r -> {
            JsonObject a = answer(r.vars.get("answer_id"));
            if (a == null) return error(404, "NOT_FOUND", "answer not found");
            toggle(arr(a, "support_users"), r.uid(), "1".equals(r.p("type")));
            return o("support_count", arr(a, "support_users").size(), "is_supported", contains(arr(a, "support_users"), r.uid()) ? 1 : 0);
        });
        on("POST faq v1/faqcenter/questions/{question_id}/put", r -> {
            JsonObject q = question(r);
            if (q == null || !r.uid().equals(str(q, "ask_user_id"))) return error(404, "NOT_FOUND", "question not found");
            JsonObject b = r.body();
            for (String k : new String[]{"title", "content", "target_range"}) if (b.has(k)) q.add(k, b.get(k));
            JsonArray att = arr(q, "attachments");
            if (b.has("attachments")) q.add("attachments", att = attachments(b.get("attachments")));
            if (b.has("delete_attachments")) {
                List<String> del = new ArrayList<>();
                for (JsonElement e : b.getAsJsonArray("delete_attachments")) del.add(e.getAsString());
                for (int i = att.size() - 1; i >= 0; i--) if (del.contains(str(att.get(i).getAsJsonObject(), "id"))) att.remove(i);
            }
            att.addAll(attachments(b.get("new_attachments")));
            return questionView(q, r);
        });
        on("POST faq v1/faqcenter/answers/{answer_id}/actions/accept", r -> {
            for (JsonObject q : db.list("questions")) {
                for (JsonElement e : arr(q, "answers")) {
                    JsonObject a = e.getAsJsonObject();
                    if (!r.vars.get("answer_id").equals(str(a, "answer_id"))) continue;
                    if (!r.uid().equals(str(q, "ask_user_id"))) return error(403, "FORBIDDEN", "only the asker can accept an answer");
                    for (JsonElement x : arr(q, "answers")) x.getAsJsonObject().addProperty("is_accepted", 0);
                    a.addProperty("is_accepted", 1);
                    a.addProperty("evaluate", r.i("evaluate", 0));
                    q.addProperty("status", "resolved");
                    return questionView(q, r);
                }
            }
            return error(404, "NOT_FOUND", "answer not found");
        });
        on("POST faq v1/faqcenter/questions/{question_id}/delete", r -> {
            JsonObject q = question(r);
            if (q == null || !r.uid().equals(str(q, "ask_user_id"))) return error(404, "NOT_FOUND", "question not found");
            q.addProperty("is_del", 1);
            q.addProperty("delete_date", now());
            return o("question_id", str(q, "question_id"), "is_del", 1);
        });
    }

    // ---------------------------------------------------------------- ndr/ (TagViewApi)

    private void ndr() {
        on("POST ndr v1.0/1/search/query", r -> {
            List<JsonObject> l = db.where("ndr_books", b -> is(b, "container_id", r.p("container_id"))
                    && (!r.has("filter") || names(arr(copy(b), "tags")).stream().anyMatch(t -> r.p("filter").contains(t))));
            return o("count", l.size(), "items", map(page(l, r), Routes::copy));
        });
        on("GET ndr v1.0/1/tag_views/actions/search", r -> map(db.where("ndr_tag_views", t -> is(t, "container_id", r.p("container_id"))), t -> o("code", str(t, "code"))));
        on("GET ndr v1.0/1/tree_nodes/none/children", r -> {
            List<JsonObject> l = db.where("ndr_tree_nodes", n -> is(n, "tree_id", r.p("tree_id")) && !n.has("parent"));
            return map(l, n -> treeNode(n, "true".equals(r.p("recursive"))));
        });
        on("GET ndr v1.0/1/tag_cascades", r -> {
            JsonObject c = db.first("ndr_tag_cascades", x -> Objects.equals(r.p("tag_path"), str(x, "tag_path")));
            return c == null ? error(404, "NOT_FOUND", "no tag cascade for " + r.p("tag_path")) : copy(c);
        });
    }

    private JsonObject treeNode(JsonObject n, boolean recursive) {
        JsonObject v = copy(n, "parent");
        v.add("child_nodes", recursive ? map(db.where("ndr_tree_nodes", c -> str(n, "id").equals(str(c, "parent"))), c -> treeNode(c, true)) : new JsonArray());
        return v;
    }

    // ---------------------------------------------------------------- dts/ (LessonApi)

    private List<JsonObject> dtsLessons(Req r, boolean school) {
        long from = r.has("start_date") ? parse(r.p("start_date"), "yyyy-MM-dd") : 0;
        boolean applied = "applyed".equals(r.p("status"));
        String state = r.p("lesson_status", applied ? null : r.p("status"));
        List<JsonObject> l = db.where("lessons", x -> x.get("school").getAsBoolean() == school && num(x, "start_time") >= from
                && (state == null || state.equals(str(x, "state")))
                && (!applied || db.first("applies", a -> str(x, "id").equals(str(a, "live_lesson_id")) && r.uid().equals(str(a, "user_id"))) != null)
                && like(x, r.p("keyword"), "title", "synopsis") && (!"1".equals(r.p("high_quality")) || x.get("high_quality").getAsBoolean()));
        l = filter(l, r, "course", "grade=grades", "area_code", "teacher_id");
        String sort = r.p("sort", "");
        if ("count".equals(sort)) l.sort(Comparator.comparingInt(x -> -db.where("applies", a -> str(x, "id").equals(str(a, "live_lesson_id"))).size()));
        else if ("score".equals(sort)) l.sort(Comparator.comparingDouble(x -> -num(dtsLesson(x, r), "avg_score")));
        else l = sorted(l, "start_time", false);
        return l;
    }

    private Object apply(Req r, boolean school) {
        JsonObject l = db.find("lessons", "id", r.vars.get("id"));
        if (l == null || l.get("school").getAsBoolean() != school) return error(404, "FEP/LIVE_LESSON_NOT_FOUND", "live lesson not found");
        if ("terminate".equals(str(l, "state"))) return error(400, "FEP/LIVE_LESSON_TERMINATE", "live lesson is over");
        List<JsonObject> applies = db.where("applies", a -> str(l, "id").equals(str(a, "live_lesson_id")));
        boolean mine = applies.stream().anyMatch(a -> r.uid().equals(str(a, "user_id")));
        if (!mine && num(l, "live_type") == 0 && applies.size() >= num(db.obj("config"), "apply_max"))
            return o("code", "FEP/ENROLLMENT_IS_FULL", "message", "报名人数已达上限");
        if (!mine) db.add("applies", o("live_lesson_id", str(l, "id"), "user_id", r.uid(), "time", now()));
        JsonObject v = dtsLesson(l, r);
        v.addProperty("code", "SUCCESS");
        return v;
    }

    private Object cancelApply(Req r, boolean school) {
        JsonObject l = db.find("lessons", "id", r.vars.get("id"));
        if (l == null || l.get("school").getAsBoolean() != school) return error(404, "FEP/LIVE_LESSON_NOT_FOUND", "live lesson not found");
        if (db.remove("applies", a -> str(l, "id").equals(str(a, "live_lesson_id")) && r.uid().equals(str(a, "user_id"))) == 0)
            return error(404, "NOT_FOUND", "not applied");
        return dtsLesson(l, r);
    }

    private Object endByStudent(Req r) {
        JsonObject l = db.find("lessons", "id", r.p("live_lesson_id"));
        if (l == null) return error(404, "FEP/LIVE_LESSON_NOT_FOUND", "live lesson not found");
        db.remove("lesson_scores", s -> str(l, "id").equals(str(s, "lesson_id")) && r.uid().equals(str(s, "user_id")));
        return db.add("lesson_scores", o("lesson_id", str(l, "id"), "user_id", r.uid(), "score", r.i("score", 0), "score_by_student", r.i("score_by_student", 0),
                "duration", r.i("duration", 0), "time", now())).deepCopy();
    }

    private JsonObject special(JsonObject s) {
        JsonObject v = copy(s);
        List<JsonObject> ls = sorted(db.where("lessons", l -> str(s, "id").equals(str(l, "special_id"))), "start_time", false);
        Set<String> courses = new LinkedHashSet<>(), teachers = new LinkedHashSet<>();
        int ended = 0;
        for (JsonObject l : ls) {
            courses.add(str(l, "course"));
            teachers.add(str(user(str(l, "teacher_id")), "real_name"));
            if ("terminate".equals(str(l, "state"))) ended++;
        }
        v.add("course_set", el(courses));
        v.add("teacher_name_set", el(teachers));
        v.addProperty("all_lesson_count", ls.size());
        v.addProperty("all_ended_lesson_count", ended);
        v.addProperty("progress", ls.isEmpty() || ended == 0 && ls.stream().allMatch(l -> "no_start".equals(str(l, "state"))) ? 0 : ended == ls.size() ? 2 : 1);
        if (!ls.isEmpty()) {
            v.addProperty("earliest_start_time", Store.date((long) num(ls.get(0), "start_time"), "yyyy-MM-dd'T'HH:mm:ss.SSS"));
            v.addProperty("latest_start_time", Store.date((long) num(ls.get(ls.size() - 1), "start_time"), "yyyy-MM-dd'T'HH:mm:ss.SSS"));
        }
        return v;
    }

    private List<JsonObject> teachers(Req r) {
        return filter(db.where("users", t -> "TEACHER".equals(str(t, "role")) && like(t, r.p("keyword"), "real_name", "school_name")), r,
                "course", "grade=teach_grade", "sex", "area", "professional_title", "honorary_titles");
    }

    private void dts() {
        on("POST dts v1/master_infos/{id}/subscribe", r -> {
            JsonObject t = user(r.vars.get("id"));
            if (t == null || !"TEACHER".equals(str(t, "role"))) return error(404, "NOT_FOUND", "teacher not found");
            JsonObject b = r.body();
            String key = str(b, "subscribe_date") + " " + str(b, "start_time") + "-" + str(b, "end_time");
            if (freeSlots(t).stream().noneMatch(s -> slotKey(s).equals(key))) {
                boolean set = false;
                if (t.has("slots")) for (JsonElement s : t.getAsJsonArray("slots")) set |= slotKey(s.getAsJsonObject()).equals(key);
                return set ? error(400, "FEP/MASTER_SUBSCRIBED", "老师该时间段已被预约") : error(400, "FEP/CANNOT_SUBSCRIBE", "该时段不可预约");
            }
            JsonObject s = o("id", db.nextId(), "teacher_id", str(t, "id"), "student_id", r.uid(), "subscribe_date", str(b, "subscribe_date"),
                    "week_day", weekDay(str(b, "subscribe_date")), "start_time", str(b, "start_time"), "end_time", str(b, "end_time"),
                    "subscribe_reason", str(b, "subscribe_reason"), "attachments", b.has("attachments") ? b.get("attachments") : new JsonArray(), "time", now());
            return subscribeView(db.add("subscribes", s));
        });
        on("POST dts v1/master_infos/{id}/subscribe_cancel", r -> {
            JsonObject b = r.body();
            String key = str(b, "subscribe_date") + " " + str(b, "start_time") + "-" + str(b, "end_time");
            return mineOr404(db.remove("subscribes", s -> r.vars.get("id").equals(str(s, "teacher_id")) && r.uid().equals(str(s, "student_id")) && slotKey(s).equals(key)), "subscription");
        });
        on("GET dts v1/master_infos/actions/student_subscribe_range_history", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject s : sorted(db.where("subscribes", s -> r.uid().equals(str(s, "student_id")) && is(s, "teacher_id", r.p("teacher_id"))), "id", true)) {
                JsonObject v = subscribeView(s);
                if (is(v, "status", r.p("status")) && is(v, "course", r.p("course"))) l.add(v);
            }
            return items(l, r, v -> v);
        });
        on("POST dts v1/bnu/live_lessons/actions/end_by_student", this::endByStudent);
        on("POST dts v1/bnu/school/live_lessons/actions/end_by_student", this::endByStudent);
        on("GET dts v1/master/special", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject s : sorted(db.where("specials", s -> is(s, "is_show", r.p("isShow"))), "special_order", false)) {
                JsonObject v = special(s);
                if (is(v, "progress", r.p("progress")) && is(v, "course_set", r.p("course"))) l.add(v);
            }
            return items(l, r, v -> v);
        });
        on("GET dts v1/master/special/todayList", r -> {
            String today = Store.date(System.currentTimeMillis(), "yyyy-MM-dd");
            return map(db.where("specials", s -> db.first("lessons", l -> str(s, "id").equals(str(l, "special_id"))
                    && today.equals(Store.date((long) num(l, "start_time"), "yyyy-MM-dd"))) != null), this::special);
        });
        on("GET dts v1/master/school/live_lessons/students", r -> items(dtsLessons(r, true), r, x -> dtsLesson(x, r)));
        on("GET dts v1/master/live_lessons/students", r -> items(dtsLessons(r, false), r, x -> dtsLesson(x, r)));
        on("GET dts v1/master/live_lessons/student/applied", r -> {
            List<JsonObject> l = filter(db.where("lessons", x -> db.first("applies", a -> str(x, "id").equals(str(a, "live_lesson_id")) && r.uid().equals(str(a, "user_id"))) != null
                    && like(x, r.p("keyword"), "title")), r, "lesson_status=state", "course");
            return items(sorted(l, "start_time", false), r, x -> dtsLesson(x, r));
        });
        on("POST dts v1/aft/subscribe/actions/verify", r -> {
            String tid = str(r.body(), "teacher_id");
            long now = (long) num(r.body(), "current_time") > 0 ? (long) num(r.body(), "current_time") : System.currentTimeMillis();
            if (user(tid) == null) return error(404, "NOT_FOUND", "teacher not found");
            JsonObject mine = db.first("subscribes", s -> tid.equals(str(s, "teacher_id")) && r.uid().equals(str(s, "student_id")) && subStart(s) <= now && now < subEnd(s));
            if (mine != null) return o("code", 1, "duration", subEnd(mine) - now);
            if (busy(user(tid), r.uid())) return o("code", 4, "duration", 0);
            long next = 0;
            for (JsonObject s : db.where("subscribes", s -> tid.equals(str(s, "teacher_id")) && !r.uid().equals(str(s, "student_id")) && subStart(s) > now))
                next = next == 0 ? subStart(s) - now : Math.min(next, subStart(s) - now);
            return o("code", 0, "duration", next);
        });
        on("GET dts v1/aft/master_infos/actions/guidance_of_my", r -> {
            Set<String> ids = new LinkedHashSet<>();
            for (JsonObject c : sorted(db.where("conferences", c -> r.uid().equals(str(c, "student_id"))), "id", true)) ids.add(str(c, "teacher_id"));
            List<JsonObject> l = new ArrayList<>();
            for (String id : ids) {
                JsonObject t = user(id);
                if (t != null && is(t, "course", r.p("course"))) l.add(t);
            }
            return items(l, r, t -> teacher(t, r));
        });
        on("GET dts v1/master/school/live_lessons/{id}", r -> {
            JsonObject l = db.find("lessons", "id", r.vars.get("id"));
            return l == null || !l.get("school").getAsBoolean() ? error(404, "FEP/LIVE_LESSON_NOT_FOUND", "live lesson not found") : dtsLesson(l, r);
        });
        on("POST dts v1/master/school/live_lessons/{id}/actions/apply", r -> apply(r, true));
        on("POST dts v1/master/school/live_lessons/{id}/actions/apply_cancel", r -> cancelApply(r, true));
        on("GET dts v1/aft/teachers", r -> {
            List<String> ids = List.of(r.p("ids", "").split(","));
            return map(db.where("users", t -> "TEACHER".equals(str(t, "role")) && ids.contains(str(t, "id"))), t -> teacher(t, r));
        });
        on("GET dts v1/master_infos", r -> {
            List<JsonObject> l = teachers(r);
            if ("true".equals(r.p("only_subscribe"))) l.removeIf(t -> freeSlots(t).isEmpty());
            if ("true".equals(r.p("is_same_school"))) l.removeIf(t -> !Objects.equals(str(t, "school_id"), str(r.user.getAsJsonObject("student_info"), "school_id")));
            List<JsonObject> v = new ArrayList<>();
            for (JsonObject t : l) v.add(teacher(t, r));
            String order = r.p("orderby", ""), field = order.replaceFirst("_(desc|asc)$", "");
            Comparator<JsonObject> by = (a, b) -> {
                try {
                    return Double.compare(Double.parseDouble(str(a, field)), Double.parseDouble(str(b, field)));
                } catch (RuntimeException notNumbers) {
                    return String.valueOf(str(a, field)).compareTo(String.valueOf(str(b, field)));
                }
            };
            if (!order.isEmpty()) v.sort(order.endsWith("_desc") ? by.reversed() : by); // "<field>_desc", as the teacher search sends
            return items(v, r, t -> t);
        });
        on("GET dts v1/master_infos/hss/recommend", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject t : teachers(r)) l.add(teacher(t, r));
            l = sorted(l, "guide_student_evaluate", true);
            l.sort(Comparator.comparing(t -> !Objects.equals(str(t, "area"), r.p("studentAreaCode"))));
            return map(page(l, r), t -> t);
        });
        on("GET dts v1/aft/master_infos/actions/get_course_onlines", r -> {
            List<JsonObject> l = new ArrayList<>(teachers(r));
            l.removeIf(t -> !(t.has("online") && t.get("online").getAsBoolean()) && !(t.has("is_recommend") && t.get("is_recommend").getAsBoolean()));
            return items(l, r, t -> teacher(t, r));
        });
        for (String svc : new String[]{"dts", "main"}) {
            on("GET " + svc + " v1/master_infos/{id}", r -> {
                JsonObject t = user(r.vars.get("id"));
                return t == null || !"TEACHER".equals(str(t, "role")) ? error(404, "NOT_FOUND", "teacher not found") : teacher(t, r);
            });
        }
        on("GET dts v1/master/live_lessons/recommend", r -> map(db.where("lessons", l -> !l.get("school").getAsBoolean() && l.get("is_recommend").getAsBoolean()
                && !"terminate".equals(str(l, "state"))), l -> dtsLesson(l, r)));
        on("GET dts v1/master/live_lessons/recommend/ids", r -> {
            List<String> ids = List.of(r.p("ids", "").split(","));
            List<String> out = new ArrayList<>();
            for (JsonObject l : db.where("lessons", l -> l.get("is_recommend").getAsBoolean() && ids.contains(str(l, "id")))) out.add(str(l, "id"));
            return out;
        });
        on("GET dts v1/master/live_lessons/recommend/student/conference_history", r -> {
            Set<String> courses = new LinkedHashSet<>();
            for (JsonObject c : db.where("conferences", c -> r.uid().equals(str(c, "student_id")))) courses.add(str(user(str(c, "teacher_id")), "course"));
            List<JsonObject> l = db.where("lessons", x -> courses.contains(str(x, "course")) && !"terminate".equals(str(x, "state"))
                    && is(x, "knowledges", r.p("knowledge")) && like(x, r.p("keyword"), "title", "synopsis"));
            return items(l, r, l2 -> o("cover_img", str(l2, "cover_img"), "name", str(l2, "title"), "title", str(l2, "title"), "lesson_id", str(l2, "id"),
                    "live_lesson_id", str(l2, "id"), "teacher_id", str(l2, "teacher_id")));
        });
        on("POST dts v1/master/live_lessons/{id}/actions/apply", r -> apply(r, false));
        on("POST dts v1/master/live_lessons/{id}/actions/apply_cancel", r -> cancelApply(r, false));
        on("GET dts v1/master/live_lessons/{id}", r -> {
            JsonObject l = db.find("lessons", "id", r.vars.get("id"));
            return l == null || l.get("school").getAsBoolean() ? error(404, "FEP/LIVE_LESSON_NOT_FOUND", "live lesson not found") : dtsLesson(l, r);
        });
        on("POST dts v1/master/guide/feedback/create", r -> {
            if (db.find("resources", "id", r.p("resource_id")) == null) return error(404, "NOT_FOUND", "resource not found");
            return db.add("guide_feedbacks", o("id", db.nextId(), "user_id", r.uid(), "session_id", r.p("session_id"), "resource_id", r.p("resource_id"),
                    "is_effective", r.i("is_effective", 0), "time", now())).deepCopy();
        });
        on("POST dts v1/master/guide/have/new/evaluate", r -> o("have_new_evaluate", db.first("conferences", c -> r.uid().equals(str(c, "student_id"))
                && str(c, "comment") != null && !str(c, "comment").isEmpty() && num(c, "read_comment") == 0) != null));
    }

    // ---------------------------------------------------------------- api/ (TeachingMaterialApi)

    private JsonObject knowledgeTree(JsonObject k) {
        JsonObject v = copy(k, "course");
        v.add("children", map(db.where("knowledge_tree", c -> str(k, "id").equals(str(c, "parentId"))), this::knowledgeTree));
        return v;
    }

    private void api() {
        on("GET api v1/configs/service_configs/getIsAvailableTimePeriod", r -> {
            String hm = Store.date(System.currentTimeMillis(), "HH:mm");
            for (JsonElement e : arr(db.obj("config"), "faq_open_time")) {
                String[] se = e.getAsString().split("-");
                if (hm.compareTo(se[0]) >= 0 && hm.compareTo(se[1]) < 0) return true;
            }
            return false;
        });
        on("GET api v1/subject", r -> map(filter(db.list("subjects"), r, "type"), s -> copy(s, "type")));
        on("GET api v1/teaching/material/unit", r -> map(filter(db.list("material_units"), r, "materialId=teachingMaterialId"), Routes::copy));
        on("GET api v1/indicator/unit/data/object_id", r -> map(filter(db.list("unit_knowledge"), r, "objectId", "module"), Routes::copy));
        on("GET api v1/knowledges/tree", r -> map(db.where("knowledge_tree", k -> num(k, "parentId") == 0 && is(k, "subiectId", r.p("subjectId"))
                && is(k, "period", r.p("period"))), this::knowledgeTree));
    }

    // ---------------------------------------------------------------- imgsearch/ (NetworkClient.uploadImage, photo search)

    /** the bytes of the first multipart part that carries a file name. */
    private static byte[] filePart(Req r) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.contentType);
        if (!m.find()) return null;
        String body = new String(r.raw, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + Pattern.quote(m.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("filename=")) continue;
            String data = part.substring(head + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            return data.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    /** looks the photographed problem up among the stored problem images (same bytes), and answers with its solution. */
    private Object imageSearch(Req r) throws Exception {
        byte[] img = filePart(r);
        if (img == null) return error(400, "INVALID_ARGUMENT", "no image part");
        String sha = hex(java.security.MessageDigest.getInstance("SHA-1").digest(img));
        db.blobs.put("files/image_search/" + sha, img);
        db.blobTypes.put("files/image_search/" + sha, "image/jpeg");
        JsonObject hit = null;
        for (JsonObject p : db.list("image_search")) {
            java.nio.file.Path f = db.dir.resolve("files").resolve(str(p, "image"));
            if (java.nio.file.Files.isRegularFile(f) && sameImage(java.nio.file.Files.readAllBytes(f), img)) hit = p;
        }
        db.add("image_searches", o("sha1", sha, "image", "{base}files/image_search/" + sha, "problem", str(hit, "id"), "time", now()));
        if (hit == null) return o("meta", o("status", 1), "data", o("search_result", null));
        return o("meta", o("status", 0), "data", o("search_result", o("answer_html_content", str(hit, "answer_html_content"),
                "knowledge_point", str(hit, "knowledge_point"), "unified_label", o("knowledge_point", hit.get("knowledge_points")))));
    }

    /** Same picture: same bytes, or the same size and nearly the same pixels (a photo re-encoded as JPEG). */
    private static boolean sameImage(byte[] a, byte[] b) throws java.io.IOException {
        if (java.util.Arrays.equals(a, b)) return true;
        java.awt.image.BufferedImage x = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(a)), y = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(b));
        if (x == null || y == null || x.getWidth() != y.getWidth() || x.getHeight() != y.getHeight()) return false;
        long diff = 0;
        for (int i = 0; i < x.getWidth(); i++) {
            for (int j = 0; j < x.getHeight(); j++) {
                int p = x.getRGB(i, j), q = y.getRGB(i, j);
                for (int shift = 0; shift < 24; shift += 8) diff += Math.abs((p >> shift & 255) - (q >> shift & 255));
            }
        }
        return diff < 8L * 3 * x.getWidth() * x.getHeight();
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    // ---------------------------------------------------------------- res/ (ResourceApi)

    private void res() {
        on("GET res v1/micro_courses/{id}", r -> {
            JsonObject x = db.find("resources", "id", r.vars.get("id"));
            if (x == null) return error(404, "NOT_FOUND", "micro course not found");
            JsonObject v = resDetail(x);
            v.add("content", content(x));
            v.add("coursewares", arr(copy(x), "coursewares"));
            v.add("study_materials", arr(copy(x), "study_materials"));
            if (!x.has("status")) v.addProperty("status", "ONLINE");
            return v;
        });
        on("GET res v1/resources_rss/actions/search", r -> {
            List<JsonObject> l = db.where("resources", x -> like(x, r.p("keyword"), "title", "introduction")
                    && (!"true".equals(r.p("excellent")) || x.get("is_excellent").getAsBoolean()) && is(x, "knowledges", r.p("knowledge")));
            l = filter(l, r, "course", "asset_type", "edu_period", "chapter_ids=chapter_ids");
            String sort = r.p("sort_type", "");
            if ("evaluate".equals(sort)) l.sort(Comparator.comparingDouble(x -> -avgEvaluate(str(x, "id"))));
            l = "most_play".equals(sort) ? sorted(l, "play_count", true) : "newest".equals(sort) ? sorted(l, "time", true) : l;
            return items(l, r, x -> {
                JsonObject v = resItem(x, r);
                v.addProperty("weighted_point", num(x, "play_count") + 10 * avgEvaluate(str(x, "id")));
                return v;
            });
        });
        on("GET res v1/resources/actions/get_document_url", r -> {
            JsonObject x = db.first("resources", y -> Objects.equals(r.p("document_id"), str(y, "asset_id")) && y.has("document"));
            return x == null ? error(404, "NOT_FOUND", "document not found") : copy(x.getAsJsonObject("document"));
        });
        on("GET res v1/resources/actions/get_video_url", r -> {
            JsonObject x = db.first("resources", y -> Objects.equals(r.p("video_id"), str(y, "asset_id")) && y.has("video"));
            if (x == null) return error(404, "NOT_FOUND", "video not found");
            JsonObject v = x.getAsJsonObject("video");
            return List.of(o("urls", List.of(str(v, "url")), "quality", num(v, "quality"), "type", num(v, "type"), "audio_index", 0));
        });
        on("GET res v1/resources/{id}", r -> {
            JsonObject x = db.find("resources", "id", r.vars.get("id"));
            return x == null ? error(404, "NOT_FOUND", "resource not found") : resDetail(x);
        });
        on("POST res v1/resources/{id}/actions/play_record", r -> {
            JsonObject x = db.find("resources", "id", r.vars.get("id"));
            if (x == null) return error(404, "NOT_FOUND", "resource not found");
            x.addProperty("play_count", (int) num(x, "play_count") + 1);
            db.add("play_records", o("id", Integer.parseInt(db.nextId()), "resource_id", str(x, "id"), "user_id", r.uid(), "play_origin", str(r.body(), "play_origin"), "time", now()));
            return o("id", str(x, "id"), "play_count", num(x, "play_count"));
        });
    }
}
