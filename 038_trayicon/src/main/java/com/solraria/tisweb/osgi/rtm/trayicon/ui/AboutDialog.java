/*
 * Single About window showing product, application and version text, with a window icon that
 * follows the latest status check. Construction registers the frame as a listener with
 * CheckTokenAndServiceJob, so status callbacks swap the icon among the images Appearance supplies.
 * getInstance creates the frame once and refreshes the version text on every call, and
 * showCentered displays it. Closing disposes the frame but keeps the instance and its
 * registration, so a later getInstance returns the same frame.
 */
package com.solraria.tisweb.osgi.rtm.trayicon.ui;

import com.solraria.tisweb.osgi.rtm.trayicon.file.handler.impl.DataParser;
import com.solraria.tisweb.osgi.rtm.trayicon.scheduler.CheckTokenAndServiceJob;
import com.solraria.tisweb.osgi.rtm.trayicon.scheduler.TokenAndServiceValidationStatus;
import com.solraria.tisweb.osgi.rtm.trayicon.ui.controller.VersionNumberController;
import com.solraria.tisweb.osgi.rtm.trayicon.ui.listener.FrameMovedListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
class AboutDialog extends JFrame implements TokenAndServiceValidationStatus {

    private static final Logger log = LoggerFactory.getLogger(AboutDialog.class);

    private static final String PRODUCT_NAME = "TISWEB-RTM";
    private static final String APPLICATION_NAME = "AC - Authentication Client";
    private static final String TITLE = "TISWEB-RTM-AC About";
    private static final String CLOSE_BUTTON_CAPTION = "Close";

    private static final int MIN_WIDTH = 400;
    private static final int MIN_HEIGHT = 200;

    /**
     * Created lazily in getInstance and never reset, even after dispose.
     */
    private static AboutDialog instance = null;

    private DataParser dataParser;
    private VersionNumberController versionNumberController;
    private JLabel versionLabel;
    private Appearance appearance;

    private AboutDialog(Appearance appearance, DataParser dataParser) {
        super(TITLE);
        this.appearance = appearance;
        this.dataParser = dataParser;
        // addComponents must run before createView, because the version label is built from
        // versionNumberController, which addComponents assigns; reversing the two calls fails with
        // a NullPointerException.
        addComponents();
        createView();
        // The starting icon is looked up by ThinClientTrayIcon.actualIconKey; a key that
        // Appearance does not hold yields a null image.
        changeImage(this.appearance.getWindowImage(ThinClientTrayIcon.actualIconKey));
    }

    static AboutDialog getInstance(Appearance appearance, DataParser dataParser) {
        // Later calls ignore their arguments and reuse the first appearance and dataParser.
        if(Objects.isNull(instance)) {
            instance = new AboutDialog(appearance, dataParser);
        }
        instance.refreshVersionLabel();
        return instance;
    }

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

    private void changeImage(Image image) {
        setIconImage(image);
        revalidate();
        repaint();
    }

    private void createView() {
        JPanel aboutPanel = createAboutPanel();
        JPanel buttonPanel = createButtonPanel();

        add(aboutPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.PAGE_END);

        pack();
        setResizable(false);
        setAutoRequestFocus(true);
        // Set after pack, so a packed size below 400 by 200 is enlarged to that minimum.
        setMinimumSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
    }

    private void addComponents() {
        CheckTokenAndServiceJob.addTokenAndServiceValidationListener(this);
        addComponentListener(new FrameMovedListener(this));
        versionNumberController = VersionNumberController.getInstance(dataParser);
    }

    void showCentered() {
        setLocationRelativeTo(null);
        // An already visible frame is only re-centred, not shown again.
        if (!isVisible()) {
            setVisible(true);
            setAlwaysOnTop(false);
        }
    }

    private JPanel createAboutPanel() {
        JPanel panel = new JPanel();

        Box vBox = Box.createVerticalBox();
        // Assigns versionLabel, which must happen before it is added to the box below.
        createVersionNameField();

        vBox.add(createApplicationProductNameField());
        vBox.add(createApplicationNameField());
        vBox.add(versionLabel);

        // A GridBagLayout with one child and no constraints keeps the box centred in the panel.
        panel.setLayout(new GridBagLayout());
        panel.add(vBox);
        return panel;
    }

    private void refreshVersionLabel() {
        // Needs versionLabel, so it works only after construction has built the view.
        versionLabel.setText(versionNumberController.buildVersionNumber());
    }

    private JLabel createApplicationProductNameField() {
        return createCenteredLabel(PRODUCT_NAME);
    }

    private JLabel createApplicationNameField() {
        return createCenteredLabel(APPLICATION_NAME);
    }

    private void createVersionNameField() {
       versionLabel = createCenteredLabel(versionNumberController.buildVersionNumber());
    }

    private JLabel createCenteredLabel(String caption) {
        JLabel label = new JLabel(caption);
        label.setAlignmentX(CENTER_ALIGNMENT);
        return label;
    }

    private JPanel createButtonPanel() {
        JButton backButton = createBackButton();
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(backButton);
        return buttonPanel;
    }

    private JButton createBackButton() {
        JButton backButton = new JButton(CLOSE_BUTTON_CAPTION);
        backButton.addActionListener(this::onCancel);
        return backButton;
    }

    private void onCancel(ActionEvent actionEvent) {
        // dispose releases the window, but the singleton and its listener registration survive, so
        // the frame can be shown again.
        dispose();
    }
}
