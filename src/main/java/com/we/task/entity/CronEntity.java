/*
 * Holds one week entry's morning and evening times as hour and minute pairs; the four-argument
 * constructor leaves week at 0.
 */
package com.we.task.entity;

import lombok.Data;

@Data
public class CronEntity {
    private int week;
    private int amhour;
    private int amminute;
    private int pmhour;
    private int pmminute;

    public CronEntity() {

    }

    public CronEntity(int am_hour, int am_minute, int pm_hour, int pm_minute) {
        amhour = am_hour;
        amminute = am_minute;
        pmhour = pm_hour;
        pmminute = pm_minute;
    }
}
