/*
 * Marker type with no members that combines Serializable and Signable.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

public interface CardActivity extends Serializable, Signable {}
