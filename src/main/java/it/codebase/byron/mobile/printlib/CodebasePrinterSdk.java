package it.codebase.byron.mobile.printlib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

import garnoVex.PrintLib.PortOperation.wifiOperation;
import garnoVex.PrintLib.PrintOperation.asciiPrint;
import garnoVex.PrintLib.PrintOperation.barcode.Code128;
import garnoVex.PrintLib.PrintOperation.graphicPrint;
import garnoVex.PrintLib.printLibException;

/**
 * Facade over the print library: one Bluetooth connection and any number of Wi-Fi connections,
 * each addressed by the hashCode of its port object. Bluetooth commands go out at once; Wi-Fi
 * commands are queued and sent together by CON_PageEnd.
 */
public class CodebasePrinterSdk {
    private static final String SDK_VERSION = "1.0.1";
    private static final String TAG = "REGOLIB";
    private graphicPrint graPrint;
    private btOperation btOper;
    private ArrayList<wifiOperation> wifiOper;
    private asciiPrint ascPrint;
    private int iTryTime;
    private boolean _INITLIB;
    private boolean gbRotate;


    // status
    public static final int PS_NORMAL = 0;			// 正常
    public static final int PS_ERR    = 5;			// 其他错误
    public static final int PS_PRAPEROUT = 3;		// 缺纸


    public static final int AT_LEFT    = 0;
    public static final int AT_CENTER  = 1;
    public static final int AT_RIGHT   = 2;
    // 图片旋转方向
    public static final int RT_90   = 1;
    public static final int RT_270  = 2;
    // barTypes
    public static final int BC_DEFAULT 	= 0;  // 	default 	installation value
    /**
     * Barcode types are the character codes 'A' to 'I', that is 65 to 73, as listed in
     * ASCII_PrintBarcode.
     */
    public static final int BC_UPCA 	= 'A';  //	UPC-A 	11 + 1 characters (0 to 9)
    public static final int BC_UPCB 	= 'B';  //	UPC-B 	12 + 1 characters (0 to 9)
    public static final int BC_EAN13 	= 'C';  //	European 	Article Number (EAN13) 	12 + 1 characters (0 to 9)
    public static final int BC_EAN8 	= 'D';  //	EAN 8 	7 + 1 characters (0 to 9)
    public static final int BC_CODE39 	= 'E';  //	Code39 	1 to 255 (e.g. 30 characters)
    public static final int BC_ITF 		= 'F';  //	Interleaved Two of Five (ITF) 	Even number of characters (0 to 9)
    public static final int BC_CODEBAR 	= 'G';  //	CODABAR 	3 to 255 (e.g. 30 characters)
    public static final int BC_CODE93 	= 'H';  //	Code93 	1 to 255 (e.g. 30 characters)
    public static final int BC_CODE128 	= 'I';  //	Code128 	1 to 255 (e.g. 30 characters)
    // hri's position
    public static final int BC_HRINONE 		= 0;	// No HRI
    public static final int BC_HRIUNDER 	= 1;	// under barcode
    public static final int BC_HRIBELOW 	= 2;	// below barcode

    // 中文字符集
    public static final String TC_GB2312 = "gb2312";
    // 日韩字符集
    public static final String TC_SHIFTJIS = "shift-jis";
    // 通用编码
    public static final String TC_UTF8 = "utf-8";

    private static final boolean Dbg = true;



    public CodebasePrinterSdk(){
        Log.d(TAG, "regoPrinter");
        btOper = new btOperation();
        wifiOper = new ArrayList<wifiOperation>();
        ascPrint = new asciiPrint();
        // Default number of send attempts for a Wi-Fi page.
        iTryTime = 10;
        _INITLIB = false;
        gbRotate = false;
    }


    public boolean CON_LnitPrintLib() throws printLibException {
        /**
         * Method name		: CON_LnitPrintLib()
         * Description		: Initialize print module
         * Input parameter	: nothing
         * Output parameter	: nothing
         * Return value		: BOOL
         */

        String	_tStr	= "";
        boolean bIsFalse = false;
        boolean btRT = btOper.getLocalAdapter();
        if (btRT == false)
        {
            _tStr += new printLibException(0).GetMessage();
            _tStr +="\r";
        }
        wifiOperation _wifi = new wifiOperation();
        bIsFalse = _wifi.getLocalAdapter();
        if (bIsFalse == false)
        {
            _tStr +=  new printLibException(1).GetMessage();
            _tStr += "\r";
        }

        if (!btRT && !bIsFalse)
        {
            throw new printLibException(_tStr);
        }
        // The library counts as initialised when at least one of the two adapters is present.
        if (btRT == false && bIsFalse == false){
            _INITLIB = false;
        }else{
            _INITLIB = true;
        }
        return _INITLIB;
    }
    private int DeviceTypeFromName(String strDev){
        int iTail=0, iTailPoint=0;
        for(int i=0; i<strDev.length(); i++ ){
            if(strDev.charAt(i) == '.')
                iTail++;
            if(strDev.charAt(i) == ':')
                iTailPoint++;
        }
        if( iTail == 3 && iTailPoint == 1)
            return 2;
        // Colons are counted again from zero, which gives the same count as the first loop.
        iTailPoint=0;
        for(int i=0; i<strDev.length(); i++ ){
            if(strDev.charAt(i) == ':')
                iTailPoint++;
        }
        if(iTailPoint == 5 )
            return 1;
        return 0;
    }


