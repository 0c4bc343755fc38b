/*
 * Supplies the cron for DaKingTask by passing the device through a DaKinger interceptor chain of
 * FirstInterceptor, AMInterceptor and PMInterceptor, added in that order.
 */
package com.we.task.task;

import com.we.task.task.daking.base.DaKinger;
import com.we.task.task.daking.base.Request;
import com.we.task.task.daking.base.Response;
import com.we.task.task.daking.impl.AMInterceptor;
import com.we.task.task.daking.impl.FirstInterceptor;
import com.we.task.task.daking.impl.PMInterceptor;
import com.we.task.task.entity.DeviceDetailEntity;

public class DaKingTaskImpl extends DaKingTask {

    private DaKinger daKinger = null;

    public DaKingTaskImpl(DeviceDetailEntity entity) {
        super(entity);
        daKinger = new DaKinger.Builder()
                .addInterceptor(new FirstInterceptor())
                .addInterceptor(new AMInterceptor())
                .addInterceptor(new PMInterceptor())
                .build();
    }

    @Override
    protected String getCron() {
        Response<String> response = daKinger.newCall(new Request<DeviceDetailEntity>(entity)).execute();
        // A null response falls back to a fixed cron that fires at minutes 0, 15, 30 and 45 of
        // every hour.
        if(response == null){
            response = new Response<>();
            // 默认每15分钟执行一次
            response.setData("0 0/15 * * * ?");
        }
        return response.getData();
    }
}
