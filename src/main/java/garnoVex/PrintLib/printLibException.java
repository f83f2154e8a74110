/*
 * Print library error carrying either a code from 0 to 10, which GetMessage maps to a fixed text,
 * or a free-text message with code −1.
 */
package garnoVex.PrintLib;

public class printLibException extends Exception {

	private static final long serialVersionUID = 1L;
	private String [] errMessage=new String[11];
	private int merrCode;
	private String strMess; 
	public printLibException(){
		
	}
	/**
	 * Only this constructor fills the table. A code outside 0 to 10 makes GetMessage return
	 * strMess, which is null here.
	 */
	public printLibException(int mErrCode){
		errMessage[0]="Assign local Bluetooth adapter not found";
		errMessage[1]="Assign local WIFI adapter not found";
		errMessage[2]="Local device adapter is no enabled";
		errMessage[3]="No paird devices or device name repeat";
		errMessage[4]="Connect device failed";
		errMessage[5]="Send data failed";
		errMessage[6]="Recv data failed";
		errMessage[7]="Parameters error";
		errMessage[8]="Printer not connected or printer status error";	
		errMessage[9]="No support";
		errMessage[10]="Not in page mode";
		merrCode=mErrCode;
	}
	public printLibException(String errmess){
		strMess=errmess;
		merrCode=-1;
	}
	public String GetMessage(){
		if (merrCode>=0&&merrCode<errMessage.length) {
			return errMessage[merrCode];
		}else{
			return strMess;
		}
	}
	public int GetCode(){
		return merrCode;
	}
}
