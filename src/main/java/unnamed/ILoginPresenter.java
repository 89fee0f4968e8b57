/*
 * Starts a login from a user id and PIN.
 */
package unnamed;

public interface ILoginPresenter {
    void login(String userId, String pin);
}
