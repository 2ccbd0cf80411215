/*
 * Getters but no setters, so values come only from the builder or the all-args constructor; the
 * no-args constructor leaves every field null.
 */
package com.solraria.tisweb.osgi.rtm.authentication.model.command;

import com.solraria.tisweb.osgi.rtm.authentication.api.CommandType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Builder
@Getter
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class CommandDTAD implements CommandType {
    private String serialId;

    /**
     * Boxed, so it can be null as well as true or false.
     */
    private Boolean authSuccess;

    private Integer timestamp;

    private String authData;
}
