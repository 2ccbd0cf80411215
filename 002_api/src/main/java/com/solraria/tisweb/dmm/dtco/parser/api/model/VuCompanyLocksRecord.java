package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * represents Vehicle Unit (VU) Company Locks Record
 **/

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class VuCompanyLocksRecord implements Serializable {

    /**
     * Null means no lock-in time is set; the getter wraps it in Optional instead of exposing null.
     */
    @Getter(AccessLevel.NONE)
    private Instant lockInTime;

    /**
     * Null means no lock-out time is set; the getter below wraps it in Optional.
     */
    @Getter(AccessLevel.NONE)
    private Instant lockOutTime;

    private Name companyName;
    private Address companyAddress;
    private CardIdentifier companyCardNumber;

    /**
     * returns lockInTime as Optional if is it exist
     * else returns empty optional
     * @return Optional<Instant>
     */
    public Optional<Instant> getLockInTime() {
        return Optional.ofNullable(lockInTime);
    }

    /**
     * returns lockOutTime as Optional if is it exist
     * else returns empty optional
     * @return Optional<Instant>
     */
    public Optional<Instant> getLockOutTime() {
        // Returns an empty Optional rather than null when no lock-out time was set.
        return Optional.ofNullable(lockOutTime);
    }
}
