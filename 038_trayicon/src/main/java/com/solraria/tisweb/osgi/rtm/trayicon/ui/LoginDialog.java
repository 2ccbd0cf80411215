/*
 * Provides a single shared login window where the user enters an account name, username and
 * password, prefilled from the credentials file each time the window is fetched through
 * getInstance. Pressing Login, or Enter while the window has focus, warns about each empty field
 * and, only when all three are filled, builds a LoginDetails and passes it to
 * LoginDialogController, which received this window at construction. The public display* methods
 * and closeWindow let other classes show outcome messages or close the window. The window also
 * registers with CheckTokenAndServiceJob, so token and service status callbacks swap its icon
 * image.
 */
package com.solraria.tisweb.osgi.rtm.trayicon.ui;

import com.solraria.tisweb.osgi.rtm.trayicon.file.handler.impl.CredentialsFileHandler;
import com.solraria.tisweb.osgi.rtm.trayicon.model.LoginDetails;
import com.solraria.tisweb.osgi.rtm.trayicon.rest.client.service.RequestHandler;
import com.solraria.tisweb.osgi.rtm.trayicon.scheduler.CheckTokenAndServiceJob;
import com.solraria.tisweb.osgi.rtm.trayicon.scheduler.TokenAndServiceValidationStatus;
import com.solraria.tisweb.osgi.rtm.trayicon.ui.controller.LoginDialogController;
import com.solraria.tisweb.osgi.rtm.trayicon.ui.listener.FrameMovedListener;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginDialog extends JFrame implements TokenAndServiceValidationStatus {

    private static final Logger log = LoggerFactory.getLogger(LoginDialog.class);

    private static final String TITLE = "TISWEB-RTM-AC Login Credentials";
    private static final String PASSWORD_LABEL = "Password";
    private static final String USERNAME_LABEL = "Username";
    private static final String ACCOUNT_NAME_LABEL = "Account name";
    private static final String LOGIN_BUTTON_TXT = "Login";
    private static final String CANCEL_BUTTON_TXT = "Cancel";
    private static final String WRONG_CREDENTIALS_MSG = "Invalid account name, username or password.";
    /**
     * Shown when the details were stored but could not be checked against the service.
     */
    private static final String CONNECTION_PROBLEM_MSG = "Account details saved successfully. " +
            "Unable to check validation of credentials. Internet connection is unavailable or service is offline.";
    private static final String ACCOUNT_DATA_SAVED_MSG = "Account details saved successfully.";
    private static final String ACCOUNT_DATA_SAVE_FAILED_MSG = "Error occurred during saving account details.";
    /**
     * The %s receives the field label, for example "Field Username is empty".
     */
    private static final String EMPTY_FIELD_MSG = "Field %s is empty";
    /**
     * Applied as the minimum size before pack, so the packed window is at least 535 by 300 pixels.
     */
    private static final int MIN_WIDTH = 535;
    private static final int MIN_HEIGHT = 300;

    /**
     * Created lazily by getInstance and kept after dispose, so reopening the window reuses the
     * same fields, listeners and controller.
     */
    private static LoginDialog instance = null;

    /**
     * The 20 columns only set each field's preferred width, not a limit on input length.
     */
    private final JTextField usernameField = new JTextField(20);
    private final JTextField accountNameField = new JTextField(20);
    private final JPasswordField passwordField = new JPasswordField(20);

    private final CredentialsFileHandler credentialsFileHandler;
    private final RequestHandler requestHandler;
    private final Appearance appearance;

    /**
     * Assigned in addComponents, which runs after createView, so it is set before the window is
     * first shown.
     */
    private LoginDialogController loginDialogController;
    /**
     * Assigned while the buttons panel is built, and read by onEnterPressed to simulate a click.
     */
    private JButton btnLogin;

    private LoginDialog(
            Appearance appearance,
            RequestHandler requestHandler,
            CredentialsFileHandler credentialsFileHandler
    ) {

        super(TITLE);

        this.appearance = appearance;
        this.requestHandler = requestHandler;
        this.credentialsFileHandler = credentialsFileHandler;

        // createView prefills the fields through credentialsFileHandler, so the handler fields
        // must be assigned first.
        createView();
        addComponents();

        // The starting icon follows the last status recorded by the tray icon; later changes
        // arrive through the status callbacks below.
        changeImage(this.appearance.getWindowImage(ThinClientTrayIcon.actualIconKey));
    }

    /**
     * The arguments matter only on the first call, because later calls return the existing window
     * and ignore them.
     */
    static LoginDialog getInstance(
            Appearance appearance,
            RequestHandler requestHandler,
            CredentialsFileHandler credentialsFileHandler
    ) {

        if (Objects.isNull(instance)) {
            instance = new LoginDialog(appearance, requestHandler, credentialsFileHandler);
        }

        // Reloads the file on every call, so text typed but not saved is replaced with the stored
        // values whenever the window is requested again.
        instance.setLoginDetailsIfPresent();

        return instance;
    }

    /**
     * Each status callback changes only the window icon; field contents and visibility are left
     * alone.
     */
    @Override
    public void tokenExpired() {
        changeImage(appearance.getWindowImage(ImageKeys.EXPIRED.getKey()));
    }

    @Override
    public void serviceNotRunning() {
        changeImage(appearance.getWindowImage(ImageKeys.WARNING.getKey()));
    }

    @Override
    public void tokenValid() {
        changeImage(appearance.getWindowImage(ImageKeys.NORMAL.getKey()));
    }

    private void addComponents() {

        addComponentListener(new FrameMovedListener(this));
        loginDialogController = new LoginDialogController(
                requestHandler,
                credentialsFileHandler,
                this
        );
        // Runs once per window because the constructor runs only once for the singleton, so the
        // listener is not registered twice.
        CheckTokenAndServiceJob.addTokenAndServiceValidationListener(this);
    }

    private void createView() {

        getContentPane().add(createMainPanel());

        setLoginDetailsIfPresent();

        // The dispatcher is global and sees key events for every window in the application, which
        // is why onEnterPressed checks isFocused.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this::onEnterPressed);
        setMinimumSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
        setResizable(false);
        setAutoRequestFocus(true);
        revalidate();
        repaint();
        pack();
    }

    /**
     * revalidate and repaint follow setIconImage so the new icon is shown without waiting for
     * another layout pass.
     */
    private void changeImage(Image image) {

        setIconImage(image);
        revalidate();
        repaint();
    }

    private JPanel createMainPanel() {

        GridBagPanel mainGridBagPanel = new GridBagPanel();
        GridBagConstraints mainGbc = mainGridBagPanel.createGridBagConstraint(0, 0, 0, 0, 1.0, 1.0);

        mainGridBagPanel.addElement(createInputsPanel(), mainGbc, 0, 0);
        mainGridBagPanel.addElement(createButtonsPanel(), mainGbc, 0, 1);

        return mainGridBagPanel;
    }

    private JPanel createInputsPanel() {

        GridBagPanel inputsGridBagPanel = new GridBagPanel();
        GridBagConstraints labelsGbc = inputsGridBagPanel.createGridBagConstraint(10, 20, 0, 20, 1.0, 1.0);
        // Labels and fields share one constraint object each; the two differ only in their first
        // argument, 10 for labels against 0 for fields.
        GridBagConstraints inputsGbc = inputsGridBagPanel.createGridBagConstraint(0, 20, 0, 20, 1.0, 1.0);

        // The last argument steps from 0 to 5, alternating label and field, in the order account
        // name, username, password.
        inputsGridBagPanel.addElement(new JLabel(ACCOUNT_NAME_LABEL), labelsGbc, 0, 0);
        inputsGridBagPanel.addElement(accountNameField, inputsGbc, 0, 1);
        inputsGridBagPanel.addElement(new JLabel(USERNAME_LABEL), labelsGbc, 0, 2);
        inputsGridBagPanel.addElement(usernameField, inputsGbc, 0, 3);
        inputsGridBagPanel.addElement(new JLabel(PASSWORD_LABEL), labelsGbc, 0, 4);
        inputsGridBagPanel.addElement(passwordField, inputsGbc, 0, 5);

        return inputsGridBagPanel;
    }

    private JPanel createButtonsPanel() {

        GridBagPanel buttonsGridBagPanel = new GridBagPanel();
        GridBagConstraints buttonsGbc = buttonsGridBagPanel.createGridBagConstraint(20, 60, 20, 60, 1.0, 1.0);
        JButton btnCancel = createCancelButton();

        btnLogin = createLoginButton();

        buttonsGridBagPanel.addElement(btnLogin, buttonsGbc, 0, 0);
        // Login gets 0 and Cancel gets 2 as the first position argument, leaving position 1 empty
        // between the two buttons.
        buttonsGridBagPanel.addElement(btnCancel, buttonsGbc, 2, 0);

        return buttonsGridBagPanel;
    }

    private JButton createLoginButton() {

        JButton button = new JButton(LOGIN_BUTTON_TXT);
        button.addActionListener(this::onLogin);
        return button;
    }

    private JButton createCancelButton() {

        JButton button = new JButton(CANCEL_BUTTON_TXT);
        button.addActionListener(this::onCancel);
        return button;
    }

    private void onLogin(ActionEvent event) {
        triggerLoginAttempt();
    }

    private void onCancel(ActionEvent event) {
        // dispose only hides the frame and releases its native resources; the singleton remains,
        // so showCentered can display it again.
        dispose();
    }

    /**
     * Returning true consumes the key event so no other handler sees it. Enter clicks Login only
     * when this frame is focused and the button is not already armed by a mouse or space press.
     * Every other key, or Enter in another window, returns false and is processed normally.
     */
    private boolean onEnterPressed(KeyEvent keyEvent) {

        boolean result = true;

        if (keyEvent.getID() == KeyEvent.KEY_PRESSED && keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
            if (!btnLogin.getModel().isArmed() && isFocused()) {
                btnLogin.doClick();
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Each field is checked on its own, so when all three are empty the user sees three warnings
     * in the order account name, username, password, and no login is attempted.
     */
    private void triggerLoginAttempt() {

        String accountName = validateText(accountNameField.getText(), ACCOUNT_NAME_LABEL);
        String username = validateText(usernameField.getText(), USERNAME_LABEL);
        // getPassword returns a char array, which is turned into a String so it can be checked and
        // stored like the other fields.
        String password = validateText(String.valueOf(passwordField.getPassword()), PASSWORD_LABEL);

        if (accountName.length() != 0 && username.length() != 0 && password.length() != 0) {

            LoginDetails loginDetails = LoginDetails.builder()
                    .username(username)
                    .account(accountName)
                    .password(password)
                    .build();

            loginDialogController.login(loginDetails);
        }
    }

    public void closeWindow() {
        dispose();
    }

    /**
     * When reading fails with IOException, the fields keep whatever text they already hold and
     * only an error is logged.
     */
    private void setLoginDetailsIfPresent() {

        try {

            LoginDetails loginDetails = credentialsFileHandler.getCredentialsFromFile();

            accountNameField.setText(loginDetails.getAccount());
            usernameField.setText(loginDetails.getUsername());
            passwordField.setText(loginDetails.getPassword());

        } catch (IOException e) {
            log.error("Cannot read data from security config file.");
        }
    }

    /**
     * Returns the text unchanged even when it is empty; the only effect is the warning, so the
     * caller must still check the length. Text made only of spaces counts as non-empty.
     */
    private String validateText(String text, String label) {

        if (text.length() == 0) {
            displayEmptyCredentialDialog(label);
        }

        return text;
    }

    private void displayEmptyCredentialDialog(String fieldLabel) {

        JOptionPane.showMessageDialog(
                this,
                String.format(EMPTY_FIELD_MSG, fieldLabel),
                TITLE,
                JOptionPane.WARNING_MESSAGE
        );
    }

    public void displaySavedCredentialsDialog() {

        JOptionPane.showMessageDialog(
                this,
                ACCOUNT_DATA_SAVED_MSG,
                TITLE,
                JOptionPane.INFORMATION_MESSAGE
        );
    }

    public void displayErrorWhileSavingCredentials() {

        JOptionPane.showMessageDialog(
                this,
                ACCOUNT_DATA_SAVE_FAILED_MSG,
                TITLE,
                JOptionPane.ERROR_MESSAGE
        );
    }

    public void displayErrorWrongCredentials() {

        JOptionPane.showMessageDialog(
                this,
                WRONG_CREDENTIALS_MSG,
                TITLE,
                JOptionPane.ERROR_MESSAGE
        );
    }

    public void displayWarningConnectionProblems() {

        JOptionPane.showMessageDialog(
                this,
                CONNECTION_PROBLEM_MSG,
                TITLE,
                JOptionPane.WARNING_MESSAGE
        );
    }

    /**
     * Recentres on the screen on every call, but calls setVisible only when the window is hidden.
     */
    void showCentered() {

        setLocationRelativeTo(null);

        if (!isVisible()) {
            setVisible(true);
            setAlwaysOnTop(false);
        }
    }
}
