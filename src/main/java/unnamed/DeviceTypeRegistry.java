package unnamed;

import android.util.Pair;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The USB device classes UsbDeviceFactory can create, keyed by (vendor id, product id). A class
 * names its ids in a static getSupportedDevices() map of vendor id to product ids; a class
 * without one is known under no id.
 */
final class DeviceTypeRegistry {
    final Map<Pair<Integer, Integer>, Class<?>> deviceTypes = new HashMap<Pair<Integer, Integer>, Class<?>>();

    @SuppressWarnings("unchecked")
    void register(Class<?> type) {
        Map<Integer, int[]> ids;
        try {
            Method method = type.getMethod("getSupportedDevices");
            ids = (Map<Integer, int[]>) method.invoke(null);
        } catch (ReflectiveOperationException e) {
            return;
        }
        for (Map.Entry<Integer, int[]> entry : ids.entrySet()) {
            for (int productId : entry.getValue()) {
                deviceTypes.put(Pair.create(entry.getKey(), productId), type);
            }
        }
    }
}
