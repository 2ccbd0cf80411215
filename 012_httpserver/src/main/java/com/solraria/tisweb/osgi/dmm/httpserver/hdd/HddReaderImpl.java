/*
 * Implements HddReader by deciding where files come from and delegating listing, upload and
 * deletion to FileService. getFilesList merges the requested extensions into one FileVariant,
 * which selects the initial filter. It then asks either the default-path provider or the
 * interactive provider for a FileSelection, and falls back to the interactive one when the default
 * path is invalid. An empty selection, such as a cancelled dialog, becomes a NoContentResponse.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.hdd;

import com.solraria.tisweb.osgi.dmm.device.api.file.FileVariant;
import com.solraria.tisweb.osgi.dmm.device.api.hdd.ExtensionDetails;
import com.solraria.tisweb.osgi.dmm.httpserver.file.FileService;
import com.solraria.tisweb.osgi.dmm.httpserver.file.dto.FilesDto;
import com.solraria.tisweb.osgi.dmm.httpserver.usersettings.DefaultPathConfigurationProperties;
import com.solraria.tisweb.osgi.dmm.httpserver.usersettings.UserSettings;
import com.solraria.tisweb.osgi.dmm.httpserver.usersettings.UserSettingsService;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.NoContentResponse;
import com.solraria.tisweb.osgi.dmm.httpserver.vertxserver.response.Response;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class HddReaderImpl implements HddReader {
    private final FileService fileService;
    private final PathProvider pathProvider;
    private final PathProvider defaultPathProvider;
    private final UserSettingsService userSettingsService;

    @Override
    public Response getFilesList(List<ExtensionDetails> fileExtension, boolean useDefaultPath) {
        final UserSettings userSettings = userSettingsService.loadConfiguration();
        final DefaultPathConfigurationProperties pathConfigurationProperties = userSettings.getDefaultPathConfigurationProperties();

        // Flattens all extension lists and removes duplicates before matching, e.g. lists [a] and
        // [a, b] become [a, b].
        final FileVariant fileVariant = FileVariant.matchFileVariant(fileExtension.stream()
                .map(ExtensionDetails::getExtensions)
                .flatMap(Collection::stream)
                .distinct()
                .collect(Collectors.toList()));

        Optional<FileSelection> files;

        try {
            // The default folder is used only when both the stored setting and this request ask
            // for it; otherwise the user picks files.
            files = pathConfigurationProperties.isUseDefaultPath() && useDefaultPath ?
                    defaultPathProvider.getSelectedFiles(fileVariant)
                    : pathProvider.getSelectedFiles(fileVariant);
        } catch (InvalidDefaultPathException e){
            log.warn("Provided default path {} is invalid. Browsing files manually.", pathConfigurationProperties.getDefaultPath());
            // This fallback call sits outside the try, so any failure here propagates to the
            // caller.
            files = pathProvider.getSelectedFiles(fileVariant);
        }

        return files
                .map(path -> fileService.getFileListFromHdd(path, Optional.empty()))
                .orElse(new NoContentResponse(null));
    }

    @Override
    public Response uploadFiles(FilesDto filesDto) {
        return fileService.uploadFileFromHdd(filesDto);
    }

    @Override
    public Response deleteFile(String fileId) {
        return fileService.deleteFileFromHdd(fileId);
    }
}
