package it.codebase.byron.mobile.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BarcodeTest {

    @Test
    public void accettaSoloCodiciColCheckDigit() {
        // 0x2B5 = 693: hundreds 6 % tens 9 = 6, not the units digit 3
        assertFalse(Barcode.verificaBarCode("2B5"));
        // 0x1C6 = 454: hundreds 4 % tens 5 = 4, the units digit
        assertTrue(Barcode.verificaBarCode("1C6"));
        // a zero tens digit is never valid: 0x1F5 = 501
        assertFalse(Barcode.verificaBarCode("1F5"));
        // not hexadecimal
        assertFalse(Barcode.verificaBarCode("XYZ"));
    }
}
