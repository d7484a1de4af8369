package qr.decoder;

/**
 * Where BitStreamParser reads in the bits, and the mode it reads them in: numeric at the start.
 */
final class BitSource {
    private enum Mode { NUMERIC, ALPHANUMERIC, SHIFT }

    private int position;
    private Mode mode = Mode.NUMERIC;

    int getPosition() {
        return position;
    }

    void seek(int position) {
        this.position = position;
    }

    void skipBits(int count) {
        position += count;
    }

    boolean isAlphanumericMode() {
        return mode == Mode.ALPHANUMERIC;
    }

    boolean isShiftMode() {
        return mode == Mode.SHIFT;
    }

    /** A zero padding ends the mode: back to numeric. */
    void finishTerminator() {
        mode = Mode.NUMERIC;
    }

    /** The end of a numeric or shift segment switches to alphanumeric. */
    void finishShiftOrNumericMode() {
        mode = Mode.ALPHANUMERIC;
    }

    /** The alphanumeric tail switches to shift. */
    void finishAlphanumericTail() {
        mode = Mode.SHIFT;
    }
}
