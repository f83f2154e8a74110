/*
 * Background service that turns a volume-button event into a broadcast. It keeps an active media
 * session in remote playback, and the session's volume provider sends the BROAD_LOCATION intent
 * when asked to adjust by direction 0 while the application has a best location. The session is
 * released in onDestroy, and binding returns null.
 */
package it.codebase.byron.mobile.util;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.media.VolumeProviderCompat;

import it.codebase.byron.mobile.ByronMobile;

public class BTAudioService extends Service {

	public static final String BROAD_LOCATION = "it.codebase.byronweb.broadAudioBluetooth";
	
	private MediaSessionCompat mediaSession;

	private ByronMobile application;

	@Override
	public void onCreate() {

		try{
			super.onCreate();
			
			application = (ByronMobile)getApplication();

			mediaSession = new MediaSessionCompat(this, "PlayerService");
			mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
			// The session is reported as playing and set to remote playback so that volume key
			// events are handed to the provider below rather than changing the device volume.
			mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
					.setState(PlaybackStateCompat.STATE_PLAYING, 0, 0)
					.build());

			VolumeProviderCompat myVolumeProvider =
					new VolumeProviderCompat(VolumeProviderCompat.VOLUME_CONTROL_RELATIVE, 100, 50) {
						@Override
						public void onAdjustVolume(int direction) {
							// Raise and lower presses are ignored; the broadcast carries no
							// coordinates, which are only logged.
							if(direction==0){
								Log.e("DEBUG", "ENTRO QUA DENTRO " + direction);

								Location loc = application.getBest();
								
								if(loc!=null){
									
									double lat = loc.getLatitude();
									double longi = loc.getLongitude();
									
									Log.e("DEBUG", "LAT " + lat);
									Log.e("DEBUG", "LONG " + longi);

									//CALLER VERIFICA
									Intent intent = new Intent();
									intent.setAction(BROAD_LOCATION);
									sendBroadcast(intent);
									
								}
							}
						}
					};
			mediaSession.setPlaybackToRemote(myVolumeProvider);
			mediaSession.setActive(true);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mediaSession.release();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
