/*
 * Supplies a FileSelection from the configured default download folder without any user
 * interaction. It reads the path from user settings, lists the regular files directly inside that
 * folder, and wraps them together with the folder path. If the path is not an existing directory,
 * it throws InvalidDefaultPathException, which HddReaderImpl catches to fall back to the
 * interactive chooser.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.hdd;

import com.solraria.tisweb.osgi.dmm.device.api.file.FileVariant;
import com.solraria.tisweb.osgi.dmm.httpserver.usersettings.DefaultPathConfigurationProperties;
import com.solraria.tisweb.osgi.dmm.httpserver.usersettings.UserSettings;
import com.solraria.tisweb.osgi.dmm.httpserver.usersettings.UserSettingsService;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DefaultPathFileSelectionProvider implements PathProvider {
    private final UserSettingsService userSettingsService;

    @Override
    public Optional<FileSelection> getSelectedFiles(FileVariant defaultFileVariant) {
        final UserSettings properties = userSettingsService.loadConfiguration();
        final DefaultPathConfigurationProperties pathConfigurationProperties = properties.getDefaultPathConfigurationProperties();
        final Path defaultFileDownloadPath = Paths.get(pathConfigurationProperties.getDefaultPath());
        final File file = defaultFileDownloadPath.toFile();
        if(file.isDirectory() && file.exists()) {
            // listFiles returns null on an I/O error, and that case yields an empty list instead
            // of failing; subfolders are dropped and the listing is not recursive.
            final List<Path> paths = Optional.ofNullable(file.listFiles())
                    .map(Stream::of)
                    .orElse(Stream.empty())
                    .filter(File::isFile)
                    .map(File::getAbsolutePath)
                    .map(absolutePath -> Paths.get(absolutePath))
                    .collect(Collectors.toList());
            return Optional.of(new FileSelection(defaultFileDownloadPath, paths));
        }
        // This method never returns an empty Optional: it either returns a selection or throws.
        throw new InvalidDefaultPathException();
    }
}
