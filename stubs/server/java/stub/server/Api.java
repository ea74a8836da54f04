// Stands in for the app's own backend (/api/...): users, profiles, avatars, books, activation, timesheet, units, homework and scores.
package stub.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stub.server.StubServer.Reply;
import static stub.server.StubServer.err;
import static stub.server.StubServer.json;
import static stub.server.StubServer.m;
import static stub.server.StubServer.map;
import static stub.server.StubServer.ok;

public class Api {
    public static class User {
        public final String phone, id;
        public String name, birthday;
        public byte[] avatar;
        /** course rid to expiry day; unit rid to class time; unit rid to (activity rid to points) of the last post. */
        public final Map<String, LocalDate> actives = new LinkedHashMap<>();
        public final Map<String, LocalDateTime> lessons = new HashMap<>();
        public final Map<String, Map<String, Integer>> scores = new HashMap<>();

        User(String phone, String id) {
            this.phone = phone;
            this.id = id;
        }
    }

    public static final Map<String, User> USERS = new LinkedHashMap<>();
    static Map<String, Object> seed;
    static final Map<String, Map<String, Object>> bookById = new LinkedHashMap<>(), unitById = new HashMap<>();
    static final Map<String, String> courseOfUnit = new HashMap<>(), unitOfAttachment = new HashMap<>();

    static void load(String text) {
        seed = Json.obj(text);
        bookById.clear();
        unitById.clear();
        courseOfUnit.clear();
        unitOfAttachment.clear();
        for (Object b : list(seed.get("books"))) {
            bookById.put(s(map(b).get("rid")), map(b));
            for (Object u : list(map(b).get("units"))) {
                String rid = s(map(u).get("rid"));
                unitById.put(rid, map(u));
                courseOfUnit.put(rid, s(map(b).get("rid")));
                if (map(u).get("attachmentId") != null) unitOfAttachment.put(s(map(u).get("attachmentId")), rid);
            }
        }
    }

    static Reply handle(String method, String p, Map<String, String> q, byte[] body, String auth) throws Exception {
        String phone = StubServer.phoneOf(auth);
        Map<String, Object> in = Json.obj(new String(body, UTF_8));
        if (in == null) in = new HashMap<>();
        if (phone == null) return json(p.equals("login") ? with(err("身份验证失败"), "userInfo", m()) : err("身份验证失败"));
        if (p.equals("login")) return json(login(phone, in));
        User u = USERS.get(phone);
        if (u == null) return json(err("用户不存在，请先登录"));
        Map<String, Object> b = bookById.get(q.get("id"));
        switch (p) {
            case "user/info/edit":
                return json(editInfo(u, in));
            case "user/avatar/edit":
                if (body.length == 0) return json(err("没有头像数据"));
                u.avatar = body;
                return json(ok());
            case "home":
                return json(home(u));
            case "course":
                return json(b == null ? err("没有这门课程") : with(ok(), "course", book(b, u), "units", units(b, u)));
            case "user/courses":
                return json(with(ok(), "courses", activated(u)));
            case "timesheet":
                return json(timesheet(u));
            case "course/active/check":
            case "course/active":
                return json(activate(u, in, p.equals("course/active")));
            case "unit":
                return json(unit(u, q.get("id")));
            case "unit/score":
                return json(method.equals("POST") ? postScore(u, in) : score(u, q.get("id")));
            case "unit/homework":
                return homework(u, q.get("id"));
            case "comment/default":
                return json(with(ok(), "msg", StubServer.app.get("supportMsg")));
            default:
                return json(err("unknown path " + p));
        }
    }

    static Map<String, Object> login(String phone, Map<String, Object> in) {
        Object bodyPhone = in.get("phone");
        if (bodyPhone != null && !phone.equals(s(bodyPhone))) return with(err("手机号与身份信息不符"), "userInfo", m());
        User u = USERS.get(phone);
        boolean isNew = u == null;
        if (isNew) USERS.put(phone, u = new User(phone, "u" + (USERS.size() + 1)));
        return with(ok(), "userInfo", m("name", u.name, "birthday", u.birthday, "isNew", isNew, "score", "" + total(u),
                "ranking", "" + ranking(u), "avatarUrl", StubServer.base + "avatar/" + u.id + ".jpg"));
    }

    static Map<String, Object> editInfo(User u, Map<String, Object> in) {
        if (in.containsKey("purchaser")) {
            String who = s(in.get("purchaser"));
            if (who == null || who.trim().isEmpty()) return err("请填写购买人");
            StubServer.PURCHASES.add(m("user", u.phone, "id", s(in.get("id")), "purchaser", who, "phone", s(in.get("phone")), "address", s(in.get("address"))));
            return ok();
        }
        if (in.get("name") != null) u.name = s(in.get("name"));
        if (in.get("birthday") != null) u.birthday = s(in.get("birthday"));
        return ok();
    }

