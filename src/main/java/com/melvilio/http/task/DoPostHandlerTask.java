/*
 * Posts form fields to url[0] through RequestUtil.postResponseStringNoCache and passes the reply
 * to a Handler. A non-null reply is converted by the JsonUtil type code into a list, a map or the
 * raw string and sent as message what 0. A null reply, including after a logged exception, is sent
 * as empty message 1.
 */
package com.melvilio.http.task;

import android.os.Handler;
import android.os.Message;

import com.melvilio.core.AsyncTask;
import com.melvilio.http.RequestUtil;
import com.melvilio.utils.JsonUtil;

import java.util.HashMap;

public class DoPostHandlerTask extends AsyncTask<String, Void, String>
{
	private Handler handler;
	private HashMap<String, String> fields;
	private int type;

	public DoPostHandlerTask(Handler handler, HashMap<String, String> fields, int type)
	{
		this.handler = handler;
		this.fields = fields;
		// The fields map is kept by reference and read only in doInBackground, so the caller must
		// not clear it before the request runs.
		this.type = type;
	}

	@Override
	protected String doInBackground(String... url)
	{
		String str = null;

		try
		{
			str = RequestUtil.postResponseStringNoCache(url[0], fields);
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
			handler.sendEmptyMessage(1);
		}
	}
}
