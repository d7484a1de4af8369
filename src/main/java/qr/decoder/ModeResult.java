package qr.decoder;

/**
 * What one mode's decoding gave: its segment, if any, and whether the segment finished.
 */
final class ModeResult {
    private final DecodeSegment decodeSegment;
    private final boolean finished;

    ModeResult(boolean finished) {
        this(null, finished);
    }

    ModeResult(DecodeSegment decodeSegment, boolean finished) {
        this.decodeSegment = decodeSegment;
        this.finished = finished;
    }

    DecodeSegment getDecodeSegment() {
        return decodeSegment;
    }

    boolean isFinished() {
        return finished;
    }
}
