/*
 * Builds a single system tray icon whose right-click menu opens a status dialog, a proxy dialog
 * and a path-configuration dialog. The icon image is loaded from the classpath, scaled to the
 * tray's width and shared with every dialog it opens. Menu labels, image height and dialog
 * behaviour come from the global property service. Callers obtain the instance through getInstance
 * and then call start to place it in the tray; the menu handlers later consult the status service
 * the instance was first created with.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.core.ui;

import com.solraria.tisweb.osgi.dmm.trayicon.api.DmmTrayIcon;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.CheckStatusService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.DisplayDialogService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.service.TrayIconPropertiesManagerService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.ui.component.JFrameFactory;
import com.solraria.tisweb.osgi.dmm.trayicon.api.ui.component.PopupMenuWrapper;
import com.solraria.tisweb.osgi.dmm.trayicon.core.service.DefaultDisplayDialogService;
import com.solraria.tisweb.osgi.dmm.trayicon.core.service.DefaultTrayIconPropertiesManagerService;
import com.solraria.tisweb.osgi.dmm.trayicon.core.ui.component.DefaultJFrameFactory;
import com.solraria.tisweb.osgi.dmm.trayicon.core.ui.component.DefaultPopupMenuWrapper;
import com.solraria.tisweb.osgi.dmm.trayicon.core.ui.view.DefaultPathDialog;
import com.solraria.tisweb.osgi.dmm.trayicon.core.ui.view.ProxyDialog;
import com.solraria.tisweb.osgi.dmm.trayicon.core.ui.view.StatusDialog;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Objects;

import javax.imageio.ImageIO;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Represents an icon that is used in the system tray.
 * Implements singleton pattern.
 */
@Slf4j
@AllArgsConstructor
public class DefaultDmmTrayIcon implements DmmTrayIcon {

    private static final String ICON_IMAGE_PATH = "dmm-image.png";
    private static final String STATUS_MENU_ITEM_LABEL_PROPERTY_KEY = "statusMenuItemLabel";
    private static final String PROXY_MENU_ITEM_LABEL_PROPERTY_KEY = "proxyMenuItemLabel";
    private static final String INHERIT_ASPECT_RATIO_PROPERTY_KEY = "inheritAspectRatio";
    private static final String ACTION_FORBIDDEN_DURING_UPDATE = "The requested action is forbidden during an update.";
    private static final String PATH_CONFIGURATION_ITEM_LABEL_PROPERTY_KEY = "pathConfigurationItemLabel";

    /**
     * Field initializers run before the constructor body, so properties is already set when
     * getTrayIconImage and createPopupMenu read labels and sizes from it.
     */
    private final TrayIconPropertiesManagerService properties = DefaultTrayIconPropertiesManagerService.getInstance();
    private final DisplayDialogService displayDialogService = new DefaultDisplayDialogService();


    private final CheckStatusService checkStatusService;
    private final TrayIcon trayIcon;
    private final Image image;

    /**
     * The image must be loaded first because both the TrayIcon and the dialogs opened from the
     * menu use it; an IOException here aborts construction entirely.
     */
    private DefaultDmmTrayIcon(CheckStatusService checkStatusService) throws IOException {
        this.checkStatusService = checkStatusService;
        this.image = getTrayIconImage();
        this.trayIcon = new TrayIcon(image);
        this.trayIcon.setImageAutoSize(true);
        this.trayIcon.setPopupMenu(createPopupMenu());
    }

    /**
     * Returns instance of singleton class {@link DefaultDmmTrayIcon}
     *
     * @return instance of singleton
     */
    public static DefaultDmmTrayIcon getInstance(CheckStatusService checkStatusService) {
        // Created lazily on first call; later calls return the same object and ignore their
        // checkStatusService argument. If loading the image fails, instance stays null, null is
        // returned, and the next call tries again.
        if (Objects.isNull(instance)) {
            try {
                instance = new DefaultDmmTrayIcon(checkStatusService);
            } catch (IOException e) {
                log.error("Couldn't load TrayIcon image");
            }
        }
        return instance;
    }

    private static DefaultDmmTrayIcon instance;

    /**
     * Method to activate icon in system tray.
     */
    @Override
    public void start() {
        try {
            // The icon appears in the tray only after this call.
            SystemTray.getSystemTray().add(trayIcon);
        } catch (AWTException exc) {
            log.error("Couldn't set tray icon", exc);
        }
    }

    /**
     * Creates popup menu for tray icon.
     *
     * @return built menu for tray icon.
     */
    private PopupMenu createPopupMenu() {
        PopupMenuWrapper popupMenuWrapper = new DefaultPopupMenuWrapper();
        // Items appear in the order added: status, proxy, path configuration.
        popupMenuWrapper.buildMenuItem(properties.getGlobalProperty(STATUS_MENU_ITEM_LABEL_PROPERTY_KEY), this::openStatusDialog);
        popupMenuWrapper.buildMenuItem(properties.getGlobalProperty(PROXY_MENU_ITEM_LABEL_PROPERTY_KEY), this::openProxyDialog);
        popupMenuWrapper.buildMenuItem(properties.getGlobalProperty(PATH_CONFIGURATION_ITEM_LABEL_PROPERTY_KEY), this::openPathConfigurationDialog);
        return popupMenuWrapper.getPopupMenu();
    }

    /**
     * Initiates opening and display of status dialog.
     *
     * @param actionEvent event that triggers action.
     */
    private void openStatusDialog(ActionEvent actionEvent) {
        StatusDialog.getInstance(image, checkStatusService, displayDialogService).showDialog();
    }

    /**
     * Initiates opening and display dialog.
     *
     * @param actionEvent event that triggers action.
     */
    private void openProxyDialog(ActionEvent actionEvent) {
        // While the status service reports UPDATING, the proxy dialog is not opened; a warning
        // with no parent component is shown instead.
        if (checkStatusService.checkStatus() == CheckStatusService.Status.UPDATING) {
            displayDialogService.showWarningDialog(null, ACTION_FORBIDDEN_DURING_UPDATE);
            return;
        } else {
            ProxyDialog.getInstance(image, displayDialogService).showDialog();
        }
    }

    /**
     * Initiates opening and display dialog.
     *
     * @param actionEvent event that triggers action.
     */
    private void openPathConfigurationDialog(ActionEvent actionEvent) {
        JFrameFactory jFrameFactory = DefaultJFrameFactory.getInstance();
        DefaultPathDialog
                .getInstance(image, jFrameFactory)
                .showDialog();
    }

    /**
     * Loads the tray icon image from resources and scales it.
     *
     * @return Image.
     * @throws IOException if image couldn't be loaded.
     */
    private Image getTrayIconImage() throws IOException {
        BufferedImage loadedImage = ImageIO.read(getClass().getClassLoader().getResourceAsStream(ICON_IMAGE_PATH));
        // A temporary TrayIcon is built only to learn the width the platform gives tray icons.
        int trayIconWidth = new TrayIcon(loadedImage).getSize().width;
        // The height comes from the inheritAspectRatio property. Image.getScaledInstance treats a
        // negative dimension as "keep the aspect ratio", so a value of -1 with a 16-pixel tray
        // width turns a 64x32 image into 16x8.
        return loadedImage.getScaledInstance(trayIconWidth, properties.getGlobalIntegerProperty(INHERIT_ASPECT_RATIO_PROPERTY_KEY), Image.SCALE_SMOOTH);
    }

}
