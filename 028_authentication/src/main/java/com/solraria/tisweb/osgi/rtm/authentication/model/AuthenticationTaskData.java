/*
 * Lombok generates getters, toString, a builder and constructors, giving a read-only holder of a
 * task's identifiers; an unset accountId is 0.
 */
package com.solraria.tisweb.osgi.rtm.authentication.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class AuthenticationTaskData {

  private String serialId;
  private String vehicleRegistrationNumber;
  private String companyCardNumber;
  private List<String> reminderIds;
  private String uuid;
  private int accountId;

}
