package com.solraria.tisweb.osgi.dmm.trayicon.core.ui.component;

import com.solraria.tisweb.osgi.dmm.trayicon.api.service.TrayIconPropertiesManagerService;
import com.solraria.tisweb.osgi.dmm.trayicon.api.ui.component.FileChooser;
import com.solraria.tisweb.osgi.dmm.trayicon.api.ui.component.UiScaling;
import com.solraria.tisweb.osgi.dmm.trayicon.core.service.DefaultTrayIconPropertiesManagerService;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import lombok.AllArgsConstructor;

/**
 * Class contains methods for directory chooser configuration
 */
@AllArgsConstructor
public class DefaultFileChooser implements FileChooser {

    private static final String CHOOSE_FOLDER_DIALOG_TITLE_KEY = "chooseFolderDialogTitle";

    private final TrayIconPropertiesManagerService properties = DefaultTrayIconPropertiesManagerService.getInstance();
    private final UiScaling uiScaling;

    /**
     * Creates file chooser and retrieves chosen file path.
     *
     * @param jFrame being top level component
     * @param currentTypedDirectory directory the chooser starts in and returned when nothing is chosen
     * @return path to chosen directory
     */
    @Override
    public String build(JFrame jFrame, String currentTypedDirectory) {
        JFileChooser fileChooser = buildFileChooser();
        // If the typed path does not exist, JFileChooser falls back to its default directory.
        fileChooser.setCurrentDirectory(new File(currentTypedDirectory));
        int dialogResult = fileChooser.showOpenDialog(jFrame);

        // Cancel, a closed dialog or an error all keep the caller's current text, so the field is
        // left unchanged.
        if (dialogResult != JFileChooser.APPROVE_OPTION) {
            return currentTypedDirectory;
        }
        return fileChooser.getSelectedFile().getAbsolutePath();
    }

    /**
     * Creates and configures JFileChooser.
     *
     * @return instance of JFileChooser
     */
    private JFileChooser buildFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setDialogTitle(properties.getProperty(CHOOSE_FOLDER_DIALOG_TITLE_KEY));
        uiScaling.scaleJFileChooser(fileChooser);
        return fileChooser;
    }

}
