/*
 * Fetches one URL through RequestUtil.getResponseString and reports the outcome to the caller's
 * Handler. onPostExecute turns a non-null body into a list, a map or plain text according to the
 * type code and sends it as message what 0 with that object in obj. A null body becomes an empty
 * message 1. Only url[0] is read, so the URL must be the first argument.
 */
package com.melvilio.http.task;

import android.os.Handler;
import android.os.Message;

import com.melvilio.core.AsyncTask;
import com.melvilio.http.RequestUtil;
import com.melvilio.utils.JsonUtil;

public class DoGetCacheHandlerTask extends AsyncTask<String, Void, String>
{
	private Handler handler;
	private int type;

	public DoGetCacheHandlerTask(Handler handler, int type)
	{
		this.handler = handler;
		this.type = type;
	}

	@Override
	protected String doInBackground(String... url)
	{
		String str = null;

		try
		{
			str = RequestUtil.getResponseString(url[0]);
		}
		catch (Exception e)
		{
			// Any failure is only logged; str stays null, which onPostExecute reports as message
			// 1.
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
			handler.sendEmptyMessage(1);
		}
	}
}
