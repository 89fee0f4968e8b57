/*
 * Service callback that can also report a bare string resource id as the message.
 */
package unnamed;

interface CompanionCallback extends ServiceCallback {
    void notifyResourceMessage(int resourceId);
}
