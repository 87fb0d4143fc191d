/*
 * Stand-in for the three servers the app talks to, which can't be had here: the portal (sign-in,
 * verification codes, password reset, project authorization and its web page, urls.rootUrl), the
 * data server (projects, joining, uploads, review status, data_rootUrl) and the update server
 * (version manifest and apk, updataCnUrl / updataHkUrl). All three are served on one loopback port,
 * their state kept in memory and seeded from stubs/server/seed.json.
 * Portal answers {"code":200,"msg":..,"data":{..}} or {"code":400,"errCode":..,"msg":..};
 * data-server answers {"result":"0"|"1","msg":..,...}; every JSON answer has HTTP status 200.
 * POST /review {md5,pass_status,error_type,error_msg} is the reviewer's side, for runs and tests.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class StubServer {
    // ---- the data file's shape (Gson names = field names) ----
    static class User {
        String username, password, mobile, email, uid;
        List<String> joined = new ArrayList<>();      // pro_id of joined projects
        List<String> authorized = new ArrayList<>();  // project_no of authorized projects
        transient String token, code;
    }
    static class Task { String task_id, task_name, task_desc, task_max_num, is_ban; }
    static class Project {
        String pro_id, pro_no, pro_name, pro_desc, recommend_code;
        boolean needs_auth;
        JsonObject pro_config;
        List<Task> pro_tasks = new ArrayList<>();
    }
    static class ErrorType { String error_type, redo_type; }
    static class Seed { String version; List<User> users; List<Project> projects; List<ErrorType> error_types; }
    static class Upload {
        String user_id, pro_id, task_id, md5, img_name, add_time;
        String pass_status = "3", error_type = "", error_msg = "";  // 1 not passed, 2 passed, 3 waiting
        byte[] zip;
    }

    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Seed seed;
    private final List<Upload> uploads = new ArrayList<>();
    private volatile String version;

    private StubServer(int port, Seed seed) throws IOException {
        this.seed = seed;
        this.version = seed.version;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static StubServer start(int port, String seedPath) throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get(seedPath), StandardCharsets.UTF_8)) {
            return new StubServer(port, GSON.fromJson(r, Seed.class));
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** The app version the update manifest reports. */
    public void setVersion(String versionName) { version = versionName; }

    /** The last verification code made for an account (user name, mobile or email), or null. */
    public synchronized String lastCode(String account) {
        User u = user(account);
        return u == null ? null : u.code;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String seedPath = "stubs/server/seed.json", ver = null;
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--version") && i + 1 < args.length) ver = args[++i];
            else seedPath = args[i];
        }
        StubServer s = start(port, seedPath);
        if (ver != null) s.setVersion(ver);
        System.out.println("stub server on http://127.0.0.1:" + s.port());
    }

    // ---- routing ----
    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/h5")) {
                send(ex, 200, "text/html; charset=utf-8", H5_PAGE.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/download/OcrCollecter_cn_output.json")) {
                String manifest = "[{\"apkData\":{\"versionName\":\"" + version + "\"}}]";
                send(ex, 200, "application/json", manifest.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.equals("/download/OcrCollecter_cn.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk(version));
                return;
            }
            byte[] file;
            JsonElement answer;
            synchronized (this) {
                file = path.startsWith("/file/zip/") || path.startsWith("/file/thumb/") ? storedFile(path) : null;
                answer = file != null ? null : route(path, q, body, ex.getRequestHeaders().getFirst("Content-Type"));
            }
            if (file != null) {
                send(ex, 200, path.endsWith(".zip") ? "application/zip"
                        : path.endsWith(".png") ? "image/png" : "image/jpeg", file);
            } else if (answer != null) {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonElement route(String path, Map<String, String> q, byte[] body, String contentType) {
        switch (path) {
            case "/file/getprojectinfos": return projectInfos(q);
            case "/file/getdatastatus": return dataStatus(q);
            case "/file/upload": return upload(body, contentType);
        }
        JsonObject b;
        try {
            b = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            b = new JsonObject();
        }
        switch (path) {
            case "/api/auth/account/check": return accountCheck(b);
            case "/api/auth/login": return login(b);
            case "/api/user/sms": return makeCode(str(b, "mobile"));
            case "/api/user/email": return makeCode(str(b, "email"));
            case "/api/user/pwd/forget": return forgetPwd(b);
            case "/api/user/project/isauthedV2": return isAuthed(b);
            case "/api/user/project/auth": return authorize(b);
            case "/file/joinpro": return joinPro(b);
            case "/review": return review(b);
            default: return null;
        }
    }

    // ---- portal ----
    private JsonElement accountCheck(JsonObject b) {
        JsonObject d = new JsonObject();
        d.addProperty("exist", user(str(b, "username")) != null ? 1 : 0);
        return ok(d);
    }

    private JsonElement login(JsonObject b) {
        User u = user(str(b, "username"));
        if (u == null) return err("A1001", "user does not exist");
        if (!u.password.equals(str(b, "password"))) return err("A1002", "wrong password");
        u.token = UUID.randomUUID().toString().replace("-", "");
        JsonObject d = new JsonObject();
        d.addProperty("uid", u.uid);
        d.addProperty("token", u.token);
        d.addProperty("mobile", u.mobile);
        d.addProperty("email", u.email);
        d.addProperty("username", u.username);
        return ok(d);
    }

    private JsonElement makeCode(String account) {
        User u = user(account);
        if (u == null) return err("A1001", "account does not exist");
        u.code = String.format("%06d", RANDOM.nextInt(1_000_000));
        System.out.println("code for " + account + ": " + u.code);  // stands in for the text message / mail
        return ok(new JsonObject());
    }

    private JsonElement forgetPwd(JsonObject b) {
        User u = user(str(b, "username"));
        if (u == null) return err("A1001", "account does not exist");
        if (u.code == null || !u.code.equals(str(b, "code"))) return err("A1003", "wrong verification code");
        String pwd = str(b, "pwd_new");
        if (pwd.isEmpty() || !pwd.equals(str(b, "pwd_new_confirm"))) return err("A1004", "the passwords do not match");
        u.password = pwd;
        u.code = null;
        return ok(new JsonObject());
    }

    private JsonElement isAuthed(JsonObject b) {
        Project p = projectByNo(str(b, "project_no"));
        if (p == null) return err("A2040", "project does not exist");
        if (!p.needs_auth) return err("A2041", "project needs no authorization");
        User u = userByUid(str(b, "uid"));
        JsonObject d = new JsonObject();
        d.addProperty("auth_book_status", u != null && u.authorized.contains(p.pro_no) ? 1 : 0);
        return ok(d);
    }

    private JsonElement authorize(JsonObject b) {
        Project p = projectByNo(str(b, "project_no"));
        User u = userByUid(str(b, "uid"));
        if (p == null || u == null) return err("A2040", "unknown user or project");
        if (!u.authorized.contains(p.pro_no)) u.authorized.add(p.pro_no);
        return ok(new JsonObject());
    }

    // ---- data server ----
    private JsonElement projectInfos(Map<String, String> q) {
        User u = userByUid(q.getOrDefault("user_id", ""));
        String proId = q.getOrDefault("pro_id", ""), hadJoin = q.getOrDefault("had_join", "");
        boolean withTasks = "100".equals(q.get("get_task"));
        JsonArray data = new JsonArray();
        for (Project p : seed.projects) {
            boolean joined = u != null && u.joined.contains(p.pro_id);
            if (!proId.isEmpty() ? !proId.equals(p.pro_id)
                    : ("100".equals(hadJoin) && !joined) || ("10".equals(hadJoin) && joined)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("pro_id", p.pro_id);
            o.addProperty("pro_name", p.pro_name);
            o.addProperty("pro_no", p.pro_no);
            o.addProperty("pro_desc", p.pro_desc);
            o.addProperty("pro_join", joined ? "1" : "0");
            o.add("pro_config", p.pro_config);
            if (withTasks) {
                JsonArray tasks = new JsonArray();
                for (Task t : p.pro_tasks) {
                    JsonObject to = GSON.toJsonTree(t).getAsJsonObject();
                    to.addProperty("task_upload_num", String.valueOf(u == null ? 0 : countUploads(u.uid, t.task_id)));
                    tasks.add(to);
                }
                o.add("pro_tasks", tasks);
            }
            data.add(o);
        }
        JsonObject r = res("0", "ok");
        r.add("data", data);
        return r;
    }

    private JsonElement joinPro(JsonObject b) {
        User u = userByUid(str(b, "user_id"));
        Project p = project(str(b, "pro_id"));
        if (u == null || p == null) return res("1", "unknown user or project");
        if (!isEmpty(p.recommend_code) && !p.recommend_code.equals(str(b, "recommend_code")))
            return res("1", "wrong recommend code");
        if (!u.joined.contains(p.pro_id)) u.joined.add(p.pro_id);
        return res("0", "ok");
    }

    private JsonElement upload(byte[] body, String contentType) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!bm.find()) return count(res("1", "not a multipart upload"), "");
        Map<String, byte[]> parts = multipart(body, bm.group(1).trim());
        for (String need : new String[]{"user_id", "pro_id", "task_id", "md5", "img_name", "file"})
            if (!parts.containsKey(need)) return count(res("1", "missing field " + need), "");
        Upload up = new Upload();
        up.user_id = text(parts, "user_id");
        up.pro_id = text(parts, "pro_id");
        up.task_id = text(parts, "task_id");
        up.md5 = text(parts, "md5");
        up.img_name = text(parts, "img_name");
        up.zip = parts.get("file");
        up.add_time = LocalDateTime.now().format(TIME);
        Task t = task(project(up.pro_id), up.task_id);
        if (t == null) return count(res("1", "unknown project or task"), "");
        if ("1".equals(t.is_ban)) return count(res("1", "the task is banned"), "0");
        // a redo (is_redo 1) replaces the upload of old_md5, the same picture again its old upload
        boolean redo = parts.containsKey("is_redo") && text(parts, "is_redo").equals("1");
        Upload old = findUpload(up.user_id, redo ? text(parts, "old_md5") : up.md5);
        int max = Integer.parseInt(t.task_max_num);
        if (old == null && countUploads(up.user_id, up.task_id) >= max)
            return count(res("1", "the task is full"), "0");
        if (old != null) uploads.remove(old);
        uploads.add(up);
        return count(res("0", "ok"), String.valueOf(max - countUploads(up.user_id, up.task_id)));
    }

    private JsonElement dataStatus(Map<String, String> q) {
        String userId = q.getOrDefault("user_id", ""), proId = q.getOrDefault("pro_id", "");
        Project p = project(proId);
        if (p == null) return res("1", "unknown project");
        List<String> tasks = list(q.get("task_ids")), errors = list(q.get("error_type")), status = list(q.get("data_status"));
        String from = q.getOrDefault("start_time", ""), to = q.getOrDefault("end_time", "");
        int pass = 0, notPass = 0, wait = 0;
        JsonArray images = new JsonArray();
        for (int i = uploads.size() - 1; i >= 0; i--) {  // newest first
            Upload up = uploads.get(i);
            if (!up.user_id.equals(userId) || !up.pro_id.equals(proId)) continue;
            switch (up.pass_status) { case "1": notPass++; break; case "2": pass++; break; default: wait++; }
            String day = up.add_time.substring(0, 10);
            if (!from.isEmpty() && day.compareTo(from) < 0 || !to.isEmpty() && day.compareTo(to) > 0) continue;
            if (!matches(tasks, up.task_id) || !matches(status, up.pass_status)) continue;
            if (up.pass_status.equals("1") && !matches(errors, up.error_type)) continue;  // only rejected ones carry an error type
            Task t = task(p, up.task_id);
            JsonObject o = new JsonObject();
            String base = "http://127.0.0.1:" + port() + "/file/";
            o.addProperty("zip_url", base + "zip/" + up.user_id + "/" + up.md5 + ".zip");
            o.addProperty("thumb_img_url", base + "thumb/" + up.user_id + "/" + up.md5 + "/" + thumbName(up.zip));
            o.addProperty("img_name", up.img_name);
            o.addProperty("md5", up.md5);
            o.addProperty("task_id", up.task_id);
            o.addProperty("task_name", t == null ? "" : t.task_name);
            o.addProperty("pass_status", up.pass_status);
            o.addProperty("add_time", up.add_time);
            o.addProperty("error_type", up.error_type);
            o.addProperty("error_msg", up.error_msg);
            images.add(o);
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("pass", String.valueOf(pass));
        counts.addProperty("not_pass", String.valueOf(notPass));
        counts.addProperty("wait_pass", String.valueOf(wait));
        JsonObject r = res("0", "ok");
        r.add("count", counts);
        r.add("error_types", GSON.toJsonTree(seed.error_types));
        r.add("images", images);
        return r;
    }

    private JsonElement review(JsonObject b) {
        boolean found = false;
        for (Upload up : uploads) {
            if (!up.md5.equals(str(b, "md5"))) continue;
            up.pass_status = str(b, "pass_status");
            up.error_type = str(b, "error_type");
            up.error_msg = str(b, "error_msg");
            found = true;
        }
        return found ? res("0", "ok") : res("1", "no upload with that md5");
    }

    /** /file/zip/USER/MD5.zip -> the stored zip; /file/thumb/USER/MD5/NAME -> its thumbnail entry. */
    private byte[] storedFile(String path) {
        String[] s = path.split("/");  // "", "file", "zip"|"thumb", user, md5(.zip), [name]
        if (s.length < 5) return null;
        boolean zip = s[2].equals("zip");
        Upload up = findUpload(s[3], zip ? s[4].replaceFirst("\\.zip$", "") : s[4]);
        if (up == null) return null;
        return zip ? up.zip : thumb(up.zip);
    }

    // ---- helpers ----
    private User user(String account) {
        if (isEmpty(account)) return null;
        for (User u : seed.users)
            if (account.equals(u.username) || account.equals(u.mobile) || account.equals(u.email)) return u;
        return null;
    }

    private User userByUid(String uid) {
        for (User u : seed.users) if (u.uid.equals(uid)) return u;
        return null;
    }

    private Project project(String proId) {
        for (Project p : seed.projects) if (p.pro_id.equals(proId)) return p;
        return null;
    }

    private Project projectByNo(String proNo) {
        for (Project p : seed.projects) if (p.pro_no.equals(proNo)) return p;
        return null;
    }

    private static Task task(Project p, String taskId) {
        if (p != null) for (Task t : p.pro_tasks) if (t.task_id.equals(taskId)) return t;
        return null;
    }

    private Upload findUpload(String userId, String md5) {
        for (Upload up : uploads) if (up.user_id.equals(userId) && up.md5.equals(md5)) return up;
        return null;
    }

    private int countUploads(String userId, String taskId) {
        int n = 0;
        for (Upload up : uploads) if (up.user_id.equals(userId) && up.task_id.equals(taskId)) n++;
        return n;
    }

    /** A ";"-joined filter; null when it means all (missing or holding "0"). */
    private static List<String> list(String v) {
        List<String> l = new ArrayList<>();
        for (String s : (v == null ? "0" : v).split(";")) if (!s.isEmpty()) l.add(s);
        return l.contains("0") ? null : l;
    }

    private static boolean matches(List<String> filter, String v) { return filter == null || filter.contains(v); }

    private static JsonObject ok(JsonObject data) {
        JsonObject r = new JsonObject();
        r.addProperty("code", 200);
        r.addProperty("msg", "success");
        r.add("data", data);
        return r;
    }

    private static JsonObject err(String errCode, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", 400);
        r.addProperty("errCode", errCode);
        r.addProperty("msg", msg);
        return r;
    }

    private static JsonObject res(String result, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("result", result);
        r.addProperty("msg", msg);
        return r;
    }

    private static JsonObject count(JsonObject r, String count) { r.addProperty("count", count); return r; }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean isEmpty(String s) { return s == null || s.isEmpty(); }

    private static String text(Map<String, byte[]> parts, String name) {
        return new String(parts.get(name), StandardCharsets.UTF_8).trim();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** multipart/form-data body -> part name -> content bytes. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("\\bname=\"([^\"]*)\"");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;  // closing delimiter
            int headEnd = indexOf(body, blank, start);
            if (headEnd < 0) break;
            int end = indexOf(body, next, headEnd + blank.length);
            if (end < 0) break;
            Matcher m = name.matcher(new String(body, start, headEnd - start, StandardCharsets.UTF_8));
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, headEnd + blank.length, end));
            pos = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** The thumbnail entry of a zip: the one named thumb_*, else the first .jpg/.png; null if none. */
    private static ZipEntryData thumbEntry(byte[] zip) {
        ZipEntryData first = null;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName().substring(e.getName().lastIndexOf('/') + 1), lower = n.toLowerCase();
                if (e.isDirectory() || !(lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png"))) continue;
                if (n.startsWith("thumb_")) return new ZipEntryData(n, in.readAllBytes());
                if (first == null) first = new ZipEntryData(n, in.readAllBytes());
            }
        } catch (IOException e) {
            return first;
        }
        return first;
    }

    record ZipEntryData(String name, byte[] bytes) { }

    private static String thumbName(byte[] zip) {
        ZipEntryData e = thumbEntry(zip);
        return e == null ? "thumb.png" : e.name();
    }

    private static byte[] thumb(byte[] zip) {
        ZipEntryData e = thumbEntry(zip);
        return e == null ? null : e.bytes();
    }

    /** The stand-in apk: a small zip naming the version it stands for. */
    private static byte[] apk(String versionName) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            z.putNextEntry(new ZipEntry("stand-in.txt"));
            z.write(("stand-in apk of the app, versionName " + versionName + "\n").getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    /** The portal's authorization page: authorizes uid for project_no from its hash route, then goes to the end page. */
    private static final String H5_PAGE = """
            <!DOCTYPE html>
            <html><head><meta charset="utf-8"><title>Authorization</title></head>
            <body><p id="m">...</p>
            <script>
            var h = location.hash, q = {}, m = document.getElementById('m');
            (h.split('?')[1] || '').split('&').forEach(function (kv) {
              var i = kv.indexOf('=');
              if (i > 0) q[kv.slice(0, i)] = decodeURIComponent(kv.slice(i + 1));
            });
            if (h.indexOf('#/pages/test/test') === 0) {
              m.textContent = 'Authorized';
            } else if (!q.uid || !q.project_no) {
              m.textContent = 'Nothing to authorize';
            } else {
              m.textContent = 'Authorizing ' + q.project_no;
              var x = new XMLHttpRequest();
              x.open('POST', '/api/user/project/auth?lang=' + (q.lang || 'cn'));
              x.setRequestHeader('Content-Type', 'application/json');
              x.onload = function () {
                var r = JSON.parse(x.responseText);
                if (r.code !== 200) { m.textContent = r.msg; return; }
                // a full load of the end page, so that the app's WebViewClient sees it start
                history.replaceState(null, '', '/h5/#/pages/test/test?appid=18');
                location.reload();
              };
              x.send(JSON.stringify({uid: q.uid, project_no: q.project_no, token: q.token}));
            }
            </script></body></html>
            """;
}
