/*
 * Exercises image upload against a local S3 server. Its address reaches the SDK through the
 * s3.endpoint system property and through the bucket URL the gateway hands out at login. Each test
 * starts a fresh server and registers an active user, and the upload helper waits for a single
 * response. The happy path compares the stored bytes with the file and decodes the downloaded
 * image to check its size. The error test walks through no session, an empty path, an unreachable
 * server and a name that already exists.
 */
package com.prirerio.android.sdk.imagehandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prirerio.android.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.S3Server;
import unnamed.ImageDownloadHandler;
import unnamed.SdkTestSupport;

/** An item image uploaded to S3 with the token that login hands out, and downloaded back. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobTest extends SdkTestSupport {

    private S3Server s3;

    @Before
    public void startS3() throws IOException {
        s3 = new S3Server();
        // System properties outlive a test, so stopS3 clears this one.
        System.setProperty("s3.endpoint", s3.url());
        gateway.s3BucketUrl = s3.url() + "/bucket";
        gateway.addUser("kasir01", "123456", null, true);
    }

    @After
    public void stopS3() {
        s3.stop();
        System.clearProperty("s3.endpoint");
    }

    private void login() {
        assertTrue(logIn("kasir01", "123456").isSuccess());
    }

    private CLUploadResponse upload(String path) {
        List<CLUploadResponse> uploads = new ArrayList<>();
        new CLUploadHandler(context, uploads::add).doUpload(path);
        await(() -> !uploads.isEmpty());
        return uploads.get(0);
    }

    @Test
    public void uploadedImageComesBack() throws IOException {
        File file = File.createTempFile("item", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        login();

        CLUploadResponse uploaded = upload(file.getPath());
        assertTrue(uploaded.getMessage(), uploaded.isSuccess());
        // The object key is the file name the response reports, under the bucket path set in
        // startS3.
        assertArrayEquals(Files.readAllBytes(file.toPath()), s3.find("/bucket/" + uploaded.getFileName()));

        List<CLDownloadImageResponse> downloads = new ArrayList<>();
        new ImageDownloadHandler(context, downloads::add).doDownload(uploaded.getFileName());
        await(() -> !downloads.isEmpty());
        assertTrue(downloads.get(0).isSuccess());
        // Width and height match the image written above, so the download decoded the same
        // picture.
        assertEquals(40, downloads.get(0).getPhoto().getWidth());
        assertEquals(30, downloads.get(0).getPhoto().getHeight());
    }

    @Test
    public void uploadErrorsReachTheService() throws IOException {
        File file = File.createTempFile("item", ".jpg");
        CLUploadResponse noSession = upload(file.getPath());
        assertFalse(noSession.isSuccess());
        assertEquals(context.getString(R.string.session_not_valid_info), noSession.getMessage());

        login();
        CLUploadResponse noPath = upload("");
        assertFalse(noPath.isSuccess());
        assertEquals(context.getString(R.string.provide_valid_image_path), noPath.getMessage());

        // storage unreachable
        s3.stop();
        CLUploadResponse failed = upload(file.getPath());
        assertFalse(failed.isSuccess());
        // Only the prefix is compared, because the rest of the message comes from the HTTP client.
        assertTrue(failed.getMessage(), failed.getMessage().startsWith("Upload image Unable to execute HTTP request"));

        // a bucket where every name is already taken
        s3 = new S3Server() {
            @Override
            public byte[] find(String path) {
                // A non-null result for any path makes every name look taken.
                return new byte[1];
            }
        };
        // The replacement server listens at its own URL, so the endpoint property is set again
        // before uploading.
        System.setProperty("s3.endpoint", s3.url());
        CLUploadResponse exists = upload(file.getPath());
        assertFalse(exists.isSuccess());
        assertEquals("Upload image Exist", exists.getMessage());
    }
}
