/*
 * Builds a CommandCMRG from a task and an account id, after checking that the serial id and uuid
 * are not blank and the account id is not null.
 */
package com.solraria.tisweb.osgi.rtm.authentication.factory;

import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationTask;
import com.solraria.tisweb.osgi.rtm.authentication.model.command.CommandCMRG;

import java.util.List;

import org.apache.commons.lang3.Validate;

public final class CommandCmrgFactory {

  private CommandCmrgFactory() {}

  public static CommandCMRG buildCmrg(AuthenticationTask reminder, Integer accountId) {
    final String serialId = reminder.getSerialId();
    final List<String> reminderIds = reminder.getReminderIds();
    final String uuid = reminder.getUuid();
    final String vehicleRegistrationNumber = reminder.getVehicleRegistrationNumber();

    Validate.notBlank(serialId);
    Validate.notBlank(uuid); 
    Validate.notNull(accountId);

    // Reminder ids and the vehicle registration number are passed through unchecked and may be
    // null or empty.
    return new CommandCMRG(serialId, reminderIds, uuid, accountId, vehicleRegistrationNumber);
  }
  
}
