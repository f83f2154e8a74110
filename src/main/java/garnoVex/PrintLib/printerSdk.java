/*
 * Connects an Android app to receipt or label printers over Bluetooth or Wi-Fi. It turns text,
 * barcode, QR and drawing calls into printer commands. Callers run CON_LnitPrintLib, then
 * CON_ConnectDevice, which returns an int handle: the hashCode of the single Bluetooth object or
 * of one Wi-Fi object. Every later call routes on that handle. Bluetooth ASCII_ commands are sent
 * at once, while Wi-Fi commands are only accepted between CON_PageStart and CON_PageEnd and are
 * queued until the page ends. DRAW_ calls paint onto one graphicPrint canvas shared by all
 * handles, and CON_PageEnd sends or queues its bitmap.
 */
package garnoVex.PrintLib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import garnoVex.PrintLib.PortOperation.btOperation;
import garnoVex.PrintLib.PortOperation.wifiOperation;
import garnoVex.PrintLib.PrintOperation.asciiPrint;
import garnoVex.PrintLib.PrintOperation.barcode.Code128;
import garnoVex.PrintLib.PrintOperation.graphicPrint;

public class printerSdk {
	/**
	 * Status names for callers. ASCII_QueryPrinterStatus only tests for zero, the PS_NORMAL value,
	 * and reports any other status as false.
	 */
	public static final int PS_NORMAL = 0;
	public static final int PS_ERR = 5;
	public static final int PS_PRAPEROUT = 3;
	
	public static final int BC_DEFAULT = 0;
	public static final int BC_HRINONE = 0;
	public static final int BC_HRIUNDER = 1;
	public static final int BC_HRIBELOW = 2;
	
	public static final int BC_UPCA	=65;
	public static final int BC_UPCB	=66;
	public static final int BC_EAN13	=67;
	public static final int BC_EAN8		=68;
	public static final int BC_CODE39	=69;
	public static final int BC_ITF		=70;
	public static final int BC_CODEBAR	=71;
	public static final int BC_CODE93	=72;
	public static final int BC_CODE128 	=73;
	
	
	/**
	 * Charset names passed as charSet to the text methods. ASCII_PrintQRCode always passes
	 * TC_GB2312, whatever the caller uses elsewhere.
	 */
	public static final String TC_GB2312 = "gb2312";
	public static final String TC_SHIFTJIS = "shift-jis";	
	public static final String TC_UTF8 = "utf-8";
	
	public static final int AT_LEFT 	= 0;
	public static final int AT_CENTER 	= 1;
	public static final int AT_RIGHT 	= 2;
	
	/**
	 * DRAW_CreateRotalBlock maps RT_90 to an angle of 90 and RT_270 to -90. Any other value throws
	 * printLibException(7).
	 */
	public static final int RT_90  = 1;
	public static final int RT_270 = 2;	
	
	private static final String SDK_VERSION = "1.0.1";
	/**
	 * Constant true, so every method that checks it writes a Log.d line under TAG.
	 */
	private final static boolean Dbg = true;
	private final static String TAG = "REGOLIB";
	
	// device kinds as detected from the connect string
	private static final int DEVICE_TYPE_BT   = 0; // bluetooth device name
	private static final int DEVICE_TYPE_MAC  = 1; // bluetooth MAC address
	private static final int DEVICE_TYPE_WIFI = 2; // ip:port
	
	/**
	 * One canvas for all handles. CON_PageStart with a nonzero width replaces it, every DRAW_
	 * method paints on it, and CON_PageEnd renders it. It is null until the first such
	 * CON_PageStart and is not cleared when a page ends.
	 */
	private graphicPrint graPrint;
	/**
	 * The only Bluetooth connection. Its hashCode is the Bluetooth handle, and ST_STAUS equal to 2
	 * is the state every Bluetooth call requires.
	 */
	private btOperation btOper;
	/**
	 * Open Wi-Fi connections. Each entry's hashCode is its handle, and GetWifiObject finds entries
	 * by that value.
	 */
	private ArrayList<wifiOperation> wifiOper;
	private asciiPrint ascPrint;
	/**
	 * Number of sendPage attempts CON_PageEnd makes for a Wi-Fi page. CON_TryTimes sets it.
	 */
	private int iTryTime;
	/**
	 * Set by CON_LnitPrintLib and cleared by CON_FreePrintLib. Only CON_ConnectDevice checks it.
	 */
	private boolean _INITLIB;
	/**
	 * Set by DRAW_CreateRotalBlock and cleared by CON_PageEnd. Every later DRAW_ call passes it to
	 * the canvas as its rotate flag.
	 */
	private boolean gbRotate;
		
	/**
	 * Creates the Bluetooth object, the empty Wi-Fi list and the text command builder, but no
	 * canvas. DRAW_ calls therefore need a CON_PageStart with a nonzero width first.
	 */
	public printerSdk(){
		if (Dbg)Log.d(TAG,"regoPrinter");
		btOper     = new btOperation();
		wifiOper   = new ArrayList<wifiOperation>();
		ascPrint   = new asciiPrint();
		// Ten sendPage attempts per Wi-Fi page unless CON_TryTimes changes it.
		iTryTime   = 10; //default 
		_INITLIB   = false;
		gbRotate   = false;
	}
		
	
	/**
	 * Probes the Bluetooth and Wi-Fi adapters and sets the flag that CON_ConnectDevice requires. A
	 * missing Wi-Fi adapter throws a printLibException whose message has one line per missing
	 * adapter. A missing Bluetooth adapter alone does not stop initialization.
	 */
	public  boolean CON_LnitPrintLib()throws printLibException{		
		if (Dbg)Log.d(TAG,"CON_LnitPrintLib...");
		String strMsg = null;
		boolean bBT   = false;
		boolean bWIFI = false;
		
		bBT = btOper.getLocalAdapter();
		// This wifiOperation is used only for the probe and is never added to the connection list.
		wifiOperation wifiAuto = new wifiOperation();		
		bWIFI =wifiAuto.getLocalAdapter();
		
		if(bBT == false){
			strMsg =new printLibException(0).GetMessage()+"\r";
		}
		if (bWIFI == false ){
			// If Bluetooth was also missing, strMsg was set above. If Bluetooth was present,
			// strMsg is still null here and is treated as empty.
			strMsg =(strMsg == null ? "" : strMsg)+new printLibException(1).GetMessage()+"\r";
		}
		
		// Example: with neither adapter the message has two parts, each ending in \r; with only
		// Wi-Fi missing it has one.
		if (bWIFI == false) throw new printLibException(strMsg);
		
		// Reaching this point means Wi-Fi was found, so _INITLIB becomes true and the method
		// returns true.
		if ((bBT == false) && (bWIFI == false))
			_INITLIB = false;
		else
		_INITLIB = true;
		
		return _INITLIB;
	}
	
	
		
