/*
 * Lists the kinds of uploaded content.
 */
package com.solraria.tisweb.osgi.dmm.httpserver;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public enum UploadContentType {
    DC,
    VU,
    VDO
}
