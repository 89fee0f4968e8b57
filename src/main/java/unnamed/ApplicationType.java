/*
 * Maps each application type to the fixed integer code that getApplicationType returns; COMPLETION
 * and BILL both carry 3.
 */
package unnamed;

public enum ApplicationType {
    SALE(1),
    CARD_VER(2),
    COMPLETION(3),
    BILL(3);

    private ApplicationType(final int i) {
        applicationType = i;
    }

    public final int getApplicationType() {
        return applicationType;
    }

    private final int applicationType;
}
