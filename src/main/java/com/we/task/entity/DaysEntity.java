/*
 * Serializable response shape with a code, a nested TypeBean holding type, name and week, and an
 * untyped holiday field; Lombok generates the accessors, equals and hashCode.
 */
package com.we.task.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class DaysEntity implements Serializable {
    /**
     * code : 0
     * type : {"type":1,"name":"周五","week":5}
     * holiday : null
     */

    private int code;
    private TypeBean type;
    private Object holiday;

    @Data
    public static class TypeBean implements Serializable{
        /**
         * type : 1
         * name : 周五
         * week : 5
         */

        private int type;
        private String name;
        private int week;

    }
}
