/*
 * Decodes a bit stream into text using three encodings: numeric blocks of two digits in 7 bits, an
 * alphanumeric set in 5 or 6 bits, and a wider set of letters and symbols in 5, 7 or 8 bits.
 * decode calls decodeSegment repeatedly; each call clears the shared mResult buffer, seeks
 * mBitSource to the segment start and lets decodeSegments dispatch on mBitSource's current mode to
 * one of the three segment decoders. A segment decoder consumes characters while the next bits are
 * valid for its encoding, then recognises a padding or tail pattern and calls a finish method on
 * mBitSource before decodeSegments dispatches again. A digit left over at the end of a segment is
 * carried into the next segment's text.
 */
package qr.decoder;

import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;

/**
 * <p>Decodes the text held in a bit array, one segment at a time.</p>
 */

final class BitStreamParser {
    /**
     * Every bounds check in the parser compares against the size of these bits.
     */
    private final BitArray mBits;
    /**
     * Holds the read position and mode, shared by all three segment decoders.
     */
    private final BitSource mBitSource;
    /**
     * Text of the segment in progress, reset at the start of every decodeSegment call.
     */
    private final StringBuilder mResult;

    BitStreamParser(BitArray bits) {
        mBitSource = new BitSource();
        mResult = new StringBuilder();
        mBits = bits;
    }

    /**
     * Tries the 5-bit codes first: 15 is '$', and 5–14 are '0'–'9' (7 gives '2'). Otherwise the
     * 6-bit values 32–57 map to 'A'–'Z' by adding 33 (32 gives 'A'), and 58–62 map to the
     * punctuation below. The returned position is start plus the width actually read.
     */
    private DecodedChar decodeAlphanumericChar(int start) {
        int value = readBitsAt(start, 5);
        if (value == 0xF) {
            return new DecodedChar(start + 5, '$');
        } else if (value >= 5 && value < 0xF) {
            return new DecodedChar(start + 5, (char) (value - 5 + '0'));
        }

        value = readBitsAt(start, 6);
        if (value >= 32 && value < 58) {
            return new DecodedChar(start + 6, (char) (value + 33));
        }

        switch (value) {
            case 58:
                value = '*';
                break;
            case 59:
                value = ',';
                break;
            case 60:
                value = '-';
                break;
            case 61:
                value = '.';
                break;
            case 62:
                value = '/';
                break;
            // canDecodeAlphanumeric admits only values handled above, so the throw is reached only
            // when that check is skipped.
            default:
                throw new IllegalStateException("Decoding invalid alphanumeric value: " +
                        value);
        }
        return new DecodedChar(start + 6, (char) value);
    }

    /**
     * Uses the same 5-bit digits and '$' as the alphanumeric set. Then 7-bit values 64–89 give
     * 'A'–'Z' by adding 1, and 90–115 give 'a'–'z' by adding 7 (90 gives 'a'). Finally 8-bit
     * values 232–252 give the symbols below, and anything else throws FormatException.
     */
    private DecodedChar decodeShiftChar(int start) throws FormatException {
        int symbolChar = readBitsAt(start, 5);
        if (symbolChar == 0xF) {
            return new DecodedChar(start + 5, '$');
        } else if (symbolChar >= 5 && symbolChar < 0xF) {
            return new DecodedChar(start + 5, (char) (symbolChar - 5 + '0'));
        }

        symbolChar = readBitsAt(start, 7);
        if (symbolChar >= 64 && symbolChar < 90) {
            return new DecodedChar(start + 7, (char) (symbolChar + 1));
        } else if (symbolChar >= 90 && symbolChar < 116) {
            return new DecodedChar(start + 7, (char) (symbolChar + 7));
        }

        symbolChar = readBitsAt(start, 8);
        char c;
        switch (symbolChar) {
            case 232:
                c = '!';
                break;
            case 233:
                c = '"';
                break;
            case 234:
                c = '%';
                break;
            case 235:
                c = '&';
                break;
            case 236:
                c = '\'';
                break;
            case 237:
                c = '(';
                break;
            case 238:
                c = ')';
                break;
            case 239:
                c = '*';
                break;
            case 240:
                c = '+';
                break;
            case 241:
                c = ',';
                break;
            case 242:
                c = '-';
                break;
            case 243:
                c = '.';
                break;
            case 244:
                c = '/';
                break;
            case 245:
                c = ':';
                break;
            case 246:
                c = ';';
                break;
            case 247:
                c = '<';
                break;
            case 248:
                c = '=';
                break;
            case 249:
                c = '>';
                break;
            case 250:
                c = '?';
                break;
            case 251:
                c = '_';
                break;
            case 252:
                c = ' ';
                break;
            default:
                throw FormatException.getFormatInstance();
        }
        return new DecodedChar(start + 8, c);
    }

