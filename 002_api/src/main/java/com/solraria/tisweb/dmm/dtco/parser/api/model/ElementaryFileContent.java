/*
 * Defines parsed elementary file content that reports a string identifier.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

public interface ElementaryFileContent extends Serializable {

    String getIdentifier();

}
