/*
 * Starts the Spring context, takes its IDaKingEvent bean and hands it to the DaKingApi singleton,
 * which then starts the scheduled tasks after a delay.
 */
package com.we.task;

import com.we.task.api.DaKingApi;
import com.we.task.inter.IDaKingEvent;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class SpringbootTaskApplication {

    public static void main(String[] args) {
        DaKingApi.getApi().setDaKingEvent(SpringApplication.run(SpringbootTaskApplication.class, args).getBean(IDaKingEvent.class));
    }

}
