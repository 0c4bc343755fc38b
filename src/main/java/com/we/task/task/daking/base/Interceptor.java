/*
 * An interceptor reads the chain's request and either returns a Response or calls proceed to pass
 * it on.
 */
package com.we.task.task.daking.base;

public interface Interceptor {

	/**
	 * 拦截器拦截方法，传入被拦截对象Chain
	 * 返回一个响应结果Response
	 */
	Response intercept(Chain chain);

	//被拦截对象，将Request对象传进被拦截对象Chain中
	interface Chain{
		/**
		 * 返回原始请求Request
		 */
		Request request();

		/**
		 * 获取从原始Request转换后的Response结果
		 */
		Response proceed(Request request);
	}
}
