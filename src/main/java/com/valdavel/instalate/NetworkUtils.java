/*
 * Fetches web page text over HTTPS and reports problems as error codes on a result instead of
 * throwing. A caller fills a PageRequest with a URI, charset and optional HTTPHeaders.
 * getPageSource then copies the headers onto the connection, unpacks gzip or deflate bodies, and
 * stores the text or an error in a PageResult tied to that request. isConnected and view are
 * separate helpers that check the active network and open a link in another app.
 */
package com.valdavel.instalate;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;

public class NetworkUtils {

    /**
     * getPageSource stores these keys in PageResult, each paired with the requested URI as its
     * extra.
     */
    public static final String ERR_NO_CONNECTION = "ERR_NO_CONNECTION";
    public static final String ERR_CONNECTION_TIMEOUT = "ERR_CONNECTION_TIMEOUT";

    public static final String ERR_NO_NETWORK = "ERR_NO_NETWORK";
    public static final String ERR_NO_DATA = "ERR_NO_DATA";

    /**
     * Ordered header map that a request carries and that apply copies onto a connection; setting
     * an existing key replaces its value but keeps its original position.
     */
    public static class HTTPHeaders implements Parcelable {
        public static final int FIREFOX_85_UBUNTU_US = 1;
        public static final int FIREFOX_85_WIN_US = 2;

        LinkedHashMap<String,String> mHeaders;

        public HTTPHeaders() {
            mHeaders = new LinkedHashMap<>();
        }

        public HTTPHeaders(@NonNull String... headers) {
            mHeaders = new LinkedHashMap<>();

            // headers are given as key/value pairs
            for (int i = 0; i + 1 < headers.length; i += 2) {
                // A trailing key without a value is dropped: for three arguments the loop runs
                // only at i = 0, since 2 + 1 < 3 fails.
                mHeaders.put(headers[i], headers[i+1]);
            }
        }

        public HTTPHeaders(int preset) {
            mHeaders = new LinkedHashMap<>();

            // Both presets send the same headers apart from the user agent platform;
            // Accept-Encoding asks for gzip or deflate, which getPageSource knows how to unpack.
            // Any other preset value leaves the map empty.
            switch (preset) {
                case FIREFOX_85_UBUNTU_US:
                    setHeader("User-Agent", "Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:85.0) " +
                            "Gecko/20100101 Firefox/85.0");
                    setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9," +
                            "image/webp,*/*;q=0.8");
                    setHeader("Accept-Language", "en-US,en;q=0.5");
                    setHeader("Accept-Encoding", "gzip, deflate");
                    setHeader("Connection", "keep-alive");
                    setHeader("Upgrade-Insecure-Requests", "1");
                    setHeader("Cache-Control", "max-age=0");
                break;
                case FIREFOX_85_WIN_US:
                    setHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:85.0) " +
                            "Gecko/20100101 Firefox/85.0");
                    setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9," +
                            "image/webp,*/*;q=0.8");
                    setHeader("Accept-Language", "en-US,en;q=0.5");
                    setHeader("Accept-Encoding", "gzip, deflate");
                    setHeader("Connection", "keep-alive");
                    setHeader("Upgrade-Insecure-Requests", "1");
                    setHeader("Cache-Control", "max-age=0");
                break;
            }
        }

        protected HTTPHeaders(Parcel in) {
            App.readStringMapFromParcel(in, mHeaders = new LinkedHashMap<>());
        }

        public static final Creator<HTTPHeaders> CREATOR = new Creator<HTTPHeaders>() {
            @Override
            public HTTPHeaders createFromParcel(Parcel in) {
                return new HTTPHeaders(in);
            }

            @Override
            public HTTPHeaders[] newArray(int size) {
                return new HTTPHeaders[size];
            }
        };

        public void setHeader(@NonNull String key, @NonNull String value) {
            mHeaders.put(key, value);
        }

        public String getHeader(@NonNull String key) {
            return mHeaders.get(key);
        }

        /**
         * Must run before the connection connects, since request properties can no longer be
         * changed after that; getPageSource calls it first.
         */
        public void apply(@NonNull URLConnection connection) {
            for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            App.writeStringMapToParcel(dest, mHeaders);
        }


    }

    /**
     * Returns false both when the connectivity service is unavailable and when no active network
     * exists, so a false result doesn't tell the two apart.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = null;
        if (connectivityManager != null) {
            activeNetwork = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Always returns a result bound to the request; an empty URI skips the fetch and returns it
     * with empty text and no errors, so callers must handle that case themselves.
     */
    static PageResult getPageSource(PageRequest pageRequest) {
        PageResult retVal = new PageResult(pageRequest);

        if (!pageRequest.getUri().toString().isEmpty()) {
            String uri = pageRequest.getUri().toString();

            HttpsURLConnection connection = null;
            BufferedReader br = null;
            try {
                URL url = new URL(uri);
                // The cast limits this to HTTPS; an http URL fails the cast and lands in the
                // generic catch as ERR_NO_CONNECTION.
                connection = (HttpsURLConnection) url.openConnection();

                if (pageRequest.getHTTPHeaders() != null) {
                    pageRequest.getHTTPHeaders().apply(connection);
                }

                connection.setRequestMethod("GET");
                // Allows 20 seconds to connect and up to 20 seconds for each read; exceeding
                // either is reported as ERR_CONNECTION_TIMEOUT.
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);

                connection.connect();

                InputStream is = connection.getInputStream();

                // The server may compress the body as the headers allow; other or absent encodings
                // are read as is.
                if (connection.getContentEncoding() != null) {
                    switch (connection.getContentEncoding()) {
                        case "gzip":
                            is = new GZIPInputStream(is);
                            break;
                        case "deflate":
                            is = new InflaterInputStream(is);
                            break;
                    }
                }

                // The request's charset decodes the bytes; an unsupported charset name throws and
                // is reported as ERR_NO_CONNECTION.
                br = new BufferedReader(new InputStreamReader(is, pageRequest.getCharset()));

                StringBuilder sb = new StringBuilder();
                String line;
                // readLine strips line endings, so every line, including the last, is rejoined
                // with one newline; a body "a\r\nb" becomes "a\nb\n".
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }

                // Only a body with no characters at all gives ERR_NO_DATA; a lone blank line
                // yields "\n" and counts as data.
                if (sb.length() == 0) {
                    retVal.setError(ERR_NO_DATA, uri);
                } else {
                    retVal.set(sb.toString());
                }
            }
            catch (SocketTimeoutException t) {
                // This handler must come before the general one, because SocketTimeoutException is
                // itself an Exception and would otherwise be reported as ERR_NO_CONNECTION.
                t.printStackTrace();
                retVal.setError(ERR_CONNECTION_TIMEOUT, uri);
            }
            catch (Exception e) {
                e.printStackTrace();
                retVal.setError(ERR_NO_CONNECTION, uri);
            } finally {
                // Runs on success and on failure; the reader is still null if the failure came
                // before it was created.
                if (connection != null) {
                    connection.disconnect();
                }
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Checking for a handler first avoids ActivityNotFoundException when no installed app can open
     * the URL; in that case only a warning is logged.
     */
    public static void view(@NonNull Context context, @NonNull String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Log.w("InstaLate", "Can't handle implicit intent to open webpage " + url);
        }
    }
}
