package com.lordaren.moments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): runs the app as Android does. Robolectric creates the manifest's
 * application, the launcher activity is started, then the activity that it starts, and the screen
 * reached is drawn into target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        System.out.println("start: application " + app.getClass().getName());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        launch.setClassName(app, launchers.get(0).activityInfo.name);

        // Frames come as the clock moves on, as on a device: a view that asks for every frame
        // would otherwise never let the looper go idle (the capture screen ticks on a Handler).
        ShadowChoreographer.setPaused(true);
        Activity screen = null;
        Intent next = launch;
        // The launcher activity, then each activity that the one before it started.
        for (int i = 0; i < 2 && next != null; i++) {
            Class<? extends Activity> type;
            try {
                type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("start: " + next.getComponent().getClassName() + " is not built yet");
                break;
            }
            System.out.println("start: launching " + type.getName());
            screen = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            next = shadowOf(app).getNextStartedActivity();
        }
        if (screen == null) {
            return;
        }

        View root = screen.getWindow().getDecorView();
        DisplayMetrics metrics = screen.getResources().getDisplayMetrics();
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: screen of " + screen.getClass().getName() + " written to " + file.getAbsolutePath());
    }
}
