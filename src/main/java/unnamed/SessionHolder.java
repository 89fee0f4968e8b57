/*
 * Constructing a holder creates one ar instance and keeps it in the package-visible reader field.
 */
package unnamed;

import android.os.Handler;

final class SessionHolder
{
    com.bbpos.a.ar reader;
    
    static {
        SessionHolder.class.getName();
        "0123456789ABCDEF".toCharArray();
    }
    
    protected SessionHolder() {
        new Handler();
        this.initialize();
        this.reader = new com.bbpos.a.ar();
    }
    
    private synchronized void initialize() {
    }
}
