/*
 * Carries one step of numeric decoding: two digit slots and the position reached after them. Each
 * slot is compared with the end marker on its own, so either digit can end the segment.
 */
package qr.decoder;

/**
 * Two decoded digits and the position after them; a digit of 10 ends the segment.
 */
final class NumericBlock {
    /**
     * Ten is one past the largest single digit.
     */
    private static final int SEGMENT_END = 10;

    private final int newPosition;
    private final int firstDigit;
    private final int secondDigit;

    NumericBlock(int newPosition, int firstDigit, int secondDigit) {
        this.newPosition = newPosition;
        this.firstDigit = firstDigit;
        this.secondDigit = secondDigit;
    }

    int getNewPosition() {
        return newPosition;
    }

    int getFirstDigit() {
        return firstDigit;
    }

    int getSecondDigit() {
        return secondDigit;
    }

    boolean isFirstDigitEnd() {
        return firstDigit == SEGMENT_END;
    }

    boolean isSecondDigitEnd() {
        return secondDigit == SEGMENT_END;
    }
}
