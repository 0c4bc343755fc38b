/*
 * Runs a list of interceptors in order. Each chain object holds a position, and proceed passes the
 * request to the interceptor at that position together with a chain for the next one.
 */
package com.we.task.task.daking.base;

import java.util.List;

/**
 * Hands the request to the interceptor at index, with the chain for the next one. Past the last
 * interceptor there is no response.
 */
public class RealInterceptorChain implements Interceptor.Chain {

	private final List<Interceptor> interceptors;

	private final int index;

	private final Request request;

	public RealInterceptorChain(List<Interceptor> interceptors, int index, Request request) {
		this.interceptors = interceptors;
		this.index = index;
		this.request = request;
	}

	@Override
	public Request request() {
		return request;
	}

	@Override
	public Response proceed(Request request) {
		if (index >= interceptors.size()) {
			return null;
		}
		// With two interceptors, chain 0 calls interceptor 0 with chain 1, chain 1 calls
		// interceptor 1 with chain 2, and chain 2 returns null.
		return interceptors.get(index).intercept(new RealInterceptorChain(interceptors, index + 1, request));
	}
}
