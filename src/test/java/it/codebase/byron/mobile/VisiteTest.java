package it.codebase.byron.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import android.app.TabActivity;
import android.widget.TabHost;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.view.Window;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import it.codebase.byron.mobile.database.DbVisite;
import it.codebase.byron.mobile.entity.Visita;

/** Area B: visits. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VisiteTest.TabHostVero.class, VisiteTest.TabActivityVera.class, VisiteTest.TabSpecVera.class,
        VisiteTest.SchedeVisita.class})
public class VisiteTest extends ByronTest {

    /** Host: Robolectric's TabHost/TabActivity shadows keep tabs as bare specs; these let the framework's own run (tabs started by LocalActivityManager). */
    @Implements(TabHost.class)
    public static class TabHostVero extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecVera {}

    /** Host: the framework's LocalActivityManager launches through ActivityThread, which Robolectric lacks; here each tab's activity is built by Robolectric with the TabActivity as its parent. */
    @Implements(LocalActivityManager.class)
    public static class SchedeVisita {
        @RealObject LocalActivityManager lam;
        private final Map<String, Activity> schede = new HashMap<>();
        private Activity corrente;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws Exception {
            Activity a = schede.get(id);
            if (a == null) {
                ActivityController<? extends Activity> c = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
                shadowOf(c.get()).setParent(ReflectionHelpers.getField(lam, "mParent"));
                c.create().start().postCreate(null).resume();
                schede.put(id, a = c.get());
            }
            corrente = a;
            return a.getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() { return corrente; }

        @Implementation
        protected Activity getActivity(String id) { return schede.get(id); }
    }

    @Implements(TabActivity.class)
    public static class TabActivityVera extends ShadowActivityGroup {}

    /** Home → Clienti → first client → "Nuova visita" → Sì: the visit screen the app opens. */
    private VistaActivity apriVisita() {
        Home home = home();
        sincronizza(home, 6);
        home.findViewById(R.id.clientiRosko2).performClick();
        ListaClienti clienti = Robolectric.buildActivity(ListaClienti.class, avviata(home)).setup().get();
        ListView lv = clienti.getListView();
        lv.performItemClick(lv.getChildAt(0), 0, lv.getAdapter().getItemId(0));
        clienti.onClick(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return Robolectric.buildActivity(VistaActivity.class, avviata(clienti)).setup().get();
    }

    @Test
    public void j9_apreLaVisitaDelSito() {
        VistaActivity vista = apriVisita();
        Visita v = new DbVisite(vista).selectById(vista.getVisita().getId());
        assertNotNull(v);
    }
}
