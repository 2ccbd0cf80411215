/*
 * A Runnable check that decides which of three states to announce to every registered listener.
 * Each run first reloads the configuration, then asks ServiceStatus whether the configured Windows
 * service reports exactly one RUNNING state. Only if it does, the stored token is validated by an
 * authorized request to the configured user details URL. Each listener gets exactly one callback
 * per run: serviceNotRunning, tokenExpired or tokenValid, in that order of precedence. Listeners
 * live in a static list shared by all instances of the job.
 */
package com.solraria.tisweb.osgi.rtm.trayicon.scheduler;

import com.solraria.tisweb.osgi.rtm.trayicon.exception.TokenNotFoundException;
import com.solraria.tisweb.osgi.rtm.trayicon.file.handler.impl.CredentialsFileHandler;
import com.solraria.tisweb.osgi.rtm.trayicon.model.Token;
import com.solraria.tisweb.osgi.rtm.trayicon.properties.TrayIconProperties;
import com.solraria.tisweb.osgi.rtm.trayicon.rest.client.service.RequestHandler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckTokenAndServiceJob implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(CheckTokenAndServiceJob.class);

    private static final String SERVICE_RUNNING = "RUNNING";
    private static final String JOB_COMPLETED = "Check token validation and service status job has been completed.";
    private static final String SERVICE_NAME = "serviceName";
    private static final String USER_DETAIL_URL = "userDetailsUrl";

    /**
     * Static, so a listener added once is notified by every job instance and stays registered for
     * the life of the class; a listener added twice is notified twice.
     */
    private static List<TokenAndServiceValidationStatus> tokenAndServiceValidationStatus = new ArrayList<>();

    private ServiceStatus serviceStatus;

    private RequestHandler requestHandler;

    public static void addTokenAndServiceValidationListener(TokenAndServiceValidationStatus tokenAndServiceValidationStatusListener) {
        tokenAndServiceValidationStatus.add(tokenAndServiceValidationStatusListener);
    }

    @Override
    public void run() {
        log.info("Check token validation and service status job has been started.");
        log.info("Reloading RTM Tray Icon config file.");
        // Reloading first means that a service name, URL or timeout edited between runs applies to
        // this run.
        TrayIconProperties.reloadTrayIconProperties();

        // The service check comes first, so a stopped service masks the token state and no HTTP
        // request is made.
        if (isWindowsServiceNotValid()) {
            informTrayIconAboutServiceNotRunning();
            log.info(JOB_COMPLETED);
            return;
        }

        if(isTokenNotValid()) {
            informTrayIconAboutExpiredTokenStatus();
            log.info(JOB_COMPLETED);
            return;
        }

        informTrayIconAboutValidTokenStatus();
        log.info(JOB_COMPLETED);
    }

    private boolean isWindowsServiceNotValid() {
        try {
            String serviceName = TrayIconProperties.getCfgProperty(SERVICE_NAME);
            if(Objects.isNull(serviceName)) {
                log.error("Service name field not present in TrayIcon config file.");
                return true;
            }

            // Any result other than exactly one entry equal to RUNNING counts as invalid; for
            // example [STOPPED] logs that state and returns true, and two entries are treated as
            // ambiguous.
            List<String> servicesStatus = serviceStatus.getProcesses(serviceName);
            if(servicesStatus.isEmpty()) {
                log.error("Service with name {} doesn't exist.", serviceName);
                return true;
            }
            if(servicesStatus.size() > 1) {
                log.error("{} services with with name {} exists!", servicesStatus.size(), serviceName);
                return true;
            }
            if(servicesStatus.get(0).equals(SERVICE_RUNNING)) {
                log.info("Service {} is running properly.", serviceName);
                return false;
            }
            log.error("Service {} is not running. It's current state is: {}.", serviceName, servicesStatus.get(0));
            return true;
        } catch (IOException e) {
            log.error("Cannot check service status.");
            return true;
        }
    }

    private boolean isTokenNotValid() {
        try {
            Token token = new CredentialsFileHandler().getTokenFromFile();
            Optional<Integer> statusCode = checkTokenValidation(TrayIconProperties.getCfgProperty(USER_DETAIL_URL), token);
            // An empty Optional means the request failed with an IOException, and it is reported
            // as an expired token, not as a separate state.
            if(!statusCode.isPresent()) {
                log.warn("Cannot check validation of token due to connection problems");
                return true;
            }
            // Only 200 counts as valid; for example 401 and 500 both mark the token as expired.
            if(statusCode.get() != HttpURLConnection.HTTP_OK) {
                log.warn("Token has expired.");
                return true;
            }
            log.info("Token is valid.");
            return false;

        } catch (IOException | TokenNotFoundException e) {
            // TokenNotFoundException gets a warning without a stack trace, while any other
            // IOException is logged with its trace; both outcomes report an expired token.
            if(e instanceof TokenNotFoundException) {
                log.warn("Token is not present in config file");
                return true;
            }
            log.error(e.getLocalizedMessage(), e);
            return true;
        }
    }

    private Optional<Integer> checkTokenValidation(String getUserDetailsUrl, Token token) {
        return requestHandler.makeHttpAuthorizationGetRequest(getUserDetailsUrl, token.getToken());
    }

    private void informTrayIconAboutExpiredTokenStatus() {
        if(!tokenAndServiceValidationStatus.isEmpty()) {
            tokenAndServiceValidationStatus.forEach(TokenAndServiceValidationStatus::tokenExpired);
        }
    }

    private void informTrayIconAboutServiceNotRunning() {
        if(!tokenAndServiceValidationStatus.isEmpty()) {
            tokenAndServiceValidationStatus.forEach(TokenAndServiceValidationStatus::serviceNotRunning);
        }
    }

    private void informTrayIconAboutValidTokenStatus() {
        if(!tokenAndServiceValidationStatus.isEmpty()) {
            tokenAndServiceValidationStatus.forEach(TokenAndServiceValidationStatus::tokenValid);
        }
    }

    public CheckTokenAndServiceJob(ServiceStatus serviceStatus, RequestHandler requestHandler) {
        this.serviceStatus = serviceStatus;
        this.requestHandler = requestHandler;
    }
}
