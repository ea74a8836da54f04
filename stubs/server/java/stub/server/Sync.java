// Stands in for the table-sync server of the helper library's Syn (the SynBodyJson and SynBodyXml requests).
package stub.server;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;
import static stub.server.Api.list;
import static stub.server.Api.s;
import static stub.server.StubServer.json;
import static stub.server.StubServer.m;
import static stub.server.StubServer.map;

/**
 * Keeps tables in memory in TABLES and answers sync requests in one of two formats, chosen by
 * whether the body starts with "{": JSON with rows split on "▏", or XML-like text with rows split
 * on "|". Uploads create a table the first time its name is seen and stamp each row they put.
 * Downloads return the rows whose stamp sorts after the client's stamp, together with the newest
 * stamp, or a "no table" reply for an unknown name.
 */
public class Sync {
    /** The server's tables by name. */
    public static final Map<String, Table> TABLES = new LinkedHashMap<>();
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    /** Rows keyed by their first value, each stamped when put; a download with a time stamp gets the rows put after it. */
    public static class Table {
        public final String fields;
        public final Map<String, List<String>> rows = new LinkedHashMap<>();
        final Map<String, String> stamps = new HashMap<>();

        public Table(String fields) {
            this.fields = fields;
        }

        public void put(List<String> row) {
            rows.put(row.get(0), row);
            stamps.put(row.get(0), LocalDateTime.now().format(STAMP));
        }

        /** Adds the rows newer than ts, joined by sep; returns the newest stamp. */
        String newer(String ts, List<String> out, String sep) {
            String top = ts;
            for (String k : rows.keySet())
                if (stamps.get(k).compareTo(ts) > 0) {
                    out.add(String.join(sep, rows.get(k)));
                    if (stamps.get(k).compareTo(top) > 0) top = stamps.get(k);
                }
            return top;
        }
    }

    /** dir is "down" or "up". SynBodyJson posts JSON; SynBodyXml posts "k=v&" parameters with "name,ts" lines (down) or <tables> (up). */
    static StubServer.Reply handle(String dir, String body) {
        boolean up = dir.equals("up");
        if (body.trim().startsWith("{")) {
            List<Object> out = new ArrayList<>();
            for (Object o : list(map(Json.obj(body).get("ReqContent")).get("Tables"))) {
                String name = s(map(o).get("Name"));
                if (up) {
                    Table t = TABLES.computeIfAbsent(name, k -> new Table(s(map(o).get("Fields"))));
                    for (Object r : list(map(o).get("Rows"))) t.put(Arrays.asList(s(r).split("▏", -1)));
                    continue;
                }
                if (!TABLES.containsKey(name)) return json(m("Status", "0", "SyncType", 1, "Result", "no table " + name));
                List<Object> p = list(map(o).get("ParamValues"));
                List<String> rows = new ArrayList<>();
                String top = TABLES.get(name).newer(p.isEmpty() ? "0" : s(p.get(0)), rows, "▏");
                out.add(m("Name", name, "ParamValues", List.of(top), "Fields", TABLES.get(name).fields, "Rows", rows));
            }
            return json(up ? m("Status", "1", "SyncType", 2) : m("Status", "1", "SyncType", 1, "Result", m("Tables", out)));
        }
        StringBuilder reply = new StringBuilder(up ? "SUCCESS" : "");
        if (up) {
            Matcher t = Pattern.compile("<t n=\"([^\"]*)\" fields=\"([^\"]*)\">(.*?)</t>", Pattern.DOTALL).matcher(body);
            while (t.find()) {
                Table table = TABLES.computeIfAbsent(t.group(1), k -> new Table(t.group(2)));
                for (Matcher r = Pattern.compile("<r>(.*?)</r>", Pattern.DOTALL).matcher(t.group(3)); r.find(); )
                    table.put(Arrays.asList(r.group(1).split("\\|", -1)));
            }
        } else for (String line : body.split("\r\n")) {
            String[] nt = line.substring(line.lastIndexOf('&') + 1).split(",");
            if (nt.length < 2) continue;
            Table table = TABLES.get(nt[0]);
            if (table == null) return StubServer.bytes(("no table " + nt[0]).getBytes(UTF_8), "text/plain;charset=utf-8");
            List<String> rows = new ArrayList<>();
            String top = table.newer(nt[1], rows, "|");
            reply.append("<t n=\"").append(nt[0]).append("\" ts=\"").append(top).append("\" field=\"").append(table.fields).append("\">");
            for (String r : rows) reply.append("<r>").append(r).append("</r>");
            reply.append("</t>");
        }
        return StubServer.bytes(reply.toString().getBytes(UTF_8), "text/xml;charset=utf-8");
    }
}
