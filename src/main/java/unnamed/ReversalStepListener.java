/*
 * Callback that receives a SavedTransaction for a reversal step.
 */
package unnamed;

public interface ReversalStepListener {
    void onReversalStep(SavedTransaction savedTransaction);
}
