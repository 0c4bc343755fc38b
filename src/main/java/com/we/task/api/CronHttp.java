/*
 * Client for the task server's HTTP endpoints. Most methods build a URL from taskServer() and call
 * a new OkHttpCli for each request. They log the raw body and unwrap a ResultEntity envelope only
 * if the body is non-empty, passes JsonUtil.validate, has code 0 and has non-null data. Otherwise
 * most of them return null; getCrons instead falls back to a static per-week table, and getDevices
 * and getWeeksByDeviceId fall back to DefaultData when the code is 502. The three status checks
 * share the private getStatus call and compare the current hour from TimeUtil.getBeijingTime
 * against fixed cutoffs.
 */
package com.we.task.api;

import com.fasterxml.jackson.core.type.TypeReference;
import com.we.task.entity.CronEntity;
import com.we.task.entity.DaKingStatusEntity;
import com.we.task.entity.ResultEntity;
import com.we.task.ok.OkHttpCli;
import com.we.task.task.entity.DaKingTimeDetailEntity;
import com.we.task.task.entity.DeviceDetailEntity;
import com.we.task.task.entity.DevicesAndTimesEntity;
import com.we.task.util.DefaultData;
import com.we.task.util.JsonUtil;
import com.we.task.util.TimeUtil;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
@Slf4j
public class CronHttp {

    /**
     * Base of every URL below: the system property task.server, read per call.
     */
    private static String taskServer() {
        return System.getProperty("task.server", "https://task-server.example");
    }

    /**
     * Sends the three values as a string map through OkHttpCli.doPost; the response is only
     * logged, so the caller is never told whether the server accepted them.
     */
    public void setCrons(String amdaking, String pmdaking, String deviceId ){
        String host = taskServer() + "/v1/api/task/setcron";
        Map<String,String> map = new HashMap<>();
        map.put("amdaking", amdaking);
        map.put("pmdaking", pmdaking);
        map.put("deviceId", deviceId);
        String result = new OkHttpCli().doPost(host, map);
        log.info(result);
    }

    /**
     * Uses the same getcron endpoint as getCrons but reads data as a list; it has no fallback, so
     * failure of any kind returns null.
     */
    public List<DaKingTimeDetailEntity> getWeeksByIndex(int week){
        String host = taskServer() + "/v1/api/task/getcron?week=" + week;
        String result = new OkHttpCli().doGet(host);
        log.info(result);
        // The empty check runs first so that validate and toObject never see a missing body.
        if (!StringUtils.isEmpty(result) && JsonUtil.validate(result)){
            TypeReference<ResultEntity<List<DaKingTimeDetailEntity>>> type = new TypeReference<ResultEntity<List<DaKingTimeDetailEntity>>>() {};
            ResultEntity<List<DaKingTimeDetailEntity>> response = JsonUtil.toObject(result, type);
            if (response != null && (response.getCode() == 0) && response.getData() != null){
                return response.getData();
            }
        }
        return null;
    }

    /**
     * Fallback schedule keyed by week 0 to 6 and filled once in the static block. Every entry has
     * the morning time 8:59; the evening time is 19:59 for keys 0, 2, 4 and 6, 20:30 for 1, 21:59
     * for 3 and 22:59 for 5. The week field of these entries stays 0. getCrons returns these same
     * objects, so calling a setter on a returned entity changes the fallback for all later
     * callers.
     */
    static Map<Integer, CronEntity> defaultDakingData = new HashMap<>();
    static {
        CronEntity entity6 = new CronEntity();
        entity6.setAmhour(8);
        entity6.setAmminute(59);
        entity6.setPmhour(19);
        entity6.setPmminute(59);
        defaultDakingData.put(6, entity6);


        CronEntity entity5 = new CronEntity();
        entity5.setAmhour(8);
        entity5.setAmminute(59);
        entity5.setPmhour(22);
        entity5.setPmminute(59);
        defaultDakingData.put(5, entity5);

        CronEntity entity4 = new CronEntity();
        entity4.setAmhour(8);
        entity4.setAmminute(59);
        entity4.setPmhour(19);
        entity4.setPmminute(59);
        defaultDakingData.put(4, entity4);

        CronEntity entity3 = new CronEntity();
        entity3.setAmhour(8);
        entity3.setAmminute(59);
        entity3.setPmhour(21);
        entity3.setPmminute(59);
        defaultDakingData.put(3, entity3);


        CronEntity entity2 = new CronEntity();
        entity2.setAmhour(8);
        entity2.setAmminute(59);
        entity2.setPmhour(19);
        entity2.setPmminute(59);
        defaultDakingData.put(2, entity2);

        CronEntity entity1 = new CronEntity();
        entity1.setAmhour(8);
        entity1.setAmminute(59);
        entity1.setPmhour(20);
        entity1.setPmminute(30);
        defaultDakingData.put(1, entity1);

        CronEntity entity0 = new CronEntity();
        entity0.setAmhour(8);
        entity0.setAmminute(59);
        entity0.setPmhour(19);
        entity0.setPmminute(59);
        defaultDakingData.put(0, entity0);

    }

