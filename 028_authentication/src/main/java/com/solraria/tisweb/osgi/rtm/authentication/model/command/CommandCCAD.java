/*
 * Immutable command value: Lombok @Value makes each field private final with getters and no
 * setters, and instances come from the builder or the all-args constructor in field order.
 */
package com.solraria.tisweb.osgi.rtm.authentication.model.command;

import com.solraria.tisweb.osgi.rtm.authentication.api.CommandType;
import com.solraria.tisweb.osgi.rtm.authentication.enums.CommandCCADAuthDataType;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.Value;

@Builder
@Value
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public final class CommandCCAD implements CommandType {

  private final String serialId;

  private final List<String> reminderIds;

  private final String uuid;
    
  private final String authData;

  /**
   * Lombok's generated equals and hashCode compare this enum together with every other field.
   */
  private final CommandCCADAuthDataType authDataType;
}
