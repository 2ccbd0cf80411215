/*
 * Holds a card number split into an identification and three index parts, and rebuilds the full id
 * from them.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class OwnerCardNumber implements CardNumber, Serializable {

    private String identification;
    private CardConsecutiveIndex cardConsecutiveIndex;
    private CardReplacementIndex cardReplacementIndex;
    private CardRenewalIndex cardRenewalIndex;

    /**
     * Joins the four parts with no separator; a null index object throws NullPointerException,
     * while a null identification is formatted as the text null.
     */
    @Override
    public String getCardId() {
        return String.format("%s%s%s%s", this.getIdentification(), this.getCardConsecutiveIndex().getIndex(),
            this.getCardReplacementIndex().getIndex(), this.getCardRenewalIndex().getIndex());
    }
}
