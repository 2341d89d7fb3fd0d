/*
 * Three public entry points that all lead to one private send method: a GET with a token, and a
 * POST of a JSON body with or without a token. send opens a new connection for each call, writes
 * the body when there is one, reads the whole reply as UTF-8 and disconnects in its finally block.
 * An I/O failure is turned into a JSON error string instead of being thrown.
 */
package com.belsavik.socialnetwork.utils;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking JSON requests to the social network server. Call them off the main thread. Every
 * method returns the reply body, or {"network_error": "<message>"} when the request fails, never
 * null.
 */
public class URLConnector {
    /**
     * In milliseconds, applied separately to connecting and to reading, so one request can wait up
     * to 15 s for each.
     */
    private static final int TIMEOUT = 15000;

    public static String sendJSONGetRequest(Context context, String url, String token) {
        return send(url, "GET", null, token);
    }

    public static String sendJSONPostRequest(Context context, String url, JSONObject json) {
        return send(url, "POST", json, null);
    }

    public static String sendJSONPostRequest(Context context, String url, JSONObject json, String token) {
        return send(url, "POST", json, token);
    }

    private static String send(String url, String method, JSONObject json, String token) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            // With a null token the header is left out, which the token-less POST relies on.
            if (token != null) {
                connection.setRequestProperty("Authorization", token);
            }
            if (json != null) {
                byte[] body = json.toString().getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Uses the byte length of the UTF-8 body, not the string length, so multi-byte
                // characters are counted correctly.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // For HTTP error statuses (400 and above) getInputStream throws an IOException, so
            // these reach the catch block just as network failures do.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                reply.write(buffer, 0, read);
            }
            in.close();
            return reply.toString("UTF-8");
        } catch (IOException e) {
            Log.v("URLConnector", url + ": " + e);
            String message = e.getMessage() != null ? e.getMessage() : e.toString();
            // JSONObject.quote escapes the message, so the result stays valid JSON even when the
            // message holds quotes or line breaks.
            return "{\"network_error\": " + JSONObject.quote(message) + "}";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
