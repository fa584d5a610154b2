/*
 * Builds Volley requests for the app's JSON web API and keeps a session cookie for them. Static
 * factory methods turn their arguments into an endpoint path and an optional form-parameter map,
 * then wrap both in the nested Request class. Request picks GET or POST, resolves the URL from a
 * format that a preference can override, and reports to a single Listener. The Set-Cookie header
 * of a successful response is stored in the default SharedPreferences through the shared client
 * instance, and later requests send it back as a Cookie header. The caller must add each request
 * to a Volley queue.
 */
package com.galviza.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.firebase.crash.FirebaseCrash;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main entry point for the app's web API.
 */
public class GlaApiClient {

    /**
     * Format string to create the API URL.
     *
     * The placeholder takes the endpoint path.
     */
    public static final String URL_FORMAT = "https://api.app-backend.example/%s/";

    //
    //  API endpoint parameters:
    //

    public static final String PARAM_CHANNEL_ID = "channel_id";

    // Account params:
    public static final String PARAM_USERNAME = "username";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_REGISTRATION_ID = "registration_id"; // GCM

    // Facebook params:
    public static final String PARAM_FACEBOOK_TOKEN = "facebook_token";
    public static final String PARAM_EXPIRATION_DATE = "expiration_date";

    //
    // Check-ins specific parameters:
    //

    public static final String PARAM_LATITUDE = "latitude"; // Optional
    public static final String PARAM_LONGITUDE = "longitude";// Optional

    //
    //  API endpoint paths:
    //

    public static final String PATH_ME = "me";
    public static final String PATH_LOGIN = "login";
    public static final String PATH_REGISTER = "register";
    public static final String PATH_LOGOUT = "logout";

    // Format parameter: %s is for channel_id
    public static final String PATH_REGISTER_GCM_FMT = "channels/%s/register-gcm";

    /**
     * Each _FMT path is filled with String.format before it reaches Request, e.g.
     * PATH_CHECK_INS_FMT with channel id "42" gives "channels/42/check-ins", which the URL format
     * then wraps.
     */
    public static final String PATH_CHECK_INS_FMT = "channels/%s/check-ins";
    public static final String PATH_CHECK_IN_FMT = "items/%s/check-in";

    public static final String PATH_BADGES_FMT = "channels/%s/badges";

    //
    // Preferences:
    //

    public static final String PREF_GLA_API_SESSION_COOKIE = "PREF_GLA_API_SESSION_COOKIE";

    /**
     * The API URL format in use, URL_FORMAT unless this setting names another server.
     */
    public static final String PREF_GLA_API_URL_FORMAT = "PREF_GLA_API_URL_FORMAT";

    //
    // Implementation:
    //

    private final Context mContext;

    /**
     * apply() updates the preference in memory at once and writes it to disk in the background; a
     * null cookie clears the stored value, which is how closeAndClearTokenInformation ends the
     * session locally.
     */
    private void setCookie(String cookie) {
        getPreferences().edit().putString(PREF_GLA_API_SESSION_COOKIE, cookie).apply();
    }

    private String getCookie() {
        return getPreferences().getString(PREF_GLA_API_SESSION_COOKIE, null);
    }

    /**
     * Looks up the default preferences on each call instead of keeping them; the same preferences
     * also hold PREF_GLA_API_URL_FORMAT, which Request's constructor reads.
     */
    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    private static GlaApiClient sSharedInstance;

    /**
     * Lazily creates one shared client that holds the application context, so the instance does
     * not keep any Activity passed in; every Request looks it up here to read and store the
     * cookie.
     */
    public static GlaApiClient getInstance(Context context) {
        if (sSharedInstance == null) {
            sSharedInstance = new GlaApiClient(context.getApplicationContext());
        }
        return sSharedInstance;
    }

    /**
     * True once a Set-Cookie header has been stored and not cleared; it checks only local state,
     * not whether the server still accepts the session.
     */
    public boolean isOpened() {
        return getCookie() != null;
    }

    public void closeAndClearTokenInformation() {
        setCookie(null);
    }

    /**
     * Adds an error callback that takes Exception to Volley's success callback, so one object
     * handles both outcomes; Request calls onResponse from deliverResponse and onErrorResponse
     * from deliverError.
     */
    public interface Listener extends Response.Listener<JSONObject> {
        void onErrorResponse(Exception error);
    }