    public int CON_ConnectDevice(String device) throws printLibException {
        /**
         * Method name		: CON_ConnectDevice(String device)
         * Description		: Connect to printer device
         * Input parameter	: String device, printer's Bluetooth name or MAC, or ip:port
         				for example: PT210_41232, 203.0.113.10:9100
         * Output parameter	: nothing
         * Return value		: Int hash values of specific connect
         */

        Log.d(TAG, "CON_ConnectDevice" );

        // Without a successful CON_LnitPrintLib no port is opened and 0 comes back instead of a
        // handle.
        if( _INITLIB == false ) return 0;
        int iRT = 0;
        // Returns 0 for an unknown type is impossible here, since DeviceTypeFromName only yields
        // 0, 1 or 2.
        switch( DeviceTypeFromName( device ) ){
            case 0: // bt name is suplied; resolved to its mac and handled as case 1
                // A Bluetooth name is turned into a MAC first; null means no device with that name
                // was found.
                device = btOper.GetBTDevicesMAC(device);
                if( device == null )
                    throw new printLibException( 2 );
            case 1: // bt mac is suplied
                if( !btOper.checkValidMac(device) )
                    throw new printLibException( 2 );

                if( btOper.openport(device) != 0 )
                    throw new printLibException( 3 );

                // The handle is the hashCode of the single Bluetooth object, so every later call
                // compares its handle against this same value.
                iRT = btOper.hashCode();
                break;
            case 2: // ip:port is supplied
                wifiOperation _wifi = new wifiOperation();
                if( _wifi.openport(device) != 0 )
                    throw new printLibException( 3 );

                // Wi-Fi handles are kept in wifiOper so GetWifiObject can map a handle back to its
                // port.
                iRT = _wifi.hashCode();
                wifiOper.add(_wifi);
                break;
        }
        return iRT;
    }

    public boolean CON_CloseConnect(int conhandle) throws printLibException {
        /**
         * Method name		: CON_CloseConnect(int conhandle)
         * Description		: Close the  connect
         * Input parameter	: int conhandle hash values of specific connect
         * Output parameter	: nothing
         * Return value		: BOOL
         */

        Log.d(TAG, "CON_CloseConnect..." );
        boolean bRT = true;
        if( btOper.hashCode() == conhandle )
        {
            // ST_STAUS 2 marks an open Bluetooth connection; closing returns false when it is not
            // open or when closeport does not report 1.
            if( btOper.ST_STAUS != 2 ) return false;
            if (	btOper.closeport() != 1 ) return false ;
        }else
        {
            wifiOperation tmp = GetWifiObject(conhandle);
            if( tmp == null )
                throw new printLibException( 6 );
            tmp.closeport();
            // Dropping the closed port from the list makes its handle unknown, so later calls with
            // it throw code 6.
            wifiOper.remove( tmp );
        }
        return bRT;
    }

    public boolean CON_FreePrintLib() {
        /**
         * Method name		: CON_FreePrintLib()
         * Description		: Destruct printer module
         * Input parameter	: NULL
         * Output parameter	: nothing
         * Return value		: bool
         */

        try {
            if( btOper.ST_STAUS == 2 ) btOper.closeport();
            for( wifiOperation _wifi : wifiOper ) _wifi.closeport();
        } catch (Exception e) {
            e.printStackTrace();
        }
        wifiOper.clear();
        _INITLIB = false;
        btOper.ST_STAUS = 0;
        return true;
    }

    public boolean CON_PageStart(int conhandle, int iAround, int height) throws printLibException {
        /**
         * Method name		: CON_PageStart()
         * Description		: Begin Page Mode
         * Input parameter	: int ihandle hash values of specific connect
         * Output parameter	: nothing
         * Return value		: BOOL
         */

        if( btOper.hashCode() == conhandle )
        {
            if( btOper.ST_STAUS != 2 ) throw  new printLibException( 7 );
            // Page width must be 384 or 576 dots; 0 keeps whatever canvas already exists, any
            // other value throws code 7.
            switch(iAround){
                case 0:
                    break;
                case 384:
                case 576:
                    graPrint = new graphicPrint(iAround, height);
                    break;
                default:
                    throw  new printLibException( 7 );
            }
            btOper.pageMode = true;
        }else
        {
            wifiOperation tmp = GetWifiObject(conhandle);
            if( tmp == null )
                throw new printLibException( 6 );
            switch(iAround){
                case 0:
                    break;
                case 384:
                case 576:
                    graPrint = new graphicPrint(iAround, height);
                    break;
                default:
                    throw  new printLibException( 7 );
            }
            tmp.pageMode = true;
            // Emptying the command buffer keeps commands from a previous page from being sent with
            // this one.
            tmp.ClearCmdBuffer();
        }
        return true;
    }

    public boolean CON_TryTimes(int iTimes) {
        /**
         * Timeout retry connection
         * @param iTimes
         * @return
         */
        iTryTime = iTimes;
        return false;
    }

