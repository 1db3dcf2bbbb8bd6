/*
 * Runs GetConnector and PostConnector against a local JDK HttpServer. A GET receives REPLY and a
 * POST gets its own body echoed back, so each assertion compares the connector's result with what
 * was served or sent.
 */
package pl.norletra.kimwidget.service.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectorsTest {
    /** Its GET answer: a Polish letter across the 1024-byte read; its POST answer: the body sent. */
    private static final String REPLY = new String(new char[1023]).replace('\0', 'a') + "ńb";
    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "POST".equals(exchange.getRequestMethod()) ? exchange.getRequestBody().readAllBytes()
                    : REPLY.getBytes(StandardCharsets.UTF_8);
            // Giving the exact length sends a fixed-length body rather than a chunked one.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static List<NameValuePair> pair(String name, String value) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(name, value));
        return params;
    }

    @Test
    public void repliesAndFormsKeepTheirLettersAndABadAddressFailsQuietly() throws Exception {
        // REPLY is 1023 bytes of 'a', then ń as two UTF-8 bytes at positions 1023 and 1024, then
        // b. A 1024-byte read therefore ends after the first byte of ń, and equality shows that
        // the split letter still comes out whole.
        assertEquals(REPLY, new GetConnector(url, pair("?q=", "a"), null, null).doRequest());
        // A value containing a space gives an empty string rather than an exception.
        assertEquals("", new GetConnector(url, pair("?q=", "Nowy Targ"), null, null).doRequest());
        // The form body is UTF-8 URL-encoded name=value, and the server echoes it back unchanged.
        assertEquals("q=" + URLEncoder.encode("Łódź", "UTF-8"), new PostConnector(url, pair("q", "Łódź"), null, null).doRequest());
    }
}
