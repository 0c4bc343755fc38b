/*
 * Jackson target for one reply that carries device details and weekly clock-in windows as two
 * separate lists, mapped from the "devices" and "times" keys.
 */
package com.we.task.task.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;

/**
 * The server's devices and their weekly times in one reply. Unknown JSON keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class DevicesAndTimesEntity {
    @JsonProperty("devices")
    private List<DeviceDetailEntity> devices;
    @JsonProperty("times")
    private List<DaKingTimeDetailEntity> times;
}
