package com.solraria.tisweb.osgi.rtm.trayicon.ui.listener;

import com.solraria.tisweb.osgi.rtm.trayicon.ui.ThinClientTrayIcon;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * Class, which update version in tooltip text of ThinClient Tray Icon
 */
public class VersionChangeListener implements MouseMotionListener {

    private ThinClientTrayIcon thinClientTrayIcon;

    /**
     * Dragging needs no refresh, since mouseMoved already covers hovering.
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        // do nothing
    }

    /**
     * Listener invokes updating version method
     *
     * @param e object containing information about mouse position and issued event.
     * @see ThinClientTrayIcon
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        // The tooltip is refreshed on every mouse move over the component, so the version shown
        // follows the current version file.
        thinClientTrayIcon.updateVersionTooltip();
    }

    public VersionChangeListener(ThinClientTrayIcon thinClientTrayIcon) {
        this.thinClientTrayIcon = thinClientTrayIcon;
    }
}
