/*
 * Tests CaptureHelper.decode on raw 320 by 240 frames from ScanAndCaptureTest.qrFrame, with the
 * helper built from four null arguments. The inverted frame gives null until
 * supportLuminanceInvert(true) is called. Limiting the formats to CODE_128 then makes even the
 * plain QR frame give null.
 */
package com.ixvivik.flashpaint.vender.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.zxing.BarcodeFormat;
import com.ixvivik.flashpaint.ScanAndCaptureTest;

import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DecodeRulesTest {

    @Test
    public void invertedImagesAndFormatFilter() throws Exception {
        byte[] plain = ScanAndCaptureTest.qrFrame("hello", 320, 240, false);
        byte[] inverted = ScanAndCaptureTest.qrFrame("hello", 320, 240, true);
        CaptureHelper helper = new CaptureHelper(null, null, null, null).decodeFormats(DecodeFormatManager.QR_CODE_FORMATS);

        assertEquals("hello", helper.decode(plain, 320, 240).getText());
        assertNull(helper.decode(inverted, 320, 240));
        helper.supportLuminanceInvert(true);
        assertEquals("hello", helper.decode(inverted, 320, 240).getText());

        helper.decodeFormats(EnumSet.of(BarcodeFormat.CODE_128));
        assertNull(helper.decode(plain, 320, 240));
    }
}