	/**
	 * Classifies the connect string by counting separators. A string shaped like a.b.c.d:port has
	 * three dots and one colon and is Wi-Fi. One shaped like xx:xx:xx:xx:xx:xx has five colons and
	 * is a MAC. Anything else, such as a plain device name, is treated as a Bluetooth name. A null
	 * string throws NullPointerException at length().
	 */
	private int DeviceTypeFromName(String strDevice){
		int nRetVal = DEVICE_TYPE_BT;
		int score1=0,score2=0;
		
		for (int i=0;i<strDevice.length();i++)
		{
			if (strDevice.charAt(i) == '.') score1++;
			if (strDevice.charAt(i) == ':') score2++;
		}
		
		if (score1==3 && score2==1)
			nRetVal = DEVICE_TYPE_WIFI;
		
		// score1 is reused for a second colon count. Five colons give MAC no matter what the first
		// test chose.
		score1 = 0;
		for (int i=0;i<strDevice.length();i++)
		{
			if (strDevice.charAt(i) == ':') score1++;
		}
		
		if (score1==5) nRetVal = DEVICE_TYPE_MAC;
			
		return nRetVal;		
	}
	
	
	/**
	 * Returns the handle for later calls: 0 when the library is not initialized, otherwise the
	 * hashCode of the connection object. An unresolvable or invalid Bluetooth address throws
	 * printLibException(2), and a port that fails to open throws printLibException(3).
	 */
	public  int CON_ConnectDevice(String strDevice)throws printLibException{
		if (Dbg)Log.d(TAG,"CON_ConnectDevice");
		
		if (_INITLIB != true) return 0;
		
		int device = DeviceTypeFromName(strDevice);
		int handle = 0;
		
		switch(device){
		case DEVICE_TYPE_WIFI :
			// Each Wi-Fi connect makes a new object, so several Wi-Fi printers can be open at
			// once, each with its own handle.
			wifiOperation wifiOper_tmp = new wifiOperation();
			if (0!= wifiOper_tmp.openport(strDevice))
				throw new printLibException(3);
			
			// The object joins the list only after openport returned 0, so a failed open leaves no
			// entry behind.
			handle = wifiOper_tmp.hashCode();
			
			wifiOper.add(wifiOper_tmp);
			return handle;
			
		case DEVICE_TYPE_MAC:
		case DEVICE_TYPE_BT:
			// A Bluetooth name is first resolved to a MAC, and a MAC string is used as given.
			// Every Bluetooth connect reuses btOper, so the handle returned is always
			// btOper.hashCode().
			String MacAddr = strDevice;
			if (device == DEVICE_TYPE_BT)
				MacAddr = btOper.GetBTDevicesMAC(strDevice) ;
				// This check runs for both Bluetooth kinds. A null address throws
				// printLibException(2) before any port is touched.
				if (MacAddr == null)
					throw  new printLibException(2); 
			
			if (btOper.checkValidMac(MacAddr) == false)
				throw  new printLibException(2);
			
			if (0 != btOper.openport(MacAddr))
				throw new printLibException(3);
			
			handle = btOper.hashCode();
			
		}		
		
		return handle;
	}
		
	
	/**
	 * For the Bluetooth handle, returns true only when the port was open (status 2) and closeport
	 * returned 1. For a Wi-Fi handle, it closes the port, removes the entry and returns true. An
	 * unknown handle throws printLibException(6).
	 */
	public  boolean CON_CloseConnect(int nhandle) throws printLibException{
		if (Dbg)Log.d(TAG,"CON_CloseConnect...");
		
		boolean bSuccess = true ;
				
		if (btOper.hashCode() == nhandle){
			if (btOper.ST_STAUS == 2)
				bSuccess = (btOper.closeport() == 1)?true: false;
			else
				bSuccess = false;
		}
		else{
			wifiOperation wifiOper_tmp = GetWifiObject(nhandle);
			if (wifiOper_tmp == null)
				throw  new printLibException(6);
			
			// The Wi-Fi closeport result does not affect the return value. Removing the entry
			// means the handle no longer resolves and later calls with it throw
			// printLibException(6).
			wifiOper_tmp.closeport();
			wifiOper.remove(wifiOper_tmp);
			
		}		
		
		return bSuccess;
	}
	
	
	/**
	 * Closes the open Bluetooth and Wi-Fi ports and resets the Bluetooth status and the init flag.
	 */
	public  boolean CON_FreePrintLib(){
		if (Dbg)Log.d(TAG,"CON_FreePrintLib...");
		boolean bSuccess = true;
		
		if (btOper.ST_STAUS == 2)
			btOper.closeport();
		for (wifiOperation wifiOper_tmp : wifiOper)
			wifiOper_tmp.closeport();
		wifiOper.clear();
		_INITLIB = false;
		// With the status reset, every Bluetooth call throws printLibException(7) until the status
		// is 2 again. CON_ConnectDevice returns 0 until CON_LnitPrintLib runs again.
		btOper.ST_STAUS = 0; 
		
		return bSuccess;
	}
	
	
	/**
	 * Begins a page on a handle. A width of 0 keeps whatever canvas exists. A width of 384 or 576
	 * replaces the shared canvas with a new one of that width and pageHeight. Any other width
	 * throws printLibException(7). Bluetooth also requires status 2; Wi-Fi requires a known
	 * handle.
	 */
	public   boolean CON_PageStart(int nHandle, int pageWidth, int pageHeight) throws printLibException{
		if (Dbg)Log.d(TAG,"CON_PageStart...");
		boolean bSuccess = true;
		
		if (btOper.hashCode() == nHandle){
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			
				if(pageWidth !=0){					
					
					if ((pageWidth != 384) && (pageWidth !=576))
						throw new printLibException(7);
					
					graPrint = new graphicPrint(pageWidth,pageHeight);
				}
			
			// On Bluetooth, pageMode only gates the DRAW_ calls and CON_PageEnd; ASCII_ calls send
			// straight away with or without it.
			btOper.pageMode = true;
		}
		else{
			wifiOperation wifiOper_tmp = GetWifiObject(nHandle);
			if (wifiOper_tmp == null)
				throw  new printLibException(6);
			
				if(pageWidth !=0){					
					
					if ((pageWidth != 384) && (pageWidth !=576))
						throw new printLibException(7);
					
					graPrint = new graphicPrint(pageWidth,pageHeight);
				}
				
			// On this Wi-Fi handle, ASCII_ and DRAW_ calls throw printLibException(10) unless
			// pageMode is true. It stays true until CON_PageEnd.
			wifiOper_tmp.pageMode = true;
			wifiOper_tmp.ClearCmdBuffer();
		}		

		return bSuccess;
	}
	
