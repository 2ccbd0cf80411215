/*
 * Sends GET requests through HttpURLConnection and reduces each outcome to an Optional response
 * code, which is empty whenever an IOException is raised. Both public methods build a header map
 * and pass it to prepareHttpUrlConnection, which applies the method, timeouts and headers. The
 * JSON variant also writes its argument as a JSON body before the code is read. Timeouts are read
 * from TrayIconProperties on every request.
 */
package com.solraria.tisweb.osgi.rtm.trayicon.rest.client.service;

import com.solraria.tisweb.osgi.rtm.trayicon.properties.TrayIconProperties;
import com.solraria.tisweb.osgi.rtm.trayicon.rest.client.api.RequestApi;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.json.JSONObject;

public class RequestHandler implements RequestApi {

    private static final String GET_REQUEST = "GET";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String APPLICATION_JSON = "application/json; charset=UTF-8";
    private static final String AUTHORIZATION = "Authorization";
    private static final String CONNECT_TIMEOUT = "connectTimeout";
    private static final String READ_TIMEOUT = "readTimeout";
    private static final String CHARSET_UTF_8 = "UTF-8";


    /**
     * This method make HTTP request with JSON request property.
     * In case of I/O problems, it will return an empty Optional.
     *
     * @param targetUrl   server adres
     * @param data sending data
     * @return request's response code
     */
    public Optional<Integer> makeHttpJsonGetRequest(final String targetUrl, final Object data) {
        try {
            HttpURLConnection httpURLConnection;
            // A malformed URL raises MalformedURLException, an IOException subclass, so it also
            // yields an empty Optional instead of propagating.
            URL target = new URL(targetUrl);
            Map<String, String> requestProperties = new HashMap<>();
            requestProperties.put(CONTENT_TYPE, APPLICATION_JSON);

            httpURLConnection = prepareHttpUrlConnection(target, GET_REQUEST, requestProperties);
            setContentType(data, httpURLConnection);

            httpURLConnection.disconnect();
            return Optional.of(httpURLConnection.getResponseCode());
        } catch (IOException ex) {
            return Optional.empty();
        }
    }

    /**
     * This method make HTTP request with authorization request property.
     * In case of I/O problems, it will return an empty Optional.
     *
     * @param targetUrl         server adres
     * @param authorizationData authorization data
     * @return request's response code
     */
    public Optional<Integer> makeHttpAuthorizationGetRequest(final String targetUrl, final String authorizationData) {
        try {
            HttpURLConnection httpURLConnection;
            URL target = new URL(targetUrl);
            Map<String, String> requestProperties = new HashMap<>();
            requestProperties.put(CONTENT_TYPE, APPLICATION_JSON);
            // The header value is passed through unchanged, so any scheme prefix must already be
            // part of authorizationData.
            requestProperties.put(AUTHORIZATION, authorizationData);

            httpURLConnection = prepareHttpUrlConnection(target, GET_REQUEST, requestProperties);

            httpURLConnection.disconnect();
            return Optional.of(httpURLConnection.getResponseCode());
        } catch (IOException ex) {
            return Optional.empty();
        }
    }


    private HttpURLConnection prepareHttpUrlConnection(URL targetUrl, String requestMethod,Map<String, String> requestProperties) throws IOException {
        // Timeouts are milliseconds read from configuration; a value that is not a decimal integer
        // makes Integer.valueOf throw NumberFormatException, which the callers' IOException
        // handlers do not catch. Zero means wait indefinitely, and a negative value makes the
        // setters throw IllegalArgumentException.
        int connectTimeout = Integer.valueOf(TrayIconProperties.getCfgProperty(CONNECT_TIMEOUT));
        int readTimeout = Integer.valueOf(TrayIconProperties.getCfgProperty(READ_TIMEOUT));

        HttpURLConnection httpURLConnection = (HttpURLConnection) targetUrl.openConnection();
        httpURLConnection.setRequestMethod(requestMethod);

        httpURLConnection.setConnectTimeout(connectTimeout);
        httpURLConnection.setReadTimeout(readTimeout);

        requestProperties.forEach(httpURLConnection::setRequestProperty);

        httpURLConnection.setDoInput(true);
        httpURLConnection.setDoOutput(true);

        return httpURLConnection;
    }

    /**
     * Serializes data as JSON and writes its UTF-8 bytes as the request body, closing the stream
     * afterwards; it relies on setDoOutput(true) from prepareHttpUrlConnection, without which
     * getOutputStream throws.
     */
    private void setContentType(Object data, HttpURLConnection httpURLConnection) throws IOException {
        OutputStream os = httpURLConnection.getOutputStream();
        os.write(prepareDataToSend(data).getBytes(CHARSET_UTF_8));
        os.close();
    }

    private String prepareDataToSend(Object object) {
        // JSONObject(Object) turns the bean's public getters into keys, so an object whose
        // getName() returns "x" becomes {"name":"x"}.
        return new JSONObject(object).toString();
    }
}
