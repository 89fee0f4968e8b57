/*
 * Sends byte arrays to a Bluetooth LE characteristic through a BluetoothGatt. When the
 * characteristic's UUID matches AsteriskDisplayListener.specialUuid, the data goes out in one
 * write that then blocks on a shared lock. For any other characteristic it goes out in writes of
 * up to 18 bytes spaced 50 ms apart.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

final class GattSink extends ByteSink {
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    /**
     * Monitor shared with the constructor's caller. The special-UUID path waits on it with no
     * timeout, so something must call notify on it for write to return.
     */
    private Object lock;

    protected GattSink(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, Object lock) {
        this.gatt = gatt;
        this.characteristic = characteristic;
        this.lock = lock;
    }

    @Override
    protected final void open() {
    }

    @Override
    @SuppressLint("NewApi")
    protected final synchronized void write(byte[] data) {
        int i;
        if (this.characteristic.getUuid().equals(AsteriskDisplayListener.specialUuid)) {
            synchronized (this.lock) {
                this.characteristic.setValue(data);
                // If the stack refuses the write, the method returns at once without waiting.
                if (!this.gatt.writeCharacteristic(this.characteristic)) {
                    return;
                }
                try {
                    this.lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
        } else {
            // Other characteristics take the data in chunks of at most 18 bytes
            for (i = 0; i < data.length; i += 18) {
                // For 40 bytes the chunks are 18, 18 and 4 bytes.
                byte[] bytetx = new byte[Math.min(18, data.length - i)];
                System.arraycopy(data, i, bytetx, 0, bytetx.length);
                this.characteristic.setValue(bytetx);
                this.gatt.writeCharacteristic(this.characteristic);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // An interrupt restores the flag and drops the chunks not yet sent.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