	/**
	 * Stores the attempt count for Wi-Fi pages and always returns false. With zero or a negative
	 * count CON_PageEnd makes no attempt and then throws printLibException(8).
	 */
	public  boolean CON_TryTimes(int nTryTimes){
		boolean bSuccess = false;
		
		iTryTime   = nTryTimes;
		
		return bSuccess;
	}
	
	
	/**
	 * Ends a page: clears rotation and pageMode, then renders the canvas if one exists. Bluetooth
	 * sends the bitmap at once and returns false when no page was started. Wi-Fi appends the
	 * bitmap to the queued commands and sends the whole page with retries.
	 */
	public boolean CON_PageEnd(int nHandle) throws printLibException{
		if (Dbg)Log.d(TAG,"CON_PageEnd...");
		boolean bSuccess = true;
		// Starting at 2 means a Wi-Fi page with no attempts ends as code 2 and throws
		// printLibException(8).
		int nRet = 2;
		
		if (btOper.hashCode() == nHandle){	
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			
			if(btOper.pageMode){				
				gbRotate = false;
				btOper.pageMode = false;
				// try to print
				if(graPrint != null){
					byte[] strBuffer = graPrint.PrintBitmap();
					btOper.sendbuffer(strBuffer);
				}
			}				
			else
				bSuccess = false;
		}
		else{
			wifiOperation wifiOper_tmp = GetWifiObject(nHandle);
			if (wifiOper_tmp == null)
				throw  new printLibException(6);
			
			// pageMode is cleared before sending, so even a failed send ends the page. Queuing
			// more commands needs a new CON_PageStart.
			gbRotate = false;
			wifiOper_tmp.pageMode = false;			
			
			if(graPrint != null){
				// The bitmap is queued after every command already added for this page.
				wifiOper_tmp.addComList(graPrint.PrintBitmap());
			}
			
			// sendPage codes: 0 and 2 stop the loop, 1 closes and reopens the port by its stored
			// name and tries again, and 3 waits 800 ms and tries again. Any other code simply
			// tries again. Setting i to iTryTime ends the for loop.
			for(int i=0;i< iTryTime;i++){
				nRet = wifiOper_tmp.sendPage();
				
				switch(nRet){
					case 0:{
						i = iTryTime;
						break;
					}
					case 1:{
							wifiOper_tmp.closeport();
							wifiOper_tmp.openport(wifiOper_tmp.strPortName);
						break;
					}
					case 2:{
						i = iTryTime;
						break;
					}
					case 3:{
						try {
							Thread.sleep(800); //sleep 0.8 second 
						} catch (InterruptedException e) {
							e.printStackTrace();
							// Restores the interrupt flag so the caller still sees it, then stops
							// retrying with the last code.
							Thread.currentThread().interrupt();
							i = iTryTime;
						}
						break;
					}
				}				
			}
			// Example: with ten attempts that all return 3, the loop sleeps about eight seconds in
			// all and the method returns false. A final 1 throws printLibException(6) and a final
			// 2 throws printLibException(8).
			if(0  != nRet){
				switch(nRet){
					case 1:throw new printLibException(6);
					case 2:throw new printLibException(8);
					default: bSuccess = false;
				}
			}
			
		}
		
		return bSuccess;
	}
	

