/*
 * Checks that DaKingApi passes each clock-in call, with the device, a Beijing calendar and a
 * period number, to the event set on it.
 */
package com.we.task.api;

import com.we.task.inter.IDaKingEvent;
import com.we.task.task.entity.DeviceDetailEntity;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class DaKingApiTest {

    @Test
    void onDakingHandsDeviceTimeAndPeriodToTheEvent() {
        List<Object[]> calls = new CopyOnWriteArrayList<>();
        DaKingApi api = DaKingApi.getApi();
        // Called before any event is set, so this call must not be recorded.
        api.onDaking();
        api.setDaKingEvent(new IDaKingEvent() {
            @Override
            public boolean onDaKing(DeviceDetailEntity detail, Calendar calendar, int num) {
                calls.add(new Object[]{detail, calendar, num});
                return true;
            }
        });
        DeviceDetailEntity device = new DeviceDetailEntity();
        device.setDeviceId("d1");
        api.onDaking();
        // A second getApi() call reaches the same event, so the instance is shared.
        DaKingApi.getApi().onDaking(device);

        assertEquals(2, calls.size());
        // The no-argument call passes a null device.
        assertNull(calls.get(0)[0]);
        assertSame(device, calls.get(1)[0]);
        for (Object[] call : calls) {
            Calendar calendar = (Calendar) call[1];
            assertEquals("Asia/Shanghai", calendar.getTimeZone().getID());
            // The period is 1 from 13:00 Beijing time onward and 0 before that, so at 12:59 it is
            // 0.
            assertEquals(calendar.get(Calendar.HOUR_OF_DAY) >= 13 ? 1 : 0, call[2]);
        }
    }
}
