package qr.decoder;

/**
 * One decoded character and the position after it; '$' ends the segment.
 */
final class DecodedChar {
    private static final char SEGMENT_END = '$';

    private final int newPosition;
    private final char value;

    DecodedChar(int newPosition, char value) {
        this.newPosition = newPosition;
        this.value = value;
    }

    int getNewPosition() {
        return newPosition;
    }

    char getValue() {
        return value;
    }

    boolean isSegmentEnd() {
        return value == SEGMENT_END;
    }
}
