/*
 * Prepares HTTPS GET connections whose certificate trust comes from a keystore file named in the
 * tray icon properties. makeHttpsGetRequest parses the URL and hands it to makeUrlConnection,
 * which applies the request method, the two timeouts and a socket factory from
 * prepareSSLSocketFactory. That factory is rebuilt from the keystore on every request. The
 * keystore type, trust manager algorithm and TLS protocol names are all read from global
 * properties.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.core.service;

import com.solraria.tisweb.osgi.dmm.trayicon.api.service.RequestHandler;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.TrayIconPropertiesManagerService;
import com.solraria.tisweb.osgi.dmm.trayicon.core.exception.SSLSocketFactoryNotCreatedException;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.security.KeyStore;
import java.util.Optional;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * requestsHandler allows to initialize SSLSocketFactory and make GET requests with given url
 */

@NoArgsConstructor
@Slf4j
public class DefaultRequestHandler implements RequestHandler {

    private static final String GET_REQUEST_METHOD_PROPERTY_KEY = "getRequest";
    private static final String CONNECTION_TIMEOUT_PROPERTY_KEY = "httpConnectionTimeout";
    private static final String READ_TIMEOUT_PROPERTY_KEY = "httpReadTimeout";
    private static final String JKS_PROPERTY_KEY = "jks";
    private static final String X509_PROPERTY_KEY = "x509";
    private static final String TLS_PROPERTY_KEY = "tls";
    private static final String KEYSTORE_KEY_PROPERTY = "keystorePath";
    /**
     * Passed as the keystore password when the keystore file is loaded.
     */
    private static final String PWD = "KEYSTORE_PASSWORD_PLACEHOLDER";

    private final TrayIconPropertiesManagerService properties = DefaultTrayIconPropertiesManagerService.getInstance();


    /**
     * This method prepares a GET connection to the given targetUrl.
     *
     * @param targetUrl URL from which you want your response
     * @return instance of HttpsURLConnection with methods to retrieve data, status code, etc.,
     * or empty if the connection could not be prepared
     */
    @Override
    public Optional<HttpsURLConnection> makeHttpsGetRequest(String targetUrl) {
        try {
            URL target = new URL(targetUrl);
            HttpsURLConnection httpsURLConnection = makeUrlConnection(target, properties.getGlobalProperty(GET_REQUEST_METHOD_PROPERTY_KEY));
            httpsURLConnection.disconnect();
            return Optional.of(httpsURLConnection);
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    private HttpsURLConnection makeUrlConnection(URL targetUrl, String requestMethod) throws IOException {
        int connectionTimeout = properties.getTrayIconIntegerProperty(CONNECTION_TIMEOUT_PROPERTY_KEY);
        int readTimeout = properties.getTrayIconIntegerProperty(READ_TIMEOUT_PROPERTY_KEY);

        // A URL with a scheme other than https opens a different connection type, and this cast
        // then throws a ClassCastException that makeHttpsGetRequest does not catch.
        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) targetUrl.openConnection();
        httpsURLConnection.setRequestMethod(requestMethod);
        // Both timeouts are in milliseconds, and a value of zero means wait without limit.
        httpsURLConnection.setConnectTimeout(connectionTimeout);
        httpsURLConnection.setReadTimeout(readTimeout);
        httpsURLConnection.setSSLSocketFactory(prepareSSLSocketFactory());
        httpsURLConnection.setDoInput(true);
        httpsURLConnection.setDoOutput(true);
        return httpsURLConnection;
    }


    private SSLSocketFactory prepareSSLSocketFactory() throws SSLSocketFactoryNotCreatedException {
        try {
            String absolutePathToKeystore = properties.getProperty(KEYSTORE_KEY_PROPERTY);
            KeyStore keyStore = KeyStore.getInstance(properties.getGlobalProperty(JKS_PROPERTY_KEY));
            keyStore.load(new FileInputStream(absolutePathToKeystore), PWD.toCharArray());

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(properties.getGlobalProperty(X509_PROPERTY_KEY));
            trustManagerFactory.init(keyStore);

            SSLContext sslContext = SSLContext.getInstance(properties.getGlobalProperty(TLS_PROPERTY_KEY));
            // No key managers are given, so no client certificate is offered, and the default
            // source of randomness is used. Only the loaded keystore decides which server
            // certificates are accepted.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);

            return sslContext.getSocketFactory();
        } catch (Exception e) {
            log.error("Error occurred during SSL Context creation: {}", e.getLocalizedMessage());
            // The cause is only logged by message and not attached to the thrown exception, so
            // callers get an exception without detail.
            throw new SSLSocketFactoryNotCreatedException();
        }
    }
}
