package com.solraria.tisweb.osgi.platform.autoupdate.service.permission;

import java.io.Closeable;

/**
 * The purpose of this one is to allow update attempt.
 */
public interface UpdatePermission extends Closeable {
    @Override
    void close();
}
