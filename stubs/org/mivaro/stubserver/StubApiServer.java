/*
 * Stand-in for the app's API server (the church API under /api/v2 and the analytics API under
 * /api/v1), for running and testing the app without the real hosts. It is a small HTTP server on
 * 127.0.0.1 built on the JDK's com.sun.net.httpserver. It loads seed.json (beside this class) into
 * memory, keeps everything it is sent there and builds every answer from that data. The app reaches
 * it when the system property mivaro.api.base is set to getBaseUrl() (see DefaultTableApi).
 */
package org.mivaro.stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubApiServer {
    static final String API = "/api/v2";
    static final String ANALYTICS = "/api/v1";
    static final int DEFAULT_PORT = 8080;
    static final long TOKEN_SECONDS = 3600;

    private final ObjectMapper json = new ObjectMapper();
    private final Map<String, List<Map<String, Object>>> db = new LinkedHashMap<String, List<Map<String, Object>>>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private long nextId = 1000;
    private HttpServer http;
    private java.util.concurrent.ExecutorService executor;

    public static StubApiServer start(int port) throws IOException {
        StubApiServer server = new StubApiServer();
        server.load();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.setExecutor(server.executor = Executors.newCachedThreadPool());
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StubApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Stand-in API server at " + server.getBaseUrl()
                + " (run the app with -Dmivaro.api.base=" + server.getBaseUrl() + ")");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The stored records of one kind (member, assignment, prayer, comment, signup, note, ...), read-only. */
    public synchronized List<Map<String, Object>> items(String kind) {
        return Collections.unmodifiableList(new ArrayList<Map<String, Object>>(all(kind)));
    }

    /** Forgets everything it was sent and starts again from the seed data. */
    public synchronized void reset() throws IOException {
        db.clear();
        files.clear();
        nextId = 1000;
        load();
    }

    // ---------------------------------------------------------------- store

    private void load() throws IOException {
        InputStream in = StubApiServer.class.getResourceAsStream("seed.json");
        Map<String, List<Map<String, Object>>> seed = json.readValue(in, new TypeReference<LinkedHashMap<String, List<Map<String, Object>>>>() { });
        in.close();
        long now = now();
        for (Map.Entry<String, List<Map<String, Object>>> e : seed.entrySet()) {
            for (Map<String, Object> rec : e.getValue()) {
                // a small non-zero date in the seed is an offset from now (negative: that many seconds ago)
                for (Map.Entry<String, Object> f : rec.entrySet()) {
                    if (f.getKey().endsWith("_date") && f.getValue() instanceof Number && n(f.getValue()) != 0 && Math.abs(n(f.getValue())) < 1000000000L) {
                        f.setValue(now + n(f.getValue()));
                    }
                }
                nextId = Math.max(nextId, n(rec.get("id")) + 1);
            }
            db.put(e.getKey(), e.getValue());
        }
    }

    private List<Map<String, Object>> all(String kind) {
        List<Map<String, Object>> list = db.get(kind);
        if (list == null) db.put(kind, list = new ArrayList<Map<String, Object>>());
        return list;
    }

    private Map<String, Object> find(String kind, long id) {
        for (Map<String, Object> rec : all(kind)) if (n(rec.get("id")) == id) return rec;
        return null;
    }

    private Map<String, Object> get(String kind, long id, String what) {
        Map<String, Object> rec = find(kind, id);
        if (rec == null) throw new StubError(404, what + " " + id + " was not found");
        return rec;
    }

    /** Records whose fields equal the given values (compared as text). */
    private List<Map<String, Object>> where(String kind, Object... kv) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> rec : all(kind)) {
            boolean ok = true;
            for (int i = 0; i < kv.length; i += 2) ok &= String.valueOf(kv[i + 1]).equals(String.valueOf(rec.get((String) kv[i])));
            if (ok) out.add(rec);
        }
        return out;
    }

    private Map<String, Object> add(String kind, Object... kv) {
        Map<String, Object> rec = m("id", nextId++);
        rec.put("created_date", now());
        rec.put("modified_date", now());
        for (int i = 0; i < kv.length; i += 2) rec.put((String) kv[i], kv[i + 1]);
        all(kind).add(rec);
        return rec;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static long n(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return o == null ? 0 : Long.parseLong(o.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String s(Object o) {
        return o == null ? "" : o.toString();
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /** Copies the named form fields that were sent, as numbers or as text. */
    private static void copy(StubRequest r, Map<String, Object> rec, boolean numbers, String... keys) {
        for (String k : keys) {
            String v = r.p(k);
            if (v != null) rec.put(k, numbers ? (Object) n(v) : v);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        int code;
        byte[] out;
        String type = "application/json; charset=UTF-8";
        try {
            StubRequest r = new StubRequest(ex);
            Object body;
            synchronized (this) {
                body = dispatch(r);
            }
            code = r.status;
            if (body instanceof byte[]) {
                out = (byte[]) body;
                type = "image/png";
            } else {
                out = json.writeValueAsBytes(body);
            }
        } catch (StubError e) {
            code = e.code;
            out = json.writeValueAsBytes(m("meta", m("error", e.getMessage())));
        } catch (Exception e) {
            code = 500;
            out = json.writeValueAsBytes(m("meta", m("error", "Server error: " + e)));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private Object dispatch(StubRequest r) throws IOException {
        if (r.path.startsWith("/files/") && r.method.equals("GET")) return file(r.path.substring(7));
        if (r.path.startsWith(ANALYTICS + "/") && r.method.equals("POST")) {
            Map<String, Object> event = add("event", "path", r.path.substring(ANALYTICS.length()),
                    "body", json.readValue(r.body, Map.class));
            r.status = 201;
            return m("data", m("id", event.get("id")));
        }
        if (!r.path.startsWith(API + "/")) throw new StubError(404, "No such path " + r.path);
        r.route(r.path.substring(API.length()));
        if (r.groupId > 0 && r.churchId == 0) r.churchId = n(get("group", r.groupId, "Group").get("church_id"));
        if (r.campusId > 0 && r.churchId == 0) r.churchId = n(get("campus", r.campusId, "Campus").get("church_id"));
        if (r.auth != null && r.auth.startsWith("Bearer ")) {
            List<Map<String, Object>> t = where("token", "access_token", r.auth.substring(7).trim());
            if (t.isEmpty() || n(t.get(0).get("expires")) < now()) throw new StubError(401, "The access token provided is invalid or has expired");
            r.token = t.get(0);
            if (r.churchId > 0) {
                List<Map<String, Object>> me = where("member", "church_id", r.churchId, "user_id", r.token.get("user_id"));
                r.me = me.isEmpty() ? null : me.get(0);
            }
        }
        return route(r, r.method + " " + r.pattern);
    }

    /** The signed-in, active member of the request's church; 401 without a token, 403 when not active. */
    private Map<String, Object> member(StubRequest r) {
        if (r.token == null) throw new StubError(401, "Authentication is required");
        Map<String, Object> me = r.me;
        if (me == null) throw new StubError(403, "Your membership in this church is inactive");
        if (n(me.get("frozen")) == 1) throw new StubError(403, "Your membership in this church is frozen");
        if (n(me.get("active")) != 1 || !Arrays.asList("member", "owner", "admin").contains(s(me.get("level")).toLowerCase())) {
            throw new StubError(403, "Your membership in this church is inactive until it is approved");
        }
        return me;
    }

    /** Readable by visitors without a token and by the church's members, a frozen or pending one reading as a visitor; another caller with a token gets 403. */
    private void visitor(StubRequest r) {
        if (r.token != null && r.me == null) member(r);
    }

    private Object created(StubRequest r, Object data) {
        r.status = 201;
        return m("data", data);
    }

    private Object route(StubRequest r, String route) throws IOException {
        switch (route) {
            case "POST token": return token(r);
            case "POST password-reset": {
                if (where("member", "email", r.p("email", "").toLowerCase()).isEmpty()) throw new StubError(404, "No account was found for that email address");
                return m("data", add("password_reset", "email", r.p("email")));
            }
            case "POST push-notification-device": {
                if (r.token == null) throw new StubError(401, "Authentication is required");
                Map<String, Object> d = add("device", "user_id", r.token.get("user_id"), "device_id", r.p("device_id"),
                        "system", r.p("system"), "version", r.p("version"), "notification_filter", r.all("notification_filter"));
                return created(r, m("id", d.get("id")));
            }
            case "GET login-default-background-image": {
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> b : all("background")) out.add(m("huge", url(r, "background-" + b.get("id"))));
                return m("data", out);
            }
            case "GET church": return churches(r);
            case "GET ":
                if ("group".equals(r.locType)) return m("data", group(r, get("group", r.groupId, "Group")));
                if ("campus".equals(r.locType)) return m("data", campus(r, get("campus", r.campusId, "Campus")));
                return m("data", church(r, get("church", r.churchId, "Church")));
            case "GET preference": return page(r, (List) get("church", r.churchId, "Church").get("preferences"), 100);
            case "GET campus": {
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> c : where("campus", "church_id", r.churchId)) out.add(campus(r, c));
                return page(r, out, 100);
            }
            case "POST member": return r.groupId > 0 ? joinGroup(r) : signUp(r);
            case "GET member": return members(r);
            case "GET member/#": member(r); return m("data", person(r, memberIn(r, r.id(0))));
            case "POST member/#": return updateProfile(r);
            case "GET member/#/friend": return friends(r);
            case "GET member/#/tag": {
                member(r);
                return page(r, tags("church_member_id", r.id(0), r.p("name")), 25);
            }
            case "POST member/#/tag": {
                member(r);
                return created(r, add("tag", "name", r.p("name"), "value", r.p("value"), "church_member_id", r.id(0)));
            }
            case "DELETE member/#/tag/#": {
                member(r);
                all("tag").remove(get("tag", r.id(1), "Tag"));
                r.status = 201;
                return m();
            }
            case "GET member/#/giving": {
                member(r);
                String url = s(get("church", r.churchId, "Church").get("giving_url")) + "?member=" + r.id(0);
                return m("giving_url", url, "data", m("giving_url", url));
            }
            case "GET member/#/group": {
                member(r);
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> gm : where("group_member", "member_id", r.id(0))) out.add(group(r, find("group", n(gm.get("group_id")))));
                return page(r, out, 100);
            }
            case "GET member/notification": return notifications(r);
            case "POST member/notification/#": {
                Map<String, Object> me = member(r);
                Map<String, Object> note = get("notification", r.id(0), "Notification");
                if (n(note.get("church_member_id")) != n(me.get("id"))) throw new StubError(404, "Notification " + r.id(0) + " was not found");
                if ("1".equals(r.p("mark_read"))) note.put("read", 1);
                return m("data", notification(r, note));
            }
            case "GET member/#/request": {
                member(r);
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> q : where("request", "recipient_id", r.id(0))) {
                    if (s(q.get("response")).isEmpty() && (r.p("type") == null || r.p("type").equals(q.get("type")))) out.add(request(r, q));
                }
                return page(r, sort(out, r.p("order_by", "created_date"), r.p("order", "desc")), 25);
            }
            case "POST member/#/request/#": return answerRequest(r);
            case "GET member/#/quicknote": return quickNotes(r);
            case "POST member/#/quicknote": return sendQuickNote(r);
            case "POST member/#/quicknote/#": {
                Map<String, Object> me = member(r);
                Map<String, Object> q = get("quicknote", r.id(1), "Quick note");
                if ("1".equals(r.p("mark_read"))) {
                    long other = n(q.get("sender_id")) == n(me.get("id")) ? n(q.get("recipient_id")) : n(q.get("sender_id"));
                    for (Map<String, Object> x : all("quicknote")) {
                        if (x == q || "1".equals(r.p("mark_thread_as_read")) && n(x.get("sender_id")) == other) {
                            if (n(x.get("recipient_id")) == n(me.get("id"))) x.put("recipient_read", "1");
                            if (n(x.get("sender_id")) == n(me.get("id"))) x.put("sender_read", "1");
                        }
                    }
                }
                return m("data", quickNote(r, q, me));
            }
            case "GET member/request": {
                visitor(r);
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> q : where("group_request", "group_id", r.groupId)) {
                    if (r.p("church_member_id") == null || n(r.p("church_member_id")) == n(q.get("member_id"))) {
                        out.add(m("level", "pending", "church_member", person(r, find("member", n(q.get("member_id"))))));
                    }
                }
                return page(r, out, 100);
            }
            case "POST member/request": {
                Map<String, Object> me = member(r);
                if (where("group_request", "group_id", r.groupId, "member_id", me.get("id")).isEmpty()) {
                    add("group_request", "group_id", r.groupId, "member_id", me.get("id"));
                }
                return created(r, m("level", "pending", "church_member", person(r, me)));
            }
            case "GET stream": return stream(r);
            case "GET {t}/assignment": return contentList(r);
            case "POST {t}/assignment": r.status = 201; return save(r, null);
            case "GET {t}/assignment/#": visitor(r); return m("data", assignment(r, assignmentOf(r, r.id(0))));
            case "POST {t}/assignment/#": return save(r, assignmentOf(r, r.id(0)));
            case "DELETE {t}/assignment/#": {
                member(r);
                Map<String, Object> a = assignmentOf(r, r.id(0));
                all("assignment").remove(a);
                if (where("assignment", "type", a.get("type"), "content_id", a.get("content_id")).isEmpty()) {
                    all(s(a.get("type"))).remove(find(s(a.get("type")), n(a.get("content_id"))));
                }
                return m();
            }
            case "POST {t}/assignment/#/flag": {
                Map<String, Object> me = member(r);
                assignmentOf(r, r.id(0));
                return created(r, add("flag", "kind", "assignment", "target_id", r.id(0), "reason", r.p("reason"), "member_id", me.get("id")));
            }
            case "GET {t}/assignment/#/comment": {
                visitor(r);
                assignmentOf(r, r.id(0));
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> c : where("comment", "assignment_id", r.id(0))) out.add(comment(r, c));
                return page(r, sort(out, "created_date", "desc"), 25);
            }
            case "POST {t}/assignment/#/comment": {
                Map<String, Object> me = member(r);
                Map<String, Object> a = assignmentOf(r, r.id(0));
                Map<String, Object> c = add("comment", "assignment_id", r.id(0), "member_id", me.get("id"), "comment", r.p("comment"));
                notify(r, a, me, "comment", "commented on your " + kindName(a));
                return created(r, comment(r, c));
            }
            case "POST {t}/assignment/#/comment/#": {
                member(r);
                Map<String, Object> c = get("comment", r.id(1), "Comment");
                copy(r, c, false, "comment");
                c.put("modified_date", now());
                return m("data", comment(r, c));
            }
            case "DELETE {t}/assignment/#/comment/#": member(r); all("comment").remove(get("comment", r.id(1), "Comment")); return m();
            case "POST {t}/assignment/#/comment/#/flag": {
                Map<String, Object> me = member(r);
                get("comment", r.id(1), "Comment");
                return created(r, add("flag", "kind", "comment", "target_id", r.id(1), "reason", r.p("reason"), "member_id", me.get("id")));
            }
            case "POST {t}/assignment/#/prayer": {
                Map<String, Object> me = member(r);
                Map<String, Object> a = assignmentOf(r, r.id(0));
                Map<String, Object> p = add("prayed", "prayer_assignment_id", r.id(0), "member_id", me.get("id"));
                notify(r, a, me, "prayed", "prayed for your " + kindName(a));
                return created(r, prayed(r, p));
            }
            case "GET {t}/assignment/#/prayer": {
                visitor(r);
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> p : where("prayed", "prayer_assignment_id", r.id(0))) out.add(prayed(r, p));
                return page(r, sort(out, "created_date", "desc"), 25);
            }
            case "GET {t}/category": {
                visitor(r);
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> c : where("category", "kind", r.type)) {
                    if (r.p("serve_type_id") != null && !r.p("serve_type_id").equals(s(c.get("serve_type_id")))) continue;
                    out.add(r.type.equals("serve") ? m("id", c.get("id"), "serve_type_id", c.get("serve_type_id"), "category_name", c.get("name"))
                            : m("id", c.get("id"), "name", c.get("name"), "description", c.get("description")));
                }
                return page(r, out, 25);
            }
            case "POST serve/#": {
                member(r);
                Map<String, Object> serve = serveOf(r.id(0));
                copy(r, serve, true, "it_is_finished");
                serve.put("modified_date", now());
                return m("data", content(r, "serve", serve));
            }
            case "GET serve/#/signup": {
                visitor(r);
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> su : where("signup", "serve_id", serveOf(r.id(0)).get("id"))) out.add(signup(r, su));
                return page(r, out, 20);
            }
            case "POST serve/#/signup": {
                Map<String, Object> me = member(r);
                Map<String, Object> serve = serveOf(r.id(0));
                Map<String, Object> su = add("signup", "serve_id", serve.get("id"), "serve_task_id", n(r.p("serve_task_id")), "member_id", me.get("id"));
                for (Map<String, Object> a : where("assignment", "type", "serve", "content_id", serve.get("id"))) {
                    notify(r, a, me, "signup", "signed up for your " + kindName(a));
                    break;
                }
                return created(r, signup(r, su));
            }
            case "DELETE serve/#/signup/#": member(r); all("signup").remove(get("signup", r.id(1), "Sign-up")); return m();
            case "DELETE serve/#/task/#": {
                member(r);
                for (Map<String, Object> serve : all("serve")) {
                    for (Iterator<Map<String, Object>> it = tasks(serve).iterator(); it.hasNext(); ) if (n(it.next().get("id")) == r.id(1)) it.remove();
                }
                return m();
            }
            case "GET lesson-series/assignment": return seriesList(r);
            case "GET lesson/#/note": {
                Map<String, Object> me = member(r);
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> note : where("note", "lesson_id", r.id(0), "member_id", me.get("id"))) out.add(note(r, note));
                return page(r, out, 25);
            }
            case "POST lesson/#/note": {
                Map<String, Object> me = member(r);
                get("lesson", r.id(0), "Lesson");
                return created(r, note(r, add("note", "lesson_id", r.id(0), "member_id", me.get("id"), "note", r.p("note", ""))));
            }
            case "POST lesson/#/note/#": {
                member(r);
                Map<String, Object> note = get("note", r.id(1), "Note");
                copy(r, note, false, "note");
                note.put("modified_date", now());
                return m("data", note(r, note));
            }
            case "DELETE lesson/#/note/#": member(r); all("note").remove(get("note", r.id(1), "Note")); return m();
            case "GET lesson/note": {
                Map<String, Object> me = member(r);
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> note : where("note", "member_id", me.get("id"))) out.add(note(r, note));
                return page(r, sort(out, r.p("order_by", "modified_date"), r.p("order", "desc")), 25);
            }
            case "GET group": return groups(r);
            case "GET group-category": {
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> c : where("group_category", "church_id", r.churchId)) out.add(m("id", c.get("id"), "name", c.get("name"), "value", c.get("value")));
                return page(r, out, 100);
            }
            case "GET tag": visitor(r); return page(r, tags("group_id", r.groupId, r.p("name")), 25);
            case "POST filebin": {
                Map<String, Object> me = member(r);
                Map<String, Object> bin = add("filebin", "target", r.p("target"), "member_id", me.get("id"), "files", new ArrayList<Object>());
                return created(r, filebin(bin));
            }
            case "POST filebin/#/file": return upload(r);
            case "GET filebin/#": member(r); return m("data", filebin(get("filebin", r.id(0), "File bin")));
            default: throw new StubError(404, "No such endpoint: " + r.method + " " + r.path);
        }
    }

    // ---------------------------------------------------------------- JSON shapes

    private Object page(StubRequest r, List<?> list, int perPage) {
        int per = (int) Math.max(1, n(r.p("items_per_page", String.valueOf(perPage))));
        int page = (int) Math.max(1, n(r.p("page", "1")));
        int from = Math.min(list.size(), (page - 1) * per);
        return m("meta", m("current_page", page, "items_per_page", per, "total_count", list.size(),
                        "total_page_count", (list.size() + per - 1) / per),
                "data", new ArrayList<Object>(list.subList(from, Math.min(list.size(), from + per))));
    }

    /** Sorts JSON maps by comma-separated keys, looked up at the top, in content or church_member (dots go deeper). */
    @SuppressWarnings("unchecked")
    private static List<Object> sort(List<Object> list, String orderBy, String order) {
        final String[] keys = orderBy.split(",");
        final int dir = order.equalsIgnoreCase("desc") ? -1 : 1;
        Collections.sort(list, new Comparator<Object>() {
            public int compare(Object a, Object b) {
                for (String k : keys) {
                    Object x = lookup((Map<String, Object>) a, k.trim()), y = lookup((Map<String, Object>) b, k.trim());
                    int c = x instanceof Number || y instanceof Number ? Long.compare(n(x), n(y)) : s(x).compareToIgnoreCase(s(y));
                    if (c != 0) return dir * c;
                }
                return 0;
            }
        });
        return list;
    }

    @SuppressWarnings("unchecked")
    private static Object lookup(Map<String, Object> map, String key) {
        for (String prefix : new String[] {"", "content.", "church_member."}) {
            Object o = map;
            for (String part : (prefix + key).split("\\.")) o = o instanceof Map ? ((Map<String, Object>) o).get(part) : null;
            if (o != null) return o;
        }
        return null;
    }

    private String url(StubRequest r, String key) {
        return r.base() + "/files/" + key;
    }

    private Map<String, Object> image(StubRequest r, String key) {
        String u = url(r, key);
        return m("id", key, "small", u, "medium", u, "large", u, "huge", u);
    }

    /** A stored upload, or a generated one-colour PNG for any other name (avatars, logos, banners). */
    private byte[] file(String key) throws IOException {
        if (files.containsKey(key)) return files.get(key);
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(Color.HSBtoRGB((key.hashCode() & 0xff) / 255f, 0.45f, 0.85f)));
        g.fillRect(0, 0, 96, 96);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private Map<String, Object> church(StubRequest r, Map<String, Object> c) {
        Map<String, Object> out = m("id", c.get("id"), "name", c.get("name"), "address_1", c.get("address_1"), "address_2", c.get("address_2"),
                "city", c.get("city"), "state", c.get("state"), "zip", c.get("zip"), "country", c.get("country"), "timezone", c.get("timezone"),
                "distance", "", "logo_url", url(r, "logo-" + c.get("id")), "logo_light_url", url(r, "logo-light-" + c.get("id")),
                "banner_url", url(r, "church-banner-" + c.get("id")), "mobile_navigation", c.get("mobile_navigation"),
                "mobile_giving", c.get("mobile_giving"), "mobile_background_url", m("huge", url(r, "church-background-" + c.get("id"))),
                "hex_colors", m("main", c.get("hex_color")), "chms_signup", c.get("chms_signup"));
        String lat = r.p("latitude"), lon = r.p("longitude");
        if (lat != null && lon != null && c.get("latitude") != null) {
            double la1 = Math.toRadians(Double.parseDouble(lat)), la2 = Math.toRadians(((Number) c.get("latitude")).doubleValue());
            double dlo = Math.toRadians(Double.parseDouble(lon) - ((Number) c.get("longitude")).doubleValue());
            double d = 3959 * Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dlo)));
            out.put("distance", String.format(java.util.Locale.US, "%.1f", d));
        }
        if (r.token != null) {
            List<Map<String, Object>> me = where("member", "church_id", c.get("id"), "user_id", r.token.get("user_id"));
            if (!me.isEmpty()) out.put("member", person(r, me.get(0)));
        }
        return out;
    }

    private Map<String, Object> campus(StubRequest r, Map<String, Object> c) {
        if (c == null) return null;
        Map<String, Object> out = new LinkedHashMap<String, Object>(c);
        out.put("banner", image(r, "campus-banner-" + c.get("id")));
        return out;
    }

    private Map<String, Object> group(StubRequest r, Map<String, Object> g) {
        Map<String, Object> out = new LinkedHashMap<String, Object>(g);
        out.put("group_id", g.get("id"));
        out.put("member_count", where("group_member", "group_id", g.get("id")).size());
        out.put("avatar", image(r, "group-" + g.get("id")));
        out.put("banner", image(r, "group-banner-" + g.get("id")));
        out.put("campus", campus(r, find("campus", n(g.get("campus_id")))));
        Map<String, Object> cat = find("group_category", n(g.get("category_id")));
        out.put("category", cat == null ? null : m("id", cat.get("id"), "name", cat.get("name"), "value", cat.get("value")));
        return out;
    }

    private Map<String, Object> person(StubRequest r, Map<String, Object> p) {
        if (p == null) return null;
        Map<String, Object> out = new LinkedHashMap<String, Object>(p);
        out.remove("password");
        out.remove("facebook_token");
        out.put("name", p.get("first_name") + " " + p.get("last_name"));
        out.put("avatar", p.get("avatar_key") != null ? image(r, s(p.get("avatar_key"))) : image(r, "avatar-" + p.get("id")));
        out.put("banner", p.get("banner_key") != null ? image(r, s(p.get("banner_key"))) : image(r, "banner-" + p.get("id")));
        int unread = 0;
        for (Map<String, Object> note : where("notification", "church_member_id", p.get("id"))) if (n(note.get("read")) == 0) unread++;
        out.put("notification_count", unread);
        return out;
    }

    private Map<String, Object> author(StubRequest r, long memberId) {
        Map<String, Object> p = find("member", memberId);
        if (p == null) return m("id", memberId, "name", "Former member");
        return m("id", p.get("id"), "name", p.get("first_name") + " " + p.get("last_name"), "user_id", p.get("user_id"),
                "avatar", person(r, p).get("avatar"));
    }

    private Map<String, Object> comment(StubRequest r, Map<String, Object> c) {
        return m("id", c.get("id"), "comment", c.get("comment"), "created_date", c.get("created_date"),
                "author", person(r, find("member", n(c.get("member_id")))));
    }

    private Map<String, Object> prayed(StubRequest r, Map<String, Object> p) {
        Map<String, Object> a = author(r, n(p.get("member_id")));
        return m("id", p.get("id"), "prayer_assignment_id", p.get("prayer_assignment_id"), "created_date", p.get("created_date"), "author", a);
    }

    private Map<String, Object> signup(StubRequest r, Map<String, Object> su) {
        return m("id", su.get("id"), "serve_id", su.get("serve_id"), "serve_task_id", su.get("serve_task_id"),
                "author", author(r, n(su.get("member_id"))));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> tasks(Map<String, Object> serve) {
        if (!(serve.get("tasks") instanceof List)) serve.put("tasks", new ArrayList<Map<String, Object>>());
        return (List<Map<String, Object>>) serve.get("tasks");
    }

    /** The content object of an assignment, built from the stored content. */
    private Map<String, Object> content(StubRequest r, String type, Map<String, Object> c) {
        Map<String, Object> out = new LinkedHashMap<String, Object>(c);
        out.put("author", author(r, n(c.get("author_id"))));
        out.put("image", c.get("image_key") != null ? image(r, s(c.get("image_key"))) : m());
        if (type.equals("prayer")) {
            String text = s(c.get("prayer"));
            out.put("title", text.length() > 60 ? text.substring(0, 60) + "…" : text);
        } else if (type.equals("topic")) {
            out.put("title", c.get("subject"));
        } else if (type.equals("serve")) {
            long kind = n(c.get("serve_type_id"));
            out.put("type", m("id", kind, "description", kind == 1 ? "Volunteer" : kind == 2 ? "Borrow" : "Own"));
            List<Object> signups = new ArrayList<Object>();
            for (Map<String, Object> su : where("signup", "serve_id", c.get("id"))) signups.add(signup(r, su));
            out.put("signups", signups);
            out.put("signup_count", signups.size());
            out.put("tasks", tasks(c));
            out.put("categories", c.get("category") == null ? new ArrayList<Object>() : Arrays.asList(m("id", c.get("category"))));
        } else if (type.equals("lesson")) {
            Map<String, Object> series = find("series", n(c.get("series_id")));
            out.put("series", series == null ? null : series(r, series));
            if (!out.containsKey("live_stream")) out.put("live_stream", new ArrayList<Object>());
        }
        return out;
    }

    private Map<String, Object> assignment(StubRequest r, Map<String, Object> a) {
        String type = s(a.get("type"));
        Map<String, Object> c = get(type, n(a.get("content_id")), "Content");
        Map<String, Object> out = m("id", a.get("id"), "created_date", a.get("created_date"), "modified_date", a.get("modified_date"),
                "model", a.get("model"), "model_id", a.get("model_id"), type + "_id", c.get("id"),
                "comment_count", where("comment", "assignment_id", a.get("id")).size(), "content", content(r, type, c));
        if (type.equals("prayer")) out.put("prayer_count", where("prayed", "prayer_assignment_id", a.get("id")).size());
        return out;
    }

    private Map<String, Object> series(StubRequest r, Map<String, Object> s) {
        List<Map<String, Object>> lessons = where("lesson", "series_id", s.get("id"));
        long first = Long.MAX_VALUE, last = 0;
        for (Map<String, Object> l : lessons) {
            first = Math.min(first, n(l.get("given_date")));
            last = Math.max(last, n(l.get("given_date")));
        }
        if (lessons.isEmpty()) first = 0;
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("MMM d, yyyy", java.util.Locale.US);
        return m("id", s.get("id"), "title", s.get("title"), "description", s.get("description"), "lesson_type", s.get("lesson_type"),
                "date_range", lessons.isEmpty() ? "" : f.format(new java.util.Date(first * 1000)) + " - " + f.format(new java.util.Date(last * 1000)),
                "lesson_count", lessons.size(), "earliest_lesson_date", first, "latest_lesson_date", last, "image", image(r, "series-" + s.get("id")));
    }

    private Map<String, Object> note(StubRequest r, Map<String, Object> note) {
        Map<String, Object> lesson = find("lesson", n(note.get("lesson_id")));
        Map<String, Object> series = lesson == null ? null : find("series", n(lesson.get("series_id")));
        List<Object> assignments = new ArrayList<Object>();
        for (Map<String, Object> a : where("assignment", "type", "lesson", "content_id", note.get("lesson_id"))) assignments.add(m("id", a.get("id")));
        return m("id", note.get("id"), "lesson_id", note.get("lesson_id"), "created_church_member_id", note.get("member_id"),
                "created_date", note.get("created_date"), "modified_date", note.get("modified_date"), "note", note.get("note"),
                "lesson", lesson == null ? null : m("title", lesson.get("title"), "speaker", lesson.get("speaker"),
                        "given_date", lesson.get("given_date"), "series_title", series == null ? "" : series.get("title")),
                "lesson_assignments", assignments);
    }

    private String kindName(Map<String, Object> a) {
        if (!"serve".equals(a.get("type"))) return s(a.get("type"));
        return n(find("serve", n(a.get("content_id"))).get("serve_type_id")) == 1 ? "serve" : "shared item";
    }

    /** Tells the author of the assignment's content (not the actor) what happened. */
    private void notify(StubRequest r, Map<String, Object> a, Map<String, Object> actor, String verb, String text) {
        long owner = n(find(s(a.get("type")), n(a.get("content_id"))).get("author_id"));
        if (owner == n(actor.get("id"))) return;
        String type = a.get("type").equals("topic") ? "discussion" : s(a.get("type"));
        String event = verb.equals("comment") ? "comment" : verb.equals("prayed") ? "prayed" : kindName(a).equals("serve") ? "signup" : "share";
        add("notification", "church_member_id", owner, "actor_id", actor.get("id"), "type", a.get("model") + "." + type + "." + event,
                "assignment_id", a.get("id"), "read", 0, "text", actor.get("first_name") + " " + actor.get("last_name") + " " + text);
    }

    private Map<String, Object> notification(StubRequest r, Map<String, Object> note) {
        Map<String, Object> actor = find("member", n(note.get("actor_id")));
        Map<String, Object> a = find("assignment", n(note.get("assignment_id")));
        String type = s(note.get("type"));
        return m("id", note.get("id"), "model", a != null ? a.get("model") : "church", "model_id", a != null ? a.get("model_id") : note.get("church_id"),
                "church_member_id", note.get("church_member_id"), "type", type, "read", note.get("read"), "created_date", note.get("created_date"),
                "text_only_template", note.get("text"), "rendered_text_only_template", note.get("text"),
                "variables", m("member_id", note.get("actor_id"), "first_name", actor == null ? "" : actor.get("first_name"),
                        "last_name", actor == null ? "" : actor.get("last_name"), "user_avatar_url", url(r, "avatar-" + note.get("actor_id")),
                        "content_name", a == null ? "" : a.get("type"), "content_id", a == null ? 0 : a.get("id")));
    }

    private Map<String, Object> request(StubRequest r, Map<String, Object> q) {
        Map<String, Object> sender = get("member", n(q.get("sender_id")), "Member");
        return m("id", s(q.get("id")), "type", q.get("type"), "sender_church_member_id", sender.get("id"),
                "sender_first_name", sender.get("first_name"), "sender_last_name", sender.get("last_name"),
                "sender_avatar", m("medium", url(r, "avatar-" + sender.get("id"))), "subject", q.get("subject"), "message", q.get("message"),
                "friend_message", q.get("friend_message"), "response", q.get("response"), "created_date", q.get("created_date"));
    }

    private Map<String, Object> quickNote(StubRequest r, Map<String, Object> q, Map<String, Object> me) {
        Map<String, Object> from = find("member", n(q.get("sender_id"))), to = find("member", n(q.get("recipient_id")));
        String text = s(q.get("message"));
        // the app dates and orders notes by reply_date (QuickNote.NEWEST_FIRST), so every note carries one
        return m("id", q.get("id"), "message", text, "preview", text.length() > 80 ? text.substring(0, 80) : text,
                "created_date", q.get("created_date"), "reply_date", q.get("reply_date") != null ? q.get("reply_date") : q.get("created_date"), "reply_to_id", q.get("reply_to_id"),
                "sender_church_member_id", q.get("sender_id"), "recipient_church_member_id", q.get("recipient_id"),
                "sender_first_name", from.get("first_name"), "sender_last_name", from.get("last_name"),
                "recipient_first_name", to.get("first_name"), "recipient_last_name", to.get("last_name"),
                "sender_avatar", url(r, "avatar-" + from.get("id")), "recipient_avatar", url(r, "avatar-" + to.get("id")),
                // the app takes a note with sender_read for one the viewer sent (QuickNote.isThisMembers)
                "sender_read", n(q.get("sender_id")) == n(me.get("id")) ? s(q.get("sender_read")) : null, "recipient_read", s(q.get("recipient_read")),
                "sender_deleted", "0", "recipient_deleted", "0", "unread_thread", false);
    }

    private Map<String, Object> filebin(Map<String, Object> bin) {
        return m("id", s(bin.get("id")), "target", bin.get("target"), "files", bin.get("files"));
    }

    private List<Object> tags(String owner, long id, String name) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> t : where("tag", owner, id)) if (name == null || name.equals(t.get("name"))) out.add(t);
        return out;
    }

    // ---------------------------------------------------------------- handlers

    private Object token(StubRequest r) {
        String grant = r.p("grant_type", "");
        Map<String, Object> user = null;
        if (grant.equals("password")) {
            for (Map<String, Object> p : all("member")) {
                if (s(p.get("email")).equalsIgnoreCase(r.p("username", "")) && s(p.get("password")).equals(r.p("password"))
                        && (r.p("church_id") == null || r.p("church_id").equals(s(p.get("church_id"))))) user = p;
            }
            if (user == null) throw new StubError(401, "The email address or password is incorrect");
        } else if (grant.equals("facebook")) {
            List<Map<String, Object>> found = where("member", "facebook_token", r.p("fb_access_token"));
            if (found.isEmpty()) throw new StubError(404, "No account is linked to this Facebook user");
            user = found.get(0);
        } else if (grant.equals("refresh_token")) {
            List<Map<String, Object>> found = where("token", "refresh_token", r.p("refresh_token"));
            if (found.isEmpty()) throw new StubError(401, "The refresh token is invalid");
            Map<String, Object> t = found.get(0);
            t.put("access_token", UUID.randomUUID().toString());
            t.put("expires", now() + TOKEN_SECONDS);
            return tokenJson(t);
        } else {
            throw new StubError(400, "Unsupported grant type");
        }
        return tokenJson(add("token", "user_id", user.get("user_id"), "access_token", UUID.randomUUID().toString(),
                "refresh_token", UUID.randomUUID().toString(), "expires", now() + TOKEN_SECONDS));
    }

    private Object tokenJson(Map<String, Object> t) {
        return m("access_token", t.get("access_token"), "token_type", "bearer", "expires_in", n(t.get("expires")) - now(),
                "scope", null, "refresh_token", t.get("refresh_token"));
    }

    private Object churches(StubRequest r) {
        List<Object> out = new ArrayList<Object>();
        boolean mine = r.p("name") == null && r.p("only_with_activity") == null && r.token != null;
        for (Map<String, Object> c : all("church")) {
            if (mine && where("member", "church_id", c.get("id"), "user_id", r.token.get("user_id")).isEmpty()) continue;
            if (r.p("name") != null && !s(c.get("name")).toLowerCase().contains(r.p("name").toLowerCase())) continue;
            if ("1".equals(r.p("only_with_activity")) && n(c.get("has_activity")) != 1) continue;
            out.add(church(r, c));
        }
        if (r.p("latitude") != null) sort(out, "distance", "asc");
        return page(r, out, 25);
    }

    private Object signUp(StubRequest r) {
        Map<String, Object> church = get("church", r.churchId, "Church");
        String email = r.p("email", ""), fb = r.p("fb_access_token");
        if (email.isEmpty() || fb == null && r.p("password", "").isEmpty()) throw new StubError(400, "An email address and a password are required");
        for (Map<String, Object> p : where("member", "church_id", r.churchId)) {
            if (s(p.get("email")).equalsIgnoreCase(email)) throw new StubError(409, "This email address is already registered at this church");
        }
        String signup = "approval";
        for (Object pref : (List<?>) church.get("preferences")) {
            if ("signupType".equals(((Map<?, ?>) pref).get("name"))) signup = s(((Map<?, ?>) pref).get("value"));
        }
        String code = r.p("secret_code", "");
        String level = signup.equals("open") ? "member" : "pending";
        if (signup.equals("approvalOrCode") && !code.isEmpty()) {
            if (!code.equalsIgnoreCase(s(church.get("secret_code")))) throw new StubError(400, "Secret code is incorrect");
            level = "member";
        }
        Object userId = null;
        for (Map<String, Object> p : all("member")) if (s(p.get("email")).equalsIgnoreCase(email)) userId = p.get("user_id");
        Map<String, Object> p = add("member", "church_id", r.churchId, "email", email, "password", r.p("password"),
                "first_name", r.p("first_name", ""), "last_name", r.p("last_name", ""), "level", level, "active", 1, "frozen", 0);
        p.put("user_id", userId != null ? userId : p.get("id"));
        if (fb != null) p.put("facebook_token", fb);
        return created(r, person(r, p));
    }

    private Object joinGroup(StubRequest r) {
        Map<String, Object> me = member(r);
        Map<String, Object> g = get("group", r.groupId, "Group");
        long mid = n(r.p("church_member_id", s(me.get("id"))));
        if ("1".equals(s(g.get("private"))) && n(me.get("id")) == mid) throw new StubError(400, "This group is private; ask to join instead");
        if (where("group_member", "group_id", r.groupId, "member_id", mid).isEmpty()) add("group_member", "group_id", r.groupId, "member_id", mid, "level", "member");
        for (Map<String, Object> q : where("group_request", "group_id", r.groupId, "member_id", mid)) all("group_request").remove(q);
        return created(r, m("level", "member", "church_member", person(r, get("member", mid, "Member"))));
    }

    private boolean matches(String q, Object... fields) {
        if (q == null || q.isEmpty()) return true;
        StringBuilder text = new StringBuilder();
        for (Object f : fields) text.append(' ').append(s(f).toLowerCase());
        for (String word : q.toLowerCase().split("\\s+")) if (!text.toString().contains(word)) return false;
        return true;
    }

    private Object members(StubRequest r) {
        member(r);
        List<Object> out = new ArrayList<Object>();
        String q = r.p("all", r.p("query"));
        if (r.groupId > 0) {
            List<String> levels = r.all("level");
            for (Map<String, Object> gm : where("group_member", "group_id", r.groupId)) {
                Map<String, Object> p = find("member", n(gm.get("member_id")));
                if (p == null || !matches(q, p.get("first_name"), p.get("last_name")) || !levels.isEmpty() && !levels.contains(gm.get("level"))) continue;
                out.add(m("level", gm.get("level"), "church_member", person(r, p)));
            }
            return page(r, sort(out, r.p("order_by", "church_member.first_name,church_member.last_name"), r.p("order", "asc")), 25);
        }
        for (Map<String, Object> p : where("member", "church_id", r.churchId, "active", 1, "frozen", 0)) {
            if (s(p.get("level")).equals("pending") || !matches(q, p.get("first_name"), p.get("last_name"), p.get("email"))) continue;
            if (r.campusId > 0 && p.get("campus_id") != null && n(p.get("campus_id")) != r.campusId) continue;
            if (r.p("tag") != null && where("tag", "church_member_id", p.get("id"), "value", r.p("tag")).isEmpty()) continue;
            out.add(person(r, p));
        }
        return page(r, sort(out, r.p("order_by", "last_name"), r.p("order", "asc")), 25);
    }

    private Map<String, Object> memberIn(StubRequest r, long id) {
        Map<String, Object> p = get("member", id, "Member");
        if (n(p.get("church_id")) != r.churchId) throw new StubError(404, "Member " + id + " was not found");
        return p;
    }

    @SuppressWarnings("unchecked")
    private Object updateProfile(StubRequest r) {
        Map<String, Object> me = member(r);
        Map<String, Object> p = memberIn(r, r.id(0));
        if (n(p.get("id")) != n(me.get("id")) && !Arrays.asList("admin", "owner").contains(me.get("level"))) throw new StubError(400, "You may only edit your own profile");
        copy(r, p, false, "first_name", "last_name", "address_1", "address_2", "city", "state", "zip", "country", "email", "about_me");
        for (String binId : r.all("filebin_id")) {
            Map<String, Object> bin = get("filebin", n(binId), "File bin");
            List<Map<String, Object>> binFiles = (List<Map<String, Object>>) bin.get("files");
            if (binFiles.isEmpty()) continue;
            String key = s(binFiles.get(binFiles.size() - 1).get("key"));
            p.put(s(bin.get("target")).toUpperCase().contains("BANNER") ? "banner_key" : "avatar_key", key);
        }
        p.put("modified_date", now());
        return m("data", person(r, p));
    }

    private Object friends(StubRequest r) {
        member(r);
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> f : where("friend", "member_id", r.id(0))) {
            boolean family = !"friend".equals(f.get("relationship"));
            if ("true".equals(r.p("family_only")) && !family || "true".equals(r.p("friends_only")) && family) continue;
            Map<String, Object> p = get("member", n(f.get("friend_id")), "Member");
            // the app opens a friend's profile by the entry's id, so id is the friend's member id
            out.add(m("id", p.get("id"), "friend_id", p.get("user_id"), "friend_church_member_id", p.get("id"),
                    "requester_is_a", f.get("relationship"), "friend_is_a", f.get("relationship"), "first_name", p.get("first_name"),
                    "last_name", p.get("last_name"), "avatar", m("medium", url(r, "avatar-" + p.get("id"))), "relationship", f.get("relationship")));
        }
        return page(r, sort(out, r.p("order_by", "first_name"), r.p("order", "asc")), 100);
    }

    private Object notifications(StubRequest r) {
        Map<String, Object> me = member(r);
        List<String> types = r.all("notification_filter");
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> note : where("notification", "church_member_id", me.get("id"))) {
            if ("0".equals(r.p("read")) && n(note.get("read")) != 0 || !types.isEmpty() && !types.contains(s(note.get("type")))) continue;
            out.add(notification(r, note));
        }
        return page(r, sort(out, r.p("order_by", "created_date"), r.p("order", "desc")), 25);
    }

    private Object answerRequest(StubRequest r) {
        Map<String, Object> me = member(r);
        Map<String, Object> q = get("request", r.id(1), "Request");
        String action = r.p("action", "");
        if (!action.equals("confirm") && !action.equals("ignore")) throw new StubError(400, "Unknown action " + action);
        q.put("response", action);
        if (action.equals("confirm")) {
            add("friend", "member_id", me.get("id"), "friend_id", q.get("sender_id"), "relationship", "friend");
            add("friend", "member_id", q.get("sender_id"), "friend_id", me.get("id"), "relationship", "friend");
        }
        return m("data", request(r, q));
    }

    private Object quickNotes(StubRequest r) {
        Map<String, Object> me = member(r);
        long mid = n(me.get("id")), other = n(r.p("other_member_id", "0"));
        String type = r.p("type", "inbox");
        boolean unreadOnly = "1".equals(r.p("unread"));
        Map<Long, Map<String, Object>> threads = new LinkedHashMap<Long, Map<String, Object>>();
        List<Object> out = new ArrayList<Object>();
        List<Map<String, Object>> notes = new ArrayList<Map<String, Object>>(all("quicknote"));
        Collections.sort(notes, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(n(b.get("created_date")), n(a.get("created_date")));
            }
        });
        for (Map<String, Object> q : notes) {
            long from = n(q.get("sender_id")), to = n(q.get("recipient_id"));
            if (from != mid && to != mid) continue;
            boolean unread = to == mid && !"1".equals(s(q.get("recipient_read")));
            if (unreadOnly && !unread) continue;
            long partner = from == mid ? to : from;
            if (type.equals("inbox")) {
                if (to == mid) out.add(quickNote(r, q, me));
            } else if (type.equals("thread")) {
                if (partner == other) out.add(quickNote(r, q, me));
            } else {
                Map<String, Object> latest = threads.get(partner);
                if (latest == null) threads.put(partner, latest = quickNote(r, q, me));
                if (unread) latest.put("unread_thread", true);
            }
        }
        out.addAll(threads.values());
        return page(r, sort(out, r.p("order_by", "created_date"), r.p("order", "desc")), 25);
    }

    private Object sendQuickNote(StubRequest r) {
        Map<String, Object> me = member(r);
        List<Long> to = new ArrayList<Long>();
        Object replyTo = null;
        if (r.p("reply_id") != null) {
            Map<String, Object> q = get("quicknote", n(r.p("reply_id")), "Quick note");
            replyTo = q.get("id");
            q.put("reply_date", now());
            to.add(n(q.get("sender_id")) == n(me.get("id")) ? n(q.get("recipient_id")) : n(q.get("sender_id")));
        }
        for (String id : r.all("members")) to.add(n(id));
        for (String gid : r.all("groups")) for (Map<String, Object> gm : where("group_member", "group_id", n(gid))) to.add(n(gm.get("member_id")));
        for (String cid : r.all("churches")) for (Map<String, Object> p : where("member", "church_id", n(cid))) to.add(n(p.get("id")));
        List<Object> out = new ArrayList<Object>();
        for (Long id : new java.util.LinkedHashSet<Long>(to)) {
            if (id == n(me.get("id"))) continue;
            Map<String, Object> recipient = get("member", id, "Member");
            Map<String, Object> q = add("quicknote", "sender_id", me.get("id"), "recipient_id", id, "message", r.p("message", ""),
                    "reply_to_id", replyTo, "sender_read", "1", "recipient_read", "0");
            add("notification", "church_member_id", recipient.get("id"), "actor_id", me.get("id"), "type", "none.quicknote.sent",
                    "assignment_id", 0, "church_id", r.churchId, "read", 0, "text", me.get("first_name") + " " + me.get("last_name") + " sent you a quick note");
            out.add(quickNote(r, q, me));
        }
        if (out.isEmpty()) throw new StubError(400, "A quick note needs at least one recipient");
        r.status = 202;
        return m("data", out);
    }

    /** An assignment of the request's content type, looked up by its id. */
    private Map<String, Object> assignmentOf(StubRequest r, long id) {
        Map<String, Object> a = get("assignment", id, "Assignment");
        if (r.type != null && !r.type.equals(a.get("type"))) throw new StubError(404, "Assignment " + id + " was not found");
        return a;
    }

    private Map<String, Object> serveOf(long id) {
        Map<String, Object> serve = find("serve", id);
        if (serve != null) return serve;
        Map<String, Object> a = find("assignment", id);
        if (a == null || !"serve".equals(a.get("type"))) throw new StubError(404, "Serve " + id + " was not found");
        return find("serve", n(a.get("content_id")));
    }

    /** Whether an assignment is shared at the request's location (or, for a church, anywhere in it with nested). */
    private boolean at(StubRequest r, Map<String, Object> a, boolean nested) {
        String type = r.locType == null ? "church" : r.locType;
        if (type.equals(a.get("model")) && r.locId == n(a.get("model_id"))) return true;
        return nested && type.equals("church") && n(a.get("church_id")) == r.churchId;
    }

    private Object stream(StubRequest r) {
        visitor(r);
        List<String> types = r.all("content_type");
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> a : all("assignment")) {
            String type = s(a.get("type"));
            Map<String, Object> c = find(type, n(a.get("content_id")));
            if (c == null || !at(r, a, false) || !types.isEmpty() && !types.contains(type)) continue;
            if (r.p("author_church_member_id") != null && n(r.p("author_church_member_id")) != n(c.get("author_id"))) continue;
            if (r.p("official") != null && n(r.p("official")) != n(c.get("official"))) continue;
            if (r.p("featured") != null && n(r.p("featured")) != n(c.get("featured"))) continue;
            long expires = n(c.get("expiration_date"));
            if (expires > 0 && expires < now()) continue;
            out.add(m("id", a.get("id"), "rank", a.get("created_date"), "content_type", type, "expiration_date", type.equals("serve") ? n(c.get("serve_date")) : expires,
                    "assignment", assignment(r, a)));
        }
        return page(r, sort(out, "rank", "desc"), 25);
    }

    /** Lists and searches assignments of one type at the location (prayer, topic, serve, lesson). */
    private Object contentList(StubRequest r) {
        visitor(r);
        String q = r.p(r.type, r.p("content", r.p("query", r.p("all", r.p("title", r.p("subject"))))));
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> a : where("assignment", "type", r.type)) {
            Map<String, Object> c = find(r.type, n(a.get("content_id")));
            if (c == null || !at(r, a, true)) continue;
            if (!matches(q, c.get("prayer"), c.get("subject"), c.get("post_text"), c.get("title"), c.get("description"), c.get("speaker"))) continue;
            if (!r.all("serve_type_id").isEmpty() && !r.all("serve_type_id").contains(s(n(c.get("serve_type_id"))))) continue;
            if (r.p("lesson_series_id") != null && n(r.p("lesson_series_id")) != n(c.get("series_id"))) continue;
            if (!r.p("lesson_type", "").isEmpty() && c.get("lesson_type") != null && !r.p("lesson_type").equals(c.get("lesson_type"))) continue;
            out.add(assignment(r, a));
        }
        return page(r, sort(out, r.p("order_by", "created_date"), r.p("order", "desc")), 25);
    }

    private Object seriesList(StubRequest r) {
        visitor(r);
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> s : where("series", "church_id", r.churchId)) {
            if (!matches(r.p("content"), s.get("title"), s.get("description"))) continue;
            if (!r.p("lesson_type", "").isEmpty() && s.get("lesson_type") != null && !r.p("lesson_type").equals(s.get("lesson_type"))) continue;
            Map<String, Object> content = series(r, s);
            out.add(m("id", s.get("id"), "created_date", s.get("created_date"), "modified_date", s.get("modified_date"), "content", content));
        }
        return page(r, sort(out, r.p("order_by", "earliest_lesson_date"), r.p("order", "desc")), 25);
    }

    /** Creates (a == null) or updates prayer, topic and serve content and its assignments. */
    private Object save(StubRequest r, Map<String, Object> a) {
        Map<String, Object> me = member(r);
        String type = r.type;
        if (type.equals("lesson")) throw new StubError(400, "Lessons are published from the church dashboard");
        Map<String, Object> c = a == null ? add(type, "author_id", me.get("id"), "church_id", r.churchId) : get(type, n(a.get("content_id")), "Content");
        c.put("modified_date", now());
        if (type.equals("prayer")) {
            if (r.p("prayer", "").trim().isEmpty()) throw new StubError(400, "A prayer needs some text");
            copy(r, c, false, "prayer");
            copy(r, c, true, "praise", "anonymous", "urgent", "expiration_date");
        } else if (type.equals("topic")) {
            copy(r, c, false, "subject", "post_text");
            copy(r, c, true, "topic_category_id");
        } else {
            copy(r, c, false, "title", "description", "serve_date_type", "address_type", "address_1", "address_2", "city", "state", "zip", "country", "connect_type");
            copy(r, c, true, "people_needed", "serve_date", "serve_type_id", "category");
            List<String> tags = r.all("tags");
            if (!tags.isEmpty()) c.put("tags", tags);
            for (Map.Entry<String, List<String>> e : r.params.entrySet()) {
                java.util.regex.Matcher t = java.util.regex.Pattern.compile("tasks\\[\\d+\\]\\[(\\w+)\\]").matcher(e.getKey());
                if (!t.matches()) continue;
                if (t.group(1).equals("new")) {
                    for (String d : e.getValue()) tasks(c).add(m("id", nextId++, "description", d));
                } else {
                    for (Map<String, Object> task : tasks(c)) if (s(task.get("id")).equals(t.group(1))) task.put("description", e.getValue().get(0));
                }
            }
        }
        if (r.p("filebin_id") != null) c.put("image_key", fileKey(n(r.p("filebin_id"))));
        // the URL's location first, then additional_locations[church_id|church_campus_id|church_group_id][]
        List<Object[]> locations = new ArrayList<Object[]>();
        locations.add(new Object[] {r.locType == null ? "church" : r.locType, r.locId});
        for (String[] k : new String[][] {{"church_id", "church"}, {"church_campus_id", "campus"}, {"church_group_id", "group"}}) {
            for (String id : r.all("additional_locations[" + k[0] + "]")) locations.add(new Object[] {k[1], n(id)});
        }
        List<Object> out = new ArrayList<Object>();
        for (Object[] loc : locations) {
            List<Map<String, Object>> existing = where("assignment", "type", type, "content_id", c.get("id"), "model", loc[0], "model_id", loc[1]);
            Map<String, Object> as = existing.isEmpty() ? add("assignment", "type", type, "content_id", c.get("id"), "model", loc[0],
                    "model_id", loc[1], "church_id", r.churchId) : existing.get(0);
            as.put("modified_date", now());
            out.add(assignment(r, as));
        }
        return m("data", out.size() == 1 ? out.get(0) : out);
    }

    @SuppressWarnings("unchecked")
    private String fileKey(long binId) {
        List<Map<String, Object>> binFiles = (List<Map<String, Object>>) get("filebin", binId, "File bin").get("files");
        return binFiles.isEmpty() ? null : s(binFiles.get(binFiles.size() - 1).get("key"));
    }

    /** Keeps the "file" part of a multipart/form-data upload in the bin. */
    @SuppressWarnings("unchecked")
    private Object upload(StubRequest r) throws IOException {
        member(r);
        Map<String, Object> bin = get("filebin", r.id(0), "File bin");
        String ct = s(r.contentType);
        int b = ct.indexOf("boundary=");
        if (b < 0) throw new StubError(400, "A multipart/form-data body is required");
        String boundary = ct.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(r.body, "ISO-8859-1");
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"file\"")) continue;
            java.util.regex.Matcher fn = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
            String name = fn.find() ? fn.group(1) : "upload.png";
            String data = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String key = "bin" + bin.get("id") + "-" + name;
            files.put(key, data.getBytes("ISO-8859-1"));
            ((List<Object>) bin.get("files")).add(m("url", url(r, key), "filebin_id", s(bin.get("id")), "key", key, "size", data.length()));
            return created(r, filebin(bin));
        }
        throw new StubError(400, "The upload has no part named file");
    }

    private Object groups(StubRequest r) {
        visitor(r);
        List<String> categories = r.all("category"), campuses = r.all("campus");
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> g : where("group", "church_id", r.churchId)) {
            if ("1".equals(s(g.get("hidden"))) || !matches(r.p("all"), g.get("name"), g.get("description"))) continue;
            Map<String, Object> cat = find("group_category", n(g.get("category_id")));
            if (!categories.isEmpty() && (cat == null || !categories.contains(s(cat.get("value"))) && !categories.contains(s(cat.get("name"))) && !categories.contains(s(cat.get("id"))))) continue;
            if (!campuses.isEmpty() && !campuses.contains(s(g.get("campus_id")))) continue;
            if (r.p("tag") != null && where("tag", "group_id", g.get("id"), "value", r.p("tag")).isEmpty()) continue;
            out.add(group(r, g));
        }
        return page(r, sort(out, r.p("order_by", "name"), r.p("order", "asc")), 25);
    }
}
