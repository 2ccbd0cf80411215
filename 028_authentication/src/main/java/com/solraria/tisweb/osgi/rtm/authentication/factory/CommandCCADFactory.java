/*
 * Builds CommandCCAD commands from an AuthenticationTask in three forms, each tagged with a
 * different CommandCCADAuthDataType. The remote-download form carries the task's download payload
 * as it is. The ATR and APDU forms Base64-encode a byte array into authData. The two byte-array
 * forms check their inputs with Commons Lang Validate before building, while the payload form
 * makes no checks.
 */
package com.solraria.tisweb.osgi.rtm.authentication.factory;

import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationTask;
import com.solraria.tisweb.osgi.rtm.authentication.enums.CommandCCADAuthDataType;
import com.solraria.tisweb.osgi.rtm.authentication.model.command.CommandCCAD;

import java.util.Base64;
import java.util.List;

import org.apache.commons.lang3.Validate;

public class CommandCCADFactory {

  /**
   * Standard Base64 encoder shared by both byte-array builders; java.util.Base64.Encoder instances
   * are thread-safe.
   */
  private static final Base64.Encoder BASE64_ENCODER = Base64.getEncoder();

  private CommandCCADFactory() {}

  public static CommandCCAD build(AuthenticationTask authTask) {
    return CommandCCAD.builder()
            .reminderIds(authTask.getReminderIds())
            .serialId(authTask.getSerialId())
            .authDataType(CommandCCADAuthDataType.REMOTE_DOWNLOAD)
            .authData(authTask.getDataDownloadRequestPayload())
            .uuid(authTask.getUuid())
            .build();
  }

  public static CommandCCAD build(AuthenticationTask authTask, byte[] atr) {
    final String serialId = authTask.getSerialId();
    final List<String> reminderIds = authTask.getReminderIds();
    final String uuid = authTask.getUuid();
    final CommandCCADAuthDataType type = CommandCCADAuthDataType.ATR;
    
    Validate.notBlank(serialId);
    Validate.notBlank(uuid); 
    Validate.notNull(atr);
    // Rejects an empty array with IllegalArgumentException, since a length of 0 falls outside
    // 1..Integer.MAX_VALUE.
    Validate.inclusiveBetween(1, Integer.MAX_VALUE, atr.length);
    Validate.notNull(type);

    return CommandCCAD.builder()
            .serialId(serialId)
            .reminderIds(reminderIds)
            .uuid(uuid)
            .authData(BASE64_ENCODER.encodeToString(atr))
            .authDataType(type)
            .build();
  }

  /**
   * The serial id comes from the given command, not the task, while the reminder ids and uuid
   * still come from the task.
   */
  public static CommandCCAD build(CommandCCAD cmd, AuthenticationTask authTask, byte[] authResponse) {
    final String serialId = cmd.getSerialId();
    final List<String> reminderIds = authTask.getReminderIds();
    final String uuid = authTask.getUuid();
    final CommandCCADAuthDataType type = CommandCCADAuthDataType.APDU;
    
    Validate.notBlank(serialId);
    Validate.notBlank(uuid);
    Validate.notNull(authResponse);
    Validate.inclusiveBetween(1, Integer.MAX_VALUE, authResponse.length);
    Validate.notNull(type);

    return CommandCCAD.builder()
            .serialId(serialId)
            .reminderIds(reminderIds)
            .uuid(uuid)
            .authData(BASE64_ENCODER.encodeToString(authResponse))
            .authDataType(type)
            .build();
  }

}
