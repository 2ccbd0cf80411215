package com.solraria.tisweb.osgi.rtm.trayicon.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Account credentials: kept in the security config file and sent as the JSON body of the login
 * request (built from the getters).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LoginDetails {

    private String username;
    private String password;
    private String account;
}
