// Stand-in for the event platform's server, which cannot be had here: answers the app's API from a small seed.
package eventserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventServer {
    private static final int PAGE_SIZE = 10;
    private static final String[] USER_KEYS = {"user_id", "user_name", "email", "display_name", "token", "user_type",
            "role_id", "login_type", "profile_image", "meeting_access", "facebook_id"};
    private static final String[] EVENT_KEYS = {"event_id", "event_name", "event_type", "UUID", "show_message_bell_icon",
            "show_notes_icon", "photo_filter_image", "menu_id", "theme_type", "theme_mode", "use_custom_color",
            "custom_color", "default_color", "accent_color", "background_color", "primary_color", "secondary_color",
            "force_login", "agenda_sort_type", "language_id", "show_location", "manual_location", "location_mode"};
    private static final String[] AGENDA_KEYS = {"agendaId", "agendaName", "startDate", "endDate", "startTime",
            "endTime", "location", "description", "agendaType", "sortOrder", "typeId", "speakers", "saveStatus",
            "color", "maxPeople", "ratingStatus", "eventId"};
    private static final String[] NEWSROW_KEYS = {"id", "title", "tag", "date", "image"};

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Map<String, String>> requests = new HashMap<>();
    private JSONObject data;
    private Map<String, String> form;
    private Map<String, Integer> sizes;

    private EventServer(HttpServer server) {
        this.server = server;
    }

    public static EventServer start(int port) throws IOException {
        EventServer es = new EventServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        es.reset();
        es.server.createContext("/", es::serve);
        es.server.setExecutor(es.executor);
        es.server.start();
        return es;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized void reset() {
        try (InputStream in = EventServer.class.getResourceAsStream("/eventserver/seed.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot load the seed", e);
        }
        requests.clear();
    }

    public synchronized Map<String, String> lastRequest(String path) {
        return requests.get(path);
    }

    public synchronized JSONObject data() {
        return data;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = exchange.getRequestBody().readAllBytes();
            JSONObject json = handle(path, exchange.getRequestHeaders().getFirst("Content-Type"), body);
            if (json == null) {
                status = 404;
                json = fail("Unknown address");
            }
            reply = json.toString();
        } catch (JSONException | RuntimeException e) {
            status = 500;
            reply = "{\"success\":\"false\",\"message\":\"Server error\"}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized JSONObject handle(String path, String type, byte[] body) throws JSONException {
        sizes = new HashMap<>();
        form = parse(type, body, sizes);
        requests.put(path, Collections.unmodifiableMap(form));
        switch (path) {
            case "api/login": return login();
            case "api/demo_events": return events(true);
            case "api/events": return events(false);
            case "api/event_data": return eventData();
            case "api/notes_refresh": return notes();
            case "api/survey": return survey();
            case "api/news/top": return news(false);
            case "api/news/listing": return news(true);
            case "api/news/detail": return newsDetail();
            case "api/news/like": return like();
            case "api/news/comment": return comment();
            case "api/news/comment_image": return commentImage();
            case "api/advertisement": return adverts();
            case "api/my_agenda": return myAgenda();
            case "api/saved_agenda": return new JSONObject().put("success", "true")
                    .put("data", new JSONArray(savedIds(p("event_id"), p("user_id"))));
            case "api/meeting/dates": return meetingDates();
            case "api/meeting/times": return meetingTimes();
            case "api/meeting/locations": return meetingLocations();
            case "api/meeting/request": return meetingRequest("attendee_id", false);
            case "api/meeting/confirm": return meetingRequest("attendee_id", true);
            case "api/meeting/exhibitor_request": return meetingRequest("exhibitor_id", false);
            case "api/meeting/exhibitor_confirm": return meetingRequest("exhibitor_id", true);
            default: return null;
        }
    }

    private JSONObject login() throws JSONException {
        String email = p("email");
        String password = p("password");
        if (email.isEmpty() || password.isEmpty()) {
            return fail("Email and password are required");
        }
        JSONObject user = find("users", "email", email);
        if (user == null || !password.equals(user.optString("password"))) {
            return fail("Invalid email or password");
        }
        return ok().put("message", "Login successful").put("data", pick(user, USER_KEYS));
    }

    private JSONObject events(boolean demo) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : all("events")) {
            if ("0".equals(e.optString("event_type")) == demo) {
                list.add(e);
            }
        }
        for (JSONObject e : list) {
            if (e.optString("event_id").equals(p("event_id"))) {
                list = Collections.singletonList(e);
                break;
            }
        }
        return eventReply(list, p("user_id"));
    }

    private JSONObject eventData() throws JSONException {
        JSONObject event = find("events", "event_id", p("event_id"));
        if (event == null) {
            return fail("Event not found");
        }
        return eventReply(Collections.singletonList(event), p("user_id"));
    }

    private JSONObject eventReply(List<JSONObject> list, String userId) throws JSONException {
        JSONArray events = new JSONArray();
        String noteStatus = "0";
        for (JSONObject e : list) {
            events.put(pick(e, EVENT_KEYS));
            if (noteCount(userId, e.optString("event_id")) > 0) {
                noteStatus = "1";
            }
        }
        return ok().put("data", new JSONObject().put("note_status", noteStatus).put("events", events));
    }

    private JSONObject notes() throws JSONException {
        int count = noteCount(p("user_id"), p("event_id"));
        return ok().put("note_status", count > 0 ? "1" : "0").put("note_count", count);
    }

    private int noteCount(String userId, String eventId) {
        return where("notes", "user_id", userId, "event_id", eventId).size();
    }

    private JSONObject survey() throws JSONException {
        JSONObject event = find("events", "event_id", p("event_id"));
        return ok().put("survey", array(event, "surveys")).put("custom_column", array(event, "custom_columns"));
    }

    private JSONObject news(boolean filtered) throws JSONException {
        JSONObject key = filtered ? find("news", "id", p("filter")) : null;
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject n : where("news", "event_id", p("event_id"))) {
            if (key == null || n.optString("tag").equals(key.optString("tag"))) {
                list.add(n);
            }
        }
        int page = Math.max(1, toInt(p("page_no"), 1));
        JSONArray rows = new JSONArray();
        for (long i = (page - 1L) * PAGE_SIZE; i < Math.min(list.size(), (long) page * PAGE_SIZE); i++) {
            rows.put(pick(list.get((int) i), NEWSROW_KEYS));
        }
        return ok().put("page_no", page).put("total_page", (list.size() + PAGE_SIZE - 1) / PAGE_SIZE).put("data", rows);
    }

    private JSONObject newsDetail() throws JSONException {
        JSONObject news = find("news", "id", p("news_id"));
        if (news == null) {
            return fail("News not found");
        }
        String id = news.optString("id");
        JSONArray comments = new JSONArray();
        for (JSONObject c : where("comments", "news_id", id)) {
            comments.put(c);
        }
        JSONObject d = pick(news, "id", "title", "source", "date", "desc", "image", "content");
        d.put("is_like", findLike(id, p("user_id")) < 0 ? "0" : "1");
        return ok().put("data", d.put("like_count", likeCount(id)).put("comment_list", comments));
    }

    private JSONObject like() throws JSONException {
        String newsId = p("news_id");
        String userId = p("user_id");
        if (userId.isEmpty()) {
            return fail("Please log in");
        }
        boolean liked = "1".equals(p("like"));
        int i = findLike(newsId, userId);
        if (liked && i < 0) {
            data.getJSONArray("likes").put(new JSONObject().put("news_id", newsId).put("user_id", userId));
        } else if (!liked && i >= 0) {
            data.getJSONArray("likes").remove(i);
        }
        return ok().put("message", liked ? "Liked" : "Unliked").put("like_count", likeCount(newsId));
    }

    private int findLike(String newsId, String userId) {
        return all("likes").indexOf(find("likes", "news_id", newsId, "user_id", userId));
    }

    private int likeCount(String newsId) {
        return where("likes", "news_id", newsId).size();
    }

    private JSONObject comment() throws JSONException {
        String text = p("comment");
        if (text.trim().isEmpty()) {
            return fail("Please Enter Message");
        }
        String id = nextId("comments", "comment_id", "c");
        String userId = p("user_id");
        JSONObject user = find("users", "user_id", userId);
        JSONObject c = new JSONObject().put("comment_id", id).put("news_id", p("news_id")).put("user_id", userId)
                .put("user_name", user == null ? "" : user.optString("user_name")).put("comment", text)
                .put("images", new JSONArray());
        data.getJSONArray("comments").put(c);
        return ok().put("message", "Comment added").put("comment_id", id).put("data", c);
    }

    private JSONObject commentImage() throws JSONException {
        JSONObject c = find("comments", "comment_id", p("comment_id"));
        if (c == null) {
            return fail("Comment not found");
        }
        if (sizes.containsKey("image")) {
            c.getJSONArray("images").put(new JSONObject().put("image", p("image"))
                    .put("size", String.valueOf(sizes.get("image"))));
        }
        return ok().put("message", "Image uploaded").put("data", c);
    }

    private JSONObject adverts() throws JSONException {
        JSONArray header = new JSONArray();
        JSONArray footer = new JSONArray();
        for (JSONObject a : where("adverts", "event_id", p("event_id"), "menu_id", p("menu_id"))) {
            ("footer".equals(a.optString("position")) ? footer : header).put(pick(a, "id", "image", "url"));
        }
        return ok().put("data", new JSONObject().put("header", header).put("footer", footer));
    }

    private JSONObject myAgenda() throws JSONException {
        String eventId = p("event_id");
        String userId = p("user_id");
        JSONObject user = find("users", "user_id", userId);
        if (user == null || !user.optString("token").equals(p("token"))) {
            return fail("Invalid token");
        }
        List<String> saved = savedIds(eventId, userId);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : where("agendas", "eventId", eventId)) {
            if (saved.contains(a.optString("agendaId"))) {
                list.add(pick(a, AGENDA_KEYS).put("saveStatus", "1"));
            }
        }
        for (JSONObject m : where("meetings", "event_id", eventId, "user_id", userId)) {
            String withId = m.optString("with_id");
            JSONObject other = find("users", "user_id", withId);
            list.add(pick(new JSONObject(), AGENDA_KEYS)
                    .put("agendaId", m.optString("meeting_id")).put("agendaType", "meeting")
                    .put("agendaName", "Meeting with " + (other == null ? withId : other.optString("display_name")))
                    .put("startDate", m.optString("date")).put("endDate", m.optString("date"))
                    .put("startTime", m.optString("time")).put("endTime", m.optString("time"))
                    .put("location", m.optString("location")).put("saveStatus", "1").put("eventId", eventId)
                    .put("meetingData", pick(m, "meeting_id", "with_id", "status")));
        }
        list.sort(Comparator.comparing(a -> a.optString("startDate") + a.optString("startTime")));
        return ok().put("data", new JSONObject().put("agenda_list", new JSONArray(list)));
    }

    private List<String> savedIds(String eventId, String userId) {
        List<String> ids = new ArrayList<>();
        for (JSONObject s : where("saved_agendas", "event_id", eventId, "user_id", userId)) {
            ids.add(s.optString("agenda_id"));
        }
        return ids;
    }

    private JSONObject meetingDates() throws JSONException {
        JSONArray dates = array(find("events", "event_id", p("event_id")), "meeting_dates");
        if (dates.length() == 0) {
            return ok().put("flag", "1").put("message", "No meeting dates available");
        }
        return ok().put("flag", "0").put("meeting_dates", dates);
    }

    private JSONObject meetingTimes() throws JSONException {
        String eventId = p("event_id");
        String date = p("date");
        JSONObject event = find("events", "event_id", eventId);
        if (!strings(array(event, "meeting_dates")).contains(date)) {
            return fail("No time slots for this date");
        }
        JSONObject slots = event.optJSONObject("time_slots");
        List<String> times = strings(slots == null ? null : slots.optJSONArray(date));
        for (JSONObject m : where("meetings", "event_id", eventId, "date", date)) {
            if (involves(m, p("user_id")) || involves(m, p("attendee_id"))) {
                times.remove(m.optString("time"));
            }
        }
        return ok().put("meeting_time", new JSONArray(times));
    }

    private JSONObject meetingLocations() throws JSONException {
        String eventId = p("event_id");
        List<String> locations = strings(array(find("events", "event_id", eventId), "locations"));
        for (JSONObject m : where("meetings", "event_id", eventId, "date", p("date"), "time", p("time"))) {
            locations.remove(m.optString("location"));
        }
        return ok().put("meeting_location", new JSONArray(locations));
    }

    private JSONObject meetingRequest(String otherKey, boolean confirm) throws JSONException {
        String eventId = p("event_id");
        String userId = p("user_id");
        String date = p("date");
        String time = p("time");
        if (date.isEmpty() || time.isEmpty()) {
            return fail("Please select date and time").put("flag", "1");
        }
        if (!confirm) {
            for (JSONObject m : where("meetings", "event_id", eventId, "date", date, "time", time)) {
                if (involves(m, userId)) {
                    return fail("You already have a meeting at this time. Send the request anyway?").put("flag", "0");
                }
            }
        }
        data.getJSONArray("meetings").put(new JSONObject().put("meeting_id", nextId("meetings", "meeting_id", "m"))
                .put("event_id", eventId).put("user_id", userId).put("with_id", p(otherKey)).put("date", date)
                .put("time", time).put("location", p("location")).put("status", "pending"));
        if (confirm) {
            return ok().put("message", "Meeting request confirmed");
        }
        return ok().put("flag", "1").put("message", "Meeting request sent");
    }

    private static boolean involves(JSONObject meeting, String id) {
        return !id.isEmpty() && (id.equals(meeting.optString("user_id")) || id.equals(meeting.optString("with_id")));
    }

    private String nextId(String name, String key, String prefix) {
        int max = 0;
        for (JSONObject o : all(name)) {
            max = Math.max(max, toInt(o.optString(key).replaceAll("\\D", ""), 0));
        }
        return prefix + (max + 1);
    }

    private List<JSONObject> all(String name) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = data.optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    /** The objects of the named seed list whose fields equal the given key, value pairs. */
    private List<JSONObject> where(String name, String... pairs) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : all(name)) {
            boolean match = true;
            for (int i = 0; i < pairs.length; i += 2) {
                match &= o.optString(pairs[i]).equals(pairs[i + 1]);
            }
            if (match) {
                list.add(o);
            }
        }
        return list;
    }

    private JSONObject find(String name, String... pairs) {
        List<JSONObject> list = where(name, pairs);
        return list.isEmpty() ? null : list.get(0);
    }

    private static JSONArray array(JSONObject o, String key) {
        JSONArray array = o == null ? null : o.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String key : keys) {
            o.put(key, from.optString(key));
        }
        return o;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", "true");
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("success", "false").put("message", message);
    }

    private String p(String key) {
        return form.getOrDefault(key, "");
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> parse(String type, byte[] body, Map<String, Integer> fileSizes) {
        Map<String, String> fields = new HashMap<>();
        String boundary = type == null ? null : attr(type, "boundary");
        if (type != null && type.startsWith("multipart/form-data") && boundary != null) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote("--" + boundary))) {
                int split = part.indexOf("\r\n\r\n");
                String head = split < 0 ? "" : part.substring(0, split);
                String name = attr(head, "name");
                if (name == null || !part.endsWith("\r\n")) {
                    continue;
                }
                String content = part.substring(split + 4, part.length() - 2);
                String file = attr(head, "filename");
                if (file != null) {
                    fileSizes.put(name, content.length());
                }
                fields.put(name, utf8(file != null ? file : content));
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    fields.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }
        return fields;
    }

    private static String attr(String header, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"?([^\";\\r\\n]*)\"?").matcher(header);
        return m.find() ? m.group(1) : null;
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
