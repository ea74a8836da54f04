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

import java.io.InputStream;
import java.net.InetSocketAddress;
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
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private CountDownLatch done;
    private String base;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", (HttpExchange x) -> {
            String body = FileReader.readInStream(x.getRequestBody());
            seen.add(x.getRequestMethod() + " " + x.getRequestURI() + " " + x.getRequestHeaders().getFirst("Content-Type")
                    + " " + x.getRequestHeaders().getFirst("Charset") + " " + x.getRequestHeaders().getFirst("Auth") + " " + body);
            byte[] out = ("{\"path\":\"" + x.getRequestURI().getPath() + "\"}").getBytes("UTF-8");
            x.getResponseHeaders().add("Content-Disposition", "attachment;filename=h.pdf");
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

            public boolean doConnErrProcessor(Exception ex) {
                calls.add("error " + (ex instanceof java.io.IOException));
                done.countDown();
                return false;
            }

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
        assertEquals("GET /unit?id=7 text/xml;charset=utf-8 utf-8 abc= ", seen.get(0));
        assertEquals("[data {\"path\":\"/unit\"}, over true]", calls.toString());
        TreeMap<String, List<String>> rh = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        get.getRequestHeaderFields().forEach((k, v) -> rh.put(String.valueOf(k), v));
        assertEquals(Collections.singletonList("attachment;filename=h.pdf"), rh.get("Content-Disposition"));

        calls.clear();
        new Conn().post(Conn.POST_BY_FORM, base + "/login", "mobile=1&now_date=2", false, null, recorder());
        assertEquals("POST /login application/x-www-form-urlencoded utf-8 null mobile=1&now_date=2", seen.get(1));
        assertEquals("[data {\"path\":\"/login\"}, over true]", calls.toString());

        calls.clear();
        new Conn().post(base + "/fail", "{\"名\":1}", true, null, recorder());
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("POST /fail text/xml;charset=utf-8 utf-8 null {\"名\":1}", seen.get(2));
        assertEquals("[over false, error true]", calls.toString());
    }
}
