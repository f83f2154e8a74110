package it.codebase.byron.mobile.util;

public class BarcodeUtils {
	public static String parserizzaBarcode(String b){
		try {
			// se il barcode arriva come URL ne estraggo il valore
			if(b.contains("http")){
				String split[] = b.split("barcodeToCheck=");
				return split[1];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
}
