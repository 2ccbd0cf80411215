package com.solraria.tisweb.osgi.rtm.healthcheck.api;

import com.solraria.tisweb.osgi.rtm.healthcheck.model.CardStatus;

import java.util.List;

public interface UpdateStatusService {
    /**
     * Creates a CardStatus with default values for the given user.
     * @param username String username
     * @param companyCardNumbers String list of companycards
     * @param accountId int account_id
     * @return new card status
     */
    static CardStatus createDefaultCardStatus(String username, List<String> companyCardNumbers, int accountId){
        return new CardStatus(accountId, username, companyCardNumbers);
    }

    /**
     * Updates current card status
     */
    void updateCardStatus();
}
