package com.we.task.stub;

import com.we.task.inter.IDaKingEvent;
import com.we.task.task.entity.DeviceDetailEntity;
import com.we.task.util.TimeUtil;

import java.util.Calendar;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the device that clocks in (a phone the task server knows by deviceId), which can't
 * be had here: it only logs the clock-in it was asked for and reports success.
 */
@Slf4j
@Component
public class DeviceDaKingEvent implements IDaKingEvent {

    @Override
    public boolean onDaKing(DeviceDetailEntity detail, Calendar calendar, int num) {
        String period = num == 0 ? "morning" : "afternoon";
        if (detail == null) {
            log.info("stand-in device: {} clock-in, no device given, {}", period, TimeUtil.getTime(calendar));
        } else {
            log.info("stand-in device: {} clock-in for 【{}】 {}, {}", period, detail.getDeviceId(), detail.getDeviceName(), TimeUtil.getTime(calendar));
        }
        return true;
    }
}