    /**
     * If the server answers badly, the result comes from defaultDakingData. Example: with the
     * server down, week 5 gives amhour 8, amminute 59, pmhour 22, pmminute 59. A week outside 0 to
     * 6 gets null.
     */
    public CronEntity getCrons(int week){
        String host = taskServer() + "/v1/api/task/getcron?week=" + week;
        String result = new OkHttpCli().doGet(host);
        log.info(result);
        if (!StringUtils.isEmpty(result) && JsonUtil.validate(result)){
            TypeReference<ResultEntity<CronEntity>> type = new TypeReference<ResultEntity<CronEntity>>() {};
            ResultEntity<CronEntity> response = JsonUtil.toObject(result, type);
            if (response != null && (response.getCode() == 0) && response.getData() != null){
                return response.getData();
            }
        }
        //返回默认数据
        return defaultDakingData.get(week);
    }

    /**
     * Returns the status for one device; an empty or invalid body, a nonzero code or missing data
     * gives null.
     */
    public DaKingStatusEntity checkDaKing(String deviceId) {
        String host = taskServer() + "/v1/api/task/checkstatus?deviceId=" + deviceId;
        String result = new OkHttpCli().doGet(host);
        log.info(result);
        if (!StringUtils.isEmpty(result) && JsonUtil.validate(result)){
            TypeReference<ResultEntity<DaKingStatusEntity>> type = new TypeReference<ResultEntity<DaKingStatusEntity>>() {};
            ResultEntity<DaKingStatusEntity> response = JsonUtil.toObject(result, type);
            if (response != null && (response.getCode() == 0) && response.getData() != null){
                return response.getData();
            }
        }
        return null;
    }

    /**
     * Shared source for the three status checks below. Null means the request or the envelope
     * failed, and each caller decides what null means.
     */
    private DaKingStatusEntity getStatus() {
        String host = taskServer() + "/v1/api/daking/status";
        String result = new OkHttpCli().doGet(host);
        log.info(result);
        if (!StringUtils.isEmpty(result) && JsonUtil.validate(result)){
            TypeReference<ResultEntity<DaKingStatusEntity>> type = new TypeReference<ResultEntity<DaKingStatusEntity>>() {};
            ResultEntity<DaKingStatusEntity> response = JsonUtil.toObject(result, type);
            if (response != null && (response.getCode() == 0) && response.getData() != null){
                return response.getData();
            }
        }
        return null;
    }

    /**
     * Same envelope handling as checkDaKing, with no fallback; failure returns null.
     */
    public DevicesAndTimesEntity getDevicesAndTimes(){
        String host = taskServer() + "/v1/api/task/getDevicesAndTimes";
        String result = new OkHttpCli().doGet(host);
        log.info(result);
        if (!StringUtils.isEmpty(result) && JsonUtil.validate(result)){
            TypeReference<ResultEntity<DevicesAndTimesEntity>> type = new TypeReference<ResultEntity<DevicesAndTimesEntity>>() {};
            ResultEntity<DevicesAndTimesEntity> response = JsonUtil.toObject(result, type);
            if (response != null && (response.getCode() == 0) && response.getData() != null){
                return response.getData();
            }
        }
        return null;
    }

