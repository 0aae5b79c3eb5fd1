/*
 * Starts the app under Robolectric with native graphics: it prints the backend replacement's URL,
 * resolves the launcher activity through the package manager, and sets it up. It then follows each
 * activity the current one starts until none is left, and draws the last one's window at 1080×1920
 * into target/launch.png.
 */
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selmelia.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: the backend replacement on this machine, the app pointed at it, the manifest's
 * launcher activity started through the app's own Application, and a screenshot of what shows
 * (target/launch.png). Run with: mvn -B test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        System.out.println("backend replacement at " + Backend.shared().baseUrl());
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("application " + context.getClass().getName() + ", launcher " + cls.getName());

        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launcher).setup();
        // Runs tasks posted to the main looper during setup, so a launcher that starts its
        // successor from a posted task has done so before the next started activity is read.
        ShadowLooper.idleMainLooper();
        Activity shown = controller.get();
        // the launcher may hand on to the next screen and finish
        Intent next = org.robolectric.Shadows.shadowOf(shown).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so the loop ends once the shown
        // activity starts nothing, or starts something through an intent without a component.
        while (next != null && next.getComponent() != null) {
            Class<? extends Activity> nextCls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("started " + nextCls.getName());
            shown = Robolectric.buildActivity(nextCls, next).setup().get();
            ShadowLooper.idleMainLooper();
            next = org.robolectric.Shadows.shadowOf(shown).getNextStartedActivity();
        }

        View decor = shown.getWindow().getDecorView();
        int width = 1080, height = 1920;
        // EXACTLY specs force the window to the full bitmap size whatever its layout asks for;
        // without measure and layout the views would have no size and draw nothing.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/launch.png");
        // The path is relative to the working directory, and the target directory must exist or
        // the stream throws.
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("wrote " + out.getAbsolutePath() + " (" + shown.getClass().getSimpleName() + ")");
    }
}
