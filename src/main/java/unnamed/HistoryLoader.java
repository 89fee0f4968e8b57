/*
 * Contract for requesting one page of transaction history between two dates.
 */
package unnamed;

public interface HistoryLoader {
    void loadHistory(int currentPage, String dateFrom, String dateTo);
}
