/*
 * Describes one device, with its name, icon, OS type, numeric type, online status and an openId,
 * as a Jackson-mapped bean with Lombok accessors.
 */
package com.we.task.task.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * Extra JSON keys are ignored; an absent deviceType or onlineStatus deserializes as 0.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class DeviceDetailEntity  {

    @JsonProperty("deviceId")
    private String deviceId;
    @JsonProperty("deviceName")
    private String deviceName;
    @JsonProperty("deviceIcon")
    private String deviceIcon;
    @JsonProperty("osType")
    private String osType;
    @JsonProperty("deviceType")
    private int deviceType;
    @JsonProperty("onlineStatus")
    private int onlineStatus;
    @JsonProperty("openId")
    private String openId;
}
