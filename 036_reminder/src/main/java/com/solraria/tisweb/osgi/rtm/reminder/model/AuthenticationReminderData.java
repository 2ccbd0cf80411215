/*
 * Holds one authentication reminder read from JSON, with unknown properties skipped. Equality uses
 * only the reminder ids and the company card number.
 */
package com.solraria.tisweb.osgi.rtm.reminder.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(of = {"reminderIds", "companyCardNumber"})
@ToString
@Builder
@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthenticationReminderData {
    private List<String> reminderIds;
    private String serialId;
    private String vehicleRegistrationNumber;
    private String companyCardNumber;
    private String downloadDataRequest;
    // Boxed, so it stays null when the source omits it.
    private Integer accountId;
}