    public boolean CON_PageEnd(int ihandle) throws printLibException {
        /**
         * Method name			: CON_PageEnd()
         * Description			: End Page Mode
         * Input parameter		: NULL
         * Output parameter		: nothing
         * Return value			: BOOL
         */

        if( btOper.hashCode() == ihandle )
        {
            if( btOper.ST_STAUS != 2 ) throw  new printLibException( 7 );
            if( btOper.pageMode )
            {
                // Clearing the rotation flag here keeps drawings on the next page from being
                // rotated by a block created on this one.
                gbRotate = false;
                btOper.pageMode = false;
                // The whole page canvas is rendered to one bitmap and sent in a single buffer once
                // page mode ends.
                if(graPrint != null) {
                    byte[] tmpBuf = graPrint.PrintBitmap();
                    btOper.sendbuffer(tmpBuf);
                }
            }else
            {
                return false;
            }
        }else
        {
            wifiOperation tmp = GetWifiObject(ihandle);
            if( tmp == null )
                throw new printLibException(6);
            gbRotate = false;
            tmp.pageMode = false;
            // graPrint is only created by CON_PageStart with a width of 384 or 576; with width 0
            // no bitmap is added and only the queued commands are sent.
            if(graPrint != null)
                tmp.addComList( graPrint.PrintBitmap() );
            // Retry loop driven by the sendPage result: 0 and 2 stop, 1 reopens the port and tries
            // again, 3 waits 800 ms and tries again, and any other code simply tries again. With
            // the default of 10 tries, a steady 3 waits about 8 seconds in total.
            int iReprot = 2;
            for(int i=0; i<iTryTime; i++){
                iReprot = tmp.sendPage();
                switch(iReprot){
                    case 0:
                        // Setting i to iTryTime ends the loop after the increment, so no further
                        // send is attempted.
                        i=iTryTime;
                        break;
                    case 1:
                        tmp.closeport();
                        // Reopens on the same port name so the next pass resends the queued page
                        // over a fresh connection.
                        tmp.openport( tmp.strPortName  );
                        break;
                    case 2:
                        i=iTryTime;
                        break;
                    case 3:
                        try {
                            Thread.sleep(800);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            i=iTryTime;
                        }
                        break;
                    default:
                }
            }
            // Only codes 0, 1 and 2 are mapped here; if the last try returned 3 or an unlisted
            // code, the method falls through and returns false.
            if(iReprot == 0)
                return true;
            else if( iReprot == 1)
                throw new printLibException(6);
            else if( iReprot == 2)
                throw new printLibException(8);
        }
        return false;


    }

    public String CON_QuerySDKVersion() {
        /**
         * 取得SDK的版本
         * @return
         */
        Log.d(TAG, "QuerySDKVersion..." );
        return SDK_VERSION;
    }

    public boolean ASCII_PrintCRLF(int ihandle, int itimes) throws printLibException {
        /**
         * Method name			: ASCII_PrintCRLF()
         * Description			: Feed one or more line
         * Input parameter		: int iTimes, count of lines
         * Output parameter		: nothing
         * Return value			: BOOL
         */

        if( btOper.hashCode() == ihandle )
        {
            if( btOper.ST_STAUS != 2 ) throw  new printLibException( 7 );
            byte[] tmpBuf = ascPrint.makeCRLF(itimes);
            btOper.sendbuffer(tmpBuf);
        }else
        {
            wifiOperation tmp = GetWifiObject(ihandle);
            if( tmp == null )
                throw new printLibException( 6 );
            // Wi-Fi output is only queued while page mode is on; outside it the call throws code
            // 10 and nothing is kept.
            if( tmp.pageMode ){
                tmp.addComList(ascPrint.makeCRLF(itimes));
            }else{
                throw new printLibException( 10 );
            }
        }
        return true;
    }

    public boolean ASCII_SendString(int ihandle, String str, String tchar) throws printLibException {
        /**
         * Method name			: ASCII_SendString()
         * Description			: Send string to printer
         * Input parameter		: String str, string to printer
         * Output parameter		: nothing
         * Return value			: BOOL
         */

        if( btOper.hashCode() == ihandle )
        {
            if( btOper.ST_STAUS != 2 ) throw  new printLibException( 7 );
            byte[] tmpBuf = ascPrint.makeString(str,tchar);
            btOper.sendbuffer(tmpBuf);
        }else
        {
            wifiOperation tmp = GetWifiObject(ihandle);
            if( tmp == null )
                throw new printLibException( 6 );
            if( tmp.pageMode ){
                tmp.addComList(ascPrint.makeString(str,tchar));
            }else{
                throw new printLibException( 10 );
            }

        }
        return true;

    }

    public boolean ASCII_SendBuffer(int ihandle, byte[] buff, int itimes) throws printLibException {
        /**
         * Method name			: ASCII_SendBuffer()
         * Description			: Send data buffer to printer
         * Input parameter		: const byte lpBuff[], data buffer
         * 							const int itimes, buffer size which will be sent
         * Output parameter		: nothing
         * Return value			: BOOL
         */
        if( btOper.hashCode() == ihandle )
        {
            if( btOper.ST_STAUS != 2 ) throw  new printLibException( 7 );
            // itimes is the byte count to send and may not exceed the buffer length; with a
            // 10-byte buffer and itimes 4, only the first 4 bytes go out.
            if( buff == null || buff.length < itimes )
                throw new printLibException(6);
            // When the whole buffer is wanted it is sent as is, with no copy.
            if( buff.length == itimes)
                btOper.sendbuffer(buff);
            else
            {
                byte[] tmpBuf = new byte[itimes];
                for(int i=0; i<itimes; i++){
                    tmpBuf[i] = buff[i];
                }
                btOper.sendbuffer(tmpBuf);
            }
        }else
        {
            wifiOperation tmp = GetWifiObject(ihandle);
            if( tmp == null )
                throw new printLibException( 6 );

            if( tmp.pageMode ){
                if( buff == null || buff.length < itimes )
                    throw new printLibException(6);
                tmp.addComList( buff.length == itimes ? buff : Arrays.copyOf(buff, itimes) );
            }else{
                throw new printLibException( 10 );
            }

        }
        return true;

    }

