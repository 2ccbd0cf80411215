/*
 * Serializable Lombok data holder for a card holder's name, birth date and preferred language.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;

import lombok.Data;

@Data
public class DriverCardHolderIdentification implements Serializable {
    private HolderName cardHolderName;

    private Datef cardHolderBirthDate;
    private String cardHolderPreferredLanguage;
}
