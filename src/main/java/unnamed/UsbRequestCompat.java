package unnamed;

import android.hardware.usb.UsbRequest;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

/**
 * Depends on UsbRequest keeping private fields named mBuffer and mLength. If either is missing,
 * queue throws RuntimeException instead of queueing.
 */
final class UsbRequestCompat extends UsbRequest
{
    @Override
    public final boolean queue(final ByteBuffer byteBuffer, final int n) {
        // Set the hidden buffer and length fields directly before queueing.
        try {
            final Field declaredField = UsbRequest.class.getDeclaredField("mBuffer");
            final Field declaredField2 = UsbRequest.class.getDeclaredField("mLength");
            declaredField.setAccessible(true);
            declaredField2.setAccessible(true);
            declaredField.set(this, byteBuffer);
            declaredField2.set(this, n);
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return super.queue(byteBuffer, n);
    }
}
