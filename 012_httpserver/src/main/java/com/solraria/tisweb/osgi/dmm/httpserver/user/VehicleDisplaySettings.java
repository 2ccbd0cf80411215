/*
 * Lists the vehicle display formats, pairing each ${...} template with the field names to sort by.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.user;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum VehicleDisplaySettings {
    REGISTRATION("${vrn}", new String[] {"vrn"}),
    REFERENCE_REGISTRATION("${label} ${vrn}", new String[] {"label", "vrn"}),
    ;

    String template;
    String[] sortOrder;
}
