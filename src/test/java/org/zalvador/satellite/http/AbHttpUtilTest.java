/*
 * Checks AbHttpUtil against a one-shot HTTP server on a local port and against fixed addresses,
 * writing each listener callback into events as a string. oneRequest accepts a single connection,
 * reads the header lines and a body of Content-Length characters, answers 200 with the body ok,
 * and completes with the headers, a blank line and the body. The tests compare the method line and
 * query, the ver and plat headers and the form encoding with that text. They also check the order
 * start, success or failure, finish, that success runs on the main looper, and the bytes a binary
 * listener receives.
 */
package org.zalvador.satellite.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.zalvador.satellite.AppTest;
import org.zalvador.satellite.common.ApplicationContext;

public class AbHttpUtilTest extends AppTest {

    /**
     * Filled by the listener callbacks and read by the assertions; each test waits for the finish
     * entry before reading it.
     */
    private final List<String> events = new ArrayList<>();

    private AbStringHttpResponseListener recorder() {
        return new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // Adds " on main" only when the callback runs on the main looper, so the expected
                // string also proves the thread.
                events.add(statusCode + " " + content + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""));
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                events.add("failure " + statusCode + " " + content);
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }
        };
    }

    /** Answers one request on this machine with "ok" and hands on what it read. */
    private static CompletableFuture<String> oneRequest(ServerSocket socket) {
        // Runs on another thread, so the test thread can send the request that accept is waiting
        // for.
        return CompletableFuture.supplyAsync(() -> {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                StringBuilder request = new StringBuilder();
                int length = 0;
                // Headers end at the first empty line, since readLine drops the CRLF; each header
                // is kept with a newline, so "ver: 1.1\n" matches a whole line.
                for (String line; !(line = in.readLine()).isEmpty(); request.append(line).append('\n')) {
                    if (line.toLowerCase().startsWith("content-length:")) {
                        // 15 is the length of "content-length:"; the header name is matched
                        // without regard to case.
                        length = Integer.parseInt(line.substring(15).trim());
                    }
                }
                // The body is read as chars: the form imei=a+b&name=%E6%B5%B7 is 23 ASCII bytes,
                // so its char count equals its Content-Length.
                char[] body = new char[length];
                in.read(body);
                OutputStream out = client.getOutputStream();
                // Content-Length 2 matches the body ok, and Connection: close tells the client the
                // socket is not reused.
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes(StandardCharsets.UTF_8));
                out.flush();
                // The headers, an extra newline and then the body, so endsWith checks the form
                // exactly.
                return request.append('\n').append(body).toString();
            } catch (Exception e) {
                // Wrapped so that any failure reaches request.get() as an ExecutionException.
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void aPostSendsTheFormAndTheAppHeadersAndCallsBackInOrderOnTheMainThread() throws Exception {
        ((ApplicationContext) RuntimeEnvironment.getApplication()).initHttp();
        // Port 0 lets the system choose a free port, read back through getLocalPort.
        try (ServerSocket socket = new ServerSocket(0)) {
            CompletableFuture<String> request = oneRequest(socket);
            AbRequestParams params = new AbRequestParams();
            // A space is expected to become + and 海 its three UTF-8 bytes percent-encoded; the key
            // with a null value must not appear in the body.
            params.put("imei", "a b");
            params.put("name", "海");
            params.put("missing", null);
            AbHttpUtil.getInstance(RuntimeEnvironment.getApplication()).post("http://127.0.0.1:" + socket.getLocalPort() + "/x", params, recorder());
            await("the callbacks", () -> events.contains("finish"));

            String sent = request.get();
            assertTrue(sent, sent.startsWith("POST /x "));
            // The ver and plat headers are expected on a post made after initHttp, which only this
            // test calls.
            assertTrue(sent, sent.contains("ver: 1.1\n") && sent.contains("plat: 1\n"));
            assertTrue(sent, sent.endsWith("\nimei=a+b&name=%E6%B5%B7"));
            // Exactly three callbacks, in order, with success at status 200 and body ok on the
            // main looper.
            assertEquals(List.of("start", "200 ok on main", "finish"), events);
        }
    }

    @Test
    public void aGetPutsTheParamsInTheQuery() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            CompletableFuture<String> request = oneRequest(socket);
            AbRequestParams params = new AbRequestParams();
            params.put("ip", "myip");
            // The URL already has a query, so the params must be joined with & rather than a
            // second ?.
            AbHttpUtil.getInstance(RuntimeEnvironment.getApplication()).get("http://127.0.0.1:" + socket.getLocalPort() + "/q?a=1", params, recorder());
            await("the callbacks", () -> events.contains("finish"));

            assertTrue(request.get().startsWith("GET /q?a=1&ip=myip "));
        }
    }

    @Test
    public void aStatusOtherThan200AndAnUnreachableAddressAreFailures() throws Exception {
        AbHttpUtil http = AbHttpUtil.getInstance(RuntimeEnvironment.getApplication());
        // Params may be null; this address is expected to answer 404 with the body "not found",
        // which counts as a failure.
        http.get("http://satellite.example/missing.xml", null, recorder());
        await("the 404", () -> events.contains("finish"));
        assertEquals(List.of("start", "failure 404 not found", "finish"), events);

        events.clear();
        try (ServerSocket closed = new ServerSocket(0)) {
            // Closing the socket frees its port, so a connect to it is refused; the failure then
            // carries status 0 and the exception text.
            closed.close();
            http.post("http://127.0.0.1:" + closed.getLocalPort() + "/", null, recorder());
        }
        await("the refusal", () -> events.contains("finish"));
        // Index 1 is the entry that follows start.
        assertTrue(events.toString(), events.get(1).startsWith("failure 0 java.net.ConnectException"));
    }

    @Test
    public void aBinaryListenerGetsTheBodyBytes() throws Exception {
        // A one-element array lets the anonymous listener store the body, since a captured local
        // must be effectively final.
        byte[][] body = new byte[1][];
        AbHttpUtil.getInstance(RuntimeEnvironment.getApplication()).get("http://satellite-data.example/img/sst_1.png", null,
                new AbBinaryHttpResponseListener() {
                    @Override
                    public void onSuccess(int statusCode, byte[] binaryData) {
                        body[0] = binaryData;
                    }
                });
        await("the image", () -> body[0] != null);

        // The body must match, byte for byte, the image file read from disk relative to the
        // working directory.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/sst_1.png").toPath()), body[0]);
    }
}
