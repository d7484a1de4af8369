package qr.decoder;

/**
 * Turns a segment's raw text into the text it gives.
 */
final class StringDecoder {
    private StringDecoder() {
    }

    /** The segment's text, or null where it has none. */
    static String decodeBytes(String text) {
        return text == null || text.isEmpty() ? null : text;
    }
}
