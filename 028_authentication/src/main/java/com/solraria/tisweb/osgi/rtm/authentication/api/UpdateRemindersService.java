/*
 * Accepts a list of authentication tasks in a single update call.
 */
package com.solraria.tisweb.osgi.rtm.authentication.api;

import java.util.List;

public interface UpdateRemindersService {

    void updateAuthenticationTasks(List<AuthenticationTask> authenticationTasks);
}
