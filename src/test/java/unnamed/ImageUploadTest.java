package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.imagehandler.CLDownloadImageResponse;
import com.prirerio.android.sdk.imagehandler.CLUploadHandler;
import com.prirerio.android.sdk.imagehandler.CLUploadResponse;
import com.prirerio.android.sdk.model.CLAWSS3Token;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.S3Server;

@RunWith(RobolectricTestRunner.class)
public class ImageUploadTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<CLUploadResponse> uploads = new ArrayList<>();
    private S3Server s3;

    @Before
    public void logIn() throws IOException {
        s3 = new S3Server();
        System.setProperty("s3.endpoint", s3.url());
        ApplicationStateImpl.instance = new ApplicationStateImpl(context);
        ApplicationStateImpl.instance.setSessionToken("session");
        CLAWSS3Token token = new Gson().fromJson("{accessKey:'AKID',secretKey:'secret',sessionToken:'token',"
                + "merchantRefNo:'M0001',s3BucketName:'items',s3BucketUrl:'" + s3.url() + "/items'}", CLAWSS3Token.class);
        token.setUserId("merchant");
        ApplicationStateImpl.instance.setAwsToken(token);
    }

    @After
    public void stop() {
        s3.stop();
        System.clearProperty("s3.endpoint");
    }

    /** Runs the main looper until the background task has answered. */
    private static <T> T await(List<T> answers) {
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    private CLUploadResponse upload(String path) {
        uploads.clear();
        new CLUploadHandler(context, uploads::add).doUpload(path);
        return await(uploads);
    }

    @Test
    public void uploadedImageComesBack() throws IOException {
        File file = File.createTempFile("item", ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);

        CLUploadResponse uploaded = upload(file.getPath());
        assertTrue(uploaded.getMessage(), uploaded.isSuccess());
        assertArrayEquals(Files.readAllBytes(file.toPath()), s3.find("/items/" + uploaded.getFileName()));

        List<CLDownloadImageResponse> downloads = new ArrayList<>();
        new ImageDownloadHandler(context, downloads::add).doDownload(uploaded.getFileName());
        CLDownloadImageResponse downloaded = await(downloads);
        assertTrue(downloaded.isSuccess());
        assertEquals(40, downloaded.getPhoto().getWidth());
        assertEquals(30, downloaded.getPhoto().getHeight());
    }

    @Test
    public void uploadErrorsReachTheService() throws IOException {
        assertFalse(upload("").isSuccess());
        assertEquals(context.getString(R.string.provide_valid_image_path), uploads.get(0).getMessage());

        File file = File.createTempFile("item", ".jpg");
        // storage unreachable
        s3.stop();
        CLUploadResponse failed = upload(file.getPath());
        assertFalse(failed.isSuccess());
        assertTrue(failed.getMessage(), failed.getMessage().startsWith("Upload image Unable to execute HTTP request"));

        // a bucket where every name is already taken
        s3 = new S3Server() {
            @Override
            public byte[] find(String path) {
                return new byte[1];
            }
        };
        System.setProperty("s3.endpoint", s3.url());
        CLUploadResponse exists = upload(file.getPath());
        assertFalse(exists.isSuccess());
        assertEquals("Upload image Exist", exists.getMessage());

        ApplicationStateImpl.instance.setSessionToken(null);
        assertFalse(upload(file.getPath()).isSuccess());
        assertEquals(context.getString(R.string.session_not_valid_info), uploads.get(0).getMessage());
    }
}
