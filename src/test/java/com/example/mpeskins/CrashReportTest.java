/*
 * Checks crash reporting end to end: an uncaught exception is posted to a local crash server
 * process and then handed on to the handler that was in place before. The same tests cover
 * WebService.sendCrash, the JSON HTTP helper and the hostname check. The crash server runs as a
 * separate JVM that stores each report as one line in a temp file, and the app is pointed at it
 * through the crash.url system property. JVM-wide state changed by a test is put back after it:
 * the default uncaught-exception handler, that property and the server process. The parser and
 * hostname tests instead use an in-process HttpServer and the static default HttpsURLConnection
 * verifier.
 */
package com.example.mpeskins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.example.mpeskins.database.CustomHostnameVerifier;
import com.example.mpeskins.database.JSONParser;
import com.example.mpeskins.database.WebService;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class CrashReportTest extends AppTest {

    private Process server;
    /**
     * Captured when JUnit creates the instance for each test, so stop() can restore the handler
     * that was there before the app installed its own.
     */
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    private static int freePort() throws Exception {
        // Port 0 lets the system pick a port; the socket is closed again, so the port is free for
        // the server to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Starts the crash server stand-in from stubs/ and points the app at it. */
    private File startCrashServer() throws Exception {
        int port = freePort();
        File store = File.createTempFile("crashes", ".txt");
        // Only the path is kept; the file is removed so the server writes it from empty.
        store.delete();
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/crash-server/CrashServer.java", "" + port, store.getPath()).redirectErrorStream(true).start();
        // Blocks until the server prints its first line; null means it exited without output, and
        // the test fails.
        assertNotNull(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
        System.setProperty("crash.url", "http://127.0.0.1:" + port + "/crash/index.php");
        return store;
    }

    @After
    public void stop() {
        Thread.setDefaultUncaughtExceptionHandler(before);
        System.clearProperty("crash.url");
        if (server != null) server.destroy();
    }

    @Test
    public void anUncaughtExceptionIsReportedThenHandedOn() throws Exception {
        File store = startCrashServer();
        List<Throwable> handedOn = new ArrayList<>();
        // Installed before the main screen starts, so this recorder is the handler the app's
        // report step is expected to hand the exception on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        startMain();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        worker.start();
        // The uncaught handler runs on the dying worker thread, so once join returns the report
        // has been sent and handed on.
        worker.join();

        List<String> reports = Files.readAllLines(store.toPath());
        assertEquals(1, reports.size());
        // The stored line is form-encoded; decoding gives reason first, then the stack trace,
        // which includes a frame in this test class.
        String report = URLDecoder.decode(reports.get(0), StandardCharsets.UTF_8);
        assertTrue(report.startsWith("_reason=java.lang.IllegalStateException: boom&_crash="));
        assertTrue(report.contains("at com.example.mpeskins.CrashReportTest"));
        assertEquals("boom", handedOn.get(0).getMessage());
    }

    @Test
    public void eachSendCrashSendsAndWaitsForItsOwn() throws Exception {
        File store = startCrashServer();
        WebService service = new WebService(RuntimeEnvironment.getApplication());
        // The calls are in sequence; each returns its own answer, numbered 1 then 2 by the server,
        // plus the HTTP status as the string "200".
        JSONObject first = service.sendCrash("one", "trace one");
        JSONObject second = service.sendCrash("two", "trace two");
        assertEquals(1, first.getInt("report"));
        assertEquals(2, second.getInt("report"));
        assertEquals("200", second.getString("error_code"));
        List<String> reports = Files.readAllLines(store.toPath());
        // Spaces in the trace are form-encoded as '+', so "trace two" is stored as trace+two.
        assertEquals("_reason=two&_crash=trace+two", reports.get(1));
    }

    @Test
    public void parserAnswersJsonAndNullForNonJsonOrWhenUnreachable() throws Exception {
        AtomicReference<String> body = new AtomicReference<>("{\"a\":1}");
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] bytes = body.get().getBytes(StandardCharsets.UTF_8);
            // Status 201 is chosen so the echoed error_code can be told apart from a default 200.
            exchange.sendResponseHeaders(201, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("function", "X"));
        try {
            JSONObject json = new JSONParser().makeHttpRequest(url, "POST", params);
            assertEquals(1, json.getInt("a"));
            assertEquals("201", json.getString("error_code"));
            body.set("<html>not json</html>");
            // A body that is not JSON gives null rather than an exception.
            assertNull(new JSONParser().makeHttpRequest(url, "POST", params));
            // A freshly freed port has nothing listening, so the connection fails and the parser
            // again returns null.
            assertNull(new JSONParser().makeHttpRequest("http://127.0.0.1:" + freePort() + "/", "POST", params));
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void hostnameCheckRejectsAMismatch() throws Exception {
        HostnameVerifier platform = HttpsURLConnection.getDefaultHostnameVerifier();
        // The platform default verifier is replaced by one that accepts only "crashes.example", so
        // the result shows that CustomHostnameVerifier defers to that default.
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> host.equals("crashes.example"));
        // The socket is never connected; only the verifier's use of it is exercised.
        try (SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket()) {
            CustomHostnameVerifier verifier = new CustomHostnameVerifier();
            verifier.verify("crashes.example", socket);
            try {
                verifier.verify("elsewhere.example", socket);
                fail("a mismatch must fail");
            } catch (SSLException expected) {
                // The failure message names the host that was rejected.
                assertTrue(expected.getMessage().contains("elsewhere.example"));
            }
        } finally {
            // The default verifier is static, JVM-wide state, so it is restored even when an
            // assertion fails.
            HttpsURLConnection.setDefaultHostnameVerifier(platform);
        }
    }
}