    public boolean ASCII_PrintFlashPic(int ihandle, int picNo, int iDarkness) throws printLibException {
        /**
         *
         * Method name			: ASCII_PrintFlashPic()
         * Description			: Print a flash image
         * Input parameter		: int iPicNo, image No.
         * Output parameter		: nothing
         * Return value			: BOOL
         */

        if( btOper.hashCode() == ihandle )
        {
            if( btOper.ST_STAUS != 2 ) throw  new printLibException( 7 );
            byte[] tmpBuf = ascPrint.makeFlashPic(picNo, iDarkness);
            btOper.sendbuffer(tmpBuf);
        }else
        {
            wifiOperation tmp = GetWifiObject(ihandle);
            if( tmp == null )
                throw new printLibException( 6 );
            if( tmp.pageMode ){
                tmp.addComList(ascPrint.makeFlashPic(picNo, iDarkness));
            }else{
                throw new printLibException( 10 );
            }
        }
        return true;

    }

    public boolean ASCII_PrintQRCode(int ihandle, String str, int lLevel, int lSize) throws printLibException {
        /**
         *
         * Method name		: ASCII_PrintQRCode()
         * Description		: Print the QR code data
         * Input parameter	: String str				- The QR coded content, may contain non-Chinese content
         * 						int lLevel			- QR code error correction level
         * 						int lSize				- Image size
         * Output parameter	: nothing
         * Return value		: BOOL
         */

        if( btOper.hashCode() == ihandle )
        {
            if( btOper.ST_STAUS != 2 ) throw  new printLibException( 7 );
            // The QR content is always encoded as gb2312, whatever charset other text calls use.
            for (byte[] e : ascPrint.makePrintQRCode(str, "gb2312" , lLevel, lSize)) {
                btOper.sendbuffer(e);
            }
        }else
        {
            wifiOperation tmp = GetWifiObject(ihandle);
            if( tmp == null )
                throw new printLibException( 6 );
            if( tmp.pageMode ){
                for (byte[] e : ascPrint.makePrintQRCode(str, "gb2312" , lLevel, lSize)) {
                    tmp.addComList(e);
                }
            }else{
                throw new printLibException( 10 );
            }
        }
        return true;

    }

    public boolean ASCII_PrintLocalFile(String str, String path) {
        /**
         *
         * Method name		: ASCII_PrintLocalFile()
         * Description		: Send local files to printer (not implemented, always returns false)
         * Input parameter	: String str				- Local file name
         * 						String filePath		- Path to local file
         * Output parameter	: nothing
         * Return value		: BOOL
         */
        return false;

    }

    public boolean ASCII_SendTabString(int ihandle ,byte[]tagString, ArrayList<String> extString, String extEncoding) throws printLibException {
        /**
         * Method name		: ASCII_SendTabString()
         * Description		: Send a string label to the printer.
         * Input parameter	: const byte[] tagString		- Original byte stream contains label
         * 						ArrayList<String> extString		- Replace the list of strings
         * 						String extEncoding						- Encoding of the replacement strings
         * Output parameter	: nothing
         * Return value		: BOOL
         */

        if( btOper.hashCode() == ihandle )
        {
            if( btOper.ST_STAUS != 2 ) throw  new printLibException( 7 );
            for (byte[] e : ascPrint.makeTabString(tagString, extString, extEncoding)) {
                btOper.sendbuffer(e);
            }
        }else
        {
            wifiOperation tmp = GetWifiObject(ihandle);
            if( tmp == null )
                throw new printLibException( 6 );
            if( tmp.pageMode ){

                for (byte[] e : ascPrint.makeTabString(tagString, extString, extEncoding)) {
                    tmp.addComList(e);
                }
            }else{
                throw new printLibException( 10 );
            }
        }
        return true;


    }

    public boolean ASCII_Reset(int ihandle ) throws printLibException {
        /**
         * Method name		: ASCII_Reset()
         * Description		: Reset print parameters
         * Input parameter	: nothing
         * Output parameter	: nothing
         * Return value		: BOOL
         */


        if( btOper.hashCode() == ihandle )
        {
            if( btOper.ST_STAUS != 2 ) throw  new printLibException( 7 );
            byte[] tmpBuf = ascPrint.makeReset();
            btOper.sendbuffer(tmpBuf);
        }else
        {
            wifiOperation tmp = GetWifiObject(ihandle);
            if( tmp == null )
                throw new printLibException( 6 );
            if( tmp.pageMode ){
                tmp.addComList(ascPrint.makeReset());
            }else{
                throw new printLibException( 10 );
            }
        }
        return true;

    }

    public boolean ASCII_FeedLines(int ihandle,int iLines) throws printLibException {
        /**
         * Method name		: ASCII_FeedLines()
         * Description		: Paper forward one or more lines.
         * Input parameter	: int iLines	- Paper forward lines count
         * Output parameter	: nothing
         * Return value		: BOOL
         */


        if( btOper.hashCode() == ihandle )
        {
            if( btOper.ST_STAUS != 2 ) throw  new printLibException( 7 );
            byte[] tmpBuf = ascPrint.makeFeedLines(iLines);
            btOper.sendbuffer(tmpBuf);
        }else
        {
            wifiOperation tmp = GetWifiObject(ihandle);
            if( tmp == null )
                throw new printLibException( 6 );
            if( tmp.pageMode ){
                tmp.addComList(ascPrint.makeFeedLines(iLines));
            }else{
                throw new printLibException( 10 );
            }
        }
        return true;

    }

