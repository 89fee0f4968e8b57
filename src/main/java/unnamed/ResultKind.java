package unnamed;

/**
 * What a PCL transaction's reply means to its listener, by the request code IcmpController sends
 * with each command: the payment command's reply, the script reply that completes the
 * transaction, and a status display whose reply is only logged.
 */
final class ResultKind {
    static final int RESPONSE_RECEIVED = 46;
    static final int RESPONSE_COMPLETE = 50;
    static final int READER_MESSAGE = 51;

    private ResultKind() {
    }
}
