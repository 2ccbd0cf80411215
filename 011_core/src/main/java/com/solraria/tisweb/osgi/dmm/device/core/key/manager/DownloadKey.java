package com.solraria.tisweb.osgi.dmm.device.core.key.manager;

import java.nio.file.Path;

import lombok.Data;
import lombok.val;

/**
 * This class represents the information from a Download Key.
 */
@Data
public class DownloadKey {

    private final Path dataPath;

    /**
     * Validation runs before the field is set, so a DownloadKey always points to a path that
     * existed and was readable when it was built.
     */
    public DownloadKey(Path dataPath) {
        this.validate(dataPath);
        this.dataPath = dataPath;
    }

    /**
     * Validates that the data path exists and is readable.
     * @param dataPath The data path of the key.
     * @throws IllegalArgumentException If the key is not valid
     */
    private void validate(Path dataPath) {
        val file = dataPath.toFile();
        if(!file.exists()){
            throw new IllegalArgumentException("Invalid download key - path: " + file.getAbsolutePath() + " does not exist");
        }

        if(!file.canRead()){
            throw new IllegalArgumentException("Invalid download key - path: " + file.getAbsolutePath() + " is not readable");
        }
    }
}
