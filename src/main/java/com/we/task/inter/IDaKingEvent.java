/*
 * Callback contract that takes a device detail, a calendar and a count, and returns a boolean.
 */
package com.we.task.inter;

import com.we.task.task.entity.DeviceDetailEntity;

import java.util.Calendar;

public interface IDaKingEvent {
    public boolean onDaKing(DeviceDetailEntity detail, Calendar calendar, int num);
}