    public boolean ASCII_SetPrintPosition(int ihandle, int iAlign, int iPos) throws printLibException {
        /**
         * Method name		: ASCII_SetPrintPosition()
         * Description		: Set feed strings alignment and offset of the current line
         * Input parameter	: int iAlign, Offset data relative to the reference position,
         * 								reference position of the four types, the enumeration values can use
         *                                   - the AT_LEFT, the AT_CENTER, the AT_RIGHT
         * 						int iPos, word bit to the word
         * Output parameter	: nothing
         * Return value		: BOOL
         */


        if( btOper.hashCode() == ihandle )
        {
            if( btOper.ST_STAUS != 2 ) throw  new printLibException( 7 );
            for (byte[] e : ascPrint.makeSetPrintPosition(iAlign, iPos)) {
                btOper.sendbuffer(e);
            }
        }else
        {
            wifiOperation tmp = GetWifiObject(ihandle);
            if( tmp == null )
                throw new printLibException( 6 );
            if( tmp.pageMode ){
                for (byte[] e : ascPrint.makeSetPrintPosition(iAlign, iPos)) {
                    tmp.addComList(e);
                }
            }else{
                throw new printLibException( 10 );
            }
        }
        return true;

    }

    public boolean ASCII_OppositeColor(int ihandle, boolean bEnable) throws printLibException {
        /**
         * Method name		: ASCII_OppositeColor()
         *  Description		: Set the inverse mode
         * Input parameter	: BOOL bEnable, BOOL bEnable 是否使用
         * Output parameter	: nothing
         * Return value		: BOOL
         */

        if( btOper.hashCode() == ihandle )
        {
            if( btOper.ST_STAUS != 2 ) throw  new printLibException( 7 );
            byte[] tmpBuf = ascPrint.makeOppositeColor(bEnable);
            btOper.sendbuffer(tmpBuf);
        }else
        {
            wifiOperation tmp = GetWifiObject(ihandle);
            if( tmp == null )
                throw new printLibException( 6 );
            if( tmp.pageMode ){
                tmp.addComList(ascPrint.makeOppositeColor(bEnable));
            }else{
                throw new printLibException( 10 );
            }
        }
        return true;



    }

    public boolean ASCII_SetLineSpace(int ihandle,int height) throws printLibException {
        /***
         *
         * Method name		: ASCII_SetLineSpace()
         * Description		: Set row spacing
         * Input parameter	: int height	- Row height
         * Output parameter	: nothing
         * Return value		: BOOL
         */

        if( btOper.hashCode() == ihandle ) // for BT
        {
            if( btOper.ST_STAUS != 2 ) throw  new printLibException( 7 );
            byte[] tmpBuf = ascPrint.makeSetLineSpace(height);
            btOper.sendbuffer(tmpBuf);
        }else
        {
            wifiOperation tmp = GetWifiObject(ihandle);
            if( tmp == null )
                throw new printLibException( 6 );
            if( tmp.pageMode ){
                tmp.addComList(ascPrint.makeSetLineSpace(height));
            }else{
                throw new printLibException( 10 );
            }
        }
        return true;



    }

    public boolean ASCII_AlignType(int ihandle,int iType) throws printLibException {
        /***
         *
         * Method name		: ASCII_AlignType()
         * Description		: Set alignment
         * Input parameter	: int iType	- Align type AT_LEFT, AT_CENTER AT_RIGHT
         * Output parameter	: nothing
         * Return value		: BOOL
         */


        if( btOper.hashCode() == ihandle )
        {
            if( btOper.ST_STAUS != 2 ) throw  new printLibException( 7 );
            byte[] tmpBuf = ascPrint.makeAlignType(iType);
            btOper.sendbuffer(tmpBuf);
        }else
        {
            wifiOperation tmp = GetWifiObject(ihandle);
            if( tmp == null )
                throw new printLibException( 6 );
            if( tmp.pageMode ){
                tmp.addComList(ascPrint.makeAlignType(iType));
            }else{
                throw new printLibException( 10 );
            }
        }
        return true;


    }

    public boolean ASCII_FormatString(int ihandle,boolean bBold,
                                         boolean bItalics,
                                         boolean bUnderline,
                                         boolean bWidth,
                                         boolean bHeight) throws printLibException {
        /***
         *
         * Method name			: ASCII_FormatString()
         * Description			: Set character  format
         * Input parameter		: BOOL bBold, 			   bold
         * 							BOOL bItalics, 			italics
         * 							BOOL bUnderline,  	underlined
         * 							BOOL bWidth,  			double-width
         * 							BOOL bHeight  			double-high
         * Output parameter		: nothing
         * Return value			: BOOL
         */


        if( btOper.hashCode() == ihandle )
        {
            if( btOper.ST_STAUS != 2 ) throw  new printLibException( 7 );
            byte[] tmpBuf = ascPrint.makeFormatString(bWidth, bHeight, bBold, bUnderline, false);
            btOper.sendbuffer(tmpBuf);
        }else
        {
            wifiOperation tmp = GetWifiObject(ihandle);
            if( tmp == null )
                throw new printLibException( 6 );
            if( tmp.pageMode ){
                tmp.addComList(ascPrint.makeFormatString(bWidth, bHeight, bBold, bUnderline, false));
            }else{
                throw new printLibException( 10 );
            }
        }
        return true;


    }

    public boolean ASCII_DuplePrint(int ihandle,boolean bDouble) throws printLibException {
        /**
         * Method name		: ASCII_DuplePrint()
         * Description		: Set the duplicate printing mode
         * Input parameter	: BOOL bDouble, whether to use
         * Output parameter	: nothing
         * Return value		: BOOL
         */


        if( btOper.hashCode() == ihandle )
        {
            if( btOper.ST_STAUS != 2 ) throw  new printLibException( 7 );
            byte[] tmpBuf = ascPrint.makeDuplePrint(bDouble);
            btOper.sendbuffer(tmpBuf);
        }else
        {
            wifiOperation tmp = GetWifiObject(ihandle);
            if( tmp == null )
                throw new printLibException( 6 );
            if( tmp.pageMode ){
                tmp.addComList(ascPrint.makeDuplePrint(bDouble));
            }else{
                throw new printLibException( 10 );
            }
        }
        return true;


    }

