/*
 * Uploads form fields and files to url[0] in one RequestUtil.uploadResponseString call with the
 * given timeout, and reports the reply to a Handler. onPostExecute parses a non-null reply by the
 * JsonUtil type code, then sends message what 0 with the parsed object in obj. A null reply, which
 * is also what a failed upload leaves after its exception is logged, is sent as empty message 1.
 * Unlike the progress variant, no progress is reported while the upload runs.
 */
package com.melvilio.http.task;

import android.os.Handler;
import android.os.Message;

import com.melvilio.core.AsyncTask;
import com.melvilio.http.RequestUtil;
import com.melvilio.utils.JsonUtil;

import java.io.File;
import java.util.HashMap;

public class DoPostUploadHandlerTask extends AsyncTask<String, Void, String>
{
	private Handler handler;
	private HashMap<String, String> fields;
	private HashMap<String, File> files;
	private int type;
	private int timeout;

	public DoPostUploadHandlerTask(Handler handler, HashMap<String, String> fields, HashMap<String, File> files,
			int timeout, int type)
	{
		this.handler = handler;
		this.fields = fields;
		this.files = files;
		this.timeout = timeout;
		this.type = type;
	}

	@Override
	protected String doInBackground(String... url)
	{
		String str = null;

		try
		{
			// The timeout is passed through unchanged, and both maps are read only now, when the
			// request runs.
			str = RequestUtil.uploadResponseString(url[0], fields, files, timeout);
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
			// Message 1 carries no detail, so a network error and an empty reply look the same to
			// the Handler.
			handler.sendEmptyMessage(1);
		}
	}
}
