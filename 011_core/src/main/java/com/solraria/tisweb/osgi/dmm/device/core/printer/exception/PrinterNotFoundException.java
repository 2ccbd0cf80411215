package com.solraria.tisweb.osgi.dmm.device.core.printer.exception;

/**
 * Thrown if the desired printer is not found.
 */
public class PrinterNotFoundException extends Exception {}