    public boolean ASCII_PrintBarcode(int ihandle, int iType,
                                         int iPos,
                                         int iOffset,
                                         int iHeight,
                                         String str) throws printLibException {
        /***
         *
         * Method name			: ASCII_PrintBarcode()
         * Description			: Print barcode
         * Input parameter		: int 				iType, barcode Type, 	0 = default、65~73 = UPCA…
         *																				0=default 65 = UPCA, 66 = UPCB,
         * 																				67 = EAN13 , 68 = EAN8,
         *																				69 = CODE39, 70  = ITF，
         *																				71 = CODABAR，72 = CODE93，73 = CODE128
         * 							int 				iPos,          		print the text position  0 = no, 1 = under, 2 = below
         * 							int 				iOffset,            offset value
         * 							int 				iHeight,         	barcode height
         * 							String		str,             barcode data
         * Output parameter		: nothing
         * Return value			: BOOL
         */


        if( btOper.hashCode() == ihandle ) // for BT
        {
            if( btOper.ST_STAUS != 2 ) throw  new printLibException( 7 );
            for (byte[] e : ascPrint.makePrintBarcode(iType, iPos, iOffset, iHeight, str)) {
                btOper.sendbuffer(e);
            }
        }else
        {
            wifiOperation tmp = GetWifiObject(ihandle);
            if( tmp == null )
                throw new printLibException( 6 );
            if( tmp.pageMode ){
                for (byte[] e : ascPrint.makePrintBarcode(iType, iPos, iOffset, iHeight, str)) {
                    tmp.addComList(e);
                }
            }else{
                throw new printLibException( 10 );
            }
        }
        return true;


    }

    public boolean DRAW_CreateRotalBlock(int ihandle,  int sx,
                                            int sy,
                                            int width,
                                            int height,
                                            int iRotateWay) throws printLibException {
        /**
         * Method name			: DRAW_createRotalBlock()
         * Description			: draw a rotation frame
         * Input parameter		: int sx,coordinate X of the upper-left starting point
         * 							int sy  ,coordinate Y of the upper-left starting point
         * 							int width  ,block width
         * 							int height ,block height
         * 							int iRotateWay , 1 = 90, 2 = 270
         * Output parameter		: nothing
         * Return value		: BOOL
         */

        Log.d(TAG, "DRAW_createRotalBlock..." );
        int iRt = 0;

        // RT_90 maps to 90 degrees and RT_270 to -90 degrees, the same turn as 270; other values
        // throw code 7.
        switch( iRotateWay ){
            case 1:
                iRt = 90;
                break;
            case 2:
                iRt = -90;
                break;
            default:
                throw new printLibException( 7 );
        }
        boolean rt = false;
        if( btOper.hashCode() == ihandle )
        {
            if( btOper.ST_STAUS != 2 ) throw  new printLibException( 7 );
            // Drawing needs a page started by CON_PageStart; the Bluetooth side reports a missing
            // page with code 7, the Wi-Fi side with code 10.
            if( btOper.pageMode == false  )	throw  new printLibException( 7 );
            rt = graPrint.createRotalBlock(sx, sy, width, height,  iRt);
            // The rotation flag stays set for every following DRAW call until CON_PageEnd clears
            // it.
            gbRotate = true;
        }else
        {
            wifiOperation tmp = GetWifiObject(ihandle);
            if( tmp == null )
                throw new printLibException( 6 );
            if( tmp.pageMode == false  )	throw  new printLibException( 10 );
            rt = graPrint.createRotalBlock(sx, sy, width, height,  iRt);
            gbRotate = true;
        }
        return rt;
    }

    public boolean DRAW_Line(int ihandle,  int start_x, int start_y, int end_x, int end_y, int draw_width) throws printLibException {
        /**
         *
         * Method name		: DRAW_Line()
         * Description		: Draw line
         * Input parameter	: int start_x, start_y,    Starting position
         * 						  int end_x, end_y,     ending position
         * 						  int draw_width, line width in dots
         * Output parameter	: nothing
         * Return value		: BOOL
         */
        Log.d(TAG, "DRAW_Line..." );
        boolean rt = false;
        if( btOper.hashCode() == ihandle ){
            if( btOper.ST_STAUS != 2 ) throw  new printLibException( 7 );
            if( btOper.pageMode == false  )	throw  new printLibException( 7 );
            // Draws onto the shared page canvas; nothing reaches the printer until CON_PageEnd
            // renders it.
            rt = graPrint.DrawALine(start_x, start_y, end_x, end_y, draw_width, gbRotate);
        }else{
            wifiOperation tmp = GetWifiObject(ihandle);
            if( tmp == null )
                throw new printLibException( 6 );
            if( tmp.pageMode == false  )	throw  new printLibException( 10 );
            rt = graPrint.DrawALine(start_x, start_y, end_x, end_y, draw_width, gbRotate);
        }
        return rt;
    }

    public boolean DRAW_DotLine(int ihandle, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int width, float precis) throws printLibException {
        /**
         *
         * Method name		: DRAW_DotLine()
         * Description		: Draw dot line
         * Input parameter	: int x1-4, coordinate point
         * 						 int width,   				overall width
         * 						 float precis, 				Curve smoothness, the value range from 0.1 to 1.0
         * Output parameter	: nothing
         * Return value		: BOOL
         */


        Log.d(TAG, "DRAW_DotLine..." );
        boolean rt = false;
        if( btOper.hashCode() == ihandle ){
            if( btOper.ST_STAUS != 2 ) throw  new printLibException( 7 );
            if( btOper.pageMode == false  )	throw  new printLibException( 7 );
            rt = graPrint.DrawADotLine(x1, y1, x2, y2, x3, y3, x4, y4, width, precis, gbRotate );
        }else{
            wifiOperation tmp = GetWifiObject(ihandle);
            if( tmp == null )
                throw new printLibException( 6 );
            if( tmp.pageMode == false  )	throw  new printLibException( 10 );
            rt = graPrint.DrawADotLine(x1, y1, x2, y2, x3, y3, x4, y4, width, precis, gbRotate );
        }
        return rt;
    }

