package com.solraria.tisweb.osgi.rtm.cardterminalcommons.api;

import com.solraria.tisweb.osgi.rtm.cardterminalcommons.model.NewCompanyCardDto;

import java.util.List;
import java.util.Map;

/**
 * Looks up company cards for a batch of account ids in a single request.
 */
public interface CompanyCardService {

    /**
     * Get the company cards assigned to the given account ids, grouped by account id.
     *
     * @param accountIds account ids.
     * @return company cards per account id.
     */
    Map<Integer, List<NewCompanyCardDto>> getCompanyCardsAssignedToAccountId(List<Integer> accountIds);
}
