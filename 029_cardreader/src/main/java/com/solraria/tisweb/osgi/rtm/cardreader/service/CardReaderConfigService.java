/*
 * Holds the schedule expression string the scheduler uses for the card status job. It is set by
 * the constructor or the setter and stays null if the no-argument constructor is used and the
 * setter is never called.
 */
package com.solraria.tisweb.osgi.rtm.cardreader.service;

public class CardReaderConfigService {

    private String cardReaderUpdateScheduleTime;

    public String getCardReaderUpdateScheduleTime() {
        return cardReaderUpdateScheduleTime;
    }

    public void setCardReaderUpdateScheduleTime(String cardReaderUpdateScheduleTime) {
        this.cardReaderUpdateScheduleTime = cardReaderUpdateScheduleTime;
    }

    public CardReaderConfigService(){}

    public CardReaderConfigService(String cardReaderUpdateScheduleTime) {
        this.cardReaderUpdateScheduleTime = cardReaderUpdateScheduleTime;
    }
}
