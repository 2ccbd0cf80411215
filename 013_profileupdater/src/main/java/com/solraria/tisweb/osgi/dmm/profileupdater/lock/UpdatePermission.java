/*
 * Handle for a held update lock whose close throws no checked exception, so try-with-resources
 * needs no IOException handler.
 */
package com.solraria.tisweb.osgi.dmm.profileupdater.lock;

import java.io.Closeable;

public interface UpdatePermission extends Closeable {
    @Override
    void close();
}
