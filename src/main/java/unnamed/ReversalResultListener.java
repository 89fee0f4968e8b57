/*
 * Callback that receives a SavedTransaction for a reversal result.
 */
package unnamed;

public interface ReversalResultListener {
    void onReversalResult(SavedTransaction savedTransaction);
}
