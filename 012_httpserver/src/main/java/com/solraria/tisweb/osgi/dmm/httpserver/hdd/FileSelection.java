/*
 * Holds a chosen directory and the files picked in it; the caller's list is wrapped read-only, not
 * copied, so later changes to it show through.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.hdd;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import lombok.Getter;

@Getter
public class FileSelection {
    private final Path directoryPath;
    private final Collection<Path> selectedFiles;

    public FileSelection(Path directoryPath, List<Path> selectedFiles) {
        this.directoryPath = directoryPath;
        this.selectedFiles = Collections.unmodifiableList(selectedFiles);
    }
}
