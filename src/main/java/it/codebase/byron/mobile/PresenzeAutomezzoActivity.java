/*
 * Shows the vehicle set on the locally stored company record and decides whether GPS tracking can
 * be opened from this screen. onCreate first checks location permissions and whether the GPS
 * provider is on. It then loads the company record and sends the GPS button either to
 * TrackGpsActivity or to an alert, depending on whether a positive vehicle id is set. The
 * permission callback can ask for background location as a second step, and it calls the
 * application's location unlock only once every result is granted. The two notification methods
 * share mNotifyManager, so cancelling has an effect only after the enabling method has run.
 */
package it.codebase.byron.mobile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.entity.Azienda;
import it.codebase.byron.mobile.util.PermessiUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PresenzeAutomezzoActivity extends Activity{
	
	Button automezzoButton = null;
	Button gps =  null;
	Button indietro = null;	
	TextView automezzo = null;
	Azienda az;
	ByronMobile application;
	
	 @Override
	 protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Must be set before gpsIsActive runs, because that method calls application.getBest().
        application = (ByronMobile)getApplication();
		setContentView( R.layout.presenze_automezzo );	
		// Runs before the views are bound and may open a blocking dialog that leads back to Home.
		gpsIsActive();
		automezzoButton = (Button)findViewById( R.id.automezzi );
		indietro = (Button)findViewById( R.id.indietro );
		gps = (Button)findViewById( R.id.gps );
		automezzo = (TextView)findViewById( R.id.automezzotxt );
		
		DBAzienda dbaz= new DBAzienda(this);
		// The record is dereferenced right away, so selectAzienda must return a non-null Azienda
		// here.
		az = dbaz.selectAzienda();
		
		// The GPS listener is chosen once, in onCreate, so a vehicle configured later takes effect
		// only when the activity is created again.
		if (az.getAutomezzoId()!= null && az.getAutomezzoId() > 0) {
			gps.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					gps();
					}
			} );
		}
		else{
			gps.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					alertNoAutomezzo();
					}
			} );
		}
		
		automezzoButton.setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
			    automezzo();
			}
		} );
		if (az.getAutomezzoId() != null && az.getAutomezzoId() > 0) {
			try{
				// Entries look like "id-label" joined by '#'. For example, with "3-Van#7-Truck"
				// and id 7 the label becomes "7-Truck". The trailing '-' stops id 7 from matching
				// "70-...". If several entries match, the last one wins, and a null list lands in
				// the catch and shows the error string.
				String[] temp = az.getAutomezzi().split("#");			
				for (String automezzo1 : temp) {
					if (automezzo1.startsWith(az.getAutomezzoId() + "-")){
						automezzo.setText(automezzo1);
					}
				}
			}catch (Exception e) {
				automezzo.setText(getResources().getString(R.string.errore));
			}
		}
		indietro.setOnClickListener(new View.OnClickListener() {
			 public void onClick( View v ) {
				 // Opens Home without finishing this activity, so it stays on the back stack.
				 Intent tintent = new Intent( PresenzeAutomezzoActivity.this, Home.class );
			       PresenzeAutomezzoActivity.this.startActivity( tintent );
			 }

		}); 
	 }
	 
	 SimpleDateFormat smp = new SimpleDateFormat("dd-MM-yyyy");
		SimpleDateFormat smp2= new SimpleDateFormat("HH:mm:ss");
		
				
		private void automezzo() {
		   // Started without a request code, so no result comes back from the configuration screen
		   // through this call.
		   startActivity(new Intent(this, ConfiguraAutomezzoActivity.class));	
		}
		
		/**
		 * Assigned only by attivaNotificaGps and stays null until that method runs.
		 */
		NotificationManager mNotifyManager;

		public void attivaNotificaGps(){
			
		    mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		    // Uses a fixed id, so repeated calls replace a single notification, and
		    // disattivaNotificaGps cancels that same id 1.
		    final int id=1;
		    final NotificationCompat.Builder mBuilder =    new NotificationCompat.Builder(this);
		    mBuilder.setContentTitle("ByronMobile")
                .setContentText("Track/GPS "+getResources().getString( R.string.attivo))
                .setSmallIcon(R.drawable.gps);
		    // A max and progress of 0 with indeterminate set to true gives a spinning progress
		    // bar, not a measured one.
		    mBuilder.setProgress(0,0,true);
	        mNotifyManager.notify(id, mBuilder.build());
		  
		}
		public void disattivaNotificaGps(){
			// Does nothing if the notification was never posted from this instance.
			if(mNotifyManager!=null){
				  mNotifyManager.cancel(1);
			}
		}
		private void presenza() {
		    startActivity(new Intent(this, PresenzeActivity.class));
			// Finishing removes this screen from the back stack once PresenzeActivity opens.
			finish();
		  

		}	
		private void gps() {
		    startActivity(new Intent(this, TrackGpsActivity.class));
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Clears the vehicle label for any request code or result.
			automezzo.setText(null);
		}
		
		
		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			// This is a two-step request. When background location is still missing, it is
			// requested under PERMESSO_BACKGROUND_2 and the method returns, so the unlock waits
			// for that second callback.
			if (requestCode == PermessiUtil.PERMESSO_BACKGROUND) {
				List<String> permessi = new ArrayList<String>();
				if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					permessi.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
					 ActivityCompat.requestPermissions(this, permessi.toArray(new String[permessi.size()]), PermessiUtil.PERMESSO_BACKGROUND_2);
					 return;
				}	
			}
			boolean tuttiPermessi = grantResults.length > 0;
            // An empty grantResults array, as when the request is cancelled, leaves tuttiPermessi
            // false and does not unlock location.
            for (Integer permesso : grantResults) {
                // A single denied entry is enough to block the unlock.
                if (permesso != PackageManager.PERMISSION_GRANTED) {
                    tuttiPermessi = false;
                    break;
                }
            }
            if (tuttiPermessi) {
				application.sbloccoLocation();
			}
		}
		private void gpsIsActive() {
			 try {
				// Without location permissions it returns silently, and no GPS check or dialog
				// happens.
				if (!PermessiUtil.permessiPosizioneConcessi(this)) {
			    	return;
			    }
				application.getBest();
				// Shows the dialog only when the GPS provider is disabled. Any exception in this
				// block is swallowed, and the screen then shows nothing.
				if (!((LocationManager)this.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)){
					buildAlertMessageNoGps();
				}
			 } catch (Exception e) {
				 
			 }
		}
		private void buildAlertMessageNoGps() {
		   		// The dialog cannot be cancelled, so its only "ok" button, which opens Home, is
		   		// the sole way to close it.
		   		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		   		builder.setMessage(getResources().getString(R.string.gpsnonattivo))
		   		        .setCancelable(false)
		   		        .setNegativeButton("ok", new DialogInterface.OnClickListener() {
		   		            public void onClick(final DialogInterface dialog,final  int id) {
		   		            	Intent tintent = new Intent( PresenzeAutomezzoActivity.this, Home.class );
		   				       PresenzeAutomezzoActivity.this.startActivity( tintent );
		   		            }
		   		        });
		   		final AlertDialog alert = builder.create();
		   		alert.show();
		   	}
		private void alertNoAutomezzo() {
			
	   		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	   		// The message is two resource strings joined by a space.
	   		builder.setMessage(getResources().getString(R.string.seleziona)+" "+getResources().getString(R.string.automezzo))
	   		        .setCancelable(false)
	   		        .setNegativeButton("ok", new DialogInterface.OnClickListener() {
	   		            public void onClick(final DialogInterface dialog,final  int id) {
	   		            	Intent tintent = new Intent( PresenzeAutomezzoActivity.this, Home.class );
	   				       PresenzeAutomezzoActivity.this.startActivity( tintent );
	   		            }
	   		        });
	   		final AlertDialog alert = builder.create();
	   		alert.show();
	   	}
		
		
}
