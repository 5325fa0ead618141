/*
 * Part of the stand-in for the app's API server (see StubApiServer): one parsed request, i.e. the
 * method, the location prefix (/church/{c}, /campus/{x}, /group/{g}, alone or under their church), the rest of
 * the path as a pattern with its numeric ids, the query and form parameters, and the caller.
 */
package org.mivaro.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

class StubRequest {
    final String method;
    final String path;
    final String host;
    final String auth;
    final String contentType;
    final byte[] body;
    final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
    /** Location prefix: the last /{type}/{id} pair is the location; church/campus/group as seen. */
    String locType;
    long locId, churchId, campusId, groupId;
    /** The path after the prefix with ids as "#" and a content type before assignment/category as "{t}". */
    String pattern = "";
    String type;
    final List<Long> ids = new ArrayList<Long>();
    Map<String, Object> token, me;
    int status = 200;

    StubRequest(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod().toUpperCase();
        path = ex.getRequestURI().getRawPath();
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort();
        auth = ex.getRequestHeaders().getFirst("Authorization");
        contentType = ex.getRequestHeaders().getFirst("Content-Type");
        body = readAll(ex.getRequestBody());
        parseForm(ex.getRequestURI().getRawQuery());
        if (!"GET".equals(method) && (contentType == null || !contentType.startsWith("multipart/") && !contentType.contains("json"))) {
            parseForm(new String(body, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Form or query text; a value that carries further "&key=value" repeats of its own key is split. */
    private void parseForm(String text) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            for (String v : value.split("&" + java.util.regex.Pattern.quote(key) + "=", -1)) {
                List<String> list = params.get(key);
                if (list == null) params.put(key, list = new ArrayList<String>());
                list.add(v);
            }
        }
    }

    /** Splits the API path (after /api/v2) into the location prefix and the pattern of the rest. */
    void route(String apiPath) {
        List<String> seg = new ArrayList<String>();
        for (String s : apiPath.split("/")) if (!s.isEmpty()) seg.add(s);
        int i = 0;
        while (i + 1 < seg.size() && Arrays.asList("church", "campus", "group").contains(seg.get(i)) && isNum(seg.get(i + 1))) {
            // A location is named once: a church, or a campus or group under its church.
            if (i > 2 || i == 2 && (!"church".equals(seg.get(0)) || "church".equals(seg.get(2)))) {
                throw new StubError(404, "No such path " + apiPath);
            }
            locType = seg.get(i);
            locId = Long.parseLong(seg.get(i + 1));
            if (locType.equals("church")) churchId = locId;
            else if (locType.equals("campus")) campusId = locId;
            else groupId = locId;
            i += 2;
        }
        StringBuilder p = new StringBuilder();
        for (int j = i; j < seg.size(); j++) {
            String s = seg.get(j);
            if (isNum(s)) {
                ids.add(Long.parseLong(s));
                s = "#";
            } else if (j + 1 < seg.size() && Arrays.asList("prayer", "topic", "serve", "lesson").contains(s)
                    && Arrays.asList("assignment", "category").contains(seg.get(j + 1))) {
                type = s;
                s = "{t}";
            }
            p.append(p.length() > 0 ? "/" : "").append(s);
        }
        pattern = p.toString();
    }

    static boolean isNum(String s) {
        return s.matches("\\d+");
    }

    String p(String key) {
        List<String> v = params.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    String p(String key, String dflt) {
        String v = p(key);
        return v == null || v.isEmpty() ? dflt : v;
    }

    /** Every value of the key, also of indexed keys such as key[0], key[1] and key[]. */
    List<String> all(String key) {
        List<String> out = new ArrayList<String>();
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            if (e.getKey().equals(key) || e.getKey().startsWith(key) && e.getKey().substring(key.length()).matches("\\[\\d*\\]")) {
                out.addAll(e.getValue());
            }
        }
        return out;
    }

    long id(int i) {
        return ids.get(i);
    }

    String base() {
        return "http://" + host;
    }
}
