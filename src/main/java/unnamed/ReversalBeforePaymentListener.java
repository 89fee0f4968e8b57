package unnamed;

/**
 * Callback fired when a reversal should be performed before executing a new payment for the given saved transaction.
 */
public interface ReversalBeforePaymentListener {
    void doReversalBeforePayment(SavedTransaction savedTransaction);
}
