/*
 * Immutable serial id, company card number and account id, built through Lombok.
 */
package com.solraria.tisweb.osgi.rtm.authentication.model;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@Builder
@EqualsAndHashCode(exclude = "accountId")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public final class RegistrationData {

    private final String serialId;
    private final String companyCardNumber;
    private final Integer accountId;

    public static RegistrationData createNewRegisterDetails(String cardId, String dldId, Integer accountId) {
        return RegistrationData.builder()
                .serialId(dldId)
                .companyCardNumber(cardId)
                .accountId(accountId)
                .build();
    }

}
