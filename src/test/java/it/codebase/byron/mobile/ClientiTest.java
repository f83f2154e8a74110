package it.codebase.byron.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import it.codebase.byron.mobile.entity.CustomMenuEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Area C: clients, sites, agenda list and calendar. */
@RunWith(RobolectricTestRunner.class)
public class ClientiTest extends ByronTest {

    /** Home after a full download, its row opening the given screen. */
    private static <T extends Activity> T apri(Class<T> classe, int riga) {
        Home home = home();
        sincronizza(home, 6);
        home.findViewById(riga).performClick();
        return Robolectric.buildActivity(classe, avviata(home)).setup().get();
    }

    private static void tocca(ListView lv, int pos) {
        ListAdapter a = lv.getAdapter();
        lv.performItemClick(a.getView(pos, null, lv), pos, a.getItemId(pos));
    }

    /** Taps the row with the given text in the menu dialog on screen. */
    private static void voce(String testo) {
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView lv = menu.getListView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            TextView t = (TextView) lv.getAdapter().getView(i, null, lv);
            if (t.getText().toString().trim().equals(testo)) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("voce non trovata: " + testo);
    }

    private static String riga(ListView lv, int pos) {
        return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.text1)).getText().toString();
    }

    @Test
    public void j19_clientiRicercaEMenu() {
        ListaClienti lista = apri(ListaClienti.class, R.id.clientiRosko2);
        ListView lv = lista.getListView();
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Panificio bianchi s.r.l.", riga(lv, 0));
        EditText cerca = lista.findViewById(R.id.testoricerca);
        cerca.setText("Labor");
        assertEquals(1, lista.getListView().getAdapter().getCount());
        assertEquals("laboratorio - via emilia 20 (Panificio bianchi s.r.l.)", riga(lista.getListView(), 0));
        cerca.setText("");
        tocca(lista.getListView(), 1);
        voce(lista.getString(R.string.nuova_visita));
        AlertDialog conferma = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(lista.getString(R.string.crea_nuova_visita), shadowOf(conferma).getMessage().toString());
        conferma.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent siti = avviata(lista);
        assertEquals(SelezionaSitoPre.class.getName(), siti.getComponent().getClassName());
        assertEquals(101L, siti.getLongExtra("clienteId", 0));
        tocca(lista.getListView(), 1);
        voce(lista.getString(R.string.siticantieri));
        Intent esplora = avviata(lista);
        assertEquals("si", esplora.getStringExtra("esplora"));
        tocca(lista.getListView(), 1);
        voce(lista.getString(R.string.elenco_visite));
        Intent visite = avviata(lista);
        assertEquals(ListaVisiteActivity.class.getName(), visite.getComponent().getClassName());
        assertEquals(101L, visite.getLongExtra("idCliente", 0));
        tocca(lista.getListView(), 1);
        voce(lista.getString(R.string.chiama));
        Intent chiama = avviata(lista);
        assertEquals(Intent.ACTION_DIAL, chiama.getAction());
        assertEquals("tel:051 111111", chiama.getDataString());
    }

    /** Taps the row of ListaClienti's own menu (image button at the top). */
    private static void menuLista(ListaClienti lista, String testo) {
        lista.findViewById(R.id.imageMenuRosko).performClick();
        ListView lv = lista.getAlertDialogMenu().findViewById(R.id.menu_custom_list_view);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (testo.equals(((CustomMenuEntry) lv.getAdapter().getItem(i)).getVoceMenu())) {
                tocca(lv, i);
                return;
            }
        }
        throw new AssertionError("voce non trovata: " + testo);
    }

    @Test
    public void clienteCreatoSulServerEInLista() {
        ListaClienti lista = apri(ListaClienti.class, R.id.clientiRosko2);
        menuLista(lista, lista.getString(R.string.aggiungi));
        AlertDialog nuovo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(nuovo).getView()).setText("Bar Centrale");
        nuovo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent riapri = avviata(lista);
        assertEquals(ListaClienti.class.getName(), riapri.getComponent().getClassName());
        ListaClienti nuova = Robolectric.buildActivity(ListaClienti.class, riapri).setup().get();
        assertEquals(3, nuova.getListView().getAdapter().getCount());
        assertTrue(server.archivio().dati().toString().contains("\"ragione_sociale\":\"Bar Centrale\""));
    }
}
