package unnamed;

/** A request to the reader: a two-byte command code from ApduCommands, its two parameter bytes and its data. */
final class ApduRequest {
    final byte[] command;
    final byte p1;
    final byte p2;
    final byte[] data;

    ApduRequest(byte[] command, byte p1, byte p2, byte[] data) {
        this.command = command;
        this.p1 = p1;
        this.p2 = p2;
        this.data = data;
    }
}
