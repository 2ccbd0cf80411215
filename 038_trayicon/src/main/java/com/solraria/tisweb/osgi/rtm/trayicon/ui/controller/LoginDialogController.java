package com.solraria.tisweb.osgi.rtm.trayicon.ui.controller;

import com.solraria.tisweb.osgi.rtm.trayicon.file.handler.impl.CredentialsFileHandler;
import com.solraria.tisweb.osgi.rtm.trayicon.model.LoginDetails;
import com.solraria.tisweb.osgi.rtm.trayicon.properties.TrayIconProperties;
import com.solraria.tisweb.osgi.rtm.trayicon.rest.client.service.RequestHandler;
import com.solraria.tisweb.osgi.rtm.trayicon.ui.LoginDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.file.NoSuchFileException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class, which handles logic in actions in the login dialog's popup window. Sends user credentials to admin
 * service and saves credentials into file.
 *
 * @see LoginDialog
 */
public class LoginDialogController {

    private static final Logger log = LoggerFactory.getLogger(LoginDialogController.class);

    private static final String LOGIN_URL = "loginUrl";

    private final RequestHandler requestHandler;
    private final CredentialsFileHandler credentialsFileHandler;
    private final LoginDialog loginDialog;

    /**
     * Sends HTTP Json GET request with user credentials and validates response. Unless the credentials were
     * rejected, saves login details to specified file.
     *
     * @param loginDetails user login details.
     * @see RequestHandler
     */
    public void login(LoginDetails loginDetails) {

        // Every path that writes the credentials file funnels IOException into
        // handleExceptionDuringSavingToFile, so the dialog stays open and shows the save error
        // instead.
        try {
            Optional<Integer> statusCode = requestHandler.makeHttpJsonGetRequest(
                    TrayIconProperties.getCfgProperty(LOGIN_URL), loginDetails);

            // An empty Optional means no status code came back, so the credentials are still saved
            // and only a connection warning is shown.
            if (statusCode.isPresent()) {
                checkStatusCodeOfLoginResponseAndSaveData(statusCode.get(), loginDetails);
                return;
            }

            credentialsFileHandler.updateCredentialsConfigFile(loginDetails);
            loginDialog.displayWarningConnectionProblems();
            log.warn("Credentials for account: {} saved successfully, despite of problems with internet connection.",
                    loginDetails.getAccount());

            // The window closes only after a successful save; on IOException the catch skips this
            // so the user can retry.
            loginDialog.closeWindow();
        } catch (IOException e) {
            handleExceptionDuringSavingToFile(e);
        }
    }

    private void checkStatusCodeOfLoginResponseAndSaveData(int statusCode, LoginDetails loginDetails) {
        try {
            // A 401 is the only rejection: nothing is written to the file and the window stays
            // open for corrected input.
            if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                loginDialog.displayErrorWrongCredentials();
                log.warn("Wrong username, password or account name, status code is {}.", statusCode);
                return;
            }
            // Any other non-200 code is treated as a service problem, so credentials are saved
            // anyway but the window is not closed.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                credentialsFileHandler.updateCredentialsConfigFile(loginDetails);
                loginDialog.displayWarningConnectionProblems();
                log.warn("Problems with Admin Service occurred. Status code is {}.", statusCode);
                return;
            }

            credentialsFileHandler.updateCredentialsConfigFile(loginDetails);
            loginDialog.displaySavedCredentialsDialog();
            log.info("Credentials for account: {} saved successfully.", loginDetails.getAccount());

            // Only a 200 response closes the window after saving.
            loginDialog.closeWindow();
        } catch (IOException e) {
            handleExceptionDuringSavingToFile(e);
        }
    }

    private void handleExceptionDuringSavingToFile(IOException e) {
        // A missing config file is logged by message only, without the stack trace; both branches
        // show the same error to the user.
        if (e instanceof NoSuchFileException) {
            log.error("File security cfg not found {}!", e.getLocalizedMessage());
            loginDialog.displayErrorWhileSavingCredentials();
            return;
        }
        log.error(e.getLocalizedMessage(), e);
        loginDialog.displayErrorWhileSavingCredentials();
    }

    /**
     * Log in dialog controller, which accepts {@link RequestHandler} object, {@link CredentialsFileHandler} object
     * and {@link LoginDialog} object.
     *
     * @param requestHandler        class for creating request with user credentials.
     * @param credentialsFileHandler class for saving user credentials into file.
     * @param loginDialog           login dialog box, where user enters its credentials.
     */
    public LoginDialogController(RequestHandler requestHandler, CredentialsFileHandler credentialsFileHandler,
                                 LoginDialog loginDialog) {
        this.requestHandler = requestHandler;
        this.credentialsFileHandler = credentialsFileHandler;
        this.loginDialog = loginDialog;
    }

}
