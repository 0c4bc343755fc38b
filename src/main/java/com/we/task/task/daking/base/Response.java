/*
 * Holds one value of type T passed back along an interceptor chain.
 */
package com.we.task.task.daking.base;

import lombok.Data;

/**
 * What an interceptor computed: the cron.
 */
@Data
public class Response<T> {

	private T data;

	public Response() {
	}

	public Response(T data) {
		this.data = data;
	}
}
