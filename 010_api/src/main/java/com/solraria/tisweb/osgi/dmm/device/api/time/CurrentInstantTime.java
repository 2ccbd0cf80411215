/*
 * Carries one time value as text, with Lombok-generated accessors and both constructors.
 */
package com.solraria.tisweb.osgi.dmm.device.api.time;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CurrentInstantTime {

    private String actualTime;

}
