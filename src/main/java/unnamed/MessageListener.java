/*
 * Package-private callback that delivers one result string to whoever implements it.
 */
package unnamed;

interface MessageListener {

    void onResult(String result);
}
