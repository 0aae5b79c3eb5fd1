/*
 * Converts text to pinyin, first through a remote service and otherwise with the JPinyin library;
 * call() simply returns fetchPinyin(). The request goes to CoreConstants.pinyinServer as read at
 * call time. Any failure on the network or JSON path switches to local conversion. If local
 * conversion also fails, the text comes back with its newlines removed.
 */
package com.lanvatia.core;

import android.util.Base64;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;

class PinyinFetchCallable implements Callable {

    final CoreService service;
    final String text;

    PinyinFetchCallable(final CoreService service, String text) {
        this.service = service;
        this.text = text;
    }

    @Override
    public Object call() throws Exception {
        return fetchPinyin();
    }

    public String fetchPinyin() throws Exception {

        String text = this.text;
        String pinyin = text;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(CoreConstants.pinyinServer + "/v1/cnword2pinyin");
            conn = (HttpURLConnection)url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            // Form body carrying the text as single-line Base64 (NO_WRAP) of its bytes in the
            // platform default charset.
            String body = String.format("word=%s&encode=utf-8",
                    Base64.encodeToString(text.getBytes(), Base64.NO_WRAP));
            DataOutputStream output = new DataOutputStream(conn.getOutputStream());
            output.writeBytes(body);
            output.flush();
            output.close();
            // readLine drops line breaks, so the reply is joined into one string before it is
            // parsed as a JSON object.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            JSONObject obj = new JSONObject(sb.toString());
            // The server answer is used only when the reply has an error key, errno 0 and a data
            // object; a missing errno makes getInt throw, which also ends in local conversion.
            if (obj.has("error") && obj.getInt("errno") == 0 && obj.has("data")) {
                pinyin = obj.getJSONObject("data").getString("pinyin");
            } else {
                // Local form: newlines stripped, syllables separated by one space, tones written
                // as digits, so 你好 gives ni3 hao3.
                pinyin = pinyin.replaceAll("\n", "");
                pinyin = PinyinHelper.convertToPinyinString(pinyin, " ",
                        PinyinFormat.WITH_TONE_NUMBER);
            }
        } catch (Exception e) {
            // server lookup failed, convert locally instead
            try {
                pinyin = pinyin.replaceAll("\n", "");
                pinyin = PinyinHelper.convertToPinyinString(pinyin, " ",
                        PinyinFormat.WITH_TONE_NUMBER);
            } catch (PinyinException pe) {
                pe.printStackTrace();
            }
        } finally {
            // Runs on every path, so the connection is released even after a failed request.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return pinyin;
    }

}// end class PinyinFetchCallable
