/*
 * Uploads form fields and files to url[0] while a ProgressDialog shows the share of bytes sent.
 * The dialog opens in onPreExecute. The listener built in the constructor turns each byte count
 * from RequestUtil into a percentage and passes it through publishProgress to onProgressUpdate,
 * which moves the dialog. onPostExecute closes the dialog, parses the reply by the JsonUtil type
 * code and sends message 0 with the result, or empty message 1 when the reply is null.
 */
package com.melvilio.http.task;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.melvilio.core.AsyncTask;
import com.melvilio.http.CustomMultipartEntity;
import com.melvilio.http.RequestUtil;
import com.melvilio.utils.JsonUtil;

import java.io.File;
import java.util.HashMap;

public class DoPostProgressUploadHandlerTask extends AsyncTask<String, Integer, String>
{
	private Handler handler;
	private HashMap<String, String> fields;
	private HashMap<String, File> files;
	private int type;
	private long totalSize;
	private int timeout;
	private ProgressDialog dialog;
	private CustomMultipartEntity.ProgressListener listener;

	public DoPostProgressUploadHandlerTask(Handler handler, HashMap<String, String> fields,
			HashMap<String, File> files, ProgressDialog dialog, long totalSize, int timeout, int type)
	{
		this.handler = handler;
		this.fields = fields;
		this.files = files;
		this.dialog = dialog;
		this.totalSize = totalSize;
		this.timeout = timeout;
		this.type = type;
		// The anonymous listener uses the totalSize constructor argument for its percentage. For
		// example, 512 bytes transferred of a totalSize of 2048 gives 512 / 2048 * 100 = 25.
		listener = new CustomMultipartEntity.ProgressListener()
		{

			@Override
			public void transferred(long num)
			{
				// Converting to float before dividing keeps the fraction; with long division, 512
				// / 2048 would give 0.
				float result = num;
				System.out.println("publish progress:" + (int) (result / totalSize * 100.0F));
				publishProgress((int) (result / totalSize * 100.0F));
			}
		};
	}

	@Override
	protected void onPreExecute()
	{
		dialog.show();
	}

	@Override
	protected String doInBackground(String... url)
	{
		String str = null;

		try
		{
			// The listener goes to RequestUtil so it can report bytes as they are written, and
			// timeout is passed through unchanged.
			str = RequestUtil.uploadProgressResponseString(url[0], fields, files, listener, timeout);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return str;
	}

	@Override
	protected void onPostExecute(String result)
	{
		// The dialog is closed before the Handler is told, and only if it is still showing.
		if (dialog.isShowing())
			dialog.dismiss();
		if (result != null)
		{
			Object obj = null;
			switch (type)
			{
			case JsonUtil.JSON_TO_LIST:
				obj = JsonUtil.parseJSON2List(result);
				break;
			case JsonUtil.JSON_TO_MAP:
				obj = JsonUtil.parseJSON2Map(result);
				break;
			case JsonUtil.STRING:
				obj = result;
				break;
			default:
				result = null;
				break;
			}
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.obj = obj;
			handler.sendMessage(msg);
		}
		else
		{
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		System.out.println(progress[0]);
		// The value is a percentage, which matches the ProgressDialog default maximum of 100.
		dialog.setProgress(progress[0]);
	}
}
