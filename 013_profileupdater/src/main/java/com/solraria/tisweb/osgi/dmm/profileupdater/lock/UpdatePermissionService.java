package com.solraria.tisweb.osgi.dmm.profileupdater.lock;

import com.solraria.tisweb.osgi.dmm.profileupdater.exceptions.UpdatePermissionException;

/**
 * Source of the update permission; failing to obtain it raises UpdatePermissionException.
 */
public interface UpdatePermissionService {
    UpdatePermission acquirePermission() throws UpdatePermissionException;
}
