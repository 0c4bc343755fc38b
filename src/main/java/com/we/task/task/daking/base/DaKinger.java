/*
 * Runs a Request through the interceptors collected by the nested Builder, in the order they were
 * added. newCall stores the request and returns the same instance, so execute works on the request
 * from the latest newCall; execute starts a RealInterceptorChain at index 0 and returns its
 * Response.
 */
package com.we.task.task.daking.base;

import java.util.ArrayList;
import java.util.List;

public class DaKinger {

	private Request request;

	private List<Interceptor> interceptors = null;

	public DaKinger(Builder builder) {
		// The builder's own list is kept, not a copy.
		this.interceptors = builder.interceptors;
	}

	public DaKinger newCall(Request request) {
		this.request = request;
		return this;
	}

	//执行拦截器任务
	public Response execute(){
		//获得一个带拦截器的被拦截对象
		return getResponseWithInterceptorChain(request);
	}

	private Response getResponseWithInterceptorChain(Request originalRequest){
		//创建一个RealInterceptorChain的被拦截对象，并将原始的request和拦截器传入
		Interceptor.Chain chain = new RealInterceptorChain(interceptors, 0, originalRequest);
		//遍历拦截器，并返回反馈结果
		return chain.proceed(originalRequest);
	}



	public static class Builder{

		private List<Interceptor> interceptors = new ArrayList<>();

		public Builder addInterceptor (Interceptor interceptor){
			this.interceptors.add(interceptor);
			return this;
		}

		public DaKinger build(){
			return new DaKinger(this);
		}

	}
}
