package com.solraria.tisweb.osgi.dmm.trayicon.core.ui.enums;

import java.awt.Color;

import lombok.Getter;

/**
 * List of Status Dialog states. Currently, based on the client running status types
 */
@Getter
public enum StatusDialogState {

    /**
     * Only a stopped client offers Start and only a running one offers Stop; while updating
     * neither button is enabled and the action label stays empty.
     */
    CLIENT_IS_RUNNING(false, true, new Color(34, 139, 34) , "", "Running", "Stop"),
    CLIENT_IS_UPDATING(false, false, Color.BLUE, "", "Updating", ""),
    /**
     * Only this state supplies a version text of its own; the other two leave the "Version" label
     * empty.
     */
    CLIENT_NOT_RUNNING(true, false, Color.RED, "Unknown", "Not running", "Start");

    /**
     * Dictates whether the "Start" button is clickable.
     */
    private boolean canBeStarted;
    /**
     * Dictates whether the "Stop" button is clickable.
     */
    private boolean canBeStopped;
    /**
     * Dictates the color of the running status label.
     */
    private Color textColor;
    /**
     * Dictates the value of the "Version" label.
     */
    private String version;
    /**
     * Dictates the value next to the "Client status" label.
     */
    private String runningLabel;
    /**
     * Dictates the value of the action button next to the "Client status" label.
     */
    private String desiredAction;

    StatusDialogState(boolean canBeStarted, boolean canBeStopped, Color textColor, String version, String runningLabel, String desiredAction) {
        this.canBeStarted = canBeStarted;
        this.canBeStopped = canBeStopped;
        this.textColor = textColor;
        this.version = version;
        this.runningLabel = runningLabel;
        this.desiredAction = desiredAction;
    }

}
