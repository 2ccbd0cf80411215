/*
 * Mutable command bean of five strings with Lombok getters, setters, a builder, and no-args and
 * all-args constructors.
 */
package com.solraria.tisweb.osgi.rtm.authentication.model.command;

import com.solraria.tisweb.osgi.rtm.authentication.api.CommandType;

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
public class CommandCMRR implements CommandType{

    private String vehicleIdentificationNumber;

    /**
     * 客户车辆的车牌号
     */
    private String vehicleRegistrationNumber;

    private String driverCardNumber;

    private String coDriverCardNumber;

    /**
     * Declared last, so serialId is the final argument of the all-args constructor, unlike in the
     * other commands here.
     */
    private String serialId;
}
