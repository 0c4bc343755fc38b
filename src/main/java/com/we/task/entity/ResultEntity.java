/*
 * Jackson target for the task server's reply wrapper, where T is the payload type the caller
 * picks.
 */
package com.we.task.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/**
 * The task server's reply envelope: code 0 with data is a usable reply. Unknown keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class ResultEntity<T> {
    private int code;
    private T data;
}
