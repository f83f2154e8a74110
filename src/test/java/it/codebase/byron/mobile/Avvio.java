package it.codebase.byron.mobile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import org.robolectric.RuntimeEnvironment;

/**
 * The start of the app on this machine (Robolectric is its host here): the ByronWeb stand-in, the
 * launcher activity of the manifest, the texts of the screen and a picture of it in target/avvio.png.
 * Run alone with: mvn -B test -Dtest=Avvio -Drobolectric.graphicsMode=NATIVE (the picture needs Robolectric's
 * native graphics, which it ships for x86-64 only: on Arm leave the option out and the picture stays blank).
 */
@RunWith(RobolectricTestRunner.class)
public class Avvio extends ByronTest {

    @Test
    public void avvia() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(classe, launcher);
        Activity activity = controller.setup().get();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("Schermata: " + activity.getClass().getName());
        stampaTesti(root);
        Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File("target/avvio.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Immagine: " + png.getAbsolutePath());
    }

    private static void stampaTesti(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String testo = t.getText().length() > 0 ? t.getText().toString() : String.valueOf(t.getHint() == null ? "" : t.getHint());
            System.out.println("  [" + v.getClass().getSimpleName() + "] " + testo);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) stampaTesti(g.getChildAt(i));
        }
    }
}
