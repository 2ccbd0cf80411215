/*
 * Shows a Swing file chooser frame and blocks the calling thread until the user approves, cancels
 * or closes it, then returns the chosen directory and files. getSelectedFiles resets result, shows
 * the frame, applies the filter for the requested FileVariant and waits on jFileChooser as a
 * monitor. onDialogAction records an approved selection and disposes the frame, and the window
 * listener's notify then wakes the waiting caller. On Windows, directory changes trigger an
 * asynchronous preselection of matching files, computed on the executor and applied on the event
 * thread. The chooser is built once and reused for every request.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.hdd;

import com.solraria.tisweb.osgi.dmm.device.api.file.FileVariant;
import com.solraria.tisweb.osgi.dmm.device.api.file.TachographFileTypePredicates;
import com.solraria.tisweb.osgi.dmm.httpserver.usersettings.DefaultPathConfigurationProperties;
import com.solraria.tisweb.osgi.dmm.httpserver.usersettings.UserSettings;
import com.solraria.tisweb.osgi.dmm.httpserver.usersettings.UserSettingsService;
import com.solraria.tisweb.osgi.dmm.httpserver.util.OS;
import com.google.common.collect.ImmutableMap;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class PathSelectionDialog extends JFrame implements PathProvider {

    /**
     * Minimum delay in milliseconds between a directory change and applying the preselection; the
     * file listing runs in parallel with this wait.
     */
    private static final int SET_SELECTED_FILES_DELAY = 250;

    private static final String DIALOG_TITLE = "Choose folder... ";

    private static final String FONT_KEY = "Label.font";
    private static final String ALL_FILES_FILTER_DESCRIPTION = "All Files";
    private static final String COMMON_FILES_FILTER_DESCRIPTION = "European Files (DDD)";
    private static final String FRENCH_FILES_FILTER_DESCRIPTION = "French Files (C1, V1, A1)";
    private static final String SPANISH_FILES_FILTER_DESCRIPTION = "Spanish Files (TGD)";
    /**
     * scaleJFileChooser enlarges fonts by FONT_SIZE_MULTIPLIER only when the screen DPI is above
     * this value.
     */
    private static final int DPI_SCALE = 96;
    private static final float FONT_SIZE_MULTIPLIER = 1.5f;

    /**
     * Holds one filter per FileVariant; getSelectedFiles looks up the requested variant here, so a
     * variant with no entry yields a null filter.
     */
    private static final Map<FileVariant, FileFilter> FILE_FILTERS = ImmutableMap.<FileVariant, FileFilter>builder()
            .put(FileVariant.ALL, new PredicateFileFilter(TachographFileTypePredicates.predicate(), ALL_FILES_FILTER_DESCRIPTION))
            .put(FileVariant.COMMON, new PredicateFileFilter(TachographFileTypePredicates.commonFilePredicate(), COMMON_FILES_FILTER_DESCRIPTION))
            .put(FileVariant.SPAIN, new PredicateFileFilter(TachographFileTypePredicates.spanishFilePredicate(), SPANISH_FILES_FILTER_DESCRIPTION))
            .put(FileVariant.FRANCE, new PredicateFileFilter(TachographFileTypePredicates.frenchFilePredicate(), FRENCH_FILES_FILTER_DESCRIPTION))
            .build();

    private final ScheduledExecutorService executor;
    private final UserSettingsService userSettingsService;
    private final JFileChooser jFileChooser;
    /**
     * Written by onDialogAction on the event thread and read by getSelectedFiles after it wakes;
     * it is reset to empty at the start of each request.
     */
    private Optional<FileSelection> result;

    public PathSelectionDialog(ScheduledExecutorService executor,
                               UserSettingsService userSettingsService) throws HeadlessException {

        this.executor = executor;
        this.userSettingsService = userSettingsService;
        jFileChooser = createFileChooser();
        scaleJFileChooser(jFileChooser);
        add(jFileChooser);
        setAlwaysOnTop(true);
        // Added once here, as the dialog is shown again for every request.
        jFileChooser.addActionListener(this::onDialogAction);
        jFileChooser.addPropertyChangeListener(this::onPropertyChange);
        // unlock the dialog when closes
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent windowEvent) {
                // Wakes the caller blocked in getSelectedFiles once the frame is disposed after
                // approve, cancel or window close.
                synchronized (jFileChooser) {
                    jFileChooser.notify();
                }
            }
        });
    }

    private JFileChooser createFileChooser() {
        // Starts in the home directory; getInitialPath replaces this with the configured default
        // folder when that folder exists.
        final JFileChooser jFileChooser = new DirectoryWithVisibleFilesChooser(FileSystemView.getFileSystemView().getHomeDirectory());
        // Disabling the generic accept-all filter limits the user to the four entries of
        // FILE_FILTERS.
        jFileChooser.setAcceptAllFileFilterUsed(false);
        FILE_FILTERS.values().forEach(jFileChooser::addChoosableFileFilter);
        getInitialPath().ifPresent(jFileChooser::setCurrentDirectory);
        return jFileChooser;
    }

    private void onDialogAction(final ActionEvent actionEvent) {
        // Any other command, such as cancel, leaves result empty; both cases dispose the frame,
        // which fires windowClosed and releases the waiting caller.
        if ("ApproveSelection".equals(actionEvent.getActionCommand())) {
            result = Optional.of(getFileSelection());
        }
        dispose();
    }

    public void onPropertyChange(final PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("directoryChanged")) {
            final File path = (File) evt.getNewValue();
            preselectFiles(path);
        }
    }

    private void preselectFiles(final File path) {
        // Preselection happens only on Windows; on other systems the user selects files by hand.
        if (OS.detectCurrentOs() != OS.WINDOWS) {
            return;
        }
        // Captured now so the background listing uses the filter that was active at the directory
        // change, even if the user switches filters meanwhile.
        FileFilter fileFilter = jFileChooser.getFileFilter();
        // Keeps only regular files that pass the filter; directories are removed first because
        // PredicateFileFilter accepts every directory.
        Supplier<File[]> getFilesSupplier = () -> Stream.of(path.listFiles())
                .filter(f -> f.isFile())
                .filter(f -> fileFilter.accept(f))
                .collect(Collectors.toList())
                .toArray(new File[0]);
        Supplier<Object> delaySupplier = () -> {
            try {
                Thread.sleep(SET_SELECTED_FILES_DELAY);
            } catch (InterruptedException e) {
                log.error("Thread interrupted");
            }
            return null;
        };
        // Runs once both the listing and the delay finish, then switches to the event thread; the
        // directory check drops results if the user has since moved elsewhere.
        BiConsumer<File[], Object> setSelectionConsumer = (files, o) -> EventQueue.invokeLater(() -> {
            if (jFileChooser.getCurrentDirectory().equals(path)) {
                // Goes through DirectoryWithVisibleFilesChooser.setSelectedFiles, which also
                // enables the approve button only for a non-empty selection.
                jFileChooser.setSelectedFiles(files);
            }
        });

        // The listing and the delay run concurrently on the executor, so the selection is applied
        // after whichever of the two finishes later.
        CompletableFuture.supplyAsync(getFilesSupplier, executor)
                .thenAcceptBothAsync(
                        CompletableFuture.supplyAsync(delaySupplier, executor),
                        setSelectionConsumer,
                        executor);
    }

    private FileSelection getFileSelection() {
        final File[] files = jFileChooser.getSelectedFiles();
        final FileFilter fileFilter = jFileChooser.getFileFilter();
        // A single selected directory becomes the result's directory; otherwise the current
        // directory is used, e.g. picking two files in /data gives /data.
        final Path selectedDirectory = files.length == 1 && files[0].isDirectory() ?
                files[0].toPath() :
                jFileChooser.getCurrentDirectory().toPath();

        final List<Path> selectedFiles = Arrays.stream(files)
                .map(f -> f.isDirectory() ? f.listFiles() : new File[]{f})
                .flatMap(Stream::of)
                .filter(File::isFile)
                .filter(fileFilter::accept)
                .map(f -> Paths.get(f.getAbsolutePath()))
                .collect(Collectors.toList());

        log.info("Found {} files for selected filter: {}", selectedFiles.size(), fileFilter.getDescription());

        return new FileSelection(selectedDirectory, selectedFiles);
    }

    @Override
    public Optional<FileSelection> getSelectedFiles(FileVariant defaultFileVariant) {
        try {
            // Cleared before showing, so a cancelled or closed dialog returns empty instead of the
            // previous request's selection.
            result = Optional.empty();
            jFileChooser.updateUI();
            this.pack();
            this.setTitle(DIALOG_TITLE);
            this.setLocationRelativeTo(null);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            setVisible(true);
            // The start directory has not changed, so no directoryChanged event fires; the direct
            // preselect call below covers it.
            jFileChooser.setFileFilter(FILE_FILTERS.get(defaultFileVariant));
            // set default selected files
            preselectFiles(jFileChooser.getCurrentDirectory());
            // block until the window is closed
            synchronized (jFileChooser) {
                // Waits on the monitor that windowClosed notifies; the caller must not be the
                // event thread, or the dialog could never process events and close.
                jFileChooser.wait();
            }
            return result;
        } catch (Exception e) {
            // Any failure, including an interruption while waiting, is rethrown unchecked.
            throw new RuntimeException("Error while displaying PathSelectionDialog", e);
        }
    }

    /**
     * Wraps a tachograph file predicate as a chooser filter; directories always pass, so the user
     * can still navigate into folders.
     */
    private static class PredicateFileFilter extends FileFilter {
        private final Predicate<File> predicate;
        private final String description;

        public PredicateFileFilter(Predicate<File> predicate, String description) {
            this.predicate = predicate;
            this.description = description;
        }

        @Override
        public boolean accept(File file) {
            return file.isDirectory() || predicate.test(file);
        }

        @Override
        public String getDescription() {
            return description;
        }
    }

    private Optional<File> getInitialPath() {
        final UserSettings properties = userSettingsService.loadConfiguration();
        final DefaultPathConfigurationProperties pathConfigurationProperties = properties.getDefaultPathConfigurationProperties();
        final Path defaultFileDownloadPath = Paths.get(pathConfigurationProperties.getDefaultPath());
        final File file = defaultFileDownloadPath.toFile();
        // Only an existing directory is used as the start folder; otherwise the chooser keeps the
        // home directory.
        if (file.isDirectory()) {
            return Optional.of(file);
        }
        return Optional.empty();
    }

    private void scaleJFileChooser(final JFileChooser jFileChooser) {
        final int currentDPI = Toolkit.getDefaultToolkit().getScreenResolution();
        final Font labelFont = UIManager.getFont(FONT_KEY);
        // The factor applies to the label font size alone and does not depend on the actual DPI,
        // e.g. a 12pt font becomes 18pt.
        final float scaledFontSize = labelFont.getSize() * FONT_SIZE_MULTIPLIER;
        final Font scaledFont = labelFont.deriveFont(scaledFontSize);
        if (currentDPI > DPI_SCALE) {
            changeFont(jFileChooser, scaledFont);
        }
    }

    private void changeFont(Component component, Font font) {
        component.setFont(font);
        if (component instanceof Container) {
            // Recurses through all nested components, so every child of the chooser gets the same
            // font.
            Arrays.stream(((Container) component).getComponents()).forEach(c -> changeFont(c, font));
        }
    }

}
