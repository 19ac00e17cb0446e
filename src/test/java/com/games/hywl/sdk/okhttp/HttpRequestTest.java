/*
 * Checks HttpRequest against a local MockWebServer. A GET sends its url as given, a POST sends its
 * headers and a url-encoded form body, and a later GET carries no header from the POST. Answers
 * arrive on OkHttp's callback thread, so they pass through a blocking queue to the test thread.
 */
package com.games.hywl.sdk.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class HttpRequestTest {

    @Test
    public void getAndPostSendTheirRequestAndHandTheAnswerToTheCallback() throws Exception {
        MockWebServer server = new MockWebServer();
        // The server answers requests in queue order, one response per request.
        server.enqueue(new MockResponse().setBody("got"));
        server.enqueue(new MockResponse().setBody("posted"));
        server.enqueue(new MockResponse().setBody("got again"));
        server.start();
        // A capacity of two is enough, because each answer is polled before the next request is
        // sent.
        final BlockingQueue<String> answers = new ArrayBlockingQueue<String>(2);
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure is queued as text, so the poll gets a value and the equality check
                // shows the error instead of timing out.
                answers.add("failed " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                answers.add(response.body().string());
            }
        };

        HttpRequest.get(server.url("/conf?id=1").toString(), callback);
        // poll waits up to ten seconds and returns null on timeout, which fails the check.
        assertEquals("got", answers.poll(10, TimeUnit.SECONDS));
        RecordedRequest get = server.takeRequest();
        assertEquals("GET /conf?id=1 HTTP/1.1", get.getRequestLine());

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-Token", "t1");
        HashMap<String, String> params = new HashMap<String, String>();
        // The space shows the form encoding: the body is expected to contain %20, not +.
        params.put("name", "a b");
        HttpRequest.post(server.url("/log").toString(), headers, params, callback);
        assertEquals("posted", answers.poll(10, TimeUnit.SECONDS));
        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertEquals("t1", post.getHeader("X-Token"));
        assertEquals("name=a%20b", post.getBody().readUtf8());

        // A GET with no headers after the POST shows that headers from one call do not carry into
        // the next.
        HttpRequest.get(server.url("/conf").toString(), callback); // no headers left from the post
        assertEquals("got again", answers.poll(10, TimeUnit.SECONDS));
        assertNull(server.takeRequest().getHeader("X-Token"));
        server.shutdown();
    }
}
