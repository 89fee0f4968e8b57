package unnamed;

/**
 * A command with a status byte and no data: an acknowledgement (status 0x00), a request to send
 * again (0xF2), or a status the printer reports for a command (0xF0-0xF6).
 */
class ByteCommand extends Command {
    byte status;

    ByteCommand(byte code, byte status) {
        super(code);
        this.status = status;
    }
}
