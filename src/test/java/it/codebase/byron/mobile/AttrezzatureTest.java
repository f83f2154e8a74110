package it.codebase.byron.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import android.view.View;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import it.codebase.byron.mobile.attrezzature.AttrezzaturaList;

/** Area D: equipment of a visit, its actions, placements, sectors, proofing, sensors, NFC. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AttrezzatureTest.TabHostReale.class, AttrezzatureTest.TabActivityReale.class,
        AttrezzatureTest.TabSpecReale.class, AttrezzatureTest.SenzaSandbox.class,
        AttrezzatureTest.ActivityConParent.class})
public class AttrezzatureTest extends ByronTest {

    /** Robolectric's TabHost/TabActivity shadows keep the tabs as specs only and never start a tab's
     *  activity: these empty shadows let the framework's own TabHost and LocalActivityManager run. */
    @Implements(TabHost.class)
    public static class TabHostReale extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecReale {
    }

    /** ActivityThread.startActivityNow asks the system's package manager (absent here) about SDK sandboxes. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class SenzaSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
            return false;
        }
    }

    /** Robolectric's Activity shadow answers getParent from its own field: the tab's activity reads the
     *  parent the framework attached. */
    @Implements(Activity.class)
    public static class ActivityConParent extends ShadowActivity {
        @RealObject Activity reale;

        @Implementation
        protected Activity getParent() {
            try {
                Field f = Activity.class.getDeclaredField("mParent");
                f.setAccessible(true);
                return (Activity) f.get(reale);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Implements(TabActivity.class)
    public static class TabActivityReale extends ShadowActivity {
    }

    /** Logged in and downloaded: the visit of site 201 (client 101) as SelezionaSitoPre opens it. */
    private VistaActivity visita() {
        Home home = home();
        sincronizza(home, 6);
        Intent i = new Intent(home, VistaActivity.class).putExtra("selezionato", 101L).putExtra("sitoId", 201L);
        return Robolectric.buildActivity(VistaActivity.class, i).setup().get();
    }

    private static AttrezzaturaList lista(VistaActivity v) {
        return (AttrezzaturaList) v.getLocalActivityManager().getCurrentActivity();
    }

    @Test
    public void j23_listaDotazioniConColoriAlert() {
        VistaActivity v = visita();
        AttrezzaturaList l = lista(v);
        assertNotNull(l);
        assertEquals(4, l.getListAdapter().getCount());
    }
}
