/*
 * Sends blocking HTTP requests and returns the response body as a single string, or null when an
 * IOException occurs. get opens a plain URLConnection and reads its stream. post writes the given
 * data first, then reads the reply. Its https branch uses HttpsURLConnection, sets POST and a 3000
 * ms read timeout. Both methods join the response lines with "\n", close their streams in finally,
 * and log to Logcat only when Connection.DEBUG is set.
 */
package com.selmelia.sessionroommodule.Utilities;

import android.util.Log;

import com.selmelia.sessionroommodule.Connection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class Http {
    private static final String TAG = Http.class.getSimpleName();

    public static String get(String stringURL) {
        if (Connection.DEBUG)
            Log.d("sessionroommodule", "[Http get] url=" + stringURL);

        String result = null;
        BufferedReader bufferedReader = null;

        try {
            URL url = new URL(stringURL);
            URLConnection urlConnection = url.openConnection();

            StringBuilder stringBuilder = new StringBuilder();

            bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            // The flag puts "\n" only between lines. A body "a\nb\n" returns "a\nb". Because
            // readLine strips terminators, "\r\n" endings also come back as "\n", and an empty
            // body yields "".
            boolean leadingEmpty = true;
            for (String line; (line = bufferedReader.readLine()) != null; ) {
                if (!leadingEmpty)
                    stringBuilder.append("\n");
                stringBuilder.append(line);
                leadingEmpty = false;
            }

            result = stringBuilder.toString();
        } catch (IOException e) {
            // Any IOException, including MalformedURLException from a bad URL, leaves result null,
            // so callers get null instead of an exception.
            if (Connection.DEBUG)
                Log.d("sessionroommodule", "[Http get] exception=" + e.toString());
        } finally {
            // The reader is still null if opening the connection or its input stream failed.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (Connection.DEBUG)
            Log.d("sessionroommodule", "[Http get] result=" + result);
        return result;
    }

    public static String post(String stringURL, String data) {
        if (Connection.DEBUG)
            Log.d("sessionroommodule", "[Http post] url=" + stringURL);
        if (Connection.DEBUG)
            Log.d("sessionroommodule", "[Http post] data=" + data);

        String result = null;
        OutputStreamWriter outputStreamWriter = null;
        InputStream inputStream = null;

        try {
            URL url = new URL(stringURL);
            URLConnection urlConnection = null;
            HttpsURLConnection httpsURLConnection = null;

            // The branch is chosen by a substring test anywhere in the URL. For a plain
            // HttpURLConnection, setDoOutput(true) alone turns the default GET into POST, and no
            // timeout is set there.
            if (stringURL.contains("https://")) {
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setDoInput(true);
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.setReadTimeout(3000);

                outputStreamWriter = new OutputStreamWriter(httpsURLConnection.getOutputStream());
            } else {
                urlConnection = url.openConnection();
                urlConnection.setDoOutput(true);

                outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
            }

            // OutputStreamWriter encodes with the platform default charset. The flush pushes
            // buffered characters into the connection before the response is requested.
            outputStreamWriter.write(data);
            outputStreamWriter.flush();

            // The same substring test as above picks the connection that was actually opened; the
            // other variable is still null.
            if (stringURL.contains("https://")) {
                inputStream = httpsURLConnection.getInputStream();
            } else {
                inputStream = urlConnection.getInputStream();
            }

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuilder stringBuilder = new StringBuilder();

            boolean leadingEmpty = true;
            for (String line; (line = bufferedReader.readLine()) != null; ) {
                if (!leadingEmpty)
                    stringBuilder.append("\n");
                stringBuilder.append(line);
                leadingEmpty = false;
            }
            // This close happens only on success. The finally block closes the raw stream and the
            // writer on both paths.
            bufferedReader.close();

            result = stringBuilder.toString();
        } catch (IOException e) {
            if (Connection.DEBUG)
                Log.d("sessionroommodule", "[Http post] exception=" + e.toString());
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (outputStreamWriter != null)
                    outputStreamWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (Connection.DEBUG)
            Log.d("sessionroommodule", "[Http post] result=" + result);
        return result;
    }
}
