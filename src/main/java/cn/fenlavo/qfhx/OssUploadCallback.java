package cn.fenlavo.qfhx;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

/** Told on the main thread how an upload of {@link OssUploader} ended; key names the stored object. */
public interface OssUploadCallback {
    void onSuccess(Object request, Object result, String key);

    void onFailure(Object request, ClientException clientException, ServiceException serviceException);
}
