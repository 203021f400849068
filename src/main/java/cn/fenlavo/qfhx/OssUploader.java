/*
 * Sends local files to an OSS bucket and reports each outcome on the main thread. The constructor
 * reads the endpoint, the bucket and the access key pair from AppPreferences, falling back to
 * resources and HttpClient.baseUrl(). It needs MjApplication.onCreate to have run so that the app
 * Context exists. upload gives each file a fresh random key, and getImageUrl maps such a key to a
 * URL in the same bucket.
 */
package cn.fenlavo.qfhx;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.fenlavo.majiabao.MjApplication;
import com.fenlavo.majiabao.R;

import java.util.UUID;

/**
 * Uploads files to the object store with the OSS SDK. Endpoint and bucket are settings
 * (AppPreferences "oss_endpoint", default the server's base URL; "oss_bucket", default the string
 * resource), so the store is the server's /files/ path.
 */
public class OssUploader {

    private final OSSClient client;
    private final String bucket;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public OssUploader() {
        Context context = MjApplication.getAppContext();
        AppPreferences prefs = AppPreferences.getInstance();
        bucket = prefs.getString("oss_bucket", context.getString(R.string.oss_bucket));
        ClientConfiguration conf = new ClientConfiguration();
        // Path-style access puts the bucket in the URL path instead of the host name, so a plain
        // server base URL can serve as the endpoint.
        conf.setPathStyleAccessEnable(true);
        client = new OSSClient(context, prefs.getString("oss_endpoint", HttpClient.baseUrl()),
                new OSSPlainTextAKSKCredentialProvider(prefs.getString("oss_access_key_id", context.getString(R.string.oss_access_key_id)),
                        prefs.getString("oss_access_key_secret", context.getString(R.string.oss_access_key_secret))), conf);
    }

    /** Stores the file under a new key "images/<random>.<extension>". */
    public void upload(String path, final OssUploadCallback callback) {
        int dot = path.lastIndexOf('.');
        // Example: "/sdcard/a.jpg" gives "images/" plus 32 hex digits plus ".jpg";
        // "/data/x.y/file" has its dot before the last slash and gets no extension, and neither
        // does a path with no dot.
        final String key = "images/" + UUID.randomUUID().toString().replace("-", "") + (dot > path.lastIndexOf('/') ? path.substring(dot) : "");
        client.asyncPutObject(new PutObjectRequest(bucket, key, path), new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(final PutObjectRequest request, final PutObjectResult result) {
                // Posted to the main looper so the callback may touch views; key comes from the
                // enclosing call.
                mainHandler.post(() -> callback.onSuccess(request, result, key));
            }

            @Override
            public void onFailure(final PutObjectRequest request, final ClientException e, final ServiceException se) {
                mainHandler.post(() -> callback.onFailure(request, e, se));
            }
        });
    }

    /** The URL the stored object is served under. */
    public String getImageUrl(String key) {
        return client.presignPublicObjectURL(bucket, key);
    }
}
