/*
 * Receives a request's Result on the main thread, from ApiAsyncTask.onPostExecute.
 */
package com.evtatec.project.http;

public interface AjaxCallBack {
	void receive(Result result);
}
