package com.solraria.tisweb.osgi.rtm.healthcheck.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Reply of the user details endpoint; only the nested user details are bound.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class GeneralUserDetailsInfo {

    /**
     * This stays null when the reply has no userDetails object.
     */
    private UserDetailsInfo userDetails;
}