	/**
	 * Over Bluetooth a one-line buffer is sent nCount times. Over Wi-Fi the nCount-line buffer is
	 * queued once.
	 */
	public boolean ASCII_PrintCRLF(int nHandle, int nCount) throws printLibException{
		if (Dbg)Log.d(TAG,"ASCII_PrintCRLF...");
		boolean bSuccess = true;
		
		if (btOper.hashCode() == nHandle){
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			// The one-line buffer is built once and reused for every send. A count of zero or less
			// sends nothing.
			byte[] strBuffer = ascPrint.makeCRLF(1);
			for(int i =0; i < nCount; i++ )
				btOper.sendbuffer(strBuffer);	
				
		}
		else{
			wifiOperation wifiOper_tmp = GetWifiObject(nHandle);
			if (wifiOper_tmp == null)
				throw  new printLibException(6);
			
			if(wifiOper_tmp.pageMode == false)
				throw  new printLibException(10);
			
			wifiOper_tmp.addComList(ascPrint.makeCRLF(nCount));	
			
		}
		
		return bSuccess ;
	}
	
	
	/**
	 * Same rules as the other ASCII_ methods. On Bluetooth it needs status 2, else
	 * printLibException(7), and sends immediately. On Wi-Fi an unknown handle throws
	 * printLibException(6), pageMode false throws printLibException(10), and the bytes wait in the
	 * queue until CON_PageEnd.
	 */
	public boolean ASCII_SendString(int nHandle,String str,String charSet) throws printLibException{
		if (Dbg)Log.d(TAG,"ASCII_SendString...");
		boolean bSuccess = true;
		
		if (btOper.hashCode() == nHandle){
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			byte[] strBuffer = ascPrint.makeString(str,charSet);
			btOper.sendbuffer(strBuffer);			
		}
		else{
			wifiOperation wifiOper_tmp = GetWifiObject(nHandle);
			if (wifiOper_tmp == null)
				throw  new printLibException(6);
			
			if(wifiOper_tmp.pageMode == false)
				throw  new printLibException(10);
			
			wifiOper_tmp.addComList(ascPrint.makeString(str,charSet));	
			
		}
		
		return bSuccess;
	}
	
	
	public boolean ASCII_SendBuffer(int nHandle,byte[] strBuffer, int nSize) throws printLibException{
		if (Dbg)Log.d(TAG,"ASCII_SendBuffer...");
		boolean bSuccess = true;
		
		if (btOper.hashCode() == nHandle){
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			
			// nSize may be smaller than the buffer. Only the first nSize bytes go out over
			// Bluetooth. Wi-Fi likewise queues only the first nSize bytes.
			if((strBuffer == null) || strBuffer.length < nSize ){
				// A null buffer, or one shorter than nSize, throws printLibException(6), the same
				// code used for an unknown handle.
				throw new printLibException(6);
			}
			
			// Example: a 10-byte buffer with nSize 4 sends a new 4-byte copy; with nSize 10 the
			// buffer itself is sent.
			if(strBuffer.length != nSize){
				byte [] strBuffer_tmp = new byte[nSize];
				for(int i=0; i < nSize; i++)
					strBuffer_tmp[i] = strBuffer[i];
			
				btOper.sendbuffer(strBuffer_tmp);
			}
			else{
				btOper.sendbuffer(strBuffer);
			}
		}
		else{
			wifiOperation wifiOper_tmp = GetWifiObject(nHandle);
			if (wifiOper_tmp == null)
				throw  new printLibException(6);
			
			if(wifiOper_tmp.pageMode == false)
				throw  new printLibException(10);
			
			// Wi-Fi has no length check. A null or shorter buffer is passed to addComList as
			// given.
			if((strBuffer != null) && (strBuffer.length > nSize))
				strBuffer = Arrays.copyOf(strBuffer, nSize);
			wifiOper_tmp.addComList(strBuffer);			
		}
		
		return bSuccess;
	}
	
	
	/**
	 * nKC1 and nKC2 pass unchanged to makeFlashPic, and the single buffer it returns is sent or
	 * queued.
	 */
	public boolean ASCII_PrintFlashPic(int nHandle,int nKC1,int nKC2) throws printLibException{
		if (Dbg)Log.d(TAG,"ASCII_PrintFlashPic...");
		boolean bSuccess = true;
			
		if (btOper.hashCode() == nHandle){
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			byte[] strBuffer = ascPrint.makeFlashPic(nKC1,nKC2);
			btOper.sendbuffer(strBuffer);		
		}
		else{
			wifiOperation wifiOper_tmp = GetWifiObject(nHandle);
			if (wifiOper_tmp == null)
				throw  new printLibException(6);
			
			if(wifiOper_tmp.pageMode == false)
				throw  new printLibException(10);
			
			wifiOper_tmp.addComList(ascPrint.makeFlashPic(nKC1,nKC2));			
		}
		
		return bSuccess;		
	}
	

	/**
	 * makePrintQRCode returns a list of buffers, sent or queued in list order. nSize and nCL pass
	 * through unchanged and TC_GB2312 is always the charset argument.
	 */
	public boolean ASCII_PrintQRCode(int nHandle,String str,int nSize,int nCL)throws printLibException{
		if (Dbg)Log.d(TAG,"ASCII_PrintQRCode...");
		boolean bSuccess = true;
		
		
		if (btOper.hashCode() == nHandle){
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			
			ArrayList<byte[]> strBuffer = ascPrint.makePrintQRCode(str,TC_GB2312,nSize,nCL);
			
			for(byte[] buf:strBuffer){
				btOper.sendbuffer(buf);			
			}
		}
		else{
			wifiOperation wifiOper_tmp = GetWifiObject(nHandle);
			if (wifiOper_tmp == null)
				throw  new printLibException(6);
			
			if(wifiOper_tmp.pageMode == false)
				throw  new printLibException(10);
			
			ArrayList<byte[]> strBuffer = ascPrint.makePrintQRCode(str,TC_GB2312,nSize,nCL);
			
			for(byte[] buf:strBuffer){
				wifiOper_tmp.addComList(buf);		
			}			
		}			
		
		return bSuccess;
	}
	
	
	/**
	 * tabString and strArray go to makeTabString together with charSet. Each buffer in the
	 * returned list is sent or queued in order.
	 */
	public boolean ASCII_SendTabString(int nHandle,byte[] tabString,ArrayList<String> strArray,String charSet)throws printLibException{
		if (Dbg)Log.d(TAG,"ASCII_SendTabString...");
		boolean bSuccess = true;		
		
		if (btOper.hashCode() == nHandle){
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			
			ArrayList<byte[]> comList = ascPrint.makeTabString(tabString,strArray,charSet);
			
			for(byte [] comStr:comList){		
				btOper.sendbuffer(comStr);
			}		
		}
		else{
			wifiOperation wifiOper_tmp = GetWifiObject(nHandle);
			if (wifiOper_tmp == null)
				throw  new printLibException(6);
			 	
			if(wifiOper_tmp.pageMode == false)
				throw  new printLibException(10);
			
			ArrayList<byte[]> comList = ascPrint.makeTabString(tabString,strArray,charSet);
					
			for(byte [] comStr:comList){		
				wifiOper_tmp.addComList(comStr);
			}     
			
		}
		
		return bSuccess;
	}
	
	
	/**
	 * Sends or queues the single buffer from makeReset under the usual handle rules.
	 */
	public boolean ASCII_Reset(int nHandle) throws printLibException{
		if (Dbg)Log.d(TAG,"ASCII_Reset...");
		boolean bSuccess = true;
		
		if (btOper.hashCode() == nHandle){
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			
			byte[] strBuffer = ascPrint.makeReset();
			btOper.sendbuffer(strBuffer);
		}
		else{
			wifiOperation wifiOper_tmp = GetWifiObject(nHandle);
			if (wifiOper_tmp == null)
				throw  new printLibException(6);
			
			if(wifiOper_tmp.pageMode == false)
				throw  new printLibException(10);
			
			wifiOper_tmp.addComList(ascPrint.makeReset());
		}
		
		return bSuccess;
	}
	

