/*
 * Runs Conn against a real HTTP server on a free loopback port, started before each test and
 * stopped after it. The server handler logs each request as one space-separated line in seen:
 * method, URI, the Content-Type, Charset and Auth headers, then the body. It answers with JSON
 * naming the path and adds a Content-Disposition header. recorder() builds the callback object,
 * which logs into calls and releases the latch done on its final expected call. Calls made with a
 * true flag are awaited on that latch, and the rest are asserted as soon as the call returns.
 */
package com.quanozo.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quanozo.util.FileReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConnTest {
    private HttpServer server;
    /**
     * Thread-safe lists, because the server handler writes seen on the server's own thread while
     * the test thread reads it.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Each recorder() call replaces this latch, so an await always waits on the most recently
     * built recorder.
     */
    private CountDownLatch done;
    private String base;

    @Before
    public void start() throws Exception {
        // Port 0 lets the OS pick a free port, and backlog 0 asks for the system default; base is
        // then built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", (HttpExchange x) -> {
            String body = FileReader.readInStream(x.getRequestBody());
            // A request logs as, for example, GET /unit?id=7 text/xml;charset=utf-8 utf-8 abc=
            // followed by a trailing space for the empty body; an absent header logs as null.
            seen.add(x.getRequestMethod() + " " + x.getRequestURI() + " " + x.getRequestHeaders().getFirst("Content-Type")
                    + " " + x.getRequestHeaders().getFirst("Charset") + " " + x.getRequestHeaders().getFirst("Auth") + " " + body);
            // The reply echoes only the path, without the query, so /unit?id=7 gives
            // {"path":"/unit"}.
            byte[] out = ("{\"path\":\"" + x.getRequestURI().getPath() + "\"}").getBytes("UTF-8");
            x.getResponseHeaders().add("Content-Disposition", "attachment;filename=h.pdf");
            // Status 500 is sent only for /fail, which drives Conn's error path; the length is
            // fixed in advance to the body's byte count.
            x.sendResponseHeaders(x.getRequestURI().getPath().equals("/fail") ? 500 : 200, out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private HConnDataProcessor recorder() {
        done = new CountDownLatch(1);
        return new HConnDataProcessor() {
            public void doConnDataProcessor(InputStream in) {
                calls.add("data " + FileReader.readInStream(in));
            }

            // Any error releases the latch; the logged flag says whether the exception is an
            // IOException, which is true for the /fail reply.
            public boolean doConnErrProcessor(Exception ex) {
                calls.add("error " + (ex instanceof java.io.IOException));
                done.countDown();
                return false;
            }

            // Only over true releases the latch; over false is logged, and the test then relies on
            // the error callback to release it.
            public void doConnOverProcessor(boolean over) {
                calls.add("over " + over);
                if (over) done.countDown();
            }
        };
    }

    @Test
    public void getAndPostCallbacksInOrder() throws Exception {
        Conn get = new Conn();
        HashMap<String, String> h = new HashMap<>();
        h.put("Auth", "abc=");
        get.setHeaders(h);
        get.get(base + "/unit?id=7", true, null, recorder());
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The GET still carries the text/xml Content-Type and the Charset header, and the Auth
        // value comes from setHeaders.
        assertEquals("GET /unit?id=7 text/xml;charset=utf-8 utf-8 abc= ", seen.get(0));
        assertEquals("[data {\"path\":\"/unit\"}, over true]", calls.toString());
        // Keys pass through String.valueOf because the map may hold a null key, which a TreeMap
        // with a comparator rejects. The case-insensitive order finds Content-Disposition in
        // whatever case its name arrives. The assertion shows that getRequestHeaderFields yields
        // the response's headers.
        TreeMap<String, List<String>> rh = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        get.getRequestHeaderFields().forEach((k, v) -> rh.put(String.valueOf(k), v));
        assertEquals(Collections.singletonList("attachment;filename=h.pdf"), rh.get("Content-Disposition"));

        calls.clear();
        // This call is not awaited: with false, the request and its callbacks must finish before
        // post returns.
        new Conn().post(Conn.POST_BY_FORM, base + "/login", "mobile=1&now_date=2", false, null, recorder());
        // A form post switches the Content-Type, and a fresh Conn sends no Auth header, so it logs
        // null.
        assertEquals("POST /login application/x-www-form-urlencoded utf-8 null mobile=1&now_date=2", seen.get(1));
        assertEquals("[data {\"path\":\"/login\"}, over true]", calls.toString());

        calls.clear();
        // The non-ASCII key must come back unchanged, so Conn's body encoding and FileReader's
        // decoding have to agree.
        new Conn().post(base + "/fail", "{\"名\":1}", true, null, recorder());
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("POST /fail text/xml;charset=utf-8 utf-8 null {\"名\":1}", seen.get(2));
        // On the 500 reply, over false comes before the error callback.
        assertEquals("[over false, error true]", calls.toString());
    }

    /** One instance reused: an empty post sends no body, a get after a post is a GET without body. */
    @Test
    public void reusedInstanceSendsEachRequestAsAsked() throws Exception {
        Conn c = new Conn();
        // The five calls made with false run without waiting; the final get, made with true, is
        // the only one awaited.
        c.post(base + "/a", "x", false, null, recorder());
        c.post(base + "/b", "", false, null, recorder());
        c.post(base + "/c", "y", false, null, recorder());
        c.get(base + "/d", false, null, recorder());
        c.post(base + "/e", "z", false, null, recorder());
        c.get(0, base + "/f", true, null, recorder());
        assertTrue(done.await(10, TimeUnit.SECONDS));
        List<String> sent = new ArrayList<>();
        // This keeps the method, the URI and the last space-separated token as the body. It works
        // because these bodies contain no spaces, and an empty body leaves an empty token.
        for (String s : seen) sent.add(s.split(" ")[0] + " " + s.split(" ")[1] + " " + s.substring(s.lastIndexOf(' ') + 1));
        assertEquals("[POST /a x, POST /b , POST /c y, GET /d , POST /e z, GET /f ]", sent.toString());
    }

    /** formUpload sends a well-formed multipart/form-data body: each part opened by the delimiter, one closing delimiter. */
    @Test
    public void formUploadSendsMultipartBody() throws Exception {
        File f = File.createTempFile("clip", ".mp4");
        Files.write(f.toPath(), "MP4".getBytes("UTF-8"));
        new Conn().formUpload(base + "/up", Collections.singletonMap("mobile", "1"), Collections.singletonMap("video", f.getPath()), recorder());
        // The boundary is fixed, so the whole multipart body can be compared as one string.
        String b = "----------HV2ymHFg03ehbqgZCaKO6jyH";
        // The expected string pins every byte: a space after the colon in the text part's header
        // and none in the file part's, the full path as filename, Charset in upper case, and a
        // closing delimiter plus CRLF at the end. It is asserted without awaiting, so formUpload
        // must finish before it returns.
        assertEquals("POST /up multipart/form-data; boundary=" + b + " UTF-8 null --" + b + "\r\nContent-Disposition: form-data; name=\"mobile\"\r\n\r\n1\r\n--" + b
                + "\r\nContent-Disposition:form-data; name=\"video\"; filename=\"" + f.getPath() + "\"\r\nContent-Type:multipart/form-data\r\n\r\nMP4\r\n--" + b + "--\r\n", seen.get(0));
        assertEquals("[data {\"path\":\"/up\"}, over true]", calls.toString());
    }
}
