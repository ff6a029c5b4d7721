/*
 * Posts form-encoded parameters to a URL from a background AsyncTask and passes the outcome to a
 * callback. getObject shows a CustomLoading dialog only for a non-empty message, encodes params as
 * a query string written as the request body, and reads the whole response as UTF-8 text. A
 * successful read yields a Result holding the body string; an IOException yields a Result holding
 * the exception with success false. onPostExecute closes the dialog before calling the callback.
 */
package com.evtatec.project.http;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.evtatec.project.app497.CustomLoading;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public abstract class ApiAsyncTask extends AsyncTask<Void, Void, Result> {

	public static void getObject(Context context, String message, final boolean useCaches, final String url,
			final Map<String, String> params, final AjaxCallBack callBack) {
		final CustomLoading loading = new CustomLoading(context, message);
		if (!message.isEmpty()) {
			loading.showDialog();
		}
		new ApiAsyncTask() {
			@Override
			protected Result doInBackground(Void... unused) {
				try {
					Uri.Builder form = new Uri.Builder();
					for (Map.Entry<String, String> param : params.entrySet()) {
						form.appendQueryParameter(param.getKey(), param.getValue());
					}
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setUseCaches(useCaches);
					// setDoOutput(true) turns the request into a POST carrying the encoded form.
					connection.setDoOutput(true);
					connection.getOutputStream().write(form.build().getEncodedQuery().getBytes("UTF-8"));
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0;) {
						body.write(buffer, 0, n);
					}
					in.close();
					return new Result(true, body.toString("UTF-8"));
				} catch (IOException e) {
					return new Result(false, e);
				}
			}

			@Override
			protected void onPostExecute(Result result) {
				loading.closeDialog();
				callBack.receive(result);
			}
		}.execute();
	}
}
