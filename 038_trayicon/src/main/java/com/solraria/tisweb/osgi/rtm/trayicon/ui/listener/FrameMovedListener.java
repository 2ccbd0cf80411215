/*
 * Switches a frame's fonts between a normal and a scaled size each time the frame is moved, based
 * on the screen resolution the toolkit reports at that moment. The content pane's current font
 * size is the only state, marking which font is in use. Resize, show and hide events are ignored.
 */
package com.solraria.tisweb.osgi.rtm.trayicon.ui.listener;

import com.solraria.tisweb.osgi.rtm.trayicon.ui.ThinClientTrayIcon;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JFrame;
import javax.swing.UIManager;

/**
 * Component listener class, which in case of changing dpi screen resolution, switches the fonts of JFrame object
 * between normal and scaled size.
 */
public class FrameMovedListener implements ComponentListener {

    private static final String OPTION_PANE_MESSAGE_FONT = "OptionPane.messageFont";
    private static final String OPTION_PANE_BUTTON_FONT = "OptionPane.buttonFont";

    private JFrame jFrame;

    @Override
    public void componentResized(ComponentEvent e) {
        // do nothing
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        // If this size matches neither the normal nor the scaled font, neither branch below runs
        // and the fonts stay unchanged.
        int currentFontSize = jFrame.getContentPane().getFont().getSize();
        int currentDPI = Toolkit.getDefaultToolkit().getScreenResolution();

        if (currentDPI > ThinClientTrayIcon.DPI_SCALE && currentFontSize == ThinClientTrayIcon.NORMAL_FONT.getSize()) {
            updateJFrame(ThinClientTrayIcon.SCALED_FONT);
            return;
        }

        if (currentDPI <= ThinClientTrayIcon.DPI_SCALE && currentFontSize == ThinClientTrayIcon.SCALED_FONT.getSize()) {
            updateJFrame(ThinClientTrayIcon.NORMAL_FONT);
        }
    }

    @Override
    public void componentShown(ComponentEvent e) {
        // do nothing
    }

    @Override
    public void componentHidden(ComponentEvent e) {
        // do nothing
    }

    private void updateJFrame(Font font) {
        // These defaults are read when option panes are built, so dialogs shown later pick up the
        // same font.
        UIManager.put(OPTION_PANE_MESSAGE_FONT, font);
        UIManager.put(OPTION_PANE_BUTTON_FONT, font);

        ThinClientTrayIcon.changeFont(jFrame.getContentPane(), font);

        // Revalidating before repainting lays the components out again for the new text sizes
        // before they are redrawn.
        jFrame.revalidate();
        jFrame.repaint();
    }

    public FrameMovedListener(JFrame jFrame) {
        this.jFrame = jFrame;
    }
}
