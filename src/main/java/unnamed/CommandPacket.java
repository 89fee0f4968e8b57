package unnamed;

/** A two-byte command or response frame with no payload data. */
final class CommandPacket extends BaseCommand {
    protected final static byte[] prefix = new byte[] { -30, 43, 84, -32 };

    protected final static byte[] suffix = new byte[] { -31, 65, -90, 27, -18, -4, 29, 23 };

    /**
     * Constructor for CommandPacket.
     *
     * @param commandClass The command class
     * @param commandCode  The specific command code
     */
    protected CommandPacket(byte commandClass, byte commandCode)
    {
        super(commandClass, commandCode);
    }

    /**
     * Encodes the command into a byte array.
     *
     * @return Encoded command
     */
    @Override
    protected final byte[] encode() {
        return ByteCodec.encode(this.commandClass, this.commandCode);
    }

    /** Copies the command into a new instance. */
    @Override
    protected final BaseCommand copy() {
        return new CommandPacket(this.commandClass, this.commandCode);
    }
}
