/*
 * Serializable card identification value holding the issuing state as an int, card number,
 * authority name and three instants. Lombok supplies the builder, constructors, setters, equals
 * and hashCode. The hand-written getters map the state number to a NationCode and wrap each
 * instant in Optional.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CardIdentification implements Serializable {
    /**
     * Card issuing member state
     */
    private int cardIssuingMemberState;

    /**
     * Card number
     */
    private CardNumber cardNumber;

    /**
     * Card issuing authority name
     */
    private Name cardIssuingAuthorityName;

    /**
     * Card issue date
     */
    private Instant cardIssueData;

    /**
     * Card validity begin
     */
    private Instant cardValidityBegin;

    /**
     * Card expiry date
     */
    private Instant cardExpiryDate;

    /**
     * Derived view: the raw int is kept, and each call converts it through
     * NationCode.getByNationNumeric.
     */
    public NationCode getCardIssuingMemberStateNationCode() {
        return NationCode.getByNationNumeric(this.cardIssuingMemberState);
    }

    /**
     * Because this getter exists, Lombok skips its own. Callers get an empty Optional when unset,
     * while the setter and builder still take a plain Instant.
     */
    public Optional<Instant> getCardIssueData() {
        return Optional.ofNullable(this.cardIssueData);
    }

    public Optional<Instant> getCardValidityBegin() {
        return Optional.ofNullable(this.cardValidityBegin);
    }

    public Optional<Instant> getCardExpiryDate() {
        return Optional.ofNullable(this.cardExpiryDate);
    }
}