	/**
	 * nLines passes unchanged to makeFeedLines, and the one buffer it returns is sent or queued.
	 */
	public boolean ASCII_FeedLines(int nHandle ,int nLines) throws printLibException{
		if (Dbg)Log.d(TAG,"ASCII_FeedLines...");
		boolean bSuccess = true;
		
		if (btOper.hashCode() == nHandle){
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			
			byte[] strBuffer = ascPrint.makeFeedLines(nLines);
			btOper.sendbuffer(strBuffer);
		}
		else{
			wifiOperation wifiOper_tmp = GetWifiObject(nHandle);
			if (wifiOper_tmp == null)
				throw  new printLibException(6);
			
			if(wifiOper_tmp.pageMode == false)
				throw  new printLibException(10);
			
			wifiOper_tmp.addComList(ascPrint.makeFeedLines(nLines));
		}
		
		return bSuccess;
	}
	
	
	/**
	 * nGX and nGY go to makeSetPrintPosition. Every buffer it returns is sent or queued in list
	 * order.
	 */
	public boolean ASCII_SetPrintPosition(int nHandle,int nGX,int nGY) throws printLibException{
		if (Dbg)Log.d(TAG,"ASCII_SetPrintPosition...");
		boolean bSuccess = true;
		
		if (btOper.hashCode() == nHandle){
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			
			ArrayList<byte[]> comList= ascPrint.makeSetPrintPosition(nGX,nGY);
		
			for(byte [] comStr:comList)
				btOper.sendbuffer(comStr);
		}
		else{
			wifiOperation wifiOper_tmp = GetWifiObject(nHandle);
			if (wifiOper_tmp == null)
				throw  new printLibException(6);
			
			if(wifiOper_tmp.pageMode == false)
				throw  new printLibException(10);
			
			ArrayList<byte[]> comList= ascPrint.makeSetPrintPosition(nGX,nGY);
			for(byte [] comStr:comList)
				wifiOper_tmp.addComList(comStr);
		}
		
		
		return bSuccess;
	}
	
	
	/**
	 * bOppo passes to makeOppositeColor, and the resulting buffer is sent or queued.
	 */
	public boolean ASCII_OppositeColor(int nHandle,boolean bOppo) throws printLibException{
		if (Dbg)Log.d(TAG,"ASCII_OppositeColor...");
		boolean bSuccess = true;
		
		if (btOper.hashCode() == nHandle){
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			byte[] strBuffer = ascPrint.makeOppositeColor(bOppo);
			btOper.sendbuffer(strBuffer);
		}
		else{
			wifiOperation wifiOper_tmp = GetWifiObject(nHandle);
			if (wifiOper_tmp == null)
				throw  new printLibException(6);
			
			if(wifiOper_tmp.pageMode == false)
				throw  new printLibException(10);
			
			wifiOper_tmp.addComList(ascPrint.makeOppositeColor(bOppo));
		}
		
		return bSuccess;
	}
	

	/**
	 * nHeight passes unchanged to makeSetLineSpace.
	 */
	public boolean ASCII_SetLineSpace(int nHandle,int nHeight) throws printLibException{
		if (Dbg)Log.d(TAG,"ASCII_SetLineSpace...");
		boolean bSuccess = true;
		
		if (btOper.hashCode() == nHandle){
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			byte[] strBuffer = ascPrint.makeSetLineSpace(nHeight);
			btOper.sendbuffer(strBuffer);
		}
		else{
			wifiOperation wifiOper_tmp = GetWifiObject(nHandle);
			if (wifiOper_tmp == null)
				throw  new printLibException(6);
			
			if(wifiOper_tmp.pageMode == false)
				throw  new printLibException(10);
			
			wifiOper_tmp.addComList(ascPrint.makeSetLineSpace(nHeight));
		}
		
		return bSuccess;
	}
	