    private GlaApiClient(Context context) {
        mContext = context;
    }

    /**
     * Sends channel, username and password as POST form parameters to the login path; the session
     * cookie comes back in the response headers and is stored by parseNetworkResponse.
     */
    public static Request newLoginRequest(
        Context context,
        String channelId,
        String username,
        String password,
        Listener listener
    ) {
        HashMap<String, String> params = new HashMap<>(3);
        params.put(PARAM_CHANNEL_ID, channelId);
        params.put(PARAM_USERNAME, username);
        params.put(PARAM_PASSWORD, password);
        return new Request(context, PATH_LOGIN, params, listener);
    }

    public static Request newFacebookLoginRequest(
        Context context,
        String channelId,
        String accessToken,
        Date expirationDate,
        Listener listener
    ) {
        // The pattern ends in the literal text +0000, so a time of 13:05:09 UTC is sent as the
        // date followed by 13:05:09 +0000, whatever the device's time zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss +0000");
        // The format labels the time as UTC, so format it in UTC
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        HashMap<String, String> params = new HashMap<>(3);
        params.put(PARAM_CHANNEL_ID, channelId);
        params.put(PARAM_FACEBOOK_TOKEN, accessToken);
        params.put(PARAM_EXPIRATION_DATE, dateFormat.format(expirationDate));
        return new Request(context, PATH_LOGIN, params, listener);
    }

    /**
     * Having no parameter map makes this a GET; it does not clear the stored cookie, which
     * closeAndClearTokenInformation does.
     */
    public static Request newLogoutRequest(
        Context context,
        Listener listener
    ) {
        return new Request(context, PATH_LOGOUT, listener);
    }

    public static Request newRegisterRequest(
            Context context,
            String channelId,
            String username,
            String password,
            Listener listener
    ) {
        HashMap<String, String> params = new HashMap<>(3);
        params.put(PARAM_CHANNEL_ID, channelId);
        params.put(PARAM_USERNAME, username);
        params.put(PARAM_PASSWORD, password);
        return new Request(context, PATH_REGISTER, params, listener);
    }

    /**
     * Registers the GCM registration id for the given channel.
     */
    public static Request newRegisterGcmRequest(
            Context context,
            String channelId,
            String registrationId,
            Listener listener
    ) {
        // The channel id goes into the path rather than the parameters, so the map holds only the
        // registration id and the request is sent as a POST.
        HashMap<String, String> params = new HashMap<>(2);
        params.put(PARAM_REGISTRATION_ID, registrationId);
        return new Request(context, String.format(PATH_REGISTER_GCM_FMT, channelId), params, listener);
    }

    /**
     * Retrieves information about the current user.
     */
    public static Request newMeRequest(
        Context context,
        Listener listener
    ) {
        return new Request(context, PATH_ME, listener);
    }

    /**
     * Checks into an item at the given location.
     *
     * @param location optional if you don't want the clients real location, this can be null.
     *
     * /items/:item_id/check-in
     */
    public static Request newItemCheckInRequest(
            Context context,
            String itemID,
            Location location,
            Listener listener
    ) {
        // The map is created even when location is null, so the request is always a POST, with an
        // empty body when no location is given; coordinates are sent as Double.toString text such
        // as 51.5 and -0.12.
        HashMap<String, String> params = new HashMap<>(3);

        if (location != null) {
            params.put(PARAM_LATITUDE, Double.toString(location.getLatitude()));
            params.put(PARAM_LONGITUDE, Double.toString(location.getLongitude()));
        }

        return new Request(context, String.format(PATH_CHECK_IN_FMT, itemID), params, listener);
    }

    public static Request newChannelBadgesRequest(
            Context context,
            String channelID,
            Listener listener
    ) {
        // Having no parameter map makes the badges and check-ins lists GET requests.
        return new Request(context, String.format(PATH_BADGES_FMT, channelID), listener);
    }

    public static Request newChannelCheckInsRequest(
        Context context,
        String channelID,
        Listener listener
    ) {
        return new Request(context, String.format(PATH_CHECK_INS_FMT, channelID), listener);
    }