    /**
     * Code 502 here is the envelope's code field, not the HTTP status. It selects the built-in
     * DefaultData.devices() list, while other nonzero codes, or code 0 with null data, still
     * return null.
     */
    public List<DeviceDetailEntity> getDevices(){
        String host = taskServer() + "/v1/api/device/alllist";
        String result = new OkHttpCli().doGet(host);
        log.info(result);
        if (!StringUtils.isEmpty(result) && JsonUtil.validate(result)){
            TypeReference<ResultEntity<List<DeviceDetailEntity>>> type = new TypeReference<ResultEntity<List<DeviceDetailEntity>>>() {};
            ResultEntity<List<DeviceDetailEntity>> response = JsonUtil.toObject(result, type);
            if (response != null){
                if ((response.getCode() == 0) && response.getData() != null)
                    return response.getData();
                else if(response.getCode() == 502){
                    return DefaultData.devices();
                }
            }

        }
        return null;
    }

    /**
     * Mirrors getDevices: envelope code 502 returns DefaultData.weeks(), and any other failure
     * returns null.
     */
    public List<DaKingTimeDetailEntity> getWeeksByDeviceId(String deviceId){
        String host = taskServer() + "/v1/api/task/getWeeksByDeviceId?deviceId=" + deviceId;
        String result = new OkHttpCli().doGet(host);
        log.info(result);
        if (!StringUtils.isEmpty(result) && JsonUtil.validate(result)){
            TypeReference<ResultEntity<List<DaKingTimeDetailEntity>>> type = new TypeReference<ResultEntity<List<DaKingTimeDetailEntity>>>() {};
            ResultEntity<List<DaKingTimeDetailEntity>> response = JsonUtil.toObject(result, type);
            if (response != null){
                if ((response.getCode() == 0) && response.getData() != null)
                    return response.getData();
                else if(response.getCode() == 502){
                    return DefaultData.weeks();
                }
            }
        }
        return null;
    }

    /**
     * If the status cannot be fetched this returns true, unlike the two checks below, which return
     * false. Otherwise hours 13 to 23 test pm_url and hours 0 to 12 test am_url. Example: at 12:30
     * the hour is 12, which is not above 12, so am_url decides.
     */
    public boolean isDaKingStatus() {
        DaKingStatusEntity daKingStatusEntity = getStatus();
        if (daKingStatusEntity == null) return true;
        Calendar now = TimeUtil.getBeijingTime();
        int hourOfDay = now.get(Calendar.HOUR_OF_DAY);
        if (hourOfDay > 12){
            if(!StringUtils.isEmpty(daKingStatusEntity.getPm_url())) return true;
        }else {
            if(!StringUtils.isEmpty(daKingStatusEntity.getAm_url())) return true;
        }
        return false;
    }

    /**
     * True only in hours 0 to 10 when am_url is non-empty; from 11:00 on it is false whatever the
     * status says.
     */
    public boolean isAmDaKingStatus() {
        DaKingStatusEntity daKingStatusEntity = getStatus();
        if (daKingStatusEntity == null) return false;
        Calendar now = TimeUtil.getBeijingTime();
        int hourOfDay = now.get(Calendar.HOUR_OF_DAY);
        if (hourOfDay <= 10){
            if(!StringUtils.isEmpty(daKingStatusEntity.getAm_url())) return true;
        }
        return false;
    }

    /**
     * The cutoff is 10, not 12 as in isDaKingStatus. At 11:00 this tests pm_url, while
     * isDaKingStatus still tests am_url.
     */
    public boolean isPmDaKingStatus() {
        DaKingStatusEntity daKingStatusEntity = getStatus();
        if (daKingStatusEntity == null) return false;
        Calendar now = TimeUtil.getBeijingTime();
        int hourOfDay = now.get(Calendar.HOUR_OF_DAY);
        if (hourOfDay > 10){
            if(!StringUtils.isEmpty(daKingStatusEntity.getPm_url())) return true;
        }
        return false;
    }

    /**
     * Sends the file to the host the caller supplies, not to taskServer(), under the field name
     * file. A missing path is skipped without notice, and output goes to standard output instead
     * of the logger.
     */
    public void upload(String host,String fpath) {
        File file = new File(fpath);
        boolean exists = file.exists();
        if (exists){
            System.out.println("===>" + exists);
            String result = new OkHttpCli().upload(host, file,"file");
            System.out.println(result);
        }
    }
}