	//AT_LEFT AT_CENTER AT_RIGHT
	public boolean ASCII_AlignType(int nHandle,int nType) throws printLibException{
		if (Dbg)Log.d(TAG,"ASCII_AlignType...");
		boolean bSuccess = true;
		
		if (btOper.hashCode() == nHandle){
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			byte[] strBuffer = ascPrint.makeAlignType(nType);
			btOper.sendbuffer(strBuffer);
		}
		else{
			wifiOperation wifiOper_tmp = GetWifiObject(nHandle);
			if (wifiOper_tmp == null)
				throw  new printLibException(6);
			
			if(wifiOper_tmp.pageMode == false)
				throw  new printLibException(10);
			
			wifiOper_tmp.addComList(ascPrint.makeAlignType(nType));
		}
		
		return bSuccess;
	}
	
	
	/**
	 * The five flags go to makeFormatString in this order. Its log line reads ASCII_AlignType.
	 */
	public boolean ASCII_FormatString(int nHandle,boolean nMultiple,boolean nTall, boolean bold,boolean underline,boolean upsidedown) throws printLibException{
		if (Dbg)Log.d(TAG,"ASCII_AlignType...");
		boolean bSuccess = true;
		
		if (btOper.hashCode() == nHandle){
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			byte[] strBuffer = ascPrint.makeFormatString(nMultiple,nTall, bold,underline,upsidedown);
			btOper.sendbuffer(strBuffer);
		}
		else{
			wifiOperation wifiOper_tmp = GetWifiObject(nHandle);
			if (wifiOper_tmp == null)
				throw  new printLibException(6);
			
			if(wifiOper_tmp.pageMode == false)
				throw  new printLibException(10);
			
			wifiOper_tmp.addComList(ascPrint.makeFormatString(nMultiple,nTall, bold,underline,upsidedown));
		}
		
		return bSuccess;
	}
	

	/**
	 * bSelect passes to makeDuplePrint, and the buffer is sent or queued.
	 */
	public boolean ASCII_DuplePrint(int nHandle,boolean bSelect) throws printLibException{
		if (Dbg)Log.d(TAG,"ASCII_DuplePrint...");
		boolean bSuccess = true;
		
		if (btOper.hashCode() == nHandle){
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			byte[] strBuffer = ascPrint.makeDuplePrint(bSelect);
			btOper.sendbuffer(strBuffer);
		}
		else{
			wifiOperation wifiOper_tmp = GetWifiObject(nHandle);
			if (wifiOper_tmp == null)
				throw  new printLibException(6);
			
			if(wifiOper_tmp.pageMode == false)
				throw  new printLibException(10);
			
			wifiOper_tmp.addComList(ascPrint.makeDuplePrint(bSelect));
		}
		
		return bSuccess;
	}
	
	
	/**
	 * nType, nTW, nBH and ncharPostion pass unchanged to makePrintBarcode with str. Every buffer
	 * in the returned list is sent or queued in order.
	 */
	public boolean ASCII_PrintBarcode(int nHandle,int nType,int nTW,int nBH,int ncharPostion,String str) throws printLibException{
		if (Dbg)Log.d(TAG,"ASCII_PrintBarcode...");
		boolean bSuccess = true;
		
		if (btOper.hashCode() == nHandle){
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			
			ArrayList<byte[]> comList= ascPrint.makePrintBarcode(nType,nTW,nBH,ncharPostion,str);
			for(byte [] comStr:comList)
				btOper.sendbuffer(comStr);
		}
		else{
			wifiOperation wifiOper_tmp = GetWifiObject(nHandle);
			if (wifiOper_tmp == null)
				throw  new printLibException(6);
			
			if(wifiOper_tmp.pageMode == false)
				throw  new printLibException(10);
			
			ArrayList<byte[]> comList= ascPrint.makePrintBarcode(nType,nTW,nBH,ncharPostion,str);
			for(byte [] comStr:comList)
				wifiOper_tmp.addComList(comStr);
		}
		
		return bSuccess;
	}
	
	
	/**
	 * Bluetooth sends the query command and reads one status byte, returning true only for 0.
	 * Wi-Fi requires pageMode and returns true only when GetPrinterStatus gives 0. Any other
	 * status returns false rather than throwing.
	 */
	public boolean ASCII_QueryPrinterStatus(int nHandle) throws printLibException{
		if (Dbg)Log.d(TAG,"ASCII_QueryPrinterStatus...");
		boolean bSuccess = false;		
		
		if (btOper.hashCode() == nHandle){
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);			
			
			byte [] comList= ascPrint.makeQueryPrinterStatus();
			
			btOper.sendbuffer(comList);
			
			byte [] bufStatus = new byte[1];		
			btOper.recvbuffer(bufStatus);			
			
			if (bufStatus[0] == 0)
				bSuccess = true;
				
		}
		else{
			wifiOperation wifiOper_tmp = GetWifiObject(nHandle);
			if (wifiOper_tmp == null)
				throw  new printLibException(6);
			
			if(wifiOper_tmp.pageMode == false)
				throw  new printLibException(10);
			  
			
			if (wifiOper_tmp.GetPrinterStatus() == 0){
				bSuccess = true;				
			}				
				
		}		
		
