package com.solraria.tisweb.osgi.platform.autoupdate.service.permission;

/**
 * The purpose of this one is to check if update is allowed at this moment or not.
 */
public interface UpdatePermissionService {
    /**
     * Checks if the update is allowed at this moment.
     * @return {@link UpdatePermission} if the update is allowed.
     * @throws InterruptedException if the update is not allowed at this moment.
     */
    UpdatePermission acquirePermission() throws InterruptedException;
}
