package com.melvilio.core;

/**
 * Base of the library's HTTP tasks: the platform AsyncTask, so that onPreExecute, onProgressUpdate
 * and onPostExecute run on the main thread and doInBackground on the executor given to
 * executeOnExecutor (or the platform's serial one with execute).
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
