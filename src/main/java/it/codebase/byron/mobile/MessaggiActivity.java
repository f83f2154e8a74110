/*
 * Shows the two messages stored on the single Azienda record: one from staff and one from the
 * company. A placeholder string is used when a message is empty. A "##" marker is removed from the
 * company message both on screen and in the stored record. Two buttons open the compose screens
 * and close this one.
 */
package it.codebase.byron.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.codebase.byron.mobile.database.DBAzienda;
import it.codebase.byron.mobile.entity.Azienda;

public class MessaggiActivity extends Activity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messaggi);
		
		
		DBAzienda dbAzienda = new DBAzienda(this);
		Azienda azi = dbAzienda.selectAzienda();
		
		//messaggio dallo staff
		TextView daByron = (TextView) this.findViewById(R.id.messaggiodastaffbyron);
		// The staff text is set first, then replaced by the placeholder when it is null, empty or
		// the literal string "null".
		daByron.setText(azi.getMessaggioDaStaff());
		if (azi.getMessaggioDaStaff() == null 
				|| azi.getMessaggioDaStaff().equals("") 
				|| azi.getMessaggioDaStaff().equals("null")) {
			daByron.setText(this.getResources().getString(R.string.nessunacomunicazione));
		}
		
		
		//messaggio da Staff Azienda
		TextView daAzienda = (TextView) this.findViewById(R.id.messaggiodastaffaziendale);
		
		// When the marker is present, the stored message is rewritten without it. The local azi
		// still holds the marked text, which is why the next steps strip "##" again. For example,
		// "##Riunione" is saved and shown as "Riunione".
		if (azi.getMessaggioDaAzienda() != null && azi.getMessaggioDaAzienda().contains("##")) {
			//salva il messaggio senza il marcatore ##
			dbAzienda.updateSms(azi.getId(), azi.getMessaggioDaAzienda().replaceAll("##", ""));
		}
		
		if (azi.getMessaggioDaAzienda() != null) {
			daAzienda.setText(azi.getMessaggioDaAzienda().replaceAll("##", ""));
		}
		
		
		// The placeholder also covers a message made only of markers, for example "####", which
		// becomes empty after stripping.
		if (azi.getMessaggioDaAzienda() == null 
				|| azi.getMessaggioDaAzienda().replaceAll("##", "").equals("") 
				|| azi.getMessaggioDaAzienda().equals("null")) {
			daAzienda.setText(this.getResources().getString(R.string.nessunacomunicazione));
		}
		
		
		
		// Each button starts its compose screen and finishes this one, so going back from there
		// does not return here.
		Button inviaByron = (Button)findViewById(R.id.inviamessaggioStaffByron);
		inviaByron.setOnClickListener(new View.OnClickListener() {			
			
			public void onClick(View v) {
				
				Intent intent = new Intent(MessaggiActivity.this, MessaggioStaffActivity.class);
				MessaggiActivity.this.startActivity(intent);				
				MessaggiActivity.this.finish();	
				
			}
		});
		
		Button inviaAzienda = (Button)findViewById(R.id.inviamessaggioStaffAziendale);
		inviaAzienda.setOnClickListener(new View.OnClickListener() {			
			
			public void onClick(View v) {
				
				Intent intent = new Intent(MessaggiActivity.this, MessaggioAziendaActivity.class);
				MessaggiActivity.this.startActivity(intent);				
				MessaggiActivity.this.finish();	
				
			}
		});
		
		
	}
	
}
