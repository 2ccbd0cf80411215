package com.solraria.tisweb.osgi.dmm.trayicon.core.ui.component;

import com.solraria.tisweb.osgi.dmm.trayicon.api.ui.component.JFrameFactory;
import com.solraria.tisweb.osgi.dmm.trayicon.core.ui.listener.FrameMovedListener;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.Objects;

import javax.swing.JFrame;
import javax.swing.JPanel;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Common class for services operations on JFrames in scale of whole application.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class DefaultJFrameFactory implements JFrameFactory {

    /**
     * Lazy and unsynchronised, so it is meant to be used from the event dispatch thread only.
     */
    private static DefaultJFrameFactory instance;

    /**
     * Returns single instance of this class.
     *
     * @return instance of this class.
     */
    public static DefaultJFrameFactory getInstance() {
        if (Objects.isNull(instance)) {
            instance = new DefaultJFrameFactory();
        }
        return instance;
    }

    /**
     * Configures the given frame as a view.
     *
     * @param title is {@link String} containing title of view.
     * @param jFrame is {@link JFrame} that will become modified.
     * @param minimumDimension is {@link Dimension} that is set as minimum dimension of modified JFrame.
     * @param upScaledDimension is {@link Dimension} used as the high DPi dimension of modified JFrame.
     * @param mainPanel is {@link JPanel} representing main component of modified JFrame.
     */
    @Override
    public void createView(String title, JFrame jFrame, Dimension minimumDimension, Dimension upScaledDimension, JPanel mainPanel) {
        // Order matters: content and listener are added before pack() sizes the frame to its
        // preferred size. Calling this twice on the same frame adds a second panel and a second
        // listener.
        jFrame.getContentPane().add(mainPanel);
        jFrame.setMinimumSize(minimumDimension);
        jFrame.addComponentListener(new FrameMovedListener(jFrame, minimumDimension, upScaledDimension));
        jFrame.setTitle(title);
        jFrame.setResizable(false);
        jFrame.setAutoRequestFocus(true);
        jFrame.revalidate();
        jFrame.repaint();
        jFrame.pack();
    }

    /**
     * Displays a window in the center of the screen.
     *
     * @param jFrame displayed in the center of the screen
     */
    @Override
    public void showCentered(JFrame jFrame) {
        // A null argument centers the frame on the screen.
        jFrame.setLocationRelativeTo(null);

        // Only a hidden or unfocused frame is restored from minimized and shown again; a frame
        // that is already visible and focused is only recentered.
        if (!jFrame.isVisible() || !jFrame.hasFocus()) {
            jFrame.setState(Frame.NORMAL);
            jFrame.setVisible(true);
            jFrame.setAlwaysOnTop(false);
        }
    }
}
