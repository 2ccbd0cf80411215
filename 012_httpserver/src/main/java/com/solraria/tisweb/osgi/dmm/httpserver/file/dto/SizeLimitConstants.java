/*
 * Fixes request and file size limits in bytes, and one file per request.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.file.dto;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Helper class for servlets size limit
 *
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class SizeLimitConstants {

    /**
     * 5 × 1024 × 1024 = 5,242,880 bytes.
     */
    public static final long MAX_REQUEST_SIZE = 5 * (1024 * 1024);


    public static final long MAX_NB_FILES_AT_ONCE = 1;

    public static final long MAX_FILE_SIZE = MAX_REQUEST_SIZE;
}
