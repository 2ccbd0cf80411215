/*
 * Lists the ways a driver can be displayed. Each constant pairs a template with ${...}
 * placeholders and the field names to sort by, in the order listed; Lombok generates the getters.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.user;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum DriverDisplaySettings {
    FIRST_NAME_LAST_NAME("${firstName} ${lastName}", new String[] {"firstName", "lastName"}),
    LAST_NAME_FIRST_NAME_REFERENCE("${lastName} ${firstName} ${referenceNumber}", new String[] {"lastName", "firstName", "referenceNumber"}),
    REFERENCE_LAST_NAME_FIRST_NAME("${referenceNumber} ${lastName} ${firstName}", new String[] {"referenceNumber", "lastName", "firstName"}),
    ;

    String template;
    String[] sortOrder;
}
