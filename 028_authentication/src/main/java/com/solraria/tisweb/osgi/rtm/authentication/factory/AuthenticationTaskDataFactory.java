/*
 * Copies the identifying fields of an AuthenticationTask into an AuthenticationTaskData and adds
 * an account id that is supplied separately.
 */
package com.solraria.tisweb.osgi.rtm.authentication.factory;

import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationTask;
import com.solraria.tisweb.osgi.rtm.authentication.model.AuthenticationTaskData;

public class AuthenticationTaskDataFactory {


  private AuthenticationTaskDataFactory() {
  }

  /**
   * No checks are made: null fields of the task pass through as null, and a null task throws
   * NullPointerException on the first getter.
   */
  public static AuthenticationTaskData buildAuthTaskData(AuthenticationTask authTask, int accountId) {
    return AuthenticationTaskData
            .builder()
            .accountId(accountId)
            .companyCardNumber(authTask.getCompanyCardNumber())
            .reminderIds(authTask.getReminderIds())
            .uuid(authTask.getUuid())
            .serialId(authTask.getSerialId())
            .vehicleRegistrationNumber(authTask.getVehicleRegistrationNumber())
            .build();
  }

}
