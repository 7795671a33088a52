/*
 * Stand-in for the app's own back end (the "EAS" server), which cannot be had here. One small HTTP
 * server on 127.0.0.1 that serves only the requests the app sends, keeps its data in memory
 * (seeded from the JSON files in stubs/server/seed) and computes every answer from that data and the
 * request. Each part of the app has its own Part class; its requests go to it by interface name.
 */
package com.evrerel.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    /** One part of the back end: answers the requests it knows and returns false for the others. */
    public interface Part {
        boolean handle(Request request, StubServer server) throws IOException;
    }

    /** The parts, each asked in turn, under the part of the app that it serves. */
    private final List<Part> parts = new ArrayList<>();
    {
        parts.add(new CorePart());
        // login
        parts.add(new LoginPart());
        // contacts
        parts.add(new ContactsPart());
        // messages
        parts.add(new MessagesPart());
        parts.add((r, server) -> server.xmpp().groups.handle(r, server));
        // moments
        parts.add(new MomentsPart());
        parts.add(new PayPart());
        // discovery
        parts.add(new DiscoveryPart());
        // mail
        parts.add(new MailPart());
        parts.add(new TaskPart());
        parts.add(new ConfPart());
        // more
        parts.add(new MorePart());
    }

    private static StubServer running;
    /** The text messages that the back end sends (phone number, text), as the phone network carries them to the phone. */
    public static final java.util.Queue<String[]> TEXTS = new java.util.concurrent.ConcurrentLinkedQueue<>();
    private HttpServer http;
    private XmppStandIn xmpp;
    /** The seed files by name (core, contacts ...), loaded once and changed in memory as the app writes. */
    private final Map<String, JSONObject> data = new LinkedHashMap<>();

    /** Starts the server once per process on a free port of 127.0.0.1 (or -Dstub.port). */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            StubServer s = new StubServer();
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.port", 0)), 0);
            s.http.createContext("/", s::serve);
            s.http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            s.http.start();
            try {
                s.xmpp = new XmppStandIn(s);
            } catch (Exception e) {
                throw new IOException("XMPP stand-in", e);
            }
            try {
                MailPart.startMailServer(s);
            } catch (Exception e) {
                throw new IOException("mail servers", e);
            }
            running = s;
        }
        return running;
    }

    public static StubServer get() {
        return running;
    }

    /** The chat stand-in, whose accounts follow the users of the HTTP stand-in. */
    public XmppStandIn xmpp() {
        return xmpp;
    }

    /** host:port, as the app's settings take it. */
    public String host() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    /** The seed data of one part, from stubs/server/seed/NAME.json, kept in memory from then on. */
    public synchronized JSONObject data(String name) {
        return data.computeIfAbsent(name, n -> {
            try {
                File f = new File(seedDir(), n + ".json");
                return f.exists() ? JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    static File seedDir() {
        File f = new File("stubs/server/seed");
        return f.isDirectory() ? f : new File(System.getProperty("stub.seed", "stubs/server/seed"));
    }

    private void serve(HttpExchange ex) throws IOException {
        Request r = new Request(ex);
        try {
            for (Part p : parts) {
                if (p.handle(r, this)) {
                    return;
                }
            }
            r.reply(404, "text/plain", ("no such request: " + r.path).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            r.reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One request: its path, the interface name after /eas/, and its query and form fields. */
    public static class Request {
        public final HttpExchange exchange;
        public final String path;
        /** The path after the "/eas/" prefix, e.g. "login" or "forgetpsd/getVerify". */
        public final String name;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final byte[] body;

        Request(HttpExchange ex) throws IOException {
            exchange = ex;
            path = ex.getRequestURI().getPath();
            name = path.startsWith("/eas/") ? path.substring(5) : path.substring(1);
            parse(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String q) {
            if (q == null || q.isEmpty()) {
                return;
            }
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
                params.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }

        public String param(String key) {
            return params.get(key);
        }

        public String header(String key) {
            return exchange.getRequestHeaders().getFirst(key);
        }

        public void json(Object o) throws IOException {
            reply(200, "application/json;charset=UTF-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
        }

        public void reply(int code, String type, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
