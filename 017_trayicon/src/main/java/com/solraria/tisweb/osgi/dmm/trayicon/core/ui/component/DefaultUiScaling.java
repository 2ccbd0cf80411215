package com.solraria.tisweb.osgi.dmm.trayicon.core.ui.component;

import com.solraria.tisweb.osgi.dmm.trayicon.api.service.TrayIconPropertiesManagerService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.ui.component.UiScaling;
import com.solraria.tisweb.osgi.dmm.trayicon.core.service.DefaultTrayIconPropertiesManagerService;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.util.Arrays;
import java.util.Objects;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.UIManager;

/**
 * Common class for services operations performed throughout whole DmmTrayIcon application.
 * Implements singleton pattern.
 */
public class DefaultUiScaling implements UiScaling {

    private static final String DPI_SCALE_PROPERTY_KEY = "dpiScale";
    private static final String FONT_SIZE_MULTIPLIER_PROPERTY_KEY = "fontSizeMultiplier";
    private static final String OPTION_PANE_MESSAGE_FONT_PROPERTY_KEY = "optionPaneMessageFont";
    private static final String OPTION_PANE_BUTTON_FONT_PROPERTY_KEY = "optionPaneButtonFont";
    private static final String FONT_PROPERTY_KEY = "font";

    private static DefaultUiScaling instance;

    private final Font scaledFont;
    private final Font normalFont;
    private final TrayIconPropertiesManagerService properties = DefaultTrayIconPropertiesManagerService.getInstance();

    private DefaultUiScaling() {
        // Properties hold UIManager key names, not font values. If the key has no UIManager entry,
        // the font is null and the constructor throws.
        Font labelFont = UIManager.getFont(properties.getGlobalProperty(FONT_PROPERTY_KEY));
        // For example, a 12 pt base font with a multiplier of 1.5 gives 18. The multiplier must
        // parse as a float, or a NumberFormatException is thrown.
        float scaledFontSize = labelFont.getSize() * Float.valueOf(properties.getGlobalProperty(FONT_SIZE_MULTIPLIER_PROPERTY_KEY));
        scaledFont = UIManager.getFont(properties.getGlobalProperty(FONT_PROPERTY_KEY)).deriveFont(scaledFontSize);
        normalFont = UIManager.getFont(properties.getGlobalProperty(FONT_PROPERTY_KEY));
    }

    /**
     * Returns single instance of this class.
     *
     * @return instance of this class.
     */
    public static DefaultUiScaling getInstance() {
        if (Objects.isNull(instance)) {
            instance = new DefaultUiScaling();
        }
        return instance;
    }

    /**
     * Adjusts {@link JFrame} to high DPi requirements.
     *
     * @param jFrame             is {@link JFrame} that going to be adjust to high DPi.
     * @param minimumDefaultSize contains {@link Dimension} which will be applied as small DPi default size to the {@link JFrame} going to be adjusted.
     * @param upScaledSize       contains {@link Dimension} which will be applied as high DPi default size to the {@link JFrame} going to be adjusted.
     */
    @Override
    public void scaleJFrame(JFrame jFrame, Dimension minimumDefaultSize, Dimension upScaledSize) {
        int currentFontSize = jFrame.getContentPane().getFont().getSize();
        int currentDPI = Toolkit.getDefaultToolkit().getScreenResolution();

        // The current font size acts as a marker of the frame's current state, so the frame is
        // switched only when its scale differs from the DPI. This prevents repeated rescaling on
        // every move event. A font of any other size is never changed.
        if (currentDPI > properties.getGlobalIntegerProperty(DPI_SCALE_PROPERTY_KEY) && currentFontSize == normalFont.getSize()) {
            updateJFrame(jFrame, scaledFont, upScaledSize);
        }
        else if (currentDPI <= properties.getGlobalIntegerProperty(DPI_SCALE_PROPERTY_KEY) && currentFontSize == scaledFont.getSize()) {
            updateJFrame(jFrame, normalFont, minimumDefaultSize);
        }
    }

    /**
     * Adjusts {@link PopupMenu} to high DPi requirements.
     *
     * @param popupMenu is {@link PopupMenu} that going to be adjust to high DPi.
     */
    @Override
    public PopupMenu scalePopupMenu(PopupMenu popupMenu) {
        if (isHDPi()) {
            popupMenu.setFont(scaledFont);
            return popupMenu;
        }
        popupMenu.setFont(normalFont);
        return popupMenu;
    }

    /**
     * Adjusts {@link JDialog} to high DPi requirements.
     *
     * @param jDialog          is {@link JDialog} that going to be adjusted to high DPi.
     * @param minimumDimension contains {@link Dimension} which will be applied as small DPi default size of the dialog going to be adjusted.
     * @param upScaledDimension contains {@link Dimension} which will be applied as high DPi default size of the dialog going to be adjusted.
     */
    @Override
    public JDialog scaleJDialog(JDialog jDialog, Dimension minimumDimension, Dimension upScaledDimension) {
        if (isHDPi()) {
            jDialog.setFont(scaledFont);
            jDialog.setSize(upScaledDimension);
            return jDialog;
        }
        jDialog.setFont(normalFont);
        jDialog.setSize(minimumDimension);
        return jDialog;
    }

    /**
     * Adjusts {@link JFileChooser} to high DPi requirements.
     *
     * @param jFileChooser is {@link JFileChooser} that going to be adjusted to high DPi.
     */
    @Override
    public JFileChooser scaleJFileChooser(JFileChooser jFileChooser) {
        if (isHDPi()) {
            changeFont(jFileChooser, scaledFont);
            jFileChooser.setFont(scaledFont);
            return jFileChooser;
        }
        changeFont(jFileChooser, normalFont);
        jFileChooser.setFont(normalFont);
        return jFileChooser;
    }

    /**
     * Determines if actual screen resolution is greater than dpiScale property.
     *
     * @return True - if current resolution is bigger, otherwise False.
     */
    private boolean isHDPi() {
        return Toolkit.getDefaultToolkit().getScreenResolution() > properties.getGlobalIntegerProperty(DPI_SCALE_PROPERTY_KEY);
    }

    /**
     * Method dedicated to update specific {@link JFrame}
     *
     * @param jFrame        is {@link JFrame} that going to be updated.
     * @param newFont       is {@link Font} that should be applied to updated {@link JFrame}.
     * @param newDimensions are {@link Dimension} that should be applied to updated {@link JFrame}.
     */
    private void updateJFrame(JFrame jFrame, Font newFont, Dimension newDimensions) {
        // Changing these UIManager keys is global, so JOptionPane dialogs created afterwards use
        // the new font too.
        UIManager.put(properties.getGlobalProperty(OPTION_PANE_MESSAGE_FONT_PROPERTY_KEY), newFont);
        UIManager.put(properties.getGlobalProperty(OPTION_PANE_BUTTON_FONT_PROPERTY_KEY), newFont);
        changeFont(jFrame.getContentPane(), newFont);
        jFrame.setSize(newDimensions);
        jFrame.revalidate();
        jFrame.repaint();
    }

    /**
     * Recursive method dedicated to update components belonging to specific {@link JFrame}
     *
     * @param component is {@link Component} that going to be updated.
     * @param font      is {@link Font} that should be applied to updated {@link Component}.
     */
    private void changeFont(Component component, Font font) {
        // Recursion reaches every nested component; Swing components are Containers, so their
        // internals are included.
        component.setFont(font);
        if (component instanceof Container) {
            Arrays.stream(((Container) component).getComponents()).forEach(c -> changeFont(c, font));
        }
    }

}
