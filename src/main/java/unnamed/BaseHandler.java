package unnamed;

/**
 * Common base of the request handlers.
 */
abstract class BaseHandler {
}
