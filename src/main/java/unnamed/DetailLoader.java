/*
 * Contract for asking a presenter to fetch one transaction's detail by ID.
 */
package unnamed;

public interface DetailLoader {
    void loadDetail(String transactionId);
}
