/*
 * Validates an image path and uploads it through one S3UploadTask, reporting every outcome to the
 * ICLUploadService given at construction. The task is built once in the constructor from the AWS
 * token in applicationState. doUpload runs the task and then adds this handler to the task's
 * listeners, and each of the three upload callbacks passes the task's response straight on. An
 * empty path fails locally, and the response made on each call is also what the session and
 * network failure hooks fill in.
 */
package com.prirerio.android.sdk.imagehandler;

import android.content.Context;
import android.text.TextUtils;

import com.prirerio.android.sdk.R;

import unnamed.BaseController;
import unnamed.S3UploadTask;
import unnamed.UploadListener;

/**
 * Handle all the request including request validation before hit the backend service.
 *
 */
public class CLUploadHandler extends BaseController implements ICLUploadHandler, UploadListener {

    private ICLUploadService uploadService;
    private CLUploadResponse response;
    private S3UploadTask uploadTask;

    public CLUploadHandler(Context context, ICLUploadService uploadService) {
        super(context);
        this.uploadService = uploadService;
        this.uploadTask = new S3UploadTask(context, applicationState.getAwsToken());
    }

    /**
     * Upload image to service.
     *
     * @param imagePath image path to be send
     */
    @Override
    public void doUpload(String imagePath) {
        response = new CLUploadResponse();

        // Null and "" both count as empty here and never reach the task.
        if (TextUtils.isEmpty(imagePath)) {
            response.setMessage(context.getResources().getString(R.string.provide_valid_image_path));
            response.setSuccess(false);
            uploadService.onGetUploadResponse(response);
            return;
        }

        if (isRequestValid()) {
            // The same task instance from the constructor is used on every doUpload call.
            uploadTask.execute(imagePath);
            uploadTask.listeners.add(this);
        }
    }

    @Override
    protected void onHandleSessionNotValid() {
        response.setMessage(createSessionNotValidError());
        response.setSuccess(createFailedStatus());
        uploadService.onGetUploadResponse(response);
    }

    @Override
    protected void onHandleNoNetwork() {
        response.setMessage(createNoNoNetworkError());
        response.setSuccess(createFailedStatus());
        uploadService.onGetUploadResponse(response);
    }

    /**
     * onUploaded, onUploadedExist and onUploadedFailed all relay the response unchanged, so the
     * service can tell them apart only by the response contents.
     */
    @Override
    public void onUploaded(CLUploadResponse response) {
        uploadService.onGetUploadResponse(response);
    }

    @Override
    public void onUploadedExist(CLUploadResponse response) {
        uploadService.onGetUploadResponse(response);
    }

    @Override
    public void onUploadedFailed(CLUploadResponse response) {
        uploadService.onGetUploadResponse(response);
    }
}
