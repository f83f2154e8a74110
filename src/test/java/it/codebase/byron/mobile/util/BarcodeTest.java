package it.codebase.byron.mobile.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BarcodeTest {

    @Test
    public void accettaSoloCodiciColCheckDigit() {
        // 0x2B5 = 693: tens digit 9, 6 % 9 == 6? no -> 693/100=6, 6%9=6 != 3
        assertFalse(Barcode.verificaBarCode("2B5"));
        // 0x1E6 = 486: tens 8, 4 % 8 = 4 != 6
        assertFalse(Barcode.verificaBarCode("1E6"));
        // 0x1C9 = 457: tens 5, 4 % 5 = 4 != 7; 0x1C6 = 454: 4 % 5 = 4 == 4
        assertTrue(Barcode.verificaBarCode("1C6"));
        // a zero tens digit is never valid: 0x1F5 = 501
        assertFalse(Barcode.verificaBarCode("1F5"));
        // not hexadecimal
        assertFalse(Barcode.verificaBarCode("XYZ"));
    }
}
