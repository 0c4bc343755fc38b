/*
 * Static access point for ScheduledTaskService; each public method forwards to the service and
 * does nothing while no service has been injected. Spring injects the service into a static field,
 * and init sets instance to the Spring-managed object. After startup, getInstance returns that
 * object even if it created one of its own earlier.
 */
package com.we.task.task;

import com.we.task.service.ScheduledTaskService;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DynamicScheduleTaskManager {

    private static final Logger log = LoggerFactory.getLogger(DynamicScheduleTaskManager.class);

    private static DynamicScheduleTaskManager instance;

    private static ScheduledTaskService scheduledTaskService;

    public static DynamicScheduleTaskManager getInstance() {
        if (instance == null) {
            synchronized (DynamicScheduleTaskManager.class) {
                if (instance == null) {
                    instance = new DynamicScheduleTaskManager();
                }
            }
        }
        return instance;
    }


    @PostConstruct
    public void init() {
        instance = this;
    }

    /**
     * The setter writes a static field, so every instance, including one made by getInstance,
     * shares the injected service.
     */
    @Autowired
    public void setScheduledTaskService(ScheduledTaskService scheduledTaskService) {
        DynamicScheduleTaskManager.scheduledTaskService = scheduledTaskService;
    }

    public void restartAllTask() {
        if (scheduledTaskService != null) {
            scheduledTaskService.restart();
        }
    }

    public void testing(){
        if(scheduledTaskService != null){
            scheduledTaskService.testing();
        }
    }

    public void stopTasks(){
        if(scheduledTaskService != null){
            scheduledTaskService.stop();
        }
    }

    /**
     * Can block the caller until devices appear, because doTasks waits for a non-empty list.
     */
    public void startTasks(){
        if(scheduledTaskService != null){
            scheduledTaskService.doTasks();
        }
    }

}
