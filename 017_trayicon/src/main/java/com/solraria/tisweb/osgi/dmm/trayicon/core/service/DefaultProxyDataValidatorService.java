package com.solraria.tisweb.osgi.dmm.trayicon.core.service;

import com.solraria.tisweb.osgi.dmm.trayicon.api.model.ProxyData;
import com.solraria.tisweb.osgi.dmm.trayicon.api.model.ValidationResult;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.ProxyDataValidatorService;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.Range;

/**
 * This class represents proxy validation feature and its service methods.
 * Implements {@link ProxyDataValidatorService}
 **/
@NoArgsConstructor
@Slf4j
public class DefaultProxyDataValidatorService implements ProxyDataValidatorService {

    private static final List<String> ALLOWED_URL_SCHEMES = Collections.unmodifiableList
            (Arrays.asList("http", "https"));

    /**
     * Check proxy field form data, if its filled in correctly.
     *
     * @param proxyData proxy data
     * @return Validation result method
     * {@link ValidationResult} is returned
     */
    @Override
    public ValidationResult validateProxyFields(ProxyData proxyData) {
        // Manual mode takes precedence if both flags are set; with neither flag set the result is
        // an empty, passing ValidationResult.
        if (proxyData.isManualProxy()) {
            return isManualProxyValid(proxyData);
        } else if (proxyData.isAutomaticProxy()) {
            return isUrlFieldValid(proxyData);
        } else return new ValidationResult();
    }

    /**
     * Check if url field from proxy form is valid
     *
     * @param proxyData proxy data
     * @return ValidationResult
     */
    private ValidationResult isUrlFieldValid(ProxyData proxyData) {
        // A null URL throws here, because only the empty string counts as empty.
        if (checkIfContentIsEmpty(proxyData.getUrl()))
            return new ValidationResult("Please fill configuration URL field.");
        else if (!isUrlValid(proxyData.getUrl()))
            return new ValidationResult("Provided URL is not valid.");
        else return new ValidationResult();
    }

    /**
     * Check if manual proxy field form is valid
     *
     * @param proxyData proxy data
     * @return ValidationResult method
     */
    private ValidationResult isManualProxyValid(ProxyData proxyData) {
        // The host is only checked for emptiness; its format is never validated.
        if (checkIfContentIsEmpty(proxyData.getHost(), proxyData.getPort())) {
            return new ValidationResult("Please fill at least proxy host and proxy port.");
        } else if (!isProxyPortValid(proxyData.getPort())) {
            // The bounds 0 to 65535 are inclusive and match the check in isProxyPortValid.
            return new ValidationResult(String.format("Proxy port must be in range from %s to %s.",
                    MIN_PORT, MAX_PORT));
        } else return new ValidationResult();
    }

    /**
     * Check if proxy port is valid.
     *
     * @param port port
     * @return boolean flag
     */
    private boolean isProxyPortValid(String port) {
        // A non-numeric port is reported as not valid.
        try {
            return Range.between(MIN_PORT, MAX_PORT).contains(Integer.valueOf(port));
        } catch (NumberFormatException exc) {
            return false;
        }
    }

    /**
     * Check if url is valid.
     *
     * @param url url
     * @return boolean flag
     */
    private boolean isUrlValid(String url) {
        try {
            URL convertedURL = new URL(url);
            // Converting to a URI additionally rejects strings that new URL accepts but that break
            // URI syntax.
            URI uri = convertedURL.toURI();
            // The scheme comparison is case-sensitive, so HTTP in capitals is rejected.
            return ALLOWED_URL_SCHEMES.contains(uri.getScheme());
        } catch (MalformedURLException | URISyntaxException exc) {
            log.warn("Given proxy url is invalid.", exc);
            return false;
        }
    }

    /**
     * Check if content is empty.
     *
     * @param contents content
     * @return boolean flag
     */
    private boolean checkIfContentIsEmpty(String... contents) {
        for (String content : contents) {
            // Whitespace-only input does not count as empty.
            if (content.equals("")) return true;
        }
        return false;
    }

}
