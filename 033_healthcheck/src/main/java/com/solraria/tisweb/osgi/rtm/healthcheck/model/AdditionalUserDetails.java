/*
 * Holds the list of sub-account entries taken from a paged JSON response. Jackson maps the
 * response's "content" array onto the list and skips the listed paging fields, so only the entries
 * themselves are kept.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties({
        "pageable",
        "totalElements",
        "totalPages",
        "last",
        "size",
        "number",
        "numberOfElements",
        "sort",
        "first"
})
public class AdditionalUserDetails {

    // Bound to the JSON key "content" rather than the field name, so renaming the field does not
    // change what is read or written.
    @JsonProperty("content")
    private List<AccountDetailsInfo> subAccounts;

    public AdditionalUserDetails() {
    }

    public AdditionalUserDetails(List<AccountDetailsInfo> subAccounts){
        this.subAccounts = subAccounts;
    }

    public List<AccountDetailsInfo> getSubAccounts() {
        return subAccounts;
    }

    public void setSubAccounts(List<AccountDetailsInfo> subAccounts) {
        this.subAccounts = subAccounts;
    }
}
