package com.lorvotro.micocacolaandina;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lorvotro.micocacolaandina.backend.BackendStub;
import com.lorvotro.micocacolaandina.client.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host does (README's start command): Robolectric loads the manifest and creates AppMiCoca,
 * the launcher activity is started against the backend stand-in, and the screen it shows is written to a PNG.
 * Run on demand only (its name is not a test's name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        BackendStub backend = TestHost.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Loads whatever class the manifest marks as launcher, so this follows the manifest if the
        // launcher changes.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        // Runs the work the activity posted while starting, so the answers and layout it triggers
        // are on screen before it is drawn.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; a view that was never laid out has width 0, and
        // createBitmap refuses a zero size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The "screen" system property picks the output file; without it the file is
        // target/screen.png, relative to the working directory.
        File png = new File(System.getProperty("screen", "target/screen.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // Quality 100 has no effect on PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("App started on " + activity.getClass().getSimpleName() + " (backend stand-in at "
                + backend.apiUrl() + "); screen written to " + png);
        backend.stop();
    }
}
