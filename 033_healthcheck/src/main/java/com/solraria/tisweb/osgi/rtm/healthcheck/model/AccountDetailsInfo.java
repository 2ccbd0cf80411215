package com.solraria.tisweb.osgi.rtm.healthcheck.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One sub-account of the additional user details page.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountDetailsInfo {

    /**
     * Only the id is bound; other fields of each entry are ignored.
     */
    private Integer accountId;
}
