/*
 * Single-method contract; implementations are started with a Credentials argument and return
 * nothing.
 */
package unnamed;

public interface SettlementStarter {
    void start(Credentials credentials);
}
