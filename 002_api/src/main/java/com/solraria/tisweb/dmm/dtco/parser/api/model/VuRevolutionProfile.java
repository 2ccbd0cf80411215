package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Vehicle Unit revolution profile including begin and end time of profile,
 * card number and the periods of 16 revolution zones
 */
@Data
@NoArgsConstructor
public class VuRevolutionProfile implements Serializable {
    /** Full card number */
    private FullCardNumber fullCardNumber;

    /** Begin of revolution profile*/
    private Instant beginRevolutionProfileTime;

    /** End of revolution profile */
    private Instant endRevolutionProfileTime;

    /** profile zone 1 */
    private int revolutionPeriodZone1;

    /** profile zone 2 */
    private int revolutionPeriodZone2;

    /** profile zone 3 */
    private int revolutionPeriodZone3;

    /** profile zone 4 */
    private int revolutionPeriodZone4;

    /** profile zone 5 */
    private int revolutionPeriodZone5;

    /** profile zone 6 */
    private int revolutionPeriodZone6;

    /** profile zone 7 */
    private int revolutionPeriodZone7;

    /** profile zone 8 */
    private int revolutionPeriodZone8;

    /** profile zone 9 */
    private int revolutionPeriodZone9;

    /** profile zone 10 */
    private int revolutionPeriodZone10;

    /** profile zone 11 */
    private int revolutionPeriodZone11;

    /** profile zone 12 */
    private int revolutionPeriodZone12;

    /** profile zone 13 */
    private int revolutionPeriodZone13;

    /** profile zone 14 */
    private int revolutionPeriodZone14;

    /** profile zone 15 */
    private int revolutionPeriodZone15;

    /** profile zone 16 */
    private int revolutionPeriodZone16;
}
