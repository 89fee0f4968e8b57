package unnamed;

/**
 * Runnable that waits 100 ms and then asks the controller to send the next file chunk.
 */
final class NextChunkTask implements java.lang.Runnable
{
    private DeviceConnection owner;

    NextChunkTask(DeviceConnection owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        try
        {
            // Wait 100ms before sending next chunk
            Thread.sleep(100L);
        }
        catch (InterruptedException e)
        {
            // Ignore interruption
        }

        // Send next file chunk
        DeviceController controller = owner.controller;
        controller.sendNextFileChunk();
    }
}
