package com.solraria.tisweb.osgi.dmm.profileupdater.exceptions;

/**
 * Checked exception for an update lock that could not be obtained.
 */
public class UpdatePermissionException extends Exception {
    public UpdatePermissionException(String msg) {
        super(msg);
    }
}
