package unnamed;

/**
 * Sends a help message for the session's user.
 */
public interface HelpSubmitter {
    void sendHelpMessage(String messageContent);
}
