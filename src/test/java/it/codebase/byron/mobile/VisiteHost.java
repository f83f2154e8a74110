package it.codebase.byron.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.location.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import it.codebase.byron.mobile.entity.CustomMenuEntry;

/**
 * Host side of the visit tests. Robolectric's tab shadows keep bare specs and LocalActivityManager
 * cannot launch: these let the framework's tab code run, each tab built by Robolectric with its parent.
 */
class VisiteHost {

    @Implements(TabHost.class)
    public static class TabHostVero extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecVera {}

    @Implements(TabActivity.class)
    public static class TabActivityVera extends ShadowActivityGroup {}

    @Implements(LocalActivityManager.class)
    public static class Schede {
        @RealObject LocalActivityManager lam;
        private final Map<String, Activity> schede = new HashMap<>();
        private Activity corrente;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws Exception {
            Activity a = schede.get(id);
            if (a == null || !a.getComponentName().equals(intent.getComponent())) {
                ActivityController<? extends Activity> c = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
                shadowOf(c.get()).setParent(ReflectionHelpers.getField(lam, "mParent"));
                c.create().start().postCreate(null).resume();
                schede.put(id, a = c.get());
            }
            return (corrente = a).getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() { return corrente; }
    }

    private static long fix;

    /** A GPS fix as the receiver reports it, each later than the last by more than the app's 1 s interval. */
    static void gps(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        fix += 5000;
        l.setTime(System.currentTimeMillis() + fix);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + fix * 1000000L);
        shadowOf(lm).simulateLocation(l);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the dialog on screen (its handler runs on the main looper). */
    static void premi(int bottone) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(bottone).performClick();
        idle();
    }

    /** Types into the dialog's own view (an EditText). */
    static void scrivi(String testo) {
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(testo);
    }

    /** Header menu (custom dialog of ActivityMtt/TabActivityMtt): taps the entry with that id. */
    static void voce(Activity a, int id) {
        a.findViewById(R.id.imageMenuRosko).performClick();
        ListView menu = ((Dialog) ReflectionHelpers.callInstanceMethod(a, "getAlertDialogMenu")).findViewById(R.id.menu_custom_list_view);
        for (int i = 0; i < menu.getCount(); i++) {
            if (((CustomMenuEntry) menu.getAdapter().getItem(i)).getIdVoce().intValue() == id) {
                menu.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        fail("voce di menu assente: " + id);
    }

    static <T extends View> T trova(View v, Class<T> classe) {
        if (classe.isInstance(v)) return classe.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = trova(((ViewGroup) v).getChildAt(i), classe);
            if (t != null) return t;
        }
        return null;
    }

    /** A finger stroke on a signature pad. */
    static void firma(View tela) {
        long t = SystemClock.uptimeMillis();
        tela.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        tela.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 80, 0));
        tela.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 40, 0));
    }
}
