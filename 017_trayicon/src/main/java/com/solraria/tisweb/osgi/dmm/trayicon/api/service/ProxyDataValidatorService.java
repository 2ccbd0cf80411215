/*
 * Checks ProxyData and returns a ValidationResult, with message texts for missing manual-proxy or
 * automatic-proxy fields, an invalid URL and an out-of-range port.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.api.service;

import com.solraria.tisweb.osgi.dmm.trayicon.api.model.ProxyData;
import com.solraria.tisweb.osgi.dmm.trayicon.api.model.ValidationResult;

public interface ProxyDataValidatorService {

    int MIN_PORT = 0;
    int MAX_PORT = 65535;

    String MANUAL_PROXY_EMPTY_FIELDS_MESSAGE = "Please fill at least proxy host and proxy port.";
    String AUTOMATIC_PROXY_EMPTY_FIELDS_MESSAGE = "Please fill configuration URL field.";
    String URL_IS_NOT_VALID_MESSAGE = "Provided URL is not valid.";
    /**
     * With MIN_PORT and MAX_PORT as arguments, the two %s placeholders read "from 0 to 65535".
     */
    String WRONG_PORT_NUMBER_MESSAGE = "Proxy port must be in range from %s to %s.";

    ValidationResult validateProxyFields(final ProxyData proxyData);
}
