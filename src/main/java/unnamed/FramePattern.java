package unnamed;

/**
 * A frame type that the length-mode decoder recognises.
 */
final class FramePattern {
}
