/*
 * Immutable scheduler configuration: the cron expression and whether the job should run.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.downloadkey.scheduler;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor
public class SchedulerSettings {

    private final String schedulerExpression;
    private final boolean active;
}
