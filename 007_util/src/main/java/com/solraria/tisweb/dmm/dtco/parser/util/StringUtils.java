package com.solraria.tisweb.dmm.dtco.parser.util;

/**
 * The string checks the parser uses ({@code isNotEmpty}, {@code isNotBlank}), taken from commons-lang3.
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
