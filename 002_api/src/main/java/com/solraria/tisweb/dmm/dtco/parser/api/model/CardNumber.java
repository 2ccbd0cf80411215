package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

public interface CardNumber extends Serializable {

    /**
     * @return the identification;
     */
    String getIdentification();

    /**
     * The replacement index and renewal index together with the identification make up a card
     * number.
     */
    CardReplacementIndex getCardReplacementIndex();

    CardRenewalIndex getCardRenewalIndex();

    /**
     * Gets the combined card id.
     *
     * @return combined card id
     */
    String getCardId();

}
