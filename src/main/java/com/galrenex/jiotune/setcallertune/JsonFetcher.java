/*
 * Sends an HTTP POST with no body to a URL and parses the response body as a JSON object,
 * returning null if any step fails. The call blocks on the network, so it must run off the main
 * thread, as it does in StartActivity's AsyncTask.
 */
package com.galrenex.jiotune.setcallertune;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFetcher {
    public static JSONObject fetchJson(String url) {
        String result = "";
        InputStream content = null;

        // Any failure in the request is swallowed here, which leaves content null for the next
        // step.
        try {
            HttpPost httpPost = new HttpPost(url);
            HttpResponse response = new DefaultHttpClient().execute(httpPost);
            HttpEntity entity = response.getEntity();
            content = entity.getContent();
        } catch (Exception e) {
        }
        // A null stream or a read error is caught too, so result keeps its initial value.
        try {
            // The body is decoded as UTF-8, the charset of JSON.
            BufferedReader reader = new BufferedReader(new InputStreamReader(content, "UTF-8"), 8);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so a newline is added back; JSON ignores this
                // whitespace.
                builder.append(line + "\n");
            }
            content.close();
            result = builder.toString();
        } catch (Exception e) {
        }
        try {
            // A body that is not a JSON object, including one that was never read, throws
            // JSONException here and becomes null.
            return new JSONObject(result);
        } catch (JSONException e) {
            return null;
        }
    }
}