    static byte[] avatar(String id) {
        for (User u : USERS.values()) if (u.id.equals(id)) return u.avatar;
        return null;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> home(User u) {
        Map<String, Object> courses = new LinkedHashMap<>();
        for (Object lv : list(seed.get("levels"))) courses.put(s(lv), new ArrayList<>());
        for (Map<String, Object> b : bookById.values()) ((List<Object>) courses.get(s(b.get("level")))).add(book(b, u));
        List<Object> rec = new ArrayList<>();
        for (Object id : list(seed.get("recommend"))) rec.add(book(bookById.get(s(id)), u));
        return with(ok(), "subjects", Collections.singletonList(m("name", seed.get("subject"), "levels", seed.get("levels"), "courses", courses)), "recommend", rec);
    }

    static boolean active(User u, String course) {
        LocalDate exp = u.actives.get(course);
        return exp != null && !exp.isBefore(LocalDate.now());
    }

    static Map<String, Object> book(Map<String, Object> b, User u) {
        String rid = s(b.get("rid"));
        LocalDate exp = u.actives.get(rid);
        return m("rid", rid, "name", b.get("name"), "intro", b.get("intro"), "imgUrl", b.get("imgUrl"),
                "teacher", map(seed.get("teachers")).get(s(b.get("teacher"))), "actived", active(u, rid), "expireAt", exp == null ? null : exp.toString());
    }

    static List<Object> activated(User u) {
        List<Object> l = new ArrayList<>();
        for (String rid : u.actives.keySet()) l.add(book(bookById.get(rid), u));
        return l;
    }

    static List<Object> units(Map<String, Object> b, User u) {
        List<Object> l = new ArrayList<>();
        for (Object o : list(b.get("units"))) {
            Map<String, Object> un = map(o);
            String rid = s(un.get("rid")), att = s(un.get("attachmentId"));
            LocalDateTime t = u.lessons.getOrDefault(rid, LocalDateTime.parse(s(un.get("startTime")))), now = LocalDateTime.now();
            String status = now.isBefore(t) ? "ToLearn" : now.isBefore(t.plusMinutes(StubServer.CLASS_MINUTES)) ? "Learning" : "Finished";
            // startTime must come before status: the app's Unit.setStatus reads the date setStartTime made.
            l.add(m("rid", rid, "name", un.get("name"), "title", un.get("title"), "startTime", t.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME),
                    "status", status, "score", percent(tally(un, u.scores.get(rid), null)), "hasAttachment", att != null, "attachmentId", att));
        }
        return l;
    }

    static Map<String, Object> timesheet(User u) {
        List<Map.Entry<String, LocalDateTime>> all = new ArrayList<>(u.lessons.entrySet());
        all.sort(Map.Entry.comparingByValue());
        Map<String, List<Object>> days = new TreeMap<>();
        for (Map.Entry<String, LocalDateTime> e : all) {
            Map<String, Object> b = bookById.get(courseOfUnit.get(e.getKey()));
            days.computeIfAbsent(e.getValue().toLocalDate().toString(), k -> new ArrayList<>()).add(m("courseId", b.get("rid"),
                    "courseName", b.get("name"), "unitId", e.getKey(), "startTime", e.getValue().toLocalTime().toString()));
        }
        return with(ok(), "courses", activated(u), "timeSheets", days);
    }

    /** check: the code must be held and unused; active: also marks it used, activates for a year and builds the timesheet. */
    static Map<String, Object> activate(User u, Map<String, Object> in, boolean apply) {
        String code = s(in.get("code"));
        Map<String, Object> b = bookById.get(s(in.get("id")));
        if (code == null || !StubServer.CODES.contains(code.trim())) return err("激活码无效或已被使用");
        if (b == null) return err("没有这门课程");
        String rid = s(b.get("rid"));
        if (!apply) {
            List<Object> schedules = new ArrayList<>();
            for (Object sid : list(b.get("schedules"))) schedules.add(with(m("rid", s(sid)), map(map(seed.get("schedules")).get(s(sid)))));
            return with(ok(), "course", book(b, u), "schedules", schedules, "units", units(b, u));
        }
        String sid = s(in.get("scheduleId"));
        Map<String, Object> sch = list(b.get("schedules")).contains(sid) ? map(map(seed.get("schedules")).get(sid)) : null;
        if (sch == null || !Boolean.TRUE.equals(sch.get("actived"))) return err("请选择可用的上课时间");
        List<Object> units = list(b.get("units"));
        int k = 0;
        while (k < units.size() && !s(map(units.get(k)).get("rid")).equals(s(in.get("unitId")))) k++;
        if (k == units.size()) return err("请选择开始的单元");
        Set<Integer> days = new HashSet<>();
        for (Object w : list(sch.get("week"))) days.add(Integer.parseInt(s(w)));
        String st = s(sch.get("startTime"));
        LocalTime at = st.length() < 3 ? LocalTime.of(Integer.parseInt(st), 0) : LocalTime.parse(st);
        StubServer.CODES.remove(code.trim());
        StubServer.USED_CODES.put(code.trim(), u.phone + " " + rid);
        u.actives.put(rid, LocalDate.now().plusYears(1));
        for (Object o : units) u.lessons.remove(s(map(o).get("rid")));
        // One unit per class day, from the chosen unit, starting after today (as the app's confirm text says).
        for (LocalDate d = LocalDate.now().plusDays(1); k < units.size(); d = d.plusDays(1))
            if (days.contains(d.getDayOfWeek().getValue())) u.lessons.put(s(map(units.get(k++)).get("rid")), d.atTime(at));
        return ok();
    }

