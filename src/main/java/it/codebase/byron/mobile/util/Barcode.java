/*
 * Validates a barcode read as hexadecimal: the value divided by 100, modulo its nonzero tens
 * digit, must equal its units digit. For example, "214" is 532, and 5 mod 3 = 2, so it is valid.
 * Unparsable input fails.
 */
package it.codebase.byron.mobile.util;

public class Barcode {

	public static boolean verificaBarCode(String barcode){
        boolean check=false;
        int i0=0;
        int i1=0;
        int i2=0;
        
        try{
	        int i = Integer.parseInt(barcode,16);
	        i1 = (i / 10) % 10;
	        i0 = i % 10;
	        i2 = i / 100;
	        check=!(i1==0);
	        if(check){
	            check=(i2 % i1==i0);
	        }
        }
        catch(Exception e){
        	check = false;
        	e.printStackTrace();
        }
        return check;
	}
}
