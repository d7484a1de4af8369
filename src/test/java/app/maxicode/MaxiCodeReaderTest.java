/*
 * Decodes a bundled MaxiCode image with MaxiCodeReader through the ZXing pipeline. The image is
 * wrapped as a luminance source, binarized with HybridBinarizer and passed to decode. The
 * pure-barcode hint is required: without it, or on an image that holds no code, decode raises
 * NotFoundException.
 */
package app.maxicode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.Map;

import javax.imageio.ImageIO;

public class MaxiCodeReaderTest {
    /**
     * A single hint telling the reader the image is a pure barcode image.
     */
    private static final Map<DecodeHintType, ?> PURE = Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE);

    private static BinaryBitmap bitmap(BufferedImage image) {
        return new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)));
    }

    @Test
    public void decodesAPureMaxiCode() throws Exception {
        BufferedImage image = ImageIO.read(getClass().getResource("maxicode.png"));
        Result result = new MaxiCodeReader().decode(bitmap(image), PURE);
        assertEquals("HELLO 12345", result.getText());
        // The reader reports its error correction level in the result metadata as a string.
        assertEquals("4", result.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));
    }

    @Test
    public void withoutThePureHintOrOnABlankImageItIsNotFound() throws Exception {
        BufferedImage image = ImageIO.read(getClass().getResource("maxicode.png"));
        assertThrows(NotFoundException.class, () -> new MaxiCodeReader().decode(bitmap(image)));
        BufferedImage blank = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        // The filled image holds no barcode, so the reader must find nothing even with the pure
        // hint.
        blank.getGraphics().fillRect(0, 0, 100, 100);
        assertThrows(NotFoundException.class, () -> new MaxiCodeReader().decode(bitmap(blank), PURE));
    }
}
