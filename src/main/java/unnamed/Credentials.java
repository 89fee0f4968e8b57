/*
 * Mutable pair of user id and PIN; the no-argument constructor leaves both null until they are
 * assigned.
 */
package unnamed;

import android.support.annotation.NonNull;

public final class Credentials {
    public String userId;
    public String userPin;

    public Credentials() {
    }

    public Credentials(@NonNull final String userId, @NonNull final String userPin) {
        this.userId = userId;
        this.userPin = userPin;
    }
}
