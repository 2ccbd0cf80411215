/*
 * Contract for turning a list of account ids into authentication reminder tasks.
 */
package com.solraria.tisweb.osgi.rtm.reminder.api;

import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationTask;

import java.util.List;

public interface RemindersService {
    List<AuthenticationTask> getAuthenticationReminders(List<Integer> accountIds);
}
