package qr.decoder;

import static org.junit.Assert.assertEquals;

import com.google.zxing.common.BitArray;

import org.junit.Test;

public class BitStreamParserTest {

    /** The bits written as 0 and 1, spaces ignored. */
    private static String decode(String bits) throws Exception {
        String plain = bits.replace(" ", "");
        BitArray array = new BitArray(plain.length());
        for (int i = 0; i < plain.length(); i++) {
            if (plain.charAt(i) == '1') {
                array.set(i);
            }
        }
        return new BitStreamParser(array).decode(new StringBuilder(), 0);
    }

    @Test
    public void numericDigitsUpToTheEndDigit() throws Exception {
        // 8 + 11 * 1 + 2, 8 + 11 * 3 + 4, then 5 followed by the end digit
        assertEquals("12345", decode("0010101 0101101 1001001"));
    }

    @Test
    public void lettersAfterTheSwitchToAlphanumericThenShiftMode() throws Exception {
        // "12", terminator into alphanumeric, "A" "B", then "$" ends the segment
        assertEquals("12AB", decode("0010101 0000 100000 100001 01111"));
        // ... "A", the alphanumeric tail into shift, "a" "!", "$"
        assertEquals("12Aa!", decode("0010101 0000 100000 00100 1011010 11101000 01111"));
    }

    @Test
    public void aSegmentEndCarriesItsDigitIntoTheNext() throws Exception {
        // "12", then the end digit with 7 carried, then 8 and the end digit
        assertEquals("1278", decode("0010101 1111101 1101010"));
    }
}
