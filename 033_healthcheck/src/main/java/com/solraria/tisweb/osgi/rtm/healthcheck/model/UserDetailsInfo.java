package com.solraria.tisweb.osgi.rtm.healthcheck.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The logged-in user's main account id, with the sub-accounts filled in from the additional user
 * details.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDetailsInfo {

    /**
     * Pins the JSON key to "accountID" with a capital ID, unlike the accountIds list below.
     */
    @JsonProperty("accountID")
    private Integer accountID;

    /**
     * Not annotated, so it binds under "accountIds" when that key is present.
     */
    private List<AccountDetailsInfo> accountIds;
}
