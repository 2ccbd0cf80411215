/*
 * Mutable holder that ties a card number and an extended serial number to an expiry date. It is
 * filled either through the three-argument constructor or through the no-argument constructor plus
 * the setters.
 */
package com.solraria.tisweb.osgi.rtm.healthcheck.model;

import java.util.Date;

public class CardExpirationData {

    private String cardNumber;
    private String extendedSerialNumber;
    /**
     * The Date object is stored and returned as given, so a caller that changes the Date it passed
     * in, or the one it got back, also changes this holder's value.
     */
    private Date expiryDate;

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setExtendedSerialNumber(String extendedSerialNumber) {
        this.extendedSerialNumber = extendedSerialNumber;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getExtendedSerialNumber() {
        return extendedSerialNumber;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public CardExpirationData() {
    }

    public CardExpirationData(String cardNumber, String extendedSerialNumber, Date expiryDate) {
        this.cardNumber = cardNumber;
        this.extendedSerialNumber = extendedSerialNumber;
        this.expiryDate = expiryDate;
    }

}
