package com.lansatro.camera.microcloud.blob;

import android.os.AsyncTask;

import com.lansatro.camera.utils.Utils;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;

/**
 * Checks a cloud-storage connection string off the UI thread: connects and logs the account's
 * containers. The result is the number of containers, or -1 when the account cannot be reached.
 */
public class BlobGettingStartedTask extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = "BlobGettingStartedTask";
    private final String connectionString;

    public BlobGettingStartedTask(String connectionString) {
        this.connectionString = connectionString;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            // A malformed connection string throws here and ends as -1.
            CloudBlobClient client = CloudStorageAccount.parse(connectionString).createCloudBlobClient();
            int count = 0;
            // The listing is requested page by page as the loop advances, so network failures here
            // also end as -1.
            for (CloudBlobContainer container : client.listContainers()) {
                Utils.log(1, TAG, "container: " + container.getName());
                count++;
            }
            Utils.log(1, TAG, "containers: " + count);
            return count;
        } catch (Exception e) {
            Utils.log(4, TAG, "blob account error: " + e.toString());
            // -1 tells a failure apart from an account with zero containers.
            return -1;
        }
    }
}
