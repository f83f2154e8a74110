/*
 * Activity that replaces the system options menu with a custom AlertDialog. onCreate prepares a
 * builder, and subclasses inflate their menu layout into it with creaDialog and register the built
 * dialog with setAlertDialogMenu. From then on, openOptionsMenu shows that dialog instead of the
 * normal menu.
 */
package it.codebase.byron.mobile.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public class ActivityMtt extends Activity {

    private  AlertDialog.Builder menuDialogBuilder;
    private AlertDialog alertDialogMenu;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before creaDialog, which writes into this builder.
        menuDialogBuilder = new AlertDialog.Builder(this);
    }

    public View creaDialog(int idLayout){
        LayoutInflater inflater = this.getLayoutInflater();

        final View viewDialog = inflater.inflate(idLayout, null);
        //imposto la view (layout) nel builder
        menuDialogBuilder.setView(viewDialog);

        return viewDialog;
    };

    public void showMenuDialog(){
        //creo il menu
        onCreateOptionsMenu(null);

        // Nothing appears until a dialog has been registered.
        if(alertDialogMenu!=null){
            alertDialogMenu.show();
        }
    };

    public void openOptionsMenu(){
        showMenuDialog();
    };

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
