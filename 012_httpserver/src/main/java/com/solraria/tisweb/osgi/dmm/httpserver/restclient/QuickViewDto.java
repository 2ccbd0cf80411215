/*
 * Carries driving and rest figures for one quick view, built with Lombok's builder and read
 * through getters only. Integer and String fields stay null when the builder omits them, while
 * both booleans default to false.
 */
package com.solraria.tisweb.osgi.dmm.httpserver.restclient;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
public class QuickViewDto {

    private Integer remainingDailyDriving;
    private Integer remainingWeeklyDriving;
    private Integer increasedDrivingPeriods;
    private Integer reducedDailyRests;
    private String restType;
    private String nextRestDue;
    private Integer minimumRest;
    private boolean overdue;
    private String legislation;
    private String referenceTime;
    private boolean signatureVerified;

}
