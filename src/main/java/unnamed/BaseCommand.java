package unnamed;

/**
 * Abstract base class of a two-byte command or response frame.
 */
abstract class BaseCommand
{
    /** Command class byte */
    byte commandClass;

    /** Command code byte */
    byte commandCode;

    protected final static byte[] key = { 65, 34, -83, -14, -83, 113, -94, 103 };

    protected final static byte[] tag = { 6, -40, -119, -67 };

    /**
     * Constructor for BaseCommand.
     * @param commandClass The command class identifier
     * @param commandCode  The specific command code within the class
     */
    protected BaseCommand(byte commandClass, byte commandCode)
    {
        this.commandClass = commandClass;
        this.commandCode = commandCode;
    }

    /**
     * Encodes the command as a byte array.
     *
     * @return Byte array of the encoded command
     */
    protected abstract byte[] encode();

    /**
     * Creates a copy of this command.
     *
     * @return A new {@link BaseCommand} instance with the same fields
     */
    protected abstract BaseCommand copy();

    /**
     * Overrides {@link Object#clone()} and delegates to {@link #copy()}.
     *
     * @return a copy of this command
     */
    @Override
    protected Object clone()
    {
        return this.copy();
    }
}
