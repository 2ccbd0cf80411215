/*
 * Validation outcome that holds an error message, which is empty when the no-argument constructor
 * is used.
 */
package com.solraria.tisweb.osgi.dmm.trayicon.api.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public class ValidationResult {

    public ValidationResult() {

    }

    @Getter
    private String errorMessage = "";
}
