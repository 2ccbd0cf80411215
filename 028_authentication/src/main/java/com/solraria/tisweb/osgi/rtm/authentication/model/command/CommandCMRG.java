/*
 * Mutable command bean with Lombok getters, setters, a builder, and no-args and all-args
 * constructors, so fields can be filled in after creation.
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
public class CommandCMRG implements CommandType{

  private String serialId;

  private List<String> reminderIds;

  private String uuid;

  /**
   * Primitive int, so an account id that was never set reads as 0 rather than null.
   */
  private int accountId;
  /**
   * 客户车辆的车牌号
   */
  private String vehicleRegistrationNumber;
}