    public static class Request extends com.android.volley.Request<JSONObject> {
        private GlaApiClient mClient;

        private Listener mListener;
        private Map<String, String> mParams;
        private Map<String, String> mHeaders;

        public Request(
                Context context,
                String path,
                Listener listener
        ) {
            this(context, path, null, listener);
        }

        /**
         * The method depends on params: null means GET, and any map, even an empty one, means
         * POST. The URL format is read from preferences each time a Request is built and must hold
         * one %s; with the default format, path "me" becomes the base address followed by "me/".
         */
        public Request(
                Context context,
                String path,
                Map<String, String> params,
                Listener listener
            ) {
            super(
                params == null ? Method.GET : Method.POST,
                String.format(PreferenceManager.getDefaultSharedPreferences(context)
                        .getString(PREF_GLA_API_URL_FORMAT, URL_FORMAT), path),
                null
            );
            // The client is looked up here so that building headers and storing cookies both go
            // through the shared instance.
            mClient = GlaApiClient.getInstance(context);
            mListener = listener;
            mParams = params;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> superHeaders = super.getHeaders();
            if (mClient.isOpened()) {
                // Headers are built once per Request and kept in mHeaders, so a retry of the same
                // request reuses the cookie read on the first call; when no cookie is stored, the
                // parent's headers are returned unchanged.
                if (mHeaders == null) {
                    mHeaders = new HashMap<>(superHeaders.size() + 1);
                    mHeaders.putAll(superHeaders);
                    mHeaders.put("Cookie", mClient.getCookie());
                }
                return mHeaders;
            }

            return superHeaders;
        }

        @Override
        public Map<String, String> getParams() throws AuthFailureError {
            // Volley form-encodes this map as the POST body; for GET requests mParams is null and
            // the parent's result is used instead.
            return mParams != null ? mParams : super.getParams();
        }

        /**
         * Decodes a response body with the charset named in its headers and parses it as JSON.
         * Returns null when there is no response or the body cannot be parsed, after reporting the
         * exception to Firebase Crash.
         */
        protected JSONObject parseData(NetworkResponse networkResponse) {
            JSONObject data = null;
            if (networkResponse != null) {
                try {
                    String jsonString = new String(
                            networkResponse.data,
                            HttpHeaderParser.parseCharset(networkResponse.headers));
                    data = new JSONObject(jsonString);
                } catch (UnsupportedEncodingException e) {
                    FirebaseCrash.report(e);
                } catch (JSONException e) {
                    FirebaseCrash.report(e);
                }
            }
            return data;
        }

        @Override
        protected VolleyError parseNetworkError(VolleyError volleyError) {
            // An error response whose JSON body carries an "error" string is replaced by a
            // VolleyError with that string as its message, e.g. {"error":"Invalid password"} gives
            // getMessage() "Invalid password"; other bodies keep the original error.
            JSONObject data = parseData(volleyError.networkResponse);
            if (data != null) {
                try {
                    volleyError = new VolleyError(data.getString("error"));
                } catch (JSONException e) {
                    FirebaseCrash.report(e);
                }
            }
            return super.parseNetworkError(volleyError);
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            // A non-empty Set-Cookie header replaces the stored session cookie before the body is
            // parsed, so the session is updated even when the body then fails to parse.
            String cookieValue = response.headers.get("Set-Cookie");
            if (!TextUtils.isEmpty(cookieValue)) {
                mClient.setCookie(cookieValue);
            }

            Response<JSONObject> retValue;
            try {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                // The cache entry comes from the response headers, so Volley's cache follows the
                // server's caching directives for this response.
                Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
                retValue = Response.success(
                    new JSONObject(jsonString),
                    cacheEntry
                );
            } catch (UnsupportedEncodingException e) {
                retValue = Response.error(new ParseError(e));
            } catch (JSONException je) {
                retValue = Response.error(new ParseError(je));
            }
            return retValue;
        }

        @Override
        public void deliverError(VolleyError error) {
            super.deliverError(error);
            if (mListener != null) {
                mListener.onErrorResponse(error);
            }
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            // mListener may be null, as in the GCM upload, and then the parsed result is dropped.
            if (mListener != null) {
                mListener.onResponse(response);
            }
        }
    }
}
