package com.qn.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the vendor's device-registration server, for tests and local runs; loopback only.
 * POST /register (form fields appId, mac, modelId): {"code":"20000"} and the mac is kept,
 * or {"code":"40001"} when a field is missing. POST /config (the licence request): always refuses,
 * {"code":"50000"} encrypted as the SDK's EncryptUtils reads it (AES/CBC, IV first, Base64).
 * Run: java -cp target/test-classes com.qn.stub.RegistrationServer [port] (0 or none: a free port).
 */
public class RegistrationServer {

    private final HttpServer server;
    // mac -> modelId
    private final Map<String, String> registered = new ConcurrentHashMap<>();

    public RegistrationServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/register", exchange -> {
            Map<String, String> form = readForm(exchange);
            String mac = form.get("mac");
            String modelId = form.get("modelId");
            if (form.get("appId") == null || mac == null || modelId == null) {
                answer(exchange, "40001");
                return;
            }
            registered.put(mac, modelId);
            answer(exchange, "20000");
        });
        server.createContext("/config", exchange -> send(exchange, refusal()));
        server.start();
    }

    /** The base URL for the qn.server.url property. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** The registered scales: mac -> modelId. */
    public Map<String, String> registered() {
        return registered;
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String code) throws IOException {
        send(exchange, ("{\"code\":\"" + code + "\"}").getBytes("UTF-8"));
    }

    // {"code":"50000"} with the project's key and a random IV before the cipher text
    private static byte[] refusal() throws IOException {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("dravanex-ble-sdk".getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv));
            byte[] body = cipher.doFinal("{\"code\":\"50000\"}".getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, 16 + body.length);
            System.arraycopy(body, 0, out, 16, body.length);
            return Base64.getEncoder().encode(out);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        RegistrationServer server = new RegistrationServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("registration stand-in at " + server.url());
    }
}
