/*
 * Lists the site display formats. Each template shows two placeholders, but its sort list names
 * only the first of them.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.user;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum SiteDisplaySettings {
    LOCATION_REFERENCE("${location}, ${reference}", new String[] {"location"}),
    NAME_REFERENCE("${name}, ${reference}", new String[] {"name"}),
    REFERENCE_NAME("${reference}, ${name}", new String[] {"reference"}),
    ;

    String template;
    String[] sortOrder;
}