    /**
     * A full block is the 7-bit value minus 8, split into quotient and remainder by 11: 32 gives
     * 24, so digits 2 and 2, and the largest value 127 gives 10 and 9. With fewer than 7 bits
     * left, 4 bits are read instead: 0 gives 10 for both digits and n gives n−1 and 10 (0101 gives
     * 4 and 10), and the block ends at the end of mBits.
     */
    private NumericBlock decodeNumericBlock(int start) throws FormatException {
        if (start + 7 > mBits.getSize()) {
            int numericValue = readBitsAt(start, 4);
            if (numericValue == 0) {
                return new NumericBlock(mBits.getSize(), 10, 10);
            } else {
                return new NumericBlock(mBits.getSize(), numericValue - 1, 10);
            }
        }

        int blockValue = readBitsAt(start, 7) - 8;
        int firstDigit = blockValue / 11;
        int secondDigit = blockValue % 11;
        return new NumericBlock(start + 7, firstDigit, secondDigit);
    }

    /**
     * Reads total bits most significant first, so bits 1,0,1 give 5. There is no bounds check
     * here, so callers check the size first.
     */
    static int readBits(BitArray image, int start, int total) {
        int result = 0;
        for (int i = 0; i < total; i++) {
            if (image.get(start + i)) {
                result |= 1 << (total - i - 1);
            }
        }
        return result;
    }