    public boolean DRAW_Circle(int ihandle,int left,
                                  int top,
                                  int radius,
                                  int width,
                                  boolean bFill) throws printLibException {
		/**
		 *
		 * Method name		: DRAW_Circle()
		 * Description		: Draw circular
		 * Input parameter	: int iLeft, 			Left starting point coordinates
		 * 						 int iTop, 				Top starting point coordinates
		 * 						 int iRadius, 			radius
		 * 						 int iLineWidth, 		line width
		 * 						 BOOL bFill,              circle filling
		 * Output parameter	: nothing
		 * Return value		: BOOL
		 */

        Log.d(TAG, "DRAW_Circle..." );
        boolean rt = false;
        if( btOper.hashCode() == ihandle ){
            if( btOper.ST_STAUS != 2 ) throw  new printLibException( 7 );
            if( btOper.pageMode == false  )	throw  new printLibException( 7 );
            rt = graPrint.DrawACircle(left, top, radius, width, bFill, gbRotate);
        }else{
            wifiOperation tmp = GetWifiObject(ihandle);
            if( tmp == null )
                throw new printLibException( 6 );
            if( tmp.pageMode == false  )	throw  new printLibException( 10 );
            rt = graPrint.DrawACircle(left, top, radius, width, bFill, gbRotate);
        }
        return rt;
    }

    public boolean DRAW_Rectangle(int ihandle, int left,
                                     int top,
                                     int width,
                                     int height,
                                     int iLineWidth,
                                     boolean bFill) throws printLibException {
		/**
		 *
		 * Method name		: DRAW_Rectangle()
		 * Description		: Draw rectangle
		 * Input parameter	: int iLeft,                  	Left starting point.
		 * 						 int iTop,                   Top starting point.
		 * 						 int iRight,                 Width
		 * 						 int iBottom,               Height
		 * 						 int iLineWidth,              line width
		 * 						 BOOL bFill,                  rectangular filling
		 * Output parameter	: nothing
		 * Return value		: BOOL
		 */

        Log.d(TAG, "DRAW_Rectangle..." );
        boolean rt = false;
        if( btOper.hashCode() == ihandle ){
            if( btOper.ST_STAUS != 2 ) throw  new printLibException( 7 );
            if( btOper.pageMode == false  )	throw  new printLibException( 7 );
            rt = graPrint.DrawARectangle(left, top, width, height, iLineWidth, bFill  , gbRotate );
        }else{
            wifiOperation tmp = GetWifiObject(ihandle);
            if( tmp == null )
                throw new printLibException(6);
            if( tmp.pageMode == false  )	throw  new printLibException( 10 );
            rt = graPrint.DrawARectangle(left, top, width, height, iLineWidth, bFill , gbRotate  );
        }
        return rt;
    }

    public boolean DRAW_Oval(int ihandle, int sx,
                                int sy,
                                int ex,
                                int ey,
                                int iLineWidth,
                                boolean bFill) throws printLibException {
		/**
		 *
		 * Method name		: DRAW_Oval()
		 * Description		: Draw ellipse.
		 * Input parameter	: int sx,  					the starting point coordinate X
		 * 						 int sy, 					the starting point coordinate Y.
		 * 						 int ex,                     Width
		 * 						 int ey,                     Height
		 * 						 int iLineWidth,             line width
		 * 						 BOOL bFill,              	ellipse filling
		 * Output parameter	: nothing
		 * Return value		: BOOL
		 */


        Log.d(TAG, "DRAW_Rectangle..." );
        boolean rt = false;
        if( btOper.hashCode() == ihandle ){
            if( btOper.ST_STAUS != 2 ) throw  new printLibException( 7 );
            if( btOper.pageMode == false  )	throw  new printLibException( 7 );
            rt = graPrint.DrawAOval( sx,  sy,  ex, ey,  iLineWidth, bFill, gbRotate  );
        }else{
            wifiOperation tmp = GetWifiObject(ihandle);
            if( tmp == null )
                throw new printLibException(6);
            if( tmp.pageMode == false  )	throw  new printLibException( 10 );
            rt = graPrint.DrawAOval( sx,  sy,  ex, ey,  iLineWidth, bFill, gbRotate );
        }
        return rt;
    }

    public boolean DRAW_Text(int ihandle, int x,
                                int y,
                                String data,
                                int fontsize) throws printLibException {
		/**
		 *
		 * Method name		: DRAW_Text()
		 * Description		: Draw Text
		 * Input parameter	: int x, 					 the starting point coordinate X.
		 * 						 int y, 					 the starting point coordinate Y.
		 * 						 String data,         character
		 * 						 int fontsize,    		 text size
		 * Output parameter	: nothing
		 * Return value		: BOOL
		 */


        Log.d(TAG, "DRAW_Text..." );
        boolean rt = false;
        if( btOper.hashCode() == ihandle ){
            if( btOper.ST_STAUS != 2 ) throw  new printLibException( 7 );
            if( btOper.pageMode == false  )	throw  new printLibException( 7 );
            rt = graPrint.DrawText( x, y,
                    data,
                    fontsize,
                    gbRotate  );
        }else{
            wifiOperation tmp = GetWifiObject(ihandle);
            if( tmp == null )
                throw new printLibException(6);
            if( tmp.pageMode == false  )	throw  new printLibException( 10 );

            rt = graPrint.DrawText( x, y,
                    data,
                    fontsize,
                    gbRotate  );
        }
        return rt;
    }

