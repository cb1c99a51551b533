/*
 * A stand-in for the app's backend, which can't be had here. It is a small HTTP server (the JDK's
 * com.sun.net.httpserver with Gson) on 127.0.0.1 that does the work of shared/api.md: users,
 * projects and tasks start from stubs/seed.json (or the file named by the system property
 * backend.seed) and change as the app calls it. userlogin sets a SESSION cookie; every later call
 * knows its user by it. Notes and uploaded images are kept in memory; images and the seed's
 * photos (stubs/files) are served under url() + "files/<name>".
 *
 * Run: java -cp <classes>:<gson.jar> backend.Backend [port]   (0 or none = any free port)
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    // Seed shapes; Gson fills them from seed.json and the server then changes them in place.
    static class User { String user_id, group_id, username, password, photo, partner_name, partner_image; int points; boolean new_user; }
    static class Assign { String user_id, project_task_user_id, status, start_date, end_date; }
    static class Task { String project_task_id, task_id, name, job_sheet_desc, time; List<Assign> users; }
    static class Project { String project_id, name; List<Task> tasks; }
    static class Seed { List<User> users; List<Project> projects; }

    static class Note {
        String id, projectId, taskId, comment, userName, time;
        List<Note> replies = new ArrayList<>();
        Note(String id, String comment, String userName, String time) { this.id = id; this.comment = comment; this.userName = userName; this.time = time; }
    }
    static class Image { String projectId, taskId, name; }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer server;
    private final String seedPath;
    private Seed seed;
    private final Map<String, String> sessions = new HashMap<>();
    private final List<Note> notes = new ArrayList<>();
    private final List<Image> images = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextId;

    private Backend(int port, String seedPath) throws IOException {
        this.seedPath = seedPath;
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public static Backend start(int port) {
        try {
            return new Backend(port, System.getProperty("backend.seed", "stubs/seed.json"));
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port() + "/api/"; }

    /** Reloads the seed and drops sessions, notes and uploads. */
    public synchronized void reset() {
        try {
            seed = GSON.fromJson(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8), Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + seedPath, e);
        }
        sessions.clear();
        notes.clear();
        images.clear();
        files.clear();
        nextId = 1;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(backend.url());
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/api/".length());
            if (path.startsWith("files/")) {
                byte[] data = file(path.substring("files/".length()));
                String type = URLConnection.guessContentTypeFromName(path);
                if (data == null) {
                    send(ex, 404, "text/plain", "Not found".getBytes());
                } else {
                    send(ex, 200, type == null ? "application/octet-stream" : type, data);
                }
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> fields = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), fields);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] upload = null;
            if (type != null && type.startsWith("multipart/form-data")) {
                upload = parseMultipart(body, type, fields);
            } else {
                parseForm(new String(body, StandardCharsets.ISO_8859_1), fields);
            }
            Object answer = answer(path, fields, sessionUser(ex), upload, ex);
            sendJson(ex, answer == null ? 404 : 200, answer == null ? obj("msg", "Unknown endpoint") : answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, obj("msg", "Server error"));
        }
    }

    private static void sendJson(HttpExchange ex, int code, Object answer) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static void parseForm(String form, Map<String, String> fields) {
        for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    /** Puts the text parts into fields; returns the bytes of the part Image0 (null if none). */
    private static byte[] parseMultipart(byte[] body, String contentType, Map<String, String> fields) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!boundary.find()) {
            return null;
        }
        // In ISO-8859-1 every byte is one char, so the parts can be cut out as strings. With CRLF put
        // in front, every delimiter (the first one too) is CRLF "--" boundary.
        String data = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
        String delim = "\r\n--" + boundary.group(1);
        byte[] file = null;
        for (int pos = data.indexOf(delim); pos >= 0 && !data.startsWith("--", pos + delim.length()); ) {
            int headEnd = data.indexOf("\r\n\r\n", pos + delim.length());
            int next = headEnd < 0 ? -1 : data.indexOf(delim, headEnd + 4);
            if (next < 0) {
                break;
            }
            String head = new String(data.substring(pos + delim.length(), headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            byte[] content = data.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(head);
            Matcher fileName = FILENAME.matcher(head);
            String partName = name.find() ? name.group(1) : "";
            if (partName.equals("Image0")) {
                file = content;
                if (fileName.find()) {
                    fields.put("Image0.filename", fileName.group(1));
                }
            } else if (!fileName.find()) {
                fields.put(partName, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return file;
    }

    private synchronized User sessionUser(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split("[;,]")) {
                String[] kv = cookie.trim().replace("\"", "").split("=", 2);
                if (kv.length == 2 && kv[0].equals("SESSION") && sessions.containsKey(kv[1])) {
                    return user(sessions.get(kv[1]));
                }
            }
        }
        return null;
    }

    // ---- the endpoints ----

    private static final List<String> ENDPOINTS = List.of("userlogin", "forgotpassword", "getworkerproject",
            "updateprojecttaskstatus", "submitnotes", "projectnotes", "tasknotes", "submitimages", "taskimagelist", "imagelist");

    /** The answer of an endpoint, or null for an unknown one. */
    private synchronized Object answer(String endpoint, Map<String, String> f, User me, byte[] upload, HttpExchange ex) {
        String key = endpoint.equals("taskimagelist") ? "imagelist" : endpoint;
        if (!ENDPOINTS.contains(endpoint)) {
            return null;
        }
        if (me == null && !endpoint.equals("userlogin") && !endpoint.equals("forgotpassword")) {
            return endpoint.equals("submitimages") ? obj("success", 0, "msg", "Please sign in") : obj(key, fail("Please sign in"));
        }
        switch (endpoint) {
            case "userlogin": return obj(key, login(f, ex));
            case "forgotpassword": return obj(key, byName(f.get("username")) == null ? fail("No such user")
                    : obj("success_flag", "1", "msg", "A reset link was sent to your email"));
            case "getworkerproject": return obj(key, obj("success_flag", "1", "projects", projects(me)));
            case "updateprojecttaskstatus": return obj(key, updateStatus(f, me));
            case "submitnotes": return obj(key, submitNote(f, me));
            case "projectnotes": return obj(key, notes(me, f.get("project_id"), null));
            case "tasknotes": return obj(key, notes(me, f.get("project_id"), f.getOrDefault("project_task_id", "")));
            case "submitimages": return submitImage(f, me, upload);
            case "taskimagelist": return obj(key, images(me, f.get("project_id"), f.getOrDefault("project_task_id", "")));
            default: return obj(key, images(me, f.get("project_id"), null));
        }
    }

    private Map<String, Object> login(Map<String, String> f, HttpExchange ex) {
        User u = byName(f.get("username"));
        String newPwd = f.get("new_pwd");
        if (u == null || (newPwd == null && !u.password.equals(f.get("password")))) {
            return fail("Invalid username or password");
        }
        String msg = "Login successful";
        if (newPwd != null) {
            if (!u.password.equals(f.get("password"))) {
                return fail("Old password is incorrect");
            }
            u.password = newPwd;
            u.new_user = false;
            msg = "Password changed";
        }
        String session = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        sessions.put(session, u.user_id);
        ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/");
        return obj("success_flag", "1", "msg", msg, "user_info", obj("user_id", u.user_id, "group_id", u.group_id,
                "username", u.username, "points", points(u), "photo", url() + "files/" + u.photo,
                "partner_name", u.partner_name, "partner_image", url() + "files/" + u.partner_image,
                "newUserLogin", u.new_user, "force_update", false, "latest_version", 2));
    }

    private List<Object> projects(User me) {
        List<Object> list = new ArrayList<>();
        for (Project p : seed.projects) {
            List<Object> tasks = new ArrayList<>();
            for (Task t : p.tasks) {
                Assign a = assign(t, me);
                if (a != null) {
                    tasks.add(obj("project_task_id", t.project_task_id, "project_task_user_id", a.project_task_user_id,
                            "task_id", t.task_id, "name", t.name, "status", a.status, "start_date", a.start_date,
                            "end_date", a.end_date, "job_sheet_desc", t.job_sheet_desc, "time", t.time));
                }
            }
            if (!tasks.isEmpty()) {
                list.add(obj("project_id", p.project_id, "name", p.name, "tasks", tasks));
            }
        }
        return list;
    }

    private Map<String, Object> updateStatus(Map<String, String> f, User me) {
        String ptuId = f.getOrDefault("project_task_user_id", "");
        Assign found = seed.projects.stream().flatMap(p -> p.tasks.stream()).filter(t -> t.task_id.equals(f.get("task_id")))
                .map(t -> assign(t, me)).filter(a -> a != null && a.project_task_user_id.equals(ptuId)).findFirst().orElse(null);
        String status = f.getOrDefault("status", "");
        String refusal = found == null ? "No such task"
                : status.equals("0") ? (found.status.isEmpty() ? null : found.status.equals("0") ? "Task already started" : "Task already ended")
                : status.equals("1") ? (found.status.equals("0") ? null : found.status.isEmpty() ? "Task not started yet" : "Task already ended")
                : "Unknown status";
        if (refusal != null) {
            return obj("success_flag", "0", "msg", refusal, "points", points(me));
        }
        found.status = status;
        if (status.equals("0")) {
            if (found.start_date == null || found.start_date.isEmpty()) {
                found.start_date = now();
            }
        } else {
            found.end_date = now();
            me.points += 10;
        }
        return obj("success_flag", "1", "msg", status.equals("0") ? "Task started" : "Task ended", "points", points(me));
    }

    private Map<String, Object> submitNote(Map<String, String> f, User me) {
        String comment = f.getOrDefault("comment", "").trim();
        String parentId = f.getOrDefault("project_note_id", "0");
        boolean isNew = parentId.isEmpty() || parentId.equals("0");
        Project p = project(me, f.get("project_id"));
        String taskId = f.getOrDefault("project_task_id", "");
        Note parent = notes.stream().filter(n -> n.id.equals(parentId) && project(me, n.projectId) != null).findFirst().orElse(null);
        if (comment.isEmpty()) {
            return fail("Please enter a note");
        }
        if (isNew && (p == null || (!taskId.isEmpty() && !taskId.equals("0") && task(p, taskId) == null))) {
            return fail("No such project or task");
        }
        if (!isNew && parent == null) {
            return fail("No such note");
        }
        Note note = new Note(String.valueOf(nextId++), comment, me.username, now());
        if (isNew) {
            note.projectId = p.project_id;
            note.taskId = taskId;
            notes.add(note);
        } else {
            parent.replies.add(note);
        }
        return obj("success_flag", "1", "msg", "Note added", "pcomments", obj("comment", note.comment,
                "user_name", note.userName, "add_datetime", note.time, "project_note_id", isNew ? note.id : parentId));
    }

    /** The project's notes, or only those of task taskId when it is not null. */
    private Map<String, Object> notes(User me, String projectId, String taskId) {
        Project p = project(me, projectId);
        if (p == null) {
            return fail("No such project");
        }
        List<Object> list = new ArrayList<>();
        for (Note n : notes) {
            if (n.projectId.equals(p.project_id) && (taskId == null || n.taskId.equals(taskId))) {
                List<Object> replies = new ArrayList<>();
                for (Note r : n.replies) {
                    replies.add(obj("comment", r.comment, "user_name", r.userName, "add_datetime", r.time, "project_note_id", n.id));
                }
                Task t = task(p, n.taskId);
                list.add(obj("project_note_id", n.id, "comment", n.comment, "user_name", n.userName, "add_datetime", n.time,
                        "task_name", t == null ? "" : t.name, "previous_comments", replies));
            }
        }
        return obj("success_flag", "1", "notes", list, "project_name", List.of(obj("project_name", p.name)));
    }

    private Map<String, Object> submitImage(Map<String, String> f, User me, byte[] upload) {
        Project p = project(me, f.get("project_id"));
        String taskId = f.getOrDefault("project_task_id", "");
        if (upload == null) {
            return obj("success", 0, "msg", "No image");
        }
        if (p == null || task(p, taskId) == null) {
            return obj("success", 0, "msg", "No such project or task");
        }
        String base = f.getOrDefault("file_name", f.getOrDefault("Image0.filename", ""));
        base = base.substring(Math.max(base.lastIndexOf('/'), base.lastIndexOf('\\')) + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        Image image = new Image();
        image.projectId = p.project_id;
        image.taskId = taskId;
        image.name = p.project_id + "_" + taskId + "_" + (nextId++) + "_" + (base.isEmpty() ? "image.jpg" : base);
        images.add(image);
        files.put(image.name, upload);
        return obj("success", 1, "msg", "Image uploaded");
    }

    /** The project's images, or only those of task taskId when it is not null. */
    private Map<String, Object> images(User me, String projectId, String taskId) {
        Project p = project(me, projectId);
        if (p == null) {
            return fail("No such project");
        }
        List<Object> list = new ArrayList<>();
        for (Image i : images) {
            if (i.projectId.equals(p.project_id) && (taskId == null || i.taskId.equals(taskId))) {
                list.add(obj("image_url", url() + "files/" + i.name, "thumb_url", url() + "files/" + i.name));
            }
        }
        return obj("success_flag", "1", "images", list);
    }

    /** An upload's bytes, or a seed photo from stubs/files; null if neither. */
    private synchronized byte[] file(String name) throws IOException {
        if (files.containsKey(name)) {
            return files.get(name);
        }
        java.nio.file.Path photo = Paths.get(seedPath).resolveSibling("files").resolve(name);
        return name.contains("/") || !Files.isRegularFile(photo) ? null : Files.readAllBytes(photo);
    }

    // ---- helpers ----

    private User user(String id) {
        return seed.users.stream().filter(u -> u.user_id.equals(id)).findFirst().orElse(null);
    }

    private User byName(String name) {
        return seed.users.stream().filter(u -> u.username.equals(name)).findFirst().orElse(null);
    }

    private static Assign assign(Task t, User me) {
        return t.users.stream().filter(a -> a.user_id.equals(me.user_id)).findFirst().orElse(null);
    }

    /** The project with that id if the user has a task in it. */
    private Project project(User me, String id) {
        return seed.projects.stream().filter(p -> p.project_id.equals(id) && p.tasks.stream().anyMatch(t -> assign(t, me) != null))
                .findFirst().orElse(null);
    }

    private static Task task(Project p, String id) {
        return p.tasks.stream().filter(t -> t.project_task_id.equals(id)).findFirst().orElse(null);
    }

    private static String points(User u) { return u.points + "pts"; }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    private static Map<String, Object> fail(String msg) { return obj("success_flag", "0", "msg", msg); }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
