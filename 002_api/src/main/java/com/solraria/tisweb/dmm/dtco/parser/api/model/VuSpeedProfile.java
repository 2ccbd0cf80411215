/*
 * Serializable Lombok bean for one speed profile: a full card number, begin and end instants, and
 * sixteen per-zone int values. Lombok generates accessors, equality, hashing and toString over all
 * of these fields.
 */
package com.solraria.tisweb.dmm.dtco.parser.api.model;

import java.io.Serializable;
import java.time.Instant;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class VuSpeedProfile implements Serializable {
    private FullCardNumber fullCardNumber;
    private Instant        beginSpeedProfileTime;
    private Instant        endSpeedProfileTime;

    /**
     * The sixteen zones are separate fields rather than an array, so each one is read and written
     * through its own getter and setter, from speedPeriodZone1 to speedPeriodZone16.
     */
    private int speedPeriodZone1;
    private int speedPeriodZone2;
    private int speedPeriodZone3;
    private int speedPeriodZone4;
    private int speedPeriodZone5;
    private int speedPeriodZone6;
    private int speedPeriodZone7;
    private int speedPeriodZone8;
    private int speedPeriodZone9;
    private int speedPeriodZone10;
    private int speedPeriodZone11;
    private int speedPeriodZone12;
    private int speedPeriodZone13;
    private int speedPeriodZone14;
    private int speedPeriodZone15;
    private int speedPeriodZone16;
}
