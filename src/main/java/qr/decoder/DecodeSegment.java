package qr.decoder;

/**
 * The text of one segment, the position after it and, optionally, a digit carried into the next.
 */
final class DecodeSegment {
    private static final int NO_VALUE = -1;

    private final int newPosition;
    private final String text;
    private final int remainingValue;

    DecodeSegment(int newPosition, String text) {
        this(newPosition, text, NO_VALUE);
    }

    DecodeSegment(int newPosition, String text, int remainingValue) {
        this.newPosition = newPosition;
        this.text = text;
        this.remainingValue = remainingValue;
    }

    int getNewPosition() {
        return newPosition;
    }

    String getText() {
        return text;
    }

    boolean hasRemainingValue() {
        return remainingValue != NO_VALUE;
    }

    int getRemainingValue() {
        return remainingValue;
    }
}
