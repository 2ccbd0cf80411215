/*
 * Maps each elementary file constant to its four-hex-digit identifier string; constants are also
 * used by name as map keys, as in the G2 parser, so renaming one changes that key.
 */
package com.solraria.tisweb.dmm.tacho.cardreader.core.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum ElementaryFileNames {
    ICC("0002"),
    IC("0005"),
    TACHOGRAPH_G1("0500"),
    /**
     * Identifiers are not unique: this shares 0500 with TACHOGRAPH_G1, and the two certificate
     * constants below share C100.
     */
    TACHOGRAPH_G2("0500"),
    APPLICATION_IDENTIFICATION("0501"),
    CARD_CERTIFICATE("C100"),
    CARD_MA_CERTIFICATE("C100"),
    CARD_SIGN_CERTIFICATE("C101"),
    CA_CERTIFICATE("C108"),
    LINK_CERTIFICATE("C109"),
    IDENTIFICATION("0520"),
    EVENTS_DATA("0502"),
    FAULTS_DATA("0503"),
    DRIVER_ACTIVITY_DATA("0504"),
    VEHICLES_USED("0505"),
    PLACES("0506"),
    CURRENT_USAGE("0507"),
    CONTROL_ACTIVITY_DATA("0508"),
    CARD_DOWNLOAD("050E"),
    DRIVING_LICENSE_INFO("0521"),
    SPECIFIC_CONDITIONS("0522"),
    VEHICLE_UNITS_USED("0523"),
    GNSS_PLACES("0524");

    private final String identifier;
}
