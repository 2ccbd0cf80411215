/*
 * Job that gathers the authenticated account id plus its sub-account ids and asks RemindersService
 * for authentication reminder tasks for all of them. It then hands the resulting list to
 * UpdateRemindersService. When no account is present it logs a warning and returns before querying
 * or updating anything.
 */
package com.solraria.tisweb.osgi.rtm.reminder.scheduler;

import com.solraria.tisweb.osgi.rtm.authentication.api.AuthenticationTask;
import com.solraria.tisweb.osgi.rtm.authentication.api.UpdateRemindersService;
import com.solraria.tisweb.osgi.rtm.reminder.api.RemindersService;
import com.solraria.tisweb.osgi.rtm.security.api.AccountIdsService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.AllArgsConstructor;

import org.apache.karaf.scheduler.Job;
import org.apache.karaf.scheduler.JobContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AllArgsConstructor
public class FetchRemindersJob implements Job {
    private static final Logger log = LoggerFactory.getLogger(FetchRemindersJob.class);

    private final RemindersService remindersService;
    private final UpdateRemindersService updateRemindersService;
    private final AccountIdsService accountIdsService;


    @Override
    public void execute(JobContext context) {
        log.info("Fetching reminders.");

        if (accountIdsService.accountNotPresent()) {
            log.warn("Account has not been authenticated yet.");
            return;
        }

        // A null sub-account list is replaced by an empty ArrayList so the main account is still
        // queried. The following add relies on the returned list accepting additions.
        var accountIds = Optional.ofNullable(accountIdsService.getSubAccountIdsAsList())
                .orElse(new ArrayList<>());
        accountIds.add(accountIdsService.getAccountId());

        // The tasks are passed on exactly as returned, so any filtering must happen in the
        // services.
        List<AuthenticationTask> reminders = this.remindersService.getAuthenticationReminders(accountIds);
        log.info("Got {} authentication reminders.", reminders.size());

        this.updateRemindersService.updateAuthenticationTasks(reminders);
        log.info("Done fetching reminders.");
    }
}
