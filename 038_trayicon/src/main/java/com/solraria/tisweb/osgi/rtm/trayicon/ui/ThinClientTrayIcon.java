/*
 * Places an icon in the system tray with an Account, About and Exit popup menu, and keeps the icon
 * image in step with a periodic token and service check. The constructor builds the shared
 * helpers, registers this object as a status listener and starts CheckTokenAndServiceJob on a
 * single-thread scheduler. init must then be called to create the icon and add it to the tray.
 * Each status callback swaps the tray image and records its key in the static actualIconKey, which
 * LoginDialog reads to choose its starting window icon.
 */
package com.solraria.tisweb.osgi.rtm.trayicon.ui;

import com.solraria.tisweb.osgi.rtm.trayicon.file.handler.impl.CredentialsFileHandler;
import com.solraria.tisweb.osgi.rtm.trayicon.file.handler.impl.DataParser;
import com.solraria.tisweb.osgi.rtm.trayicon.properties.TrayIconProperties;
import com.solraria.tisweb.osgi.rtm.trayicon.rest.client.service.RequestHandler;
import com.solraria.tisweb.osgi.rtm.trayicon.scheduler.CheckTokenAndServiceJob;
import com.solraria.tisweb.osgi.rtm.trayicon.scheduler.ServiceStatus;
import com.solraria.tisweb.osgi.rtm.trayicon.scheduler.TokenAndServiceValidationStatus;
import com.solraria.tisweb.osgi.rtm.trayicon.ui.controller.VersionNumberController;
import com.solraria.tisweb.osgi.rtm.trayicon.ui.listener.VersionChangeListener;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThinClientTrayIcon implements TokenAndServiceValidationStatus {

    private static final Logger log = LoggerFactory.getLogger(ThinClientTrayIcon.class);

    /**
     * A 12 point label font becomes 18 points in SCALED_FONT.
     */
    public static final float FONT_SIZE_MULTIPLIER = 1.5f;
    /**
     * Screens reporting more than 96 dots per inch get SCALED_FONT in the popup menu.
     */
    public static final int DPI_SCALE = 96;
    public static final String FONT_KEY = "Label.font";
    /**
     * Both fonts are read once from the look and feel when the class loads, so later look-and-feel
     * changes do not affect them.
     */
    public static final Font NORMAL_FONT = UIManager.getFont(FONT_KEY);
    public static final Font SCALED_FONT = UIManager.getFont(FONT_KEY)
            .deriveFont(UIManager.getFont(FONT_KEY).getSize() * FONT_SIZE_MULTIPLIER);

    private static final String SCHEDULER_INITIAL_DELAY = "schedulerInitialDelay";
    private static final String SCHEDULER_PERIOD = "schedulerPeriod";

    /**
     * Starts as WARNING until the first status callback, and is rewritten by init and by every
     * callback.
     */
    static String actualIconKey = ImageKeys.WARNING.getKey();

    private VersionNumberController versionNumberController;
    private TrayIcon trayIcon;

    private Appearance appearance;
    private DataParser dataParser = new DataParser();
    private RequestHandler requestHandler = new RequestHandler();
    /**
     * The same request and credentials handlers are handed to the login dialog, so the scheduler
     * and the dialog share them.
     */
    private CredentialsFileHandler credentialsFileHandler = new CredentialsFileHandler();

    public ThinClientTrayIcon() throws IOException {
        appearance = new Appearance();
        versionNumberController = VersionNumberController.getInstance(dataParser);

        prepareCheckTokenAndServiceJob();
    }

    /**
     * Sets the font on the component and then recurses depth-first into every child of a
     * Container, so a whole window tree is changed in one call.
     */
    public static void changeFont(Component component, Font font) {

        component.setFont(font);

        if (component instanceof Container) {
            Arrays.stream(((Container) component).getComponents()).forEach(c -> changeFont(c, font));
        }
    }

    public void init() throws AWTException {

        // When the tray is unsupported, trayIcon stays null, and later status callbacks would
        // dereference it.
        if (isTrayIconUnsupported()) {
            return;
        }

        // The icon starts in the warning state, matching the initial value of actualIconKey.
        trayIcon = new TrayIcon(appearance.getTrayImage(ImageKeys.WARNING.getKey()));
        actualIconKey = ImageKeys.WARNING.getKey();

        trayIcon.setImageAutoSize(true);
        trayIcon.setToolTip(createToolTip());
        trayIcon.addMouseMotionListener(new VersionChangeListener(this));

        PopupMenu popupMenu = createPopupMenu();

        trayIcon.setPopupMenu(popupMenu);

        SystemTray systemTray = SystemTray.getSystemTray();

        // Adding to the tray can throw AWTException, which init passes on to its caller.
        systemTray.add(trayIcon);
    }

    @Override
    public void tokenExpired() {

        trayIcon.setImage(appearance.getTrayImage(ImageKeys.EXPIRED.getKey()));
        actualIconKey = ImageKeys.EXPIRED.getKey();
    }

    @Override
    public void serviceNotRunning() {

        trayIcon.setImage(appearance.getTrayImage(ImageKeys.WARNING.getKey()));
        actualIconKey = ImageKeys.WARNING.getKey();
    }

    @Override
    public void tokenValid() {

        trayIcon.setImage(appearance.getTrayImage(ImageKeys.NORMAL.getKey()));
        actualIconKey = ImageKeys.NORMAL.getKey();
    }

    /**
     * Rebuilds the tooltip so that a changed version number becomes visible on the icon.
     */
    public void updateVersionTooltip() {
        trayIcon.setToolTip(createToolTip());
    }

    private void prepareCheckTokenAndServiceJob() {

        ServiceStatus serviceStatus = new ServiceStatus(dataParser);
        CheckTokenAndServiceJob checkTokenAndServiceJob = new CheckTokenAndServiceJob(
                serviceStatus,
                requestHandler
        );

        CheckTokenAndServiceJob.addTokenAndServiceValidationListener(this);
        startCheckTokenAndServiceJob(checkTokenAndServiceJob);
    }

    private String createToolTip() {
        // If buildVersionNumber returns "1.2.3", the tooltip reads "AC-1.2.3".
        return String.format("%s-%s", "AC", versionNumberController.buildVersionNumber());
    }

    private PopupMenu createPopupMenu() {

        PopupMenu popupMenu = new PopupMenu();
        MenuItem accountItem = accountMenuItem();
        MenuItem aboutItem = aboutMenuItem();
        MenuItem exitItem = exitMenuItem();

        popupMenu.add(accountItem);
        popupMenu.add(aboutItem);
        popupMenu.add(exitItem);

        return prepareCorrectFont(popupMenu);
    }

    private PopupMenu prepareCorrectFont(PopupMenu popupMenu) {

        // At 120 dpi the scaled font is used; at exactly 96 dpi the normal one is. Menu items with
        // no font of their own take it from the popup menu.
        if (Toolkit.getDefaultToolkit().getScreenResolution() > DPI_SCALE) {
            popupMenu.setFont(SCALED_FONT);
        } else {
            popupMenu.setFont(NORMAL_FONT);
        }
        return popupMenu;
    }

    private MenuItem accountMenuItem() {
        return buildMenuItem("Account", this::openLoginDialog);
    }

    private MenuItem aboutMenuItem() {
        return buildMenuItem("About", this::openAboutDialog);
    }

    private MenuItem exitMenuItem() {
        return buildMenuItem("Exit", this::exit);
    }

    private void exit(ActionEvent actionEvent) {
        log.info("Tray icon shutting down. Sending 0 exit code");
        // Ends the whole JVM, including the scheduler thread and any open dialogs.
        System.exit(0);
    }

    private void openAboutDialog(ActionEvent actionEvent) {
        AboutDialog.getInstance(appearance, dataParser).showCentered();
    }

    private MenuItem buildMenuItem(String itemName, ActionListener action) {
        MenuItem menuItem = new MenuItem(itemName);
        menuItem.addActionListener(action);
        return menuItem;
    }

    private boolean systemTrayNotSupported() {
        return !SystemTray.isSupported();
    }

    private boolean isTrayIconUnsupported() {

        if (systemTrayNotSupported()) {
            log.warn("System tray not supported.");
            return true;
        }

        return false;
    }

    private void openLoginDialog(ActionEvent event) {
        // getInstance reloads the stored credentials into the existing window before it is centred
        // and shown.
        LoginDialog.getInstance(
                appearance,
                requestHandler,
                credentialsFileHandler
        ).showCentered();
    }

    /**
     * Both values are seconds read from configuration; with an initial delay of 5 and a period of
     * 60, the first check runs 5 seconds after construction and then every 60 seconds. A value
     * that is not a number makes Integer.valueOf throw NumberFormatException from the constructor.
     * With scheduleAtFixedRate, if one run throws, no later runs are executed.
     */
    private void startCheckTokenAndServiceJob(CheckTokenAndServiceJob checkTokenAndServiceJob) {

        ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();

        int initialDelay = Integer.valueOf(
                TrayIconProperties.getCfgProperty(SCHEDULER_INITIAL_DELAY)
        );

        int period = Integer.valueOf(
                TrayIconProperties.getCfgProperty(SCHEDULER_PERIOD)
        );

        service.scheduleAtFixedRate(
                checkTokenAndServiceJob,
                initialDelay,
                period,
                TimeUnit.SECONDS
        );
    }
}