    static Map<String, Object> unit(User u, String id) {
        Map<String, Object> un = unitById.get(id);
        if (un == null) return err("没有这个单元");
        if (!active(u, courseOfUnit.get(id))) return err("课程未激活或已过期");
        return with(ok(), "activities", acts(un));
    }

    static List<Object> acts(Map<String, Object> un) {
        return list(map(seed.get("activities")).get(s(un.get("activities"))));
    }

    static Map<String, Object> postScore(User u, Map<String, Object> in) {
        String id = s(in.get("unitId"));
        if (unitById.get(id) == null) return err("没有这个单元");
        if (!active(u, courseOfUnit.get(id))) return err("课程未激活或已过期");
        Map<String, Integer> got = new HashMap<>();
        for (Object o : list(in.get("scores"))) {
            Map<String, Object> g = map(o);
            if (g != null && g.get("activityId") != null) got.put(s(g.get("activityId")), num(g.get("score")));
        }
        u.scores.put(id, got);
        return ok();
    }

    static Map<String, Object> score(User u, String id) {
        Map<String, Object> un = unitById.get(id);
        if (un == null) return err("没有这个单元");
        Map<String, Integer> got = u.scores.get(id);
        Map<String, Object> cats = new LinkedHashMap<>();
        for (Object a : acts(un)) {
            String type = s(map(a).get("scoreType"));
            if (type != null && !cats.containsKey(type)) {
                int[] t = tally(un, got, type);
                cats.put(type, m("score", t[0], "total", t[1], "percent", percent(t)));
            }
        }
        int[] t = tally(un, got, null);
        return with(ok(), "score", t[0], "total", t[1], "percent", percent(t), "categoryScore", cats);
    }

    /** {points, most points} over the unit's games (of one scoreType, or all); each posted score is held to its game's most. */
    static int[] tally(Map<String, Object> un, Map<String, Integer> got, String type) {
        int[] t = new int[2];
        for (Object o : acts(un)) {
            Map<String, Object> a = map(o);
            if (a.get("score") == null || type != null && !type.equals(a.get("scoreType"))) continue;
            int most = num(a.get("score"));
            t[1] += most;
            if (got != null) t[0] += Math.max(0, Math.min(most, got.getOrDefault(s(a.get("rid")), 0)));
        }
        return t;
    }

    static int percent(int[] t) {
        return t[1] == 0 ? 0 : t[0] * 100 / t[1];
    }

    static int total(User u) {
        int sum = 0;
        for (Map.Entry<String, Map<String, Integer>> e : u.scores.entrySet()) sum += tally(unitById.get(e.getKey()), e.getValue(), null)[0];
        return sum;
    }

    static int ranking(User u) {
        int mine = total(u), r = 1;
        for (User o : USERS.values()) if (total(o) > mine) r++;
        return r;
    }

    static Reply homework(User u, String id) throws Exception {
        Map<String, Object> a = map(map(seed.get("attachments")).get(id));
        if (a == null) return json(err("没有作业"));
        if (!active(u, courseOfUnit.get(unitOfAttachment.get(id)))) return json(err("课程未激活或已过期"));
        Reply r = StubServer.file(s(a.get("file")));
        r.headers.put("Content-Disposition", "attachment;filename=" + a.get("name") + ".pdf");
        return r;
    }

    static Map<String, Object> with(Map<String, Object> m, Object... kv) {
        m.putAll(StubServer.m(kv));
        return m;
    }

    static Map<String, Object> with(Map<String, Object> m, Map<String, Object> more) {
        m.putAll(more);
        return m;
    }

    static int num(Object o) {
        try {
            return o instanceof Number ? ((Number) o).intValue() : (int) Double.parseDouble(s(o));
        } catch (Exception e) {
            return 0;
        }
    }

    static String s(Object o) {
        return o == null ? null : o.toString();
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }
}
