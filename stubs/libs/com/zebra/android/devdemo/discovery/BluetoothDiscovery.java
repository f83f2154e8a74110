/*
 * Stand-in for the Zebra developer-demo activity com.zebra.android.devdemo.discovery.BluetoothDiscovery,
 * not served by any registry; written from the app's calls (ConnectionScreen.discovery starts it
 * for result with no extras and reads the String extra "result" = "MAC (name)" on RESULT_OK).
 */
package com.zebra.android.devdemo.discovery;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Lists the Bluetooth devices paired with this phone as "MAC (name)" (only "MAC" when the device
 * has no name). Tapping one returns RESULT_OK with that text in the extra "result"; going back
 * returns RESULT_CANCELED.
 */
public class BluetoothDiscovery extends Activity {

	private static final String TAG = "BluetoothDiscovery";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final List<String> printers = new ArrayList<String>();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			try {
				Set<BluetoothDevice> bonded = adapter.getBondedDevices();
				if (bonded != null) {
					for (BluetoothDevice device : bonded) {
						String name = device.getName();
						printers.add(name != null ? device.getAddress() + " (" + name + ")" : device.getAddress());
					}
				}
			} catch (SecurityException e) {
				Log.e(TAG, "Permesso Bluetooth mancante", e);
			}
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		TextView empty = new TextView(this);
		empty.setText("Nessun dispositivo Bluetooth associato");
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		empty.setPadding(padding, padding, padding, padding);

		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, printers));
		list.setEmptyView(empty);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent result = new Intent();
				result.putExtra("result", printers.get(position));
				setResult(RESULT_OK, result);
				finish();
			}
		});

		root.addView(empty, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(root);
	}
}
