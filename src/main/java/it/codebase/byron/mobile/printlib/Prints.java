/*
 * Helpers for a label printer and its images. PrintTicket checks printer status, prints a text and
 * reports a numeric result, which ResultCodeToString maps to a message. The two bitmap helpers
 * load an asset image and scale it to a given size.
 */
package it.codebase.byron.mobile.printlib;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.lvrenyang.io.BTPrinting;
import com.lvrenyang.io.Label;
import com.lvrenyang.io.Pos;

import java.io.IOException;
import java.io.InputStream;

public class Prints {

    /**
     * Returns -7 when the real-time status query fails or the status byte is invalid, and -4 when
     * the offline bit is set. Returns -8 when the second status query fails. Otherwise it returns
     * the value of POS_TicketSucceed.
     */
    public static int PrintTicket(Context context, Label label, int type, int size, String str) {
        int id = 0;
        Pos mPos = new Pos();
        mPos.Set(label.GetIO());
        mPos.POS_SetDoubleByteMode();
        mPos.POS_SetDoubleByteEncoding(0);
        byte[] status = new byte[1];
        /* Query the printer; bits 0x12 are always set in a valid real-time status byte */
        if (!mPos.POS_RTQueryStatus(status, 1, 3000, 2) || (status[0] & 0x12) != 0x12) {
            id = -7;
            return id;
        }
        // Bit value 8 of the status byte marks the printer offline. For example, status 0x1A
        // passes the 0x12 check above but has this bit set, so the method returns -4.
        byte pbtOffline = 8;
        if ((status[0] & pbtOffline) != 0) {
            id = -4;
            return id;
        }
        if (!mPos.POS_QueryStatus(status, 3000, 2)) {
            id = -8;
            return id;
        }
        // printing
        try {
            // A print exception is only logged; the ticket result below still decides the returned
            // code.
            mPos.POS_TextOut(str, -1, 4, 0, 0, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        id = mPos.POS_TicketSucceed(0, 30000);
        // Only this path, reached once all three status checks pass, closes the label's IO. That
        // IO must be a BTPrinting for the cast to succeed.
        try {
            ((BTPrinting) label.GetIO()).Close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Returns null when the asset cannot be opened, and also when BitmapFactory cannot decode it.
     */
    public static Bitmap getImageFromAssetsFile(Context context, String strName) {
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(strName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        Bitmap BitmapOrg = bitmap;
        int width = BitmapOrg.getWidth();
        int height = BitmapOrg.getHeight();
        int newWidth = w;
        int newHeight = h;

        // Each axis gets its own scale factor, so the aspect ratio is not kept: a 400x200 bitmap
        // resized to 100x100 scales by 0.25 and 0.5.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // The final true turns on filtering for smoother scaling.
        Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,
                height, matrix, true);

        return resizedBitmap;
    }

    public static String ResultCodeToString(int result) {
        String errString;
        // Codes 0 down to -5, plus -7 and -8, have fixed messages; -6 and any other value take the
        // default.
        switch (result) {
            case 0:
                errString = "打印成功";
                break;

            case -1:
                errString = "连接断开";
                break;

            case -2:
                errString = "写入失败";
                break;

            case -3:
                errString = "读取失败";
                break;

            case -4:
                errString = "打印机脱机";
                break;

            case -5:
                errString = "打印机缺纸";
                break;

            case -7:
                errString = "实时状态查询失败";
                break;

            case -8:
                errString = "查询状态失败";
                break;

            default:
                errString = "未知错误";
        }

        return errString;
    }


}
