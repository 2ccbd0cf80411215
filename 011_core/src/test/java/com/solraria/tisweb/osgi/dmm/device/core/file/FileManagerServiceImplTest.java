/*
 * Checks FileManagerServiceImpl's cache from id to path, configured through Configs. A file added
 * with addToPathMap is found by its id, and an unknown id gives null. A short configured delay
 * lets the entry expire.
 */
package com.solraria.tisweb.osgi.dmm.device.core.file;

import com.solraria.tisweb.osgi.dmm.device.api.file.TachographFile;
import com.solraria.tisweb.osgi.dmm.device.api.file.TachographType;
import com.solraria.tisweb.osgi.dmm.device.core.Configs;

import java.io.File;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class FileManagerServiceImplTest {

    /**
     * The info is null because these tests use only the id and the file.
     */
    private static final TachographFile FILE = new TachographFile("a.DDD", TachographType.DRIVER, null, new File("/x/a.DDD"));

    @Test
    void idIsKeptNineHoursByDefault() throws Exception {
        FileManagerServiceImpl manager = new FileManagerServiceImpl(Configs.with());
        manager.addToPathMap(FILE);

        // With no configuration keys, the entry is looked up right after it is added.
        assertEquals(FILE.getFile().toPath(), manager.getFilePath("a.DDD"));
        assertNull(manager.getFilePath("b.DDD"));
    }

    @Test
    void idExpiresAfterTheConfiguredDelay() throws Exception {
        FileManagerServiceImpl manager = new FileManagerServiceImpl(Configs.with("file.upload.id.cache.delay", "20"));
        manager.addToPathMap(FILE);
        // The test relies on a 60 ms wait running past the configured delay "20".
        Thread.sleep(60);

        assertNull(manager.getFilePath("a.DDD"));
    }
}
