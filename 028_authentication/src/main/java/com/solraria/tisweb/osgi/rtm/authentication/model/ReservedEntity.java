/*
 * Immutable Lombok value of company card number, serial id and reminder ids, with equality over
 * all three fields through @Data.
 */
package com.solraria.tisweb.osgi.rtm.authentication.model;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public final class ReservedEntity {

    private final String companyCardNumber;
    private final String serialId;
    private final List<String> reminderIds;

}
