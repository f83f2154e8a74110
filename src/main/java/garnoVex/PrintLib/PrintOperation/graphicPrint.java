/*
 * Draws lines, dashed lines, circles, rectangles, ovals, text and image files in black onto an
 * off-screen ARGB bitmap, then turns that bitmap into ESC/POS bytes for a 24-dot printer. When its
 * rotal flag is set, each drawing method paints onto a separate block instead; createRotalBlock
 * must make that block first, and PrintBitmap rotates it and pastes it in before reading pixels.
 * PrintBitmap reduces pixels to black or blank and packs each 24-row band into three bytes per
 * column. FatToThin then wraps each band in print commands.
 */
package garnoVex.PrintLib.PrintOperation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class graphicPrint{
	/**
	 * Shared by every instance; each drawing method adds one shape, draws it and resets the path,
	 * so it holds nothing between calls.
	 */
	public static Path bk_path;

	/**
	 * Static, so it points at the bitmap of the most recently constructed instance.
	 */
	public static Bitmap bk_bmp;
	private Canvas bk_canvas;	
	
	private Bitmap bk_bmpOwn;
	
	/**
	 * Unrotated block that rotal drawing goes to; rt_bmp is its rotated copy. Both stay null until
	 * createRotalBlock succeeds.
	 */
	private Bitmap rt_bmpOrg;
	private Bitmap rt_bmp;
	private Canvas rt_canvas;

	private int start_x;
	private int start_y;
	
	private Matrix matrix;
	private static int num = 0;	
	private static int trailingZeroBytes = 0;	//finalArray保存二值化后点阵数据，lastArray保存打印图片byte数组
	private static int arrayNum = 0;
	private int[][] finalArray = null;
	private byte[] lastArray = null;
	private int bitWidth = 0;
	private int bitHeight = 0;
	public graphicPrint(int width, int height){
		
		bk_path = new Path();
		
		// Width is aligned to 8 dots, height to 24-dot print bands
		width = (width + 7) / 8 * 8;
		// Example: 380 x 50 becomes 384 x 72, which is three bands of 24 rows.
		height = (height + 23) / 24 * 24;
		
		bitWidth = width;
		bitHeight = height;
		
		bk_bmpOwn = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bk_bmp = bk_bmpOwn;
		bk_canvas = new Canvas(bk_bmpOwn);
		rt_bmpOrg = null;
		rt_bmp = null;
		rt_canvas = null;
		start_x = 0;
		start_y = 0;
		matrix = null;
	}
	
	// Creates a separate block that is rotated by the given degree when joined
	public boolean createRotalBlock(int x, int y, int width, int height, int degree){
		try{
			// createBitmap throws IllegalArgumentException for a zero or negative size, which
			// becomes a false return. A second call replaces the earlier block, so only the last
			// block is ever joined.
			rt_bmpOrg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			start_x = x;
			start_y = y;
			matrix = new Matrix();
			// Rotation is about the block's own origin. joinBmp applies it when the block is
			// pasted.
			matrix.postRotate(degree);
			rt_canvas = new Canvas(rt_bmpOrg);
		}catch(IllegalArgumentException e){
			return false;
		}		
		return true;
	}
	
	// Draws the rotated block onto the main bitmap at its start position
	private void joinBmp(){
		if(rt_bmpOrg != null){			
			// The rotated copy is sized to hold the whole turned block, and its top-left lands at
			// (start_x, start_y). Filtering can leave grey edge pixels, and those print blank. The
			// block is pasted again on every PrintBitmap call.
			rt_bmp = Bitmap.createBitmap(rt_bmpOrg, 0, 0, rt_bmpOrg.getWidth(), rt_bmpOrg.getHeight(), matrix, true);
			bk_canvas.drawBitmap(rt_bmp, start_x, start_y, null);
		}
	}
	public boolean DrawALine(int startX, int startY, int stopX, int stopY, int width, boolean rotal){
		Paint paint = new Paint();
		paint.setStrokeWidth(width);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		bk_path.moveTo(startX, startY);
		bk_path.lineTo(stopX, stopY);
		if(rotal){
			// rt_canvas is null until createRotalBlock succeeds, so rotal=true needs that call
			// first.
			rt_canvas.drawPath(bk_path, paint);
		}else{
			bk_canvas.drawPath(bk_path, paint);
		}	
		bk_path.reset();
		return true;
	}
	public boolean DrawADotLine(int startX, int startY, int stopX, int stopY, int dash1, int space1, int dash2, int space2, int height, float phase, boolean rotal){
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(height);
		// The intervals alternate on and off: dash1 drawn, space1 gap, dash2 drawn, space2 gap.
		// The phase shifts where the pattern starts, and height sets the line thickness.
		paint.setPathEffect(new DashPathEffect(
					new float[]{dash1,space1,dash2,space2}, phase));
		bk_path.moveTo(startX, startY);
		bk_path.lineTo(stopX, stopY);
		if(rotal){
			rt_canvas.drawPath(bk_path, paint);
		}else{
			bk_canvas.drawPath(bk_path, paint);
		}
		
		bk_path.reset();
		return true;
	}
	public boolean DrawACircle(int x, int y, int ext, int width, boolean fill, boolean rotal){
		Paint paint = new Paint();
		paint.setStrokeWidth(width);
		paint.setColor(Color.BLACK);
		if(fill){
			paint.setStyle(Paint.Style.FILL);
		}else{
			paint.setStyle(Paint.Style.STROKE);
		}
		// ext is the radius. In FILL style the stroke width has no effect.
		bk_path.addCircle(x, y, ext, Path.Direction.CCW);
		if(rotal){
			rt_canvas.drawPath(bk_path, paint);
		}else{
			bk_canvas.drawPath(bk_path, paint);
		}
		bk_path.reset();
		return true;
	}
	
	public boolean DrawARectangle(int left, int top, int right, int bottom, int width, boolean fill, boolean rotal){
		Paint paint = new Paint();
		paint.setStrokeWidth(width);
		paint.setColor(Color.BLACK);
		if(fill){
			paint.setStyle(Paint.Style.FILL);
		}else{
			paint.setStyle(Paint.Style.STROKE);
		}		
		RectF oval = new RectF();
		oval.left = left;   
		oval.top = top;   
		oval.right = right;   
		oval.bottom = bottom;
		bk_path.addRect(oval, Path.Direction.CCW);
		if(rotal){
			rt_canvas.drawPath(bk_path, paint);
		}else{
			bk_canvas.drawPath(bk_path, paint);
		}
		bk_path.reset();
		return true;
	}
	
	public boolean DrawAOval(int left, int top, int right, int bottom, int width, boolean fill, boolean rotal){		
		Paint paint = new Paint();
		paint.setStrokeWidth(width);
		paint.setColor(Color.BLACK);
		if(fill){
			paint.setStyle(Paint.Style.FILL);
		}else{
			paint.setStyle(Paint.Style.STROKE);
		}
		RectF oval = new RectF();
		oval.left = left;   
		oval.top = top;   
		oval.right = right;   
		oval.bottom = bottom;
		bk_path.addOval(oval, Path.Direction.CCW);
		if(rotal){
			rt_canvas.drawPath(bk_path, paint);
		}else{
			bk_canvas.drawPath(bk_path, paint);
		}
		bk_path.reset();
		return true;
	}
	
	// Text is laid along a fixed 600-dot long baseline path
	public boolean DrawText(int x, int y, String string, int fontSize, boolean rotal){
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(fontSize);
		paint.setStyle(Paint.Style.FILL);
		// The baseline sits fontSize - 12 below y. For example, y=10 and fontSize=24 put it at 22.
		bk_path.moveTo(x, y + fontSize - 12);
		bk_path.lineTo(x + 600, y + fontSize - 12);
		if(rotal){
			rt_canvas.drawTextOnPath(string, bk_path, 0, 0, paint);
		}else{
			bk_canvas.drawTextOnPath(string, bk_path, 0, 0, paint);
		}		
		bk_path.reset();
		return true;
	}
	public boolean DrawPicture(String path, int x, int y, boolean rotal){
		// decodeFile yields null when the file cannot be read or decoded, which gives false. The
		// image is drawn unscaled, and only its pure black pixels print.
		Bitmap pBitmap = BitmapFactory.decodeFile(path); 
		if(pBitmap == null){
			return false;
		}
		Paint paint = new Paint();
		 if(rotal){
			rt_canvas.drawBitmap(pBitmap, x, y, paint);
		}else{
			bk_canvas.drawBitmap(pBitmap, x, y, paint);
		}
		bk_path.reset();
		return true;
	}
	//生成24的倍数点
	public byte[] PrintBitmap(){
		joinBmp();
		if(bk_bmpOwn != null){
			int w = bk_bmpOwn.getWidth(); 
			int h = bk_bmpOwn.getHeight(); 
			
			//get pixels value
			int[] data = new int[w * h]; 
			bk_bmpOwn.getPixels(data, 0, w, 0, 0, w, h); 
			int[][] array = new int[h][w];
			
			//###get binary pixels value 
			for(int i=0; i<h; i++){					
				for(int j=0; j<w; j++){
					array[i][j] = data[i*w + j];
				}
			}		
			for(int i=0; i<h; i++){			//纯黑色的点变为1，其余为0
				for(int j=0; j<w; j++){
					if(array[i][j] == -1){ 		//白色的点为-1
						array[i][j] = 0;
						
					}else if(array[i][j] == -0x1000000) {
						array[i][j] = 1;
					}else{
						array[i][j] = 0;		// 其它的值均赋为0
					}
				}
			}
			
			//###convert to 24*W size
			finalArray = new int[(h+23)/24][w*3];			
			
			// The constructor makes the height a multiple of 24, so i*24+k never runs past array.
			// Column j's bytes 3j, 3j+1 and 3j+2 hold band rows 0-7, 8-15 and 16-23, with the top
			// row of each group in bit 7.
			for(int i=0; i<(h+23)/24; i++){
				for(int j=0; j<w; j++){
					for(int k=0; k<24; k++){
						if(k == 7){
							finalArray[i][j*3] = GetHex(array[i*24+k][j], array[i*24+k-1][j], array[i*24+k-2][j], array[i*24+k-3][j],
									array[i*24+k-4][j], array[i*24+k-5][j], array[i*24+k-6][j], array[i*24+k-7][j]);
						} else if (k == 15){
							finalArray[i][j*3+1] = GetHex(array[i*24+k][j], array[i*24+k-1][j], array[i*24+k-2][j], array[i*24+k-3][j],
									array[i*24+k-4][j], array[i*24+k-5][j], array[i*24+k-6][j], array[i*24+k-7][j]);
						} else if (k == 23){
							finalArray[i][j*3+2] = GetHex(array[i*24+k][j], array[i*24+k-1][j], array[i*24+k-2][j], array[i*24+k-3][j],
									array[i*24+k-4][j], array[i*24+k-5][j], array[i*24+k-6][j], array[i*24+k-7][j]);
						}
					}
				}
			}
			// Because h is a multiple of 24, this equals bands*w*3. For example, w=384 and h=72
			// give 3456 bytes.
			lastArray = new byte[w*(h+23)*3/24];		//定义数组
			for(int i = 0; i < lastArray.length; i++) lastArray[i] = 0;
			for(int i=0; i<(h+23)/24; i++){
				for(int j=0; j<w*3; j++){
					lastArray[num++] = (byte)finalArray[i][j];
				}
			}
			num = 0;
			
			return FatToThin(lastArray);
			
		}else
			return null;
	}
	/**
	 * The first argument becomes bit 0 and the last becomes bit 7. Callers pass the lowest row
	 * first.
	 */
	private int GetHex(int a, int b, int c, int d, int e, int f, int g, int h){
		int val = 0;
		val = (	((a == 1) ? 1 : 0)
							|	((b == 1) ? 2 : 0)
							|	((c == 1) ? 4 : 0)
							|	((d == 1) ? 8 : 0)
							|	((e == 1) ? 16 : 0)
							|	((f == 1) ? 32 : 0)
							| ((g == 1) ? 64 : 0)
							| ((h == 1) ? 128 : 0)
				);
		return val;
	}
	
	private byte[] FatToThin(byte src[])
	  {
			byte desc[];	//定义新的数组，这应该就是传递给打印机数据了
			
			// each band adds at most 6 command bytes to its data
			desc = new byte[src.length + (bitHeight + 23) / 24 * 6];
			for(int m = 0; m < (bitHeight + 23)/24; m++){
				// Counts zero bytes backward from the band's last byte and stops at the first
				// nonzero one.
				for(int n = bitWidth * 3; n > 0; n--){						//优化
					if(src[bitWidth * m * 3 + n - 1] == 0)
						trailingZeroBytes++;
					else
						break;
				}
				// A fully blank band sends no raster data. ESC J 24 only feeds the paper 24 dots.
				if (trailingZeroBytes != bitWidth * 3){
					// ESC * with mode 33 selects 24-dot double density. The next two bytes give
					// the column count, low byte first.
					desc[arrayNum++] = 0x1B;				//初始化设置，24行的图片，24针打印
					desc[arrayNum++] = 0x2A;
					desc[arrayNum++] = 0x21;
					// trailingZeroBytes / 3 rounds down, so a partly blank last column is kept.
					// Example: bitWidth 384 with 30 trailing zero bytes gives 374 columns, sent as
					// 118 and 1. Any count of 576 or more is sent as 64 and 2, which is 576.
					if(bitWidth - trailingZeroBytes / 3 >= 576){		//一行多余576点时，数据横向宽度，范围：0-255*256+255
						desc[arrayNum++] = 64; 
						desc[arrayNum++] = 2; 
					}else{
						desc[arrayNum++] = (byte)((bitWidth - trailingZeroBytes / 3) % 256);
						desc[arrayNum++] = (byte)((bitWidth - trailingZeroBytes / 3) / 256);
					}	
					// Copies three bytes per column from the band's start, never more than 576
					// columns.
					for(int i = 0; i < Math.min(bitWidth - trailingZeroBytes / 3, 576) * 3; i++){
						desc[arrayNum++] = src[bitWidth * 3 * m + i];
					}
					// The newline prints the band. With line spacing set to zero, the next band
					// starts directly below it.
					desc[arrayNum++] = '\n';
					
				}else {
					desc[arrayNum++] = 0x1B;
					desc[arrayNum++] = 0x4A;
					desc[arrayNum++] = 0x18;	// 走空行
				}
				// trailingZeroBytes, num and arrayNum are static, so they must be back at zero before the
				// next band or call, or offsets carry over between calls and instances.
				trailingZeroBytes = 0;
			}
			
			byte  desc2[] = new byte[arrayNum + 3];
			// ESC 3 0 sets line spacing to zero and is placed once before all bands.
			desc2[0] = 0x1B;							// 行间距
			desc2[1] = 0x33;
			desc2[2] = 0x00;
			for(int i = 0; i < arrayNum; i++){
				desc2[i + 3] = desc[i];
			}
			
			arrayNum = 0;
			return desc2;
	  }

}
