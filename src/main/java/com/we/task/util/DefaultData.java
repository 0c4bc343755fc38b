/*
 * Builds fallback lists tied to the local machine's device ID from SystemInfoUtil: a one-device
 * list and a seven-entry weekly schedule. Each call returns new mutable lists.
 */
package com.we.task.util;

import com.we.task.task.entity.DaKingTimeDetailEntity;
import com.we.task.task.entity.DeviceDetailEntity;
import com.we.task.util.id.SystemInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class DefaultData {
    public static List<DeviceDetailEntity> devices(){
        List<DeviceDetailEntity> list = new ArrayList<>();
        // Only deviceId is set; every other field keeps its default of null or 0.
        DeviceDetailEntity entity = new DeviceDetailEntity();
        entity.setDeviceId(SystemInfoUtil.getDeviceID());
        list.add(entity);
        return list;
    }

    public static List<DaKingTimeDetailEntity> weeks(){
        List<DaKingTimeDetailEntity> list = new ArrayList<>();
        // Weeks run from 0 through 6 inclusive, giving seven entries, and des becomes 周0 to 周6
        // straight from the loop index.
        for (int i = 0; i <= 6; i++) {
            DaKingTimeDetailEntity entity = new DaKingTimeDetailEntity();
            entity.setDeviceId(SystemInfoUtil.getDeviceID());
            // Every day gets the same windows: hour 8 with minutes 30 to 50, and hour 19 with
            // minutes 1 to 50.
            entity.setAm_hour(8);
            entity.setAm_min_min(30);
            entity.setAm_min_max(50);
            entity.setPm_hour(19);
            entity.setPm_min_min(1);
            entity.setPm_min_max(50);
            entity.setWeek(i);
            entity.setDes("周" + i);
            list.add(entity);
        }
        return list;
    }
}
