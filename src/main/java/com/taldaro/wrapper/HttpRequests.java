/*
 * Wraps the Volley library behind string callbacks. The static fetch methods funnel into three
 * enqueue helpers that build a string, body or JSON request carrying per-call headers, while
 * RequestBuilder offers a fluent form whose request classes read the builder's own headers field.
 * Every request gets the same retry policy, has caching turned on and is added to the shared queue
 * from RequestQueueProvider. Responses reach the SuccessCallback as a string, JSON replies via
 * toString, and failures reach the ErrorCallback as a message mapped by deliverError or by
 * RequestBuilder's simpler mapping.
 */
package com.taldaro.wrapper;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

/**
 * Http Request.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class HttpRequests {

    // Sent to error callbacks in place of a message: by deliverError when a response exists but
    // the error has no message, and by RequestBuilder when no error object is given.
    public static final String TIMEOUT_MESSAGE = "Request timeout. please check network status.";
    // Replaces the message whenever the failed response has status 401, so callers can test for it
    // by value.
    public static final String ERROR_UNAUTHORIZED = "UNAUTHORIZED";
    private static final float BACKOFF_MULTIPLIER = 2.0f;
    // With the multiplier of 2, DefaultRetryPolicy adds twice the current timeout on each retry:
    // 10 s, then 30 s, 90 s and 270 s, for at most four attempts in all.
    private static final int TIMEOUT_MS = 10 * 1000;
    private static final int MAX_RETRIES = 3;

    /**
     * Success callback.
     */
    public interface SuccessCallback {

        void onSuccess(String value);
    }

    /**
     * Error callback.
     */
    public interface ErrorCallback {

        void onError(String message);
    }

    /**
     * Method type.
     */
    public interface RequestMethod {

        /**
         * Aliases of Volley's method codes for use with setMethod and the fetch methods.
         */
        int GET = Request.Method.GET;

        int POST = Request.Method.POST;

        int PUT = Request.Method.PUT;

        int DELETE = Request.Method.DELETE;
    }

    // JsonObjectRequest that sends caller-given headers in place of Volley's defaults.
    static final class JsonRequestWithHeaders extends JsonObjectRequest {

        /**
         * Raw Map; when null, getHeaders falls back to Volley's default headers.
         */
        Map headers;

        JsonRequestWithHeaders(int method, String url, JSONObject jsonRequest, Response.Listener listener,
                               Response.ErrorListener errorListener, Map work) {
            super(method, url, jsonRequest, listener, errorListener);
            headers = work;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            if (headers == null) {
                return super.getHeaders();
            }
            return headers;
        }
    }

    // Sends a fixed string as the whole request body, with optional replacement headers.
    static final class StringBodyRequest extends StringRequest {

        String body;
        Map headers;

        StringBodyRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener,
                          String work, Map input) {
            super(method, url, listener, errorListener);
            body = work;
            headers = input;
        }

        @Override
        public byte[] getBody() {
            // The body is sent as UTF-8 bytes, so non-ASCII text keeps its encoding whatever the
            // platform charset.
            return body.getBytes(Charset.forName("UTF-8"));
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            if (headers == null) {
                return super.getHeaders();
            }
            return headers;
        }
    }

    // StringRequest whose body is built from a params map.
    static final class StringParamsRequest extends StringRequest {

        /**
         * Volley form-encodes these into the request body, which is only written for methods that
         * carry one, such as POST and PUT; with null params no body is sent.
         */
        Map params;
        Map headers;

        StringParamsRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener,
                            Map args, Map data) {
            super(method, url, listener, errorListener);
            params = args;
            headers = data;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            if (headers == null) {
                return super.getHeaders();
            }
            return headers;
        }

        @Override
        protected Map<String, String> getParams() {
            return this.params;
        }
    }

    /**
     * Request helper.
     */
    public static class RequestBuilder {

        /**
         * Null until setSuccessCallback; the lambda stored there checks the callback for null
         * itself.
         */
        private Response.Listener<String> successListener;
        private Response.ErrorListener errorListener;
        private String url;
        /**
         * GET unless setMethod is called; url has no default and is set only by setUrl.
         */
        private int method = RequestMethod.GET;
        // Empty until setHeaders, as Volley's own default: the network stack copies whatever
        // getHeaders returns.
        private Map<String, String> headers = Collections.emptyMap();

        private static void deliverErrorMessage(ErrorCallback errorCallback, VolleyError error) {
            if (errorCallback != null) {
                // A null error yields TIMEOUT_MESSAGE; otherwise the raw Volley message is passed
                // on, which may be null, and a 401 is not mapped as deliverError maps it.
                String message = error == null ? TIMEOUT_MESSAGE : error.getMessage();
                errorCallback.onError(message);
            }
        }

        private static void deliverStringSuccess(SuccessCallback successCallback, String response) {
            if (successCallback != null) {
                successCallback.onSuccess(response);
            }
        }

        /**
         * Call before a send method: the request classes below read this field when Volley asks
         * for headers on its network thread, so a later call can change requests already queued.
         */
        public RequestBuilder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public void send(Context context) {
            // Success and error listeners are taken as they stand at this call; callbacks set
            // afterwards do not reach this request.
            Request stringRequest = new HeaderStringRequest(method, url, successListener, errorListener);
            enqueueRequest(context, stringRequest);
        }

        private void deliverResponse(Object response) {
            if (successListener != null) {
                // JSON replies are turned into text so the same string callback serves every
                // request type.
                successListener.onResponse(response.toString());
            }
        }

        public void sendBody(Context context, String body) {
            Request stringRequest =
                    new BodyStringRequest(method, url, successListener, errorListener, body);
            enqueueRequest(context, stringRequest);
        }

        public void sendParams(Context context, Map<String, String> params) {
            Request stringRequest =
                    new ParamsStringRequest(method, url, successListener, errorListener, params);
            enqueueRequest(context, stringRequest);
        }

        private void enqueueRequest(Context context, Request request) {
            // Each request gets a fresh retry policy, since DefaultRetryPolicy keeps per-request
            // retry counts and timeouts.
            if (request != null) {
                request.setRetryPolicy(defaultRetryPolicy());
                request.setShouldCache(true);
                RequestQueueProvider.getRequestQueue(context).add(request);
            }
        }

        public void sendJson(Context context, JSONObject requestJson) {
            Request jsonObjectRequest =
                    new HeaderJsonRequest(method, url, requestJson, response -> deliverResponse(response), errorListener);
            enqueueRequest(context, jsonObjectRequest);
        }

        public RequestBuilder setMethod(int method) {
            this.method = method;
            return this;
        }

        public RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder setErrorCallback(ErrorCallback errorCallback) {
            // The error callback is wrapped at once; a null callback is kept and errors are then
            // not reported.
            this.errorListener = error -> deliverErrorMessage(errorCallback, error);
            return this;
        }

        public RequestBuilder setSuccessCallback(SuccessCallback successCallback) {
            this.successListener = response -> deliverStringSuccess(successCallback, response);
            return this;
        }

        /**
         * Inner rather than static classes, so getHeaders can return the enclosing builder's
         * headers field.
         */
        class ParamsStringRequest extends StringRequest {

            Map params;

            ParamsStringRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener, Map args) {
                super(method, url, listener, errorListener);
                params = args;
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        }

        /**
         * Sends body as the raw request body with the builder's headers.
         */
        class BodyStringRequest extends StringRequest {

            String body;

            BodyStringRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener, String work) {
                super(method, url, listener, errorListener);
                body = work;
            }

            @Override
            public byte[] getBody() {
                return body.getBytes(Charset.forName("UTF-8"));
            }


            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        }

        /**
         * Plain StringRequest that adds only the builder's headers.
         */
        class HeaderStringRequest extends StringRequest {

            HeaderStringRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
                super(method, url, listener, errorListener);
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        }

        class HeaderJsonRequest extends JsonObjectRequest {

            HeaderJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener listener,
                              Response.ErrorListener errorListener) {
                super(method, url, jsonRequest, listener, errorListener);
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        }
    }

    // Same as fetchJson but with an error callback.
    public static void fetchJsonWithError(Context context, int method, String url, JSONObject param,
                                          Map<String, String> headers, SuccessCallback successCallback, ErrorCallback errorCallback) {
        enqueueJsonRequest(context, method, url, param, headers, successCallback, errorCallback);
    }

    private static void enqueueStringRequest(Context context, int method, String url, Map<String, String> params,
                                             Map<String, String> headers, SuccessCallback successCallback, ErrorCallback errorCallback) {
        // Shared by every string fetch; null params send no form body and null headers fall back
        // to Volley's defaults.
        Request stringRequest =
                new StringParamsRequest(method, url, response -> notifySuccess(successCallback, response),
                        error -> notifyError(errorCallback, error), params, headers);
        stringRequest.setRetryPolicy(defaultRetryPolicy());
        stringRequest.setShouldCache(true);
        RequestQueueProvider.getRequestQueue(context).add(stringRequest);
    }

    private static void notifySuccess(SuccessCallback successCallback, Object response) {
        if (successCallback != null) {
            // StringRequest subclasses deliver a String, so the cast holds.
            successCallback.onSuccess((String) response);
        }
    }

    private static void notifyError(ErrorCallback errorCallback, VolleyError error) {
        deliverError(error, errorCallback);
    }

    private static void enqueueStringBodyRequest(Context context, int method, String url,
                                                 String body, Map<String, String> headers,
                                                 SuccessCallback successCallback, ErrorCallback errorCallback) {
        // Same flow as enqueueStringRequest, sending body in place of form params.
        Request stringRequest =
                new StringBodyRequest(method, url, response -> notifyStringSuccess(successCallback, response),
                        error -> notifyBodyError(errorCallback, error), body, headers);
        stringRequest.setRetryPolicy(defaultRetryPolicy());
        stringRequest.setShouldCache(true);
        RequestQueueProvider.getRequestQueue(context).add(stringRequest);
    }

    private static void notifyStringSuccess(SuccessCallback successCallback, Object response) {
        if (successCallback != null) {
            successCallback.onSuccess((String) response);
        }
    }

    private static void notifyBodyError(ErrorCallback errorCallback, VolleyError error) {
        deliverError(error, errorCallback);
    }

    private static void enqueueJsonRequest(Context context, int method, String url, JSONObject param,
                                           Map<String, String> headers, SuccessCallback successCallback, ErrorCallback errorCallback) {
        // Same flow, with param as the JSON body and the parsed reply handed on as text.
        Request jsonObjectRequest =
                new JsonRequestWithHeaders(method, url, param, response -> notifyJsonSuccess(successCallback, response),
                        error -> notifyJsonError(errorCallback, error), headers);
        jsonObjectRequest.setRetryPolicy(defaultRetryPolicy());
        jsonObjectRequest.setShouldCache(true);
        RequestQueueProvider.getRequestQueue(context).add(jsonObjectRequest);
    }

    private static void notifyJsonSuccess(SuccessCallback successCallback, Object response) {
        if (successCallback != null) {
            // JsonObjectRequest delivers a JSONObject; toString yields its compact JSON text.
            successCallback.onSuccess(response.toString());
        }
    }

    private static void notifyJsonError(ErrorCallback errorCallback, VolleyError error) {
        deliverError(error, errorCallback);
    }

    // A new policy per call, as each request has to own its retry state.
    public static RetryPolicy defaultRetryPolicy() {
        return new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, BACKOFF_MULTIPLIER);
    }

    public static void fetchString(Context context, int method, String url,
                                   SuccessCallback callback) {
        // No error callback, so failures are not reported here.
        enqueueStringRequest(context, method, url, null, null, callback, null);
    }

    public static void fetchStringWithError(Context context, int method, String url,
                                            SuccessCallback successCallback, ErrorCallback errorCallback) {
        enqueueStringRequest(context, method, url, null, null, successCallback, errorCallback);
    }

    public static void fetchStringWithParams(Context context, int method, String url, Map<String, String> params,
                                             SuccessCallback callback) {
        enqueueStringRequest(context, method, url, params, null, callback, null);
    }

    public static void fetchStringWithParamsAndError(Context context, int method, String url,
                                                     Map<String, String> params, SuccessCallback successCallback, ErrorCallback errorCallback) {
        enqueueStringRequest(context, method, url, params, null, successCallback, errorCallback);
    }

    public static void fetchStringWithHeaders(Context context, int method, String url, Map<String, String> params,
                                              Map<String, String> headers, SuccessCallback callback) {
        enqueueStringRequest(context, method, url, params, headers, callback, null);
    }

    public static void fetchStringWithHeadersAndError(Context context, int method, String url, Map<String, String> params,
                                                      Map<String, String> headers, SuccessCallback successCallback,
                                                      ErrorCallback errorCallback) {
        enqueueStringRequest(context, method, url, params, headers, successCallback, errorCallback);
    }

    public static void fetchSimpleString(Context context, String url, SuccessCallback callback) {
        // Plain GET with no params, headers or error callback.
        enqueueStringRequest(context, RequestMethod.GET, url, null, null, callback, null);
    }

    public static void fetchStringWithBody(Context context, int method, String url, String body,
                                           Map<String, String> headers, SuccessCallback successCallback, ErrorCallback errorCallback) {
        enqueueStringBodyRequest(context, method, url, body, headers, successCallback, errorCallback);
    }

    public static void fetchJson(Context context, int method, String url, JSONObject param,
                                 Map<String, String> headers, SuccessCallback callback) {
        enqueueJsonRequest(context, method, url, param, headers, callback, null);
    }

    private static void deliverError(VolleyError error, ErrorCallback errorCallback) {
        // Nothing is reported unless both an error and a callback are present.
        if (error != null && errorCallback != null) {
            String errorMessage = error.getMessage();
            NetworkResponse networkResponse = error.networkResponse;
            // Without a network response, as with a timeout or no connection, the raw message
            // passes on unchanged and may be null; with one, a 401 becomes UNAUTHORIZED and, for
            // example, a 500 carrying no message becomes TIMEOUT_MESSAGE.
            if (null != networkResponse) {
                if (networkResponse.statusCode == 401) {
                    errorMessage = ERROR_UNAUTHORIZED;
                } else {
                    errorMessage = TextUtils.isEmpty(errorMessage) ? TIMEOUT_MESSAGE : errorMessage;
                }
            }
            errorCallback.onError(errorMessage);
        }
    }
}
