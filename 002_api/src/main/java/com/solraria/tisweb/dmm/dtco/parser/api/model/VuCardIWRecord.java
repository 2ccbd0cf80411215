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
 * represents Vehicle Unit (VU) Card InsertionWithdrawal Record
 **/

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class VuCardIWRecord implements Serializable {

    /**
     * Equality and hashing cover every field, so two records match only if all parts, including
     * nested objects, are equal.
     */
    private HolderName cardHolderName;
    private CardIdentifier fullCardNumber;

    /**
     * Lombok generates no getter here, so the hand-written getter returns Optional; a null field
     * means the date is absent.
     */
    @Getter(AccessLevel.NONE)
    private Instant cardExpiryDate;

    @Getter(AccessLevel.NONE)
    private Instant cardInsertionTime;

    private int vehicleOdometerValueAtInsertion;
    private CardSlotNumber cardSlotNumber;

    /**
     * Null means no withdrawal time is set; the getter below exposes it as an empty Optional.
     */
    @Getter(AccessLevel.NONE)
    private Instant cardWithdrawalTime;

    private int vehicleOdometerValueAtWithdrawal;
    private PreviousVehicleInfo previousVehicleInfo;

    private ManualInputFlag manualInputFlag;

    /**
     * returns cardExpiryDate as Optional if is it exist
     * else returns empty optional
     * @return Optional<Instant>
     */
    public Optional<Instant> getCardExpiryDate() {
        // Never returns null; callers get an empty Optional when no expiry date was set.
        return Optional.ofNullable(cardExpiryDate);
    }

    /**
     * returns cardInsertionTime as Optional if is it exist
     * else returns empty optional
     * @return Optional<Instant>
     */
    public Optional<Instant> getCardInsertionTime() {
        return Optional.ofNullable(cardInsertionTime);
    }

    /**
     * returns cardWithdrawalTime as Optional if is it exist
     * else returns empty optional
     * @return Optional<Instant>
     */
    public Optional<Instant> getCardWithdrawalTime() {
        return Optional.ofNullable(cardWithdrawalTime);
    }
}
