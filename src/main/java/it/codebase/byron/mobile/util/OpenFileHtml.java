/*
 * Downloads a URL on a new thread and presents the result. openPdf saves the body to a uniquely
 * named PDF in the cache directory and opens it with an external viewer. openTextPlain reads the
 * body as text and passes it to the activity's apriBox on the UI thread. Each call uses its own
 * DefaultHttpClient. Any exception ends in erroreDownload, and a response with no entity ends
 * silently.
 */
package it.codebase.byron.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class OpenFileHtml {

	public static void openPdf( final String url, final Context ctx ) {
		
		Log.e("DEBUG", url );
		
		Thread t = new Thread( new Runnable() {
			@Override
			public void run() {
				
				  DefaultHttpClient client = new DefaultHttpClient();

				    try {

					    HttpGet get = new HttpGet( url );
					    
				    	HttpResponse response = client.execute(get);
				    	int status = response.getStatusLine().getStatusCode();
				    	// Any status outside 200–299, such as a 404, becomes an exception and
				    	// therefore the error toast.
				    	if( status < 200 || status >= 300 ) {
				    		throw new IOException( "HTTP " + status );
				    	}
				    	HttpEntity entity = response.getEntity();
				    	if( entity != null ) {
				    		InputStream in = entity.getContent();
				    		
				    			File cacheDir = ctx.getCacheDir();
				    			
				    			// A random UUID name keeps repeated downloads from overwriting
				    			// each other in the cache.
				    			UUID uuid =UUID.randomUUID();
				    			String name = uuid.toString() + ".pdf";

				    			File pdfFile = new File( cacheDir, name );
				    			
				    			Log.e("DEBUG", pdfFile.getAbsolutePath());
				    			Log.e("DEBUG", url);
				    			
				    			FileOutputStream out = null;
				    			try {
				    			out = new FileOutputStream (pdfFile);
				    			
				    			Log.e("DEBUG", "OOOOOOOOOOOOOOOOOOOOOO 1 " + entity.getContentLength());
				    			
				    			int c = 0;
				    			while((c = in.read()) != -1){
				    				out.write(c);
				    			}
				    			
				    			} finally {
				    				IOUtils.closeQuietly( in );
				    				IOUtils.closeQuietly( out );
				    			}

				    			Log.e("DEBUG", "OOOOOOOOOOOOOOOOOOOOOO 2");
				    			
				    			// The authority is the package name, so the manifest must declare
				    			// a FileProvider with that authority whose paths include the cache
				    			// directory; otherwise this throws and the error toast appears.
				    			Uri uriForFile = FileProvider.getUriForFile(ctx, ctx.getPackageName(), pdfFile);
				    			
				    			Log.e("PESTP", "ENTRO IF");

				    			final Intent intent = new Intent( Intent.ACTION_VIEW );

				    			// The read grant lets the viewer open the content URI; NO_HISTORY
				    			// keeps the viewer off the back stack once the user leaves it.
				    			intent.setFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
				    			intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );

				    			Uri.parse( "file://" + pdfFile );
				    			intent.setDataAndType( uriForFile, "application/pdf" );

				    			ctx.startActivity(intent);
				    			
				    			return;
				    	}
				    	
				    }
				    catch( Exception e ) {
				    	e.printStackTrace();
				    	
						erroreDownload( ctx );
						
				    }
			}
		});
		
		t.start();
		
	}
	
	public static void openTextPlain( final String url, final Context ctx ) {
		
		Log.e("DEBUG", url );
		
		Thread t = new Thread( new Runnable() {
			@Override
			public void run() {
				
				  DefaultHttpClient client = new DefaultHttpClient();

				    try {

					    HttpGet get = new HttpGet( url );
					    
				    	// No status check here, so whatever body the server returns, even for an
				    	// error status, is passed on as text.
				    	HttpEntity entity = client.execute(get).getEntity();
				    	if( entity != null ) {
				    		
				    		byte[] byteArray = IOUtils.toByteArray( entity.getContent() );
				    		// Decoded with the platform default charset.
				    		final String ret = new String(byteArray);
				    		
				    		if( ctx instanceof Activity ) {
				    			
				    			// An Activity context must also implement BoxFromThread, or this
				    			// cast throws and the error toast appears instead. A non-Activity
				    			// context never receives the text.
				    			final BoxFromThread box = (BoxFromThread)ctx;
				    			
				    			box.getActivity().runOnUiThread( new Runnable() {
									@Override
									public void run() {
										box.apriBox(ret);
									}
								});
				    		}
				    	}
				    	
				    }
				    catch( Exception e ) {
				    	e.printStackTrace();
				    	
						erroreDownload( ctx );
				    }
			}
		});
		
		t.start();
		
	}

	/** Tells the user, on the screen's thread, that a download failed. */
	private static void erroreDownload( final Context ctx ) {
		// A Toast must be shown from the UI thread, so it is posted through runOnUiThread; a
		// non-Activity context gets no message.
		if( ctx instanceof Activity ) {
	    	Activity a = (Activity)ctx;
	    	a.runOnUiThread( new Runnable() {
				@Override
				public void run() {
					Toast.makeText( ctx, "Errore Download File", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

}