    public boolean DRAW_Picture(int ihandle, String fullfile, int x, int y) throws printLibException {
		/**
		 *
		 * Method name		: DRAW_Picture()
		 * Description		: Draw a picture
		 * Input parameter	: String fullfile, An absolute path to file, file contains full path and file name.
		 * 						 int x, The starting point coordinate X.
		 * 						 int y, The starting point coordinate Y.
		 * Output parameter	: nothing
		 * Return value		: BOOL
		 */


        Log.d(TAG, "DRAW_Picture..." );
        boolean rt = false;
        if( btOper.hashCode() == ihandle ){
            if( btOper.ST_STAUS != 2 ) throw  new printLibException( 7 );
            if( btOper.pageMode == false  )	throw  new printLibException( 7 );
            rt = graPrint.DrawPicture(fullfile, x, y, gbRotate);
        }else{
            wifiOperation tmp = GetWifiObject(ihandle);
            if( tmp == null )
                throw new printLibException(6);
            if( tmp.pageMode == false  )	throw  new printLibException( 10 );
            rt = graPrint.DrawPicture(fullfile, x, y, gbRotate);
        }
        return rt;
    }

    public boolean DRAW_Code128(int ihandle, int x,int y,int thinkness,int height,String code) throws printLibException {
        /**
         *
         * * Method name		: DRAW_Code128()
         * Description		: Draw code128bar
         * Input parameter	: String code , barcode string.
         * 						 int x, 	  left coordinate point position.
         * 						 int y, 	  Top coordinate point position.
         * 						 int thinkness,  line width
         * 						  int height,      barcode height
         * Output parameter	: nothing
         * Return value		: BOOL
         */
        Log.d(TAG, "DRAW_Text..." );
        // The barcode is drawn onto the current page canvas, so CON_PageStart with a width of 384
        // or 576 must come first.
        Code128 _bc = new Code128( graPrint );
        boolean rt = false;
        if( btOper.hashCode() == ihandle ){
            if( btOper.ST_STAUS != 2 ) throw  new printLibException( 7 );
            if( btOper.pageMode == false  )	throw  new printLibException( 7 );
            _bc.setThinkness( thinkness );
            _bc.setHeight( height );
            rt = _bc.DrawBarcode(code, x,  y, gbRotate);
        }else{
            wifiOperation tmp = GetWifiObject(ihandle);
            if( tmp == null )
                throw new printLibException(6);
            if( tmp.pageMode == false  )	throw  new printLibException( 10 );
            _bc.setThinkness( thinkness );
            _bc.setHeight( height );
            rt = _bc.DrawBarcode(code, x,  y, gbRotate);
        }
        return rt;
    }

    public boolean ASCII_QueryPrinterStatus(int ihandle) throws printLibException {
		/**
		 * Method name			: ASCII_QueryPrinterStatus()
		 * Description			: Get the Printer status
		 * @param ihandle
		 * @return
		 */


        if( btOper.hashCode() == ihandle ) // for BT
        {
            if( btOper.ST_STAUS != 2 ) throw  new printLibException( 7 );
            byte[] tmpBuf = ascPrint.makeQueryPrinterStatus();
            btOper.sendbuffer(tmpBuf);
            // The Bluetooth printer answers with one status byte; 0 matches PS_NORMAL and gives
            // true.
            byte[] brecv = new byte[1];
            btOper.recvbuffer(brecv);
            if(brecv[0] == 0){
                return true;
            }else{
                return false;
            }
        }else
        {
            wifiOperation tmp = GetWifiObject(ihandle);
            if( tmp == null )
                throw new printLibException( 6 );
            if( tmp.pageMode ){
                // On Wi-Fi the status is only queried while page mode is on, otherwise code 10 is
                // thrown.
                int _istatus = tmp.GetPrinterStatus();
                if( _istatus == 0){
                    return true;
                }else
                {
                    return false;
                }
            }else{
                throw new printLibException( 10 );
            }
        }

    }

    public boolean ASCII_LabelPage(int ihandle) throws printLibException {
		/**
		 * Method name			: ASCII_LabelPage()
		 * Description			: Start label printing mode
		 * @param ihandle
		 * @return
		 */


        if( btOper.hashCode() == ihandle ) // for BT
        {
            if( btOper.ST_STAUS != 2 ) throw  new printLibException( 7 );
            byte[] tmpBuf = ascPrint.makeLabelPage();
            btOper.sendbuffer(tmpBuf);
        }else
        {
            wifiOperation tmp = GetWifiObject(ihandle);
            if( tmp == null )
            {
                throw new printLibException( 6 );
            }
            if( tmp.pageMode ){
                tmp.addComList(ascPrint.makeLabelPage());
            }else{
                throw new printLibException( 10 );
            }
        }
        return true;



    }

    // --------------------------------- private function -----------------------------------------
    private wifiOperation GetWifiObject(int iHandle)
    {
        // Linear search by hashCode; null means the handle is not an open Wi-Fi connection, which
        // callers turn into code 6.
        if( wifiOper == null ) return null;
        if( wifiOper.size() <= 0 ) return null;
        for( wifiOperation _wifi :  wifiOper ){
            if( _wifi.hashCode() == iHandle ){
                return _wifi;
            }
        }
        return null;
    }

}
