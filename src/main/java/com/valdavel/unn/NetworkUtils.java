/*
 * Fetches a page over HTTPS into a PageResponse that carries either the body or an error code, and
 * PageSourceTask runs that blocking fetch off the main thread and hands the result to a weakly
 * held listener on the UI thread. It also checks whether the device has a connected network, and
 * opens URIs with an ACTION_VIEW intent, logging when no app can handle them.
 */
package com.valdavel.unn;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;

public class NetworkUtils
{
	public static final String TAG = "NetworkUtils";


	public static final String ERR_NO_CONNECTION = "ERR_NO_CONNECTION";
	public static final String ERR_CONNECTION_TIMEOUT = "ERR_CONNECTION_TIMEOUT";
	public static final String ERR_NO_NETWORK = "ERR_NO_NETWORK";
	public static final String ERR_NO_DATA = "ERR_NO_DATA";


	public static PageResponse getPageSource(PageRequest req)
	{
		HttpsURLConnection httpConn = null;
		BufferedReader br = null;
		PageResponse res = new PageResponse();

		// An empty URI returns the new response without setting a body or an error.
		if (req.getUri().toString().isEmpty()) return res;

		String url = req.getUri().toString();

		try
		{
			// A plain http URL yields a connection that is not HttpsURLConnection, so this cast
			// throws and the request is reported as ERR_NO_CONNECTION.
			httpConn = (HttpsURLConnection) new URL(url).openConnection();

			//Set request headers
			if (req.getHTTPHeaders() != null) req.getHTTPHeaders().apply(httpConn);

			//One throttle for both connection and reading timeouts
			httpConn.setConnectTimeout(20 * 1000);
			httpConn.setReadTimeout(20 * 1000);

			switch(req.getMethod())
			{
				case "POST":
				case "PUT":
				case "PATCH":
				{
					String requestMethod = req.getMethod();
					httpConn.setRequestMethod(requestMethod);

					// The fixed streaming length must be the byte count, not the character count:
					// "é" is one char but two UTF-8 bytes.
					byte[] postData = req.getData().getBytes(StandardCharsets.UTF_8);

					httpConn.setFixedLengthStreamingMode(postData.length);
					httpConn.setDoOutput(true);
					httpConn.connect();

					try (OutputStream out = httpConn.getOutputStream())
					{
						out.write(postData);
					}

					break;
				}

				case "GET":
				// Any other method is sent without a body; a name setRequestMethod rejects throws
				// ProtocolException, which ends as ERR_NO_CONNECTION.
				default:
				{
					String requestMethod = req.getMethod();
					httpConn.setRequestMethod(requestMethod);
					httpConn.connect();
				}
			}

			//If the server answered with HTTP OK
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				InputStream response = httpConn.getInputStream();

				//Handle compressed response
				if (httpConn.getContentEncoding() != null)
				{
					// Unrecognised encodings are read as the raw stream.
					switch (httpConn.getContentEncoding())
					{
						case "gzip":
						{
							response = new GZIPInputStream(response);
							break;
						}
						case "deflate":
						{
							response = new InflaterInputStream(response);
							break;
						}
					}
				}

				//Get encoded page source
				br = new BufferedReader(new InputStreamReader(response, req.getCharset()));
				String line;
				StringBuilder responseStr = new StringBuilder();

				// readLine drops line terminators, so every line is rejoined with "\n": CRLF
				// becomes LF and the result always ends in a newline.
				while ((line = br.readLine()) != null)
				{
					responseStr.append(line)
							.append("\n");
				}

				// Only a body with no lines at all counts as no data; one blank line gives "\n",
				// length 1, and is returned as content.
				if (responseStr.length() == 0)
				{
					res.setError(ERR_NO_DATA, url);
				}
				else res.set(responseStr.toString());
			}
			else
			{
				// Any status other than 200, such as 201 or 404, is treated as a failed
				// connection.
				res.setError(ERR_NO_CONNECTION, url);
			}
		}
		catch (SocketTimeoutException e)
		{
			e.printStackTrace();
			// Connect and read timeouts get their own code; this catch must come before the
			// generic one since the exception is an IOException.
			res.setError(ERR_CONNECTION_TIMEOUT, url);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			res.setError(ERR_NO_CONNECTION, url);
		}
		finally
		{
			if (httpConn != null) httpConn.disconnect();
			if (br != null) try
			{
				br.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return res;
	}


	public static class PageSourceTask extends AsyncTask<PageRequest, Void, PageResponse>
	{
		/**
		 * Held weakly so a pending task does not keep the listener reachable; if it is collected,
		 * the result is silently dropped.
		 */
		private final WeakReference<OnResultListener> mListener;

		public interface OnResultListener
		{
			void onResponse(PageResponse response);
		}


		public PageSourceTask(OnResultListener listener )
		{
			this.mListener = new WeakReference<>(listener);
		}


		@Override
		protected PageResponse doInBackground(PageRequest... reqs)
		{
			// Only the first request is fetched; extra ones are ignored.
			return getPageSource(reqs[0]);
		}


		@Override
		protected void onPostExecute(PageResponse res)
		{
			super.onPostExecute(res);

			if (DroidUtils.isNonNullWeakRef(mListener))
			{
				mListener.get().onResponse(res);
			}
		}
	}


	public static boolean isConnected(Context ctx)
	{
		ConnectivityManager connectivityManager =
				(ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = connectivityManager != null ?
				connectivityManager.getActiveNetworkInfo() : null;

		// No system service or no active network both count as disconnected.
		return activeNetwork != null && activeNetwork.isConnected();
	}


	public static void view(Context context, Uri path)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, path);
		view(context, path, intent);
	}


	public static void view(Context context, Uri path, int flags)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, path);
		// setFlags replaces the intent's flags rather than adding to them.
		intent.setFlags(flags);

		view(context, path, intent);
	}


	//Shared code called by other views
	private static void view(Context context, Uri path, Intent intent)
	{
		try
		{
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			// A missing handler is only logged; the caller is not told the view failed.
			Log.w(TAG, "Can't handle implicit intent to open webpage " + path.toString());
		}
	}


}
