/*
 * Single-operation contract for applying an UpdatableCompanyCardDto.
 */
package com.solraria.tisweb.osgi.rtm.companycard.api;

import com.solraria.tisweb.osgi.rtm.companycard.model.UpdatableCompanyCardDto;

public interface CompanyCardRegistrationService {

  void updateCompanyCard(UpdatableCompanyCardDto companyCard);
}
