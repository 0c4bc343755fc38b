/*
 * Status payload; CronHttp's status checks test only whether am_url and pm_url are empty.
 */
package com.we.task.entity;

import lombok.Data;

@Data
public class DaKingStatusEntity {

    private String am_url;
    private String pm_url;
    private String am_mp4;
    private String pm_mp4;

}