		return bSuccess;
	}
	
	
	//only for label Paper printing.
	public boolean ASCII_LabelPage(int nHandle)throws printLibException{
		if (Dbg)Log.d(TAG,"ASCII_LabelPage...");
		boolean bSuccess = true;
		
		if (btOper.hashCode() == nHandle){
			if (btOper.ST_STAUS != 2)
				throw new printLibException(7);
			
			byte[] strBuffer = ascPrint.makeLabelPage();
			
			btOper.sendbuffer(strBuffer);	
		}
		else{
			wifiOperation wifiOper_tmp = GetWifiObject(nHandle);
			if (wifiOper_tmp == null)
				throw  new printLibException(6);
			
			if(wifiOper_tmp.pageMode == false)
				throw  new printLibException(10);
			  
			wifiOper_tmp.addComList(ascPrint.makeLabelPage());				
		}	
		
		return bSuccess;		
	}

	
	public boolean ASCII_PrintLocalFile(String filePath,String charSet){
		boolean bSuccess=false;		
		
		return bSuccess;
	}
	
	
	public String  CON_QuerySDKVersion(){
		if (Dbg)Log.d(TAG,"QuerySDKVersion...");
		return SDK_VERSION;
	}
	

	/**
	 * Linear search by handle. Returns null when the list is empty or no entry's hashCode matches,
	 * because the variable is reset to null after every miss.
	 */
	private wifiOperation GetWifiObject(int nObjID){
		wifiOperation wifiOper_tmp=null;
		
		if((wifiOper != null) && (wifiOper.size() > 0)){
			Iterator<wifiOperation> it_wifi = wifiOper.iterator();
			
			while(it_wifi.hasNext()){
				wifiOper_tmp = it_wifi.next();
				if (wifiOper_tmp.hashCode() == nObjID)
					break;
				
				wifiOper_tmp = null;
			}
		}
		return wifiOper_tmp;
	}

	
	/**
	 * The angle is checked before the handle, so a bad nAngleType throws printLibException(7) even
	 * for an unknown handle. gbRotate becomes true whatever createRotalBlock returns and stays
	 * true until CON_PageEnd.
	 */
	public boolean DRAW_CreateRotalBlock(int nObjID,int nLeft,int nTop,int nWeight,int nHeight,int nAngleType)throws printLibException{
		boolean bSuccess=true;
		int nRotateAngle = 0;
		if (Dbg)Log.d(TAG,"DRAW_createRotalBlock...");
		
		switch(nAngleType){
			case printerSdk.RT_90:
				nRotateAngle = 90;
				break;
			case printerSdk.RT_270:
				nRotateAngle = -90;
				break;
			default:
				throw new printLibException(7);
			
		}
		
		
		// Uses the canvas from a CON_PageStart with a nonzero width. The Bluetooth branch also
		// needs status 2 and pageMode, or it throws printLibException(7).
		if (btOper.hashCode() == nObjID){
			if ((btOper.ST_STAUS != 2)||(btOper.pageMode != true))
				throw new printLibException(7);
			
			bSuccess= graPrint.createRotalBlock(nLeft, nTop, nWeight,nHeight, nRotateAngle);	
			gbRotate = true;
		}
		else{
			wifiOperation wifiOper_tmp = GetWifiObject(nObjID);
			if (wifiOper_tmp == null)
				throw  new printLibException(6);
			
			if(wifiOper_tmp.pageMode == false)
				throw  new printLibException(10);
			 
			
			bSuccess = graPrint.createRotalBlock(nLeft, nTop, nWeight,nHeight,nRotateAngle);
			gbRotate = true;		
		}
		
		return bSuccess;
	}
	
	
	
	
	/**
	 * Paints onto the shared canvas only; nothing reaches the printer until CON_PageEnd. The
	 * current gbRotate is passed along and the canvas result is returned.
	 */
	public boolean DRAW_Line(int nObjID,int SX,int SY,int EX,int EY,int nThin)throws printLibException{
		boolean bSuccess = true;
		if (Dbg)Log.d(TAG,"DRAW_Line...");
		
		if (btOper.hashCode() == nObjID){
			if ((btOper.ST_STAUS != 2)||(btOper.pageMode != true))
				throw new printLibException(7);
			
			bSuccess = graPrint.DrawALine(SX,SY,EX,EY,nThin,gbRotate);
			
		}
		else{
			wifiOperation wifiOper_tmp = GetWifiObject(nObjID);
			if (wifiOper_tmp == null)
				throw  new printLibException(6);
			
			if(wifiOper_tmp.pageMode == false)
				throw  new printLibException(10);
			 
			
			bSuccess = graPrint.DrawALine(SX,SY,EX,EY,nThin,gbRotate);			
		}
		
		return bSuccess;
	}
	
	
	/**
	 * All ten shape values pass unchanged to DrawADotLine with gbRotate, and its result is
	 * returned.
	 */
	public boolean DRAW_DotLine(int nObjID, int SX,int SY,int EX,int EY,int nDotCount,int nDotIntervalY,int nLineThin,int nInterval,int nLineCount,float nIncrement)throws printLibException{
		if (Dbg)Log.d(TAG,"DRAW_DotLine...");
		boolean bSuccess=true;
		
		if (btOper.hashCode() == nObjID){
			if ((btOper.ST_STAUS != 2)||(btOper.pageMode != true))
				throw new printLibException(7);
			
			bSuccess = graPrint.DrawADotLine(SX,SY,EX,EY,nDotCount,nDotIntervalY,nLineThin,nInterval,nLineCount,nIncrement,gbRotate);
			
		}
		else{
			wifiOperation wifiOper_tmp = GetWifiObject(nObjID);
			if (wifiOper_tmp == null)
				throw  new printLibException(6);
			
			if(wifiOper_tmp.pageMode == false)
				throw  new printLibException(10);
			 
			bSuccess = graPrint.DrawADotLine(SX,SY,EX,EY,nDotCount,nDotIntervalY,nLineThin,nInterval,nLineCount,nIncrement,gbRotate);			
		}				
		
		
		return bSuccess;
	}
	
	
	/**
	 * SX, SY, EX, EY and bFull go to DrawACircle with gbRotate, and its result is returned.
	 */
	public boolean DRAW_Circle(int nObjID, int SX,int SY,int EX,int EY,boolean bFull)throws printLibException{
		boolean bSuccess=true;
		if (Dbg)Log.d(TAG,"DRAW_Circle...");
		
		if (btOper.hashCode() == nObjID){
			if ((btOper.ST_STAUS != 2)||(btOper.pageMode != true))
				throw new printLibException(7);
			
			bSuccess = graPrint.DrawACircle(SX,SY,EX,EY,bFull,gbRotate);
			
		}
		else{
			wifiOperation wifiOper_tmp = GetWifiObject(nObjID);
			if (wifiOper_tmp == null)
				throw  new printLibException(6);
			
			if(wifiOper_tmp.pageMode == false)
				throw  new printLibException(10);
			 
			
			bSuccess = graPrint.DrawACircle(SX,SY,EX,EY,bFull,gbRotate);			
		}
		return bSuccess;
	}
	
	
	/**
	 * nLineThin and bFull go to DrawARectangle along with the two corner points and gbRotate.
	 */
	public boolean DRAW_Rectangle(int nObjID, int SX,int SY,int EX,int EY,int nLineThin,boolean bFull)throws printLibException{
		boolean bSuccess=true;
		if (Dbg)Log.d(TAG,"DRAW_Rectangle...");
		
		if (btOper.hashCode() == nObjID){
			if ((btOper.ST_STAUS != 2)||(btOper.pageMode != true))
				throw new printLibException(7);
			
			bSuccess = graPrint.DrawARectangle(SX,SY,EX,EY,nLineThin,bFull,gbRotate);
			
		}
		else{
			wifiOperation wifiOper_tmp = GetWifiObject(nObjID);
			if (wifiOper_tmp == null)
				throw  new printLibException(6);
			
			if(wifiOper_tmp.pageMode == false)
				throw  new printLibException(10);
			 
			
			bSuccess = graPrint.DrawARectangle(SX,SY,EX,EY,nLineThin,bFull,gbRotate);			
		}
		return bSuccess;
	}
	
	
	/**
	 * Each path either throws or returns DrawAOval's result, so the initial false is never
	 * returned. The log line reads DRAW_Rectangle.
	 */
	public boolean DRAW_Oval(int nObjID, int SX,int SY,int EX,int EY,int nLineThin,boolean bFull)throws printLibException{
		boolean bSuccess=false;
		if (Dbg)Log.d(TAG,"DRAW_Rectangle...");
		
		if (btOper.hashCode() == nObjID){
			if ((btOper.ST_STAUS != 2)||(btOper.pageMode != true))
				throw new printLibException(7);
			
			bSuccess = graPrint.DrawAOval(SX,SY,EX,EY,nLineThin,bFull,gbRotate);
			
		}
		else{
			wifiOperation wifiOper_tmp = GetWifiObject(nObjID);
			if (wifiOper_tmp == null)
				throw  new printLibException(6);
			
			if(wifiOper_tmp.pageMode == false)
				throw  new printLibException(10);
			 
			
			bSuccess = graPrint.DrawAOval(SX,SY,EX,EY,nLineThin,bFull,gbRotate);			
		}
		
		return bSuccess;
	}
	
	
	/**
	 * nSize passes unchanged to DrawText with the position, the string and gbRotate.
	 */
	public boolean DRAW_Text(int nObjID, int x,int y,String str,int nSize)throws printLibException{
		boolean bSuccess=false;
		if (Dbg)Log.d(TAG,"DRAW_Text...");
		
		if (btOper.hashCode() == nObjID){
			if ((btOper.ST_STAUS != 2)||(btOper.pageMode != true))
				throw new printLibException(7);
			
			bSuccess = graPrint.DrawText(x, y, str, nSize,gbRotate);
			
		}
		else{
			wifiOperation wifiOper_tmp = GetWifiObject(nObjID);
			if (wifiOper_tmp == null)
				throw  new printLibException(6);
			
			if(wifiOper_tmp.pageMode == false)
				throw  new printLibException(10);
			 
			
			bSuccess = graPrint.DrawText(x, y, str, nSize,gbRotate);			
		}
		
		return bSuccess;
	}
	
	
	/**
	 * filePath, x and y pass to DrawPicture with gbRotate, and its result is returned.
	 */
	public boolean DRAW_Picture(int nObjID, String filePath,int x,int y)throws printLibException{
		boolean bSuccess=false;
		if (Dbg)Log.d(TAG,"DRAW_Picture...");
		
		if (btOper.hashCode() == nObjID){
			if ((btOper.ST_STAUS != 2)||(btOper.pageMode != true))
				throw new printLibException(7);
			
			bSuccess = graPrint.DrawPicture(filePath, x, y,gbRotate);
			
		}
		else{
			wifiOperation wifiOper_tmp = GetWifiObject(nObjID);
			if (wifiOper_tmp == null)
				throw  new printLibException(6);
			
			if(wifiOper_tmp.pageMode == false)
				throw  new printLibException(10);
			 
			
			bSuccess = graPrint.DrawPicture(filePath, x, y,gbRotate);
			
		}
				
		return bSuccess;
	}
	
	
	
	/**
	 * Returns what DrawBarcode returns. The Code128 object is created before the handle checks
	 * and draws onto the shared canvas.
	 */
	public boolean DRAW_Code128(int nObjID,int x,int y, int nThickness,int nHeight,String str) throws printLibException{
		boolean bSuccess=false;
		// Code128 receives the canvas reference held at call time, which is null if no
		// CON_PageStart has created one.
		Code128 cd = new Code128(graPrint);
		// The log line for this method reads DRAW_Text.
		if (Dbg)Log.d(TAG,"DRAW_Text...");
		
		if (btOper.hashCode() == nObjID){
			if ((btOper.ST_STAUS != 2)||(btOper.pageMode != true))
				throw new printLibException(7);
			
			// Thickness and height are set on the barcode object before DrawBarcode runs.
			cd.setThinkness(nThickness);
			cd.setHeight(nHeight);
			bSuccess = cd.DrawBarcode(str, x, y,gbRotate);			
		}
		else{
			wifiOperation wifiOper_tmp = GetWifiObject(nObjID);
			if (wifiOper_tmp == null)
				throw  new printLibException(6);
			
			if(wifiOper_tmp.pageMode == false)
				throw  new printLibException(10);
			 
			cd.setThinkness(nThickness);
			cd.setHeight(nHeight);
			bSuccess = cd.DrawBarcode(str, x, y,gbRotate);			
		}
		
		return bSuccess;
	}
	
}
