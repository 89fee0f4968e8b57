/*
 * Abstract data source that callers start and later stop.
 */
package unnamed;

abstract class SourceBase {
    protected abstract void start();

    protected abstract void stop();
}
