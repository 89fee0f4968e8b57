/*
 * Subclasses UsbRequest so each queue call first pushes its arguments into private superclass
 * fields, then passes the same arguments to the platform implementation.
 */
package unnamed;

import android.hardware.usb.UsbRequest;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

final class UsbRequestCompat extends UsbRequest
{
    @Override
    public final boolean queue(final ByteBuffer byteBuffer, final int length) {
        // Set the hidden buffer and length fields directly before queueing.
        try {
            final Field bufferField = UsbRequest.class.getDeclaredField("mBuffer");
            final Field lengthField = UsbRequest.class.getDeclaredField("mLength");
            bufferField.setAccessible(true);
            lengthField.setAccessible(true);
            bufferField.set(this, byteBuffer);
            lengthField.set(this, length);
        }
        catch (Exception ex) {
            // Any reflection failure, such as a missing field, surfaces as an unchecked exception
            // rather than a false return.
            throw new RuntimeException(ex);
        }
        return super.queue(byteBuffer, length);
    }
}
