/*
 * Runs NetworkUtils.getPageSource against a local HTTPS MockWebServer. It checks the returned text
 * and PageResult's error map, the connectivity check, link opening, and the Parcelable round trip
 * of PageRequest and PageResult. startServer issues a certificate for localhost and makes
 * HttpsURLConnection trust it by default, so every request must name the host "localhost", which
 * the request helper substitutes. Each test gets a new server, and stopServer shuts it down
 * afterwards.
 */
package com.valdavel.instalate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
    private MockWebServer server;

    @Before
    public void startServer() throws Exception {
        HeldCertificate localhost = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        HandshakeCertificates serverCerts = new HandshakeCertificates.Builder()
                .heldCertificate(localhost).build();
        HandshakeCertificates clientCerts = new HandshakeCertificates.Builder()
                .addTrustedCertificate(localhost.certificate()).build();
        // Replaces the process-wide default factory, so every HttpsURLConnection opened later
        // accepts the test server's certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(clientCerts.sslSocketFactory());
        server = new MockWebServer();
        // false means the server answers requests directly instead of acting as a tunnelling
        // proxy.
        server.useHttps(serverCerts.sslSocketFactory(), false);
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private PageRequest request(String path) {
        PageRequest request = new PageRequest();
        // The server URL may name an IP address, so the host is swapped for "localhost" to match
        // the certificate's subject alternative name.
        request.setUri(Uri.parse(server.url(path).newBuilder().host("localhost").build().toString()));
        return request;
    }

    private static void assertOnlyError(PageResult result, String key, PageRequest request) {
        // The error map must hold exactly one entry: the given key mapped to the request's URI
        // string.
        assertEquals(Collections.singletonMap(key, request.getUri().toString()), result.getErrors());
    }

    @Test
    public void fetchesPageWithHeaders() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // Like many servers, this one answers in brotli (here one uncompressed
                // meta-block) whenever the client accepts it.
                return r.getHeader("Accept-Encoding").contains("br")
                        ? new MockResponse().setHeader("Content-Encoding", "br").setBody(new Buffer()
                                .write(new byte[]{(byte) 0xA0, 0, 0x10}).writeUtf8("<p>a</p>\r\nb").writeByte(3))
                        : new MockResponse().setBody("<p>a</p>\r\nb");
            }
        });
        PageRequest request = request("/page");
        // The Firefox header preset supplies the User-Agent and Accept-Language checked below.
        request.setHTTPHeaders(new NetworkUtils.HTTPHeaders(NetworkUtils.HTTPHeaders.FIREFOX_85_WIN_US));

        PageResult result = NetworkUtils.getPageSource(request);
        // The line ending "\r\n" comes back as "\n", and a final "\n" is added after "b".
        assertEquals("<p>a</p>\nb\n", result.get());
        assertFalse(result.hasErrors());
        RecordedRequest recorded = server.takeRequest();
        assertEquals("/page", recorded.getPath());
        assertTrue(recorded.getHeader("User-Agent").contains("Windows NT 10.0"));
        assertEquals("en-US,en;q=0.5", recorded.getHeader("Accept-Language"));
    }

    @Test
    public void decodesGzipAndCharset() throws Exception {
        Buffer gzipped = new Buffer();
        try (BufferedSink sink = Okio.buffer(new GzipSink(gzipped))) {
            sink.writeUtf8("zipped");
        }
        server.enqueue(new MockResponse().setBody(gzipped).setHeader("Content-Encoding", "gzip"));
        // The gzip body is decoded transparently and also gets a trailing newline.
        assertEquals("zipped\n", NetworkUtils.getPageSource(request("/gz")).get());

        server.enqueue(new MockResponse().setBody(
                new Buffer().write("café".getBytes(StandardCharsets.ISO_8859_1))));
        PageRequest latin = request("/latin");
        latin.setCharset("ISO-8859-1");
        assertEquals("café\n", NetworkUtils.getPageSource(latin).get());
    }

    @Test
    public void reportsFetchErrors() {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
        PageRequest missing = request("/missing");
        // A 404 response is reported under ERR_NO_CONNECTION, with the URI as the value.
        assertOnlyError(NetworkUtils.getPageSource(missing), NetworkUtils.ERR_NO_CONNECTION, missing);

        // An empty 200 response yields empty text plus ERR_NO_DATA.
        server.enqueue(new MockResponse());
        PageRequest empty = request("/empty");
        PageResult result = NetworkUtils.getPageSource(empty);
        assertOnlyError(result, NetworkUtils.ERR_NO_DATA, empty);
        assertEquals("", result.get());

        // A request without a URI yields empty text and no error. The request count staying at 2
        // confirms that it never reached the server.
        PageResult none = NetworkUtils.getPageSource(new PageRequest());
        assertEquals("", none.get());
        assertFalse(none.hasErrors());
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void reportsTimeout() {
        // The 25-second body delay has to outlast the read timeout used by getPageSource for
        // ERR_CONNECTION_TIMEOUT to be reported.
        server.enqueue(new MockResponse().setBody("late").setBodyDelay(25, TimeUnit.SECONDS));
        PageRequest slow = request("/slow");
        assertOnlyError(NetworkUtils.getPageSource(slow), NetworkUtils.ERR_CONNECTION_TIMEOUT, slow);
    }

    @Test
    public void checksConnectivity() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(NetworkUtils.isConnected(context));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Robolectric default reports a connected network, so clearing the active network info
        // is what makes isConnected return false.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isConnected(context));
    }

    @Test
    public void opensLinkWhenAnAppCanViewIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "https://example.org/page";
        // With nothing able to handle the intent, no activity starts and a warning naming the URL
        // is logged under the InstaLate tag.
        NetworkUtils.view(activity, url);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("InstaLate").stream()
                .anyMatch(item -> item.type == Log.WARN && item.msg.contains(url)));

        ComponentName browser = new ComponentName("org.browser", "org.browser.View");
        // The filter needs ACTION_VIEW, CATEGORY_DEFAULT and the https scheme so that the second
        // view call resolves to this activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        NetworkUtils.view(activity, url);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(url), started.getData());
    }

    @SuppressWarnings("unchecked")
    private static <T> T reparcel(Parcelable value, ClassLoader loader) {
        // writeParcelable records the class name before the contents. The parcel is rewound to
        // position 0 before reading and recycled afterwards.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(value, 0);
        parcel.setDataPosition(0);
        T copy = parcel.readParcelable(loader);
        parcel.recycle();
        return copy;
    }

    @Test
    public void parcelsRequestAndResult() {
        PageRequest request = new PageRequest();
        request.setUri(Uri.parse("https://example.org/q?a=1"));
        request.setCharset("ISO-8859-1");
        // Headers are given as name-value pairs in the order B, A, C, and the keySet check below
        // shows that this order survives parcelling.
        request.setHTTPHeaders(new NetworkUtils.HTTPHeaders("B", "2", "A", "1", "C", "3"));
        PageResult result = new PageResult(request);
        result.set("text");
        result.setProviderName("Provider");
        result.setProviderIcon(42);
        result.setBrowserLink(Uri.parse("https://example.org/view"));
        result.setError(NetworkUtils.ERR_NO_DATA, "x");
        // An error set without a value is stored as "", as the copy's map shows.
        result.setError(NetworkUtils.ERR_NO_NETWORK);

        PageResult copy = reparcel(result, PageResult.class.getClassLoader());
        assertEquals("text", copy.get());
        assertEquals("Provider", copy.getProviderName());
        assertEquals(42, copy.getProviderIcon());
        assertEquals(Uri.parse("https://example.org/view"), copy.getBrowserLink());
        assertEquals(Map.of(NetworkUtils.ERR_NO_DATA, "x", NetworkUtils.ERR_NO_NETWORK, ""), copy.getErrors());
        PageRequest copied = copy.getRequest();
        assertEquals(request.getUri(), copied.getUri());
        assertEquals("ISO-8859-1", copied.getCharset());
        NetworkUtils.HTTPHeaders headers = copied.getHTTPHeaders();
        assertEquals("[B, A, C]", headers.mHeaders.keySet().toString());
        assertEquals("1", headers.getHeader("A"));
        assertNull(headers.getHeader("D"));

        PageRequest bare = reparcel(new PageRequest(), PageRequest.class.getClassLoader());
        // Headers that were never set come back as null rather than as an empty set.
        assertNull(bare.getHTTPHeaders());
        // A new PageResult's browser link defaults to its request's URI.
        assertEquals(request.getUri(), new PageResult(request).getBrowserLink());
    }
}
