package app.maxicode;

import df.c_2;

import java.util.Map;

import qe.a_2;
import qe.d_2;
import qe.e_2;
import qe.h_2;
import qe.m_2;
import qe.o_2;
import qe.q_2;
import qe.r_2;
import qe.s_2;

import ve.b_2;

public final class MaxiCodeReader implements o_2 {

    private static final s_2[] NO_POINTS = new s_2[0];

    private static final int MATRIX_WIDTH = 30;
    private static final int MATRIX_HEIGHT = 33;

    private final c_2 decoder = new c_2();

    /**
     * Locates and decodes a MaxiCode in an image.
     *
     * @return the decoded result
     * @throws m_2 if a MaxiCode cannot be found
     * @throws d_2 if a MaxiCode cannot be decoded
     * @throws h_2  if error correction fails
     */
    @Override
    public q_2 a(qe.c_2 image, Map<e_2,?> hints)
            throws m_2, d_2, h_2 {
        // Only pure images are supported: without the PURE_BARCODE hint no detection is attempted
        // and the code is reported as not found.
        if (hints == null || !hints.containsKey(e_2.PURE_BARCODE)) {
            throw m_2.a();
        }
        ve.e_2 result = decoder.b(sampleGrid(image.a()), hints);
        // No result points are reported, since the grid is read from the bounding rectangle rather
        // than from located finder patterns.
        q_2 resultObject = new q_2(result.h(), result.e(), NO_POINTS, a_2.MAXICODE);

        String ecLevel = result.b();
        if (ecLevel != null) {
            resultObject.h(r_2.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return resultObject;
    }

    @Override
    public void reset() {
        // Does nothing
    }

    /**
     * This method detects a code in a "pure" image -- that is, pure monochrome image
     * which contains only an unrotated, unskewed, image of a code, with some white border
     * around it.
     */
    private static b_2 sampleGrid(b_2 image) throws m_2 {

        // A null rectangle means no dark pixels were found, which is treated as not found.
        int[] enclosingRectangle = image.h();
        if (enclosingRectangle == null) {
            throw m_2.a();
        }

        int left = enclosingRectangle[0];
        int top = enclosingRectangle[1];
        int width = enclosingRectangle[2];
        int height = enclosingRectangle[3];

        // Now just read off the bits
        b_2 bits = new b_2(MATRIX_WIDTH, MATRIX_HEIGHT);
        for (int y = 0; y < MATRIX_HEIGHT; y++) {
            // Samples the vertical centre of each of the 33 rows. With height 66, row 0 reads
            // top+1 and row 1 reads top+3.
            int iOff = top + (y * height + height / 2) / MATRIX_HEIGHT;
            for (int x = 0; x < MATRIX_WIDTH; x++) {
                // Odd rows are shifted right by half a module width because rows are offset from
                // each other. With width 60 and x=0, row 0 reads left+1 and row 1 reads left+2.
                int jOff = left + (x * width + width / 2 + (y & 0x01) * width / 2) / MATRIX_WIDTH;
                if (image.f(jOff, iOff)) {
                    bits.n(x, y);
                }
            }
        }
        return bits;
    }

}