    /**
     * True when the next three bits exist and are all zero.
     */
    private boolean isZeroPadding(int start) {
        if (start + 3 > mBits.getSize()) {
            return false;
        }
        final int TERMINATOR_OFFSET = 3;
        for (int i = start; i < start + TERMINATOR_OFFSET; i++) {
            if (mBits.get(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches the five-bit pattern 00100 only as far as mBits extends. Bits past the end are not
     * checked, so a stream ending in 00 or 001 also matches, but at least one bit must remain.
     */
    private boolean isAlphanumericTail(int start) {
        if (start + 1 > mBits.getSize()) {
            return false;
        }
        for (int i = 0; i < 5; i++) {
            if (start + i >= mBits.getSize()) {
                break;
            }
            if (i == 2) {
                if (!mBits.get(start + 2)) {
                    return false;
                }
            } else if (mBits.get(start + i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when up to four following bits are all zero; a shorter remainder of zeros also counts,
     * as long as at least one bit remains.
     */
    private boolean isTerminatorBits(int start) {
        if (start + 1 > mBits.getSize()) {
            return false;
        }
        final int TERMINATOR_OFFSET = 4;
        for (int i = 0; i < TERMINATOR_OFFSET; i++) {
            if (start + i >= mBits.getSize()) {
                break;
            }
            if (mBits.get(start + i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if an alphanumeric character can be decoded at start.
     **/
    private boolean canDecodeAlphanumeric(int start) {
        if (start + 5 > mBits.getSize()) {
            return false;
        }
        int value = readBitsAt(start, 5);

        if (value >= 5 && value < 16) {
            return true;
        }

        if (start + 6 > mBits.getSize()) {
            return false;
        }

        // In practice only 6-bit values 32–62 pass here, since any value whose first five bits are
        // 8–15 was already accepted above.
        value = readBitsAt(start, 6);

        return value >= 16 && value < 63;
    }

    /**
     * Checks if a shift character can be decoded at start.
     **/
    private boolean canDecodeShift(int start) {
        if (start + 5 > mBits.getSize()) {
            return false;
        }
        int value = readBitsAt(start, 5);

        if (value >= 5 && value < 16) {
            return true;
        }

        // Each wider read happens only when enough bits remain, matching the widths
        // decodeShiftChar reads.
        if (start + 7 > mBits.getSize()) {
            return false;
        }

        value = readBitsAt(start, 7);

        if (value >= 64 && value < 116) {
            return true;
        }

        if (start + 8 > mBits.getSize()) {
            return false;
        }

        value = readBitsAt(start, 8);
        return value >= 232 && value < 253;

    }

    /**
     * Checks if another numeric block can be read at start.
     **/
    private boolean hasMoreData(int start) {
        // With fewer than 7 bits left, 4 bits are enough for the short block. Otherwise a block
        // needs a set bit among its first four, so a 7-bit value below 8, which would make
        // blockValue negative, ends the numeric run instead.
        if (start + 7 > mBits.getSize()) {
            return start + 4 <= mBits.getSize();
        }

        for (int i = start; i < start + 3; i++) {
            if (mBits.get(i)) {
                return true;
            }
        }

        return mBits.get(start + 3);
    }

    /**
     * Appends characters until the next bits are no valid alphanumeric code, or returns a finished
     * segment when a decoded character reports isSegmentEnd. It then consumes three zero bits or
     * the 00100 tail (or the rest of the stream if the tail is cut short) and calls the matching
     * finish method; when neither pattern matches, nothing is consumed. The unfinished result
     * makes decodeSegments dispatch again.
     */
    private ModeResult decodeAlphanumericSegment() {
        while (canDecodeAlphanumeric(mBitSource.getPosition())) {
            DecodedChar decodedChar = decodeAlphanumericChar(mBitSource.getPosition());
            mBitSource.seek(decodedChar.getNewPosition());

            if (decodedChar.isSegmentEnd()) {
                DecodeSegment decodeSegment = new DecodeSegment(mBitSource.getPosition(), mResult.toString());
                return new ModeResult(decodeSegment, true);
            }
            mResult.append(decodedChar.getValue());

        }

        if (isZeroPadding(mBitSource.getPosition())) {
            mBitSource.skipBits(3);
            mBitSource.finishTerminator();
        } else if (isAlphanumericTail(mBitSource.getPosition())) {
            if (mBitSource.getPosition() + 5 < mBits.getSize()) {
                mBitSource.skipBits(5);
            } else {
                mBitSource.seek(mBits.getSize());
            }
            mBitSource.finishAlphanumericTail();
        }

        return new ModeResult(false);
    }

    /**
     * Runs the decoder for the current mode until one reports finished. The position check breaks
     * out when an unfinished pass consumed nothing, which would otherwise loop forever. The
     * segment comes from the last pass's ModeResult, and decodeSegment allows for it being null.
     */
    private DecodeSegment decodeSegments() throws FormatException {

        ModeResult modeResult;
        boolean segmentEnd;
        do {
            int oldPosition = mBitSource.getPosition();
            if (mBitSource.isAlphanumericMode()) {
                modeResult = decodeAlphanumericSegment();
                segmentEnd = modeResult.isFinished();

            } else if (mBitSource.isShiftMode()) {
                modeResult = decodeShiftSegment();
                segmentEnd = modeResult.isFinished();

            } else {
                modeResult = decodeNumericSegment();
                segmentEnd = modeResult.isFinished();
            }

            if ((oldPosition == mBitSource.getPosition()) && !segmentEnd) {
                // Stop when no bits were consumed
                break;
            }
        }
        while (!segmentEnd);

        return modeResult.getDecodeSegment();
    }

    /**
     * Follows the same flow as decodeAlphanumericSegment, but a matched tail calls
     * finishShiftOrNumericMode instead.
     */
    private ModeResult decodeShiftSegment() throws FormatException {

        while (canDecodeShift(mBitSource.getPosition())) {
            DecodedChar decodedChar = decodeShiftChar(mBitSource.getPosition());
            mBitSource.seek(decodedChar.getNewPosition());

            if (decodedChar.isSegmentEnd()) {
                DecodeSegment decodeSegment = new DecodeSegment(mBitSource.getPosition(), mResult.toString());
                return new ModeResult(decodeSegment, true);
            }
            mResult.append(decodedChar.getValue());

        }

        if (isZeroPadding(mBitSource.getPosition())) {
            mBitSource.skipBits(3);
            mBitSource.finishTerminator();
        } else if (isAlphanumericTail(mBitSource.getPosition())) {
            if (mBitSource.getPosition() + 5 < mBits.getSize()) {
                mBitSource.skipBits(5);
            } else {
                mBitSource.seek(mBits.getSize());
            }
            mBitSource.finishShiftOrNumericMode();
        }

        return new ModeResult(false);
    }

    /**
     * Appends digits two at a time. When isFirstDigitEnd holds, the segment finishes there and
     * carries the second digit as a remaining value, unless that digit is also an end. When only
     * the second digit is an end, the first digit is kept and the segment finishes. After the
     * loop, zero terminator bits finish the mode and skip 4 bits.
     */
    private ModeResult decodeNumericSegment() throws FormatException {

        while (hasMoreData(mBitSource.getPosition())) {
            NumericBlock numericBlock = decodeNumericBlock(mBitSource.getPosition());
            mBitSource.seek(numericBlock.getNewPosition());

            if (numericBlock.isFirstDigitEnd()) {
                DecodeSegment decodeSegment;
                if (numericBlock.isSecondDigitEnd()) {

                    decodeSegment = new DecodeSegment(mBitSource.getPosition(), mResult.toString());
                } else {
                    decodeSegment = new DecodeSegment(mBitSource.getPosition(), mResult.toString(), numericBlock.getSecondDigit());
                }
                return new ModeResult(decodeSegment, true);
            }

            mResult.append(numericBlock.getFirstDigit());

            if (numericBlock.isSecondDigitEnd()) {
                DecodeSegment decodeSegment = new DecodeSegment(mBitSource.getPosition(), mResult.toString());
                return new ModeResult(decodeSegment, true);
            }
            mResult.append(numericBlock.getSecondDigit());

        }

        if (isTerminatorBits(mBitSource.getPosition()))
        {
            mBitSource.finishShiftOrNumericMode();
            mBitSource.skipBits(4);
        }
        return new ModeResult(false);
    }

    /**
     * Appends to the caller's builder, so any existing content stays in front, and returns the
     * text of the whole builder. Each segment's text goes through StringDecoder.decodeBytes, and a
     * null result adds nothing.
     */
    String decode(StringBuilder result, int startPosition) throws NotFoundException, FormatException {
        String lastDecodedChar = null;

        int position = startPosition;

        // Decodes one segment per pass until the position no longer advances.
        while (true) {
            DecodeSegment decodedSegment = decodeSegment(position, lastDecodedChar);
            String decodedString = StringDecoder.decodeBytes(decodedSegment.getText());

            if (decodedString != null) {
                result.append(decodedString);
            }

            // A leftover digit goes to the next decodeSegment call, which puts it at the front of
            // that segment's text.
            if (decodedSegment.hasRemainingValue()) {
                lastDecodedChar = String.valueOf(decodedSegment.getRemainingValue());
            } else {
                lastDecodedChar = null;
            }
            // When a pass ends where it began, nothing was consumed.
            if (position == decodedSegment.getNewPosition()) {
                break;
            } else {
                position = decodedSegment.getNewPosition();
            }

        }
        return result.toString();

    }

    /**
     * mResult is shared across calls, so it is cleared first and the carried character is
     * prepended. The result is rebuilt from mBitSource's position and the full mResult, so it is
     * never null even when decodeSegments gives none, and it keeps any remaining value.
     */
    DecodeSegment decodeSegment(int start, String lastDecodedChar) throws FormatException {

        mResult.setLength(0);

        if (lastDecodedChar != null) {
            mResult.append(lastDecodedChar);
        }

        mBitSource.seek(start);

        DecodeSegment decodedSegment = decodeSegments();

        if ((decodedSegment != null) && decodedSegment.hasRemainingValue()) {
            decodedSegment = new DecodeSegment(mBitSource.getPosition(), mResult.toString(), decodedSegment.getRemainingValue());
        } else {
            decodedSegment = new DecodeSegment(mBitSource.getPosition(), mResult.toString());
        }
        return decodedSegment;
    }

    /**
     * Runs readBits over mBits.
     */
    int readBitsAt(int start, int total) {
        return readBits(mBits, start, total);
    }

}
