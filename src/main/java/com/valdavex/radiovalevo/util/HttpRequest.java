/*
 * Builds an HTTP request step by step and sends it through one shared OkHttp client on a new
 * background thread, passing the response body as a string to a callback. A call to get, post or
 * put sets the URL and method, while header and parameter add entries to maps that are read only
 * once send's thread runs. GET parameters become a URL-encoded query string; POST and PUT send
 * them as a form body. I/O errors and a missing body reach the callback as a short JSON error text
 * rather than an exception.
 */
package com.valdavex.radiovalevo.util;

import android.net.Uri;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpRequest {

    /**
     * Mode codes set by get, post and put; a new instance holds 0, which is POST.
     */
    private final static int POST = 0, PUT = 1, GET = 2;
    /**
     * Passed to the callback in place of a body, so callers tell failure apart by the
     * http_request_error key.
     */
    private final static String ERROR_MESSAGE = "{\"http_request_error\":\"IOException\"}";
    private final static String ERROR_MESSAGE_RB = "{\"http_request_error\":\"response.body = null\"}";

    /**
     * Shared by every instance, so connection pooling and settings are reused across requests.
     */
    private static OkHttpClient client = new OkHttpClient();

    private int mode;
    private String url;
    private HashMap<String, String> headers = new HashMap<>();
    private HashMap<String, String> parameters = new HashMap<>();


    public HttpRequest() {

    }

    public HttpRequest get(String url) {
        this.url = url;
        this.mode = GET;
        return this;
    }

    public HttpRequest post(String url) {
        this.url = url;
        this.mode = POST;
        return this;
    }

    public HttpRequest put(String url) {
        this.url = url;
        this.mode = PUT;
        return this;
    }

    public HttpRequest header(String name, String value) {
        this.headers.put(name, value);
        return this;
    }

    public HttpRequest parameter(String name, String value) {
        parameters.put(name, value);
        return this;
    }


    /**
     * The callback runs on the new worker thread, not the caller's, so any UI work in it has to be
     * posted back to the main thread.
     */
    public void send(OnResponseReceived onResponseReceived) {
        Thread t = new Thread(() -> {
            String response;

            switch (mode) {
                case POST:
                    response = sendPostRequest(url, parameters, headers);
                    break;
                case PUT:
                    response = sendPutRequest(url, parameters, headers);
                    break;
                case GET:
                    response = sendGetRequest(url, parameters, headers);
                    break;
                default:
                    // Reached only when mode holds none of the three codes; the callback then gets
                    // an empty JSON object.
                    response = "{}";
                    break;

            }

            onResponseReceived.onReceived(response);
        });
        t.start();
    }

    private String sendGetRequest(String url, HashMap<String, String> parameters, HashMap<String, String> headers) {
        Request request;
        try {
            request = createRequest(url, headers, parameters);
            // execute blocks this worker thread until the reply arrives; the status code is not
            // examined, so a body from an error status is returned like any other.
            Response response = client.newCall(request).execute();
            if (response.body() != null) {
                return response.body().string();
            }
            else {
                return ERROR_MESSAGE_RB;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return ERROR_MESSAGE;
        }
    }

    private String sendPostRequest(String url, HashMap<String, String> parameters, HashMap<String, String> headers) {

        Request request;
        try {
            // Same flow as GET except the parameters travel as a form-encoded body instead of in
            // the URL.
            FormBody body = createBody(parameters);
            request = createRequest(url, headers, body, POST);
            Response response = client.newCall(request).execute();
            if (response.body() != null) {
                return response.body().string();
            }
            else {
                return ERROR_MESSAGE_RB;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return ERROR_MESSAGE;
        }
    }

    private static String sendPutRequest(String url, HashMap<String, String> parameters, HashMap<String, String> headers) {

        Request request;
        try {
            FormBody body = createBody(parameters);
            request = createRequest(url, headers, body, PUT);
            Response response = client.newCall(request).execute();
            if (response.body() != null) {
                return response.body().string();
            }
            else {
                return ERROR_MESSAGE_RB;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return ERROR_MESSAGE;
        }
    }

    private static FormBody createBody(HashMap<String, String> parameters){
        FormBody.Builder builder = new FormBody.Builder();
        // Entries with a null value are left out of the form; HashMap iteration makes the field
        // order unspecified.
        for(String key : parameters.keySet()){
            String value = parameters.get(key);
            if(value!=null)
                builder.add(key, value);
        }
        return builder.build();
    }

    private static Request createRequest(String url, HashMap<String, String> headers, RequestBody body, int mode){
        Request.Builder builder = new Request.Builder();

        builder.url(url);

        // Only POST and PUT attach a body; any other mode keeps the builder's default GET.
        switch (mode){
            case POST: builder.post(body);
                break;
            case PUT: builder.put(body);
                break;
        }

        for(String key : headers.keySet()){
            String value = headers.get(key);
            if(value!=null)
                builder.addHeader(key, value);
        }

        return builder.build();
    }

    /**
     * Builds the GET request; only values are encoded, so keys are appended to the query exactly
     * as given.
     */
    private static Request createRequest(String url, HashMap<String, String> headers, HashMap<String, String> parameters){

        Request.Builder builder = new Request.Builder();

        StringBuilder urlBuilder = new StringBuilder();

        urlBuilder.append(url);
        urlBuilder.append("?");

        String value;

        for(String key : parameters.keySet()){
            value = parameters.get(key);
            // Values are URL-encoded, and a null value becomes the text "null". For example,
            // {a=1, b=2} gives url?a=1&b=2 in either order, and no parameters leave url ending in
            // "?".
            urlBuilder.append(key).append("=").append(Uri.encode(value)).append("&");
        }

        // drop the trailing '&'
        if(urlBuilder.charAt(urlBuilder.length()-1)=='&')
            urlBuilder.delete(urlBuilder.length()-1, urlBuilder.length());



        builder.url(urlBuilder.toString());

        builder.get();

        // Headers with a null value are skipped, matching how the body builders treat null
        // parameters.
        for(String key : headers.keySet()){
            String valHeader = headers.get(key);
            if(valHeader!=null)
                builder.addHeader(key, valHeader);
        }

        return builder.build();
    }



    /**
     * Receives either the raw body text or one of the error JSON texts, on the worker thread
     * started by send.
     */
    public interface OnResponseReceived {
        void onReceived(String response);
    }

}
