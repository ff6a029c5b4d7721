/*
 * Immutable request outcome; as ApiAsyncTask builds it, obj is the response text on success or the
 * IOException on failure.
 */
package com.evtatec.project.http;

public class Result {
	private final boolean success;
	private final Object obj;

	public Result(boolean success, Object obj) {
		this.success = success;
		this.obj = obj;
	}

	public boolean isSuccess() {
		return success;
	}

	public Object getObj() {
		return obj;
	}
}
