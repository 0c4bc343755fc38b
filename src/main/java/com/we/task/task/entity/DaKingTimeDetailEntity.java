/*
 * Holds one weekday's schedule entry, bound to JSON by Jackson under the exact snake_case keys
 * given, with Lombok generating accessors, equals, hashCode and toString.
 */
package com.we.task.task.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * Unknown JSON keys are skipped instead of failing deserialization; absent int keys stay 0 and
 * absent strings stay null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class DaKingTimeDetailEntity {
    @JsonProperty("timeid")
    private int timeid;
    @JsonProperty("week")
    private int week;
    @JsonProperty("am_hour")
    private int am_hour;
    /**
     * Together with am_min_max, this bounds a minute range within am_hour; DefaultData fills 30
     * and 50.
     */
    @JsonProperty("am_min_min")
    private int am_min_min;
    @JsonProperty("am_min_max")
    private int am_min_max;
    @JsonProperty("pm_hour")
    private int pm_hour;
    @JsonProperty("pm_min_min")
    private int pm_min_min;
    @JsonProperty("pm_min_max")
    private int pm_min_max;
    @JsonProperty("des")
    private String des;
    @JsonProperty("deviceId")
    private String deviceId;
    @JsonProperty("openId")
    private String openId;
}
