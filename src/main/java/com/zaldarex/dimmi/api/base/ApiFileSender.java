/*
 * Builds a multipart upload of a file with its chat key and display name, posts it to the media
 * address under the base api with getUserToken() as the Authorization header, and parses the reply
 * body as JSON. execute blocks until the reply arrives, so callers run it off the main thread.
 */
package com.zaldarex.dimmi.api.base;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a chat attachment as a multipart form and hands back the server's JSON reply.
 */
public class ApiFileSender extends SessionBaseApi {

    private static final String LOG_TAG = ApiFileSender.class.getSimpleName();

    public ApiFileSender(String userToken, String deviceId) {
        super(userToken, deviceId);
    }

    /**
     * Returns null when the request fails or the reply is not JSON.
     */
    public JSONObject sendFile(File file, String fileName, String chatKey, String mimeType) {
        // The name field carries fileName, while the file part is labelled with the file's own
        // name on disk, so the two may differ.
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("chat_key", chatKey)
                .addFormDataPart("name", fileName)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse(mimeType), file))
                .build();
        Request request = new Request.Builder()
                .url(ApiEndpoints.getBaseApi() + "media")
                .addHeader("Authorization", getUserToken())
                .post(body)
                .build();

        // try-with-resources closes the response and frees its connection whether parsing succeeds
        // or throws.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // An HTTP error status does not throw here: its body is parsed like any other, so an
            // error reply written in JSON is returned rather than null.
            return new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            // The concatenation turns a null message into the text null, so the log call always
            // gets a string.
            Log.e(LOG_TAG, "" + e.getMessage());
            return null;
        }
    }
}
