/*
 * Builds a CommandRDAG by combining the task's serial id, vehicle registration number, reminder
 * ids and uuid with the timestamp of a CommandDTAD and a separate account id.
 */
package com.solraria.tisweb.osgi.rtm.authentication.factory;

import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationTask;
import com.solraria.tisweb.osgi.rtm.authentication.model.command.CommandDTAD;
import com.solraria.tisweb.osgi.rtm.authentication.model.command.CommandRDAG;

public class CommandRDAGFactory {

  private CommandRDAGFactory() {
  }

  /**
   * Nothing is validated here; a null dtad or task throws NullPointerException when it is read.
   */
  public static CommandRDAG buildCommandRDAG(CommandDTAD dtad, AuthenticationTask authTask, int accountId) {
    return CommandRDAG
            .builder()
            .serialId(authTask.getSerialId())
            .vehicleRegistrationNumber(authTask.getVehicleRegistrationNumber())
            .timestamp(dtad.getTimestamp())
            .reminderIds(authTask.getReminderIds())
            .uuid(authTask.getUuid())
            .accountId(accountId)
            .build();
  }

}
