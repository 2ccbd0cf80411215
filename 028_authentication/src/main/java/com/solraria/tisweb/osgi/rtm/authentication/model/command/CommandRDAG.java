/*
 * Mutable command bean with Lombok getters, setters, a builder, and no-args and all-args
 * constructors.
 */
package com.solraria.tisweb.osgi.rtm.authentication.model.command;

import com.solraria.tisweb.osgi.rtm.authentication.api.CommandType;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class CommandRDAG implements CommandType {

  private String serialId;

  private String vehicleRegistrationNumber;

  /**
   * Primitive int, unlike the boxed Integer timestamp in CommandDTAD, so an unset timestamp reads
   * as 0.
   */
  private int timestamp;

  private List<String> reminderIds;

  private String uuid;

  private int accountId;
}
