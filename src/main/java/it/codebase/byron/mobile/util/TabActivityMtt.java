/*
 * Activity with tabs whose options menu is replaced by an AlertDialog. openOptionsMenu shows a
 * dialog that callers build through the exposed builder and setters.
 */
package it.codebase.byron.mobile.util;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.os.Bundle;
import android.view.View;

public class TabActivityMtt extends TabActivity {

	private AlertDialog alertDialogMenu;
	private AlertDialog.Builder menuDialogBuilder;
	
	   @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // The builder exists only after onCreate, so calling creaDialog earlier fails on a
	        // null builder.
	        menuDialogBuilder = new AlertDialog.Builder(this);
	    }
	   
	   public View creaDialog(int id)
	   {
		   // Inflated with no parent, so the root's layout parameters are ignored. The view is
		   // returned so callers can wire it up.
		   View menu = getLayoutInflater().inflate(id, null);
           menuDialogBuilder.setView(menu);
           return menu;
	   }
	   
	   public void showMenuDialog()
	    {
		   // onCreateOptionsMenu receives a null Menu here, and the dialog shows only if
		   // setAlertDialogMenu has supplied one.
		   onCreateOptionsMenu(null);
	        if(alertDialogMenu != null)
	            alertDialogMenu.show();
	    }
	   
	   @Override
		public void openOptionsMenu(){
	        showMenuDialog();
	    }

	public void setAlertDialogMenu(AlertDialog alertDialogMenu) {
		this.alertDialogMenu = alertDialogMenu;
	}

	public void setMenuDialogBuilder(AlertDialog.Builder menuDialogBuilder) {
		this.menuDialogBuilder = menuDialogBuilder;
	}

	public AlertDialog.Builder getMenuDialogBuilder() {
		return menuDialogBuilder;
	}

	public AlertDialog getAlertDialogMenu() {
		return alertDialogMenu;
	}
}
