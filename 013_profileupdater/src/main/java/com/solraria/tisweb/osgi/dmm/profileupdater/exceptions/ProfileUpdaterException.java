/*
 * Checked exception for an update run that cannot read a profile name.
 */
package com.solraria.tisweb.osgi.dmm.profileupdater.exceptions;

public class ProfileUpdaterException extends Exception {
    public ProfileUpdaterException(String msg) { super(msg); }
}
