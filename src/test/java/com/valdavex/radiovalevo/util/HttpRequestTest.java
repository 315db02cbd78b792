package com.valdavex.radiovalevo.util;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class HttpRequestTest {
    private HttpServer server;
    private String url;

    /** Answers "method|query|X-Token header|body" */
    @Before
    public void startEchoServer() throws Exception {
        // Port 0 takes any free port, so the URL is built from the port that was actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            // A request with no query has a null raw query and is echoed as the text "null"; an
            // absent X-Token header is echoed the same way.
            byte[] answer = (exchange.getRequestMethod() + "|" + exchange.getRequestURI().getRawQuery() + "|"
                    + exchange.getRequestHeaders().getFirst("X-Token") + "|"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    @After
    public void stopEchoServer() {
        server.stop(0);
    }

    /**
     * Waits at most ten seconds for the callback. The -1 limit keeps trailing empty fields, so
     * "GET|a=1&b=two|t1|" splits into four parts ending in an empty body rather than into three.
     */
    private static String[] send(HttpRequest request) throws Exception {
        CompletableFuture<String> response = new CompletableFuture<>();
        request.header("X-Token", "t1").parameter("a", "1").parameter("b", "two").send(response::complete);
        return response.get(10, TimeUnit.SECONDS).split("\\|", -1);
    }

    /**
     * Compares the parameters as a set, so their order doesn't matter.
     */
    private static Set<String> pairs(String encoded) {
        return new HashSet<>(Arrays.asList(encoded.split("&")));
    }

    @Test
    public void getSendsTheParametersInTheQueryWithTheHeaders() throws Exception {
        String[] echo = send(new HttpRequest().get(url));
        assertEquals("GET", echo[0]);
        assertEquals(pairs("a=1&b=two"), pairs(echo[1]));
        assertEquals("t1", echo[2]);
        assertEquals("", echo[3]);
    }

    @Test
    public void aGetParameterValueArrivesWholeWhateverItHolds() throws Exception {
        CompletableFuture<String> response = new CompletableFuture<>();
        // The value holds &, =, a space, # and +, each of which would split, cut or change the
        // query if left unencoded; decoding the raw query must give the value back whole.
        new HttpRequest().get(url).parameter("q", "rock & roll=1 #2+3").send(response::complete);
        String query = response.get(10, TimeUnit.SECONDS).split("\\|", -1)[1];
        assertEquals("q=rock & roll=1 #2+3", URLDecoder.decode(query, "UTF-8"));
    }

    @Test
    public void postAndPutSendTheParametersAsAFormBody() throws Exception {
        for (String method : new String[]{"POST", "PUT"}) {
            HttpRequest request = method.equals("POST") ? new HttpRequest().post(url) : new HttpRequest().put(url);
            String[] echo = send(request);
            assertEquals(method, echo[0]);
            // The parameters went into the body, so the URI has no query and its raw form is null.
            assertEquals("null", echo[1]);
            assertEquals("t1", echo[2]);
            assertEquals(pairs("a=1&b=two"), pairs(echo[3]));
        }
    }

    @Test
    public void aFailedConnectionGivesTheErrorJson() throws Exception {
        // With the server stopped the connection fails, and the failure must reach the callback as
        // this JSON instead of being thrown.
        server.stop(0);
        CompletableFuture<String> response = new CompletableFuture<>();
        new HttpRequest().get(url).send(response::complete);
        assertEquals("{\"http_request_error\":\"IOException\"}", response.get(10, TimeUnit.SECONDS));
    }
}
