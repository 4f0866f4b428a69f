/*
 * Launches the app the way the package's launcher intent does and renders its first screen. The
 * order matters: the fixture data is copied, the server is started on the copy, its URL goes into
 * preferences, and only then is the activity built. Once the main looper is idle, the decor view
 * is drawn into a bitmap and written as a PNG before the server is stopped.
 */
package com.valdetra.cardAfrik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import gameserver.GameServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user's tap on its icon would, with the game-server stand-in on 127.0.0.1 serving a copy of
 * src/test/resources/gameserver, and saves a picture of the screen in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File data = new File("target/gameserver");
        data.mkdirs();
        // Every file is copied over again with REPLACE_EXISTING, so each run starts from the
        // fixture contents even if an earlier run changed target/gameserver.
        for (File file : new File("src/test/resources/gameserver").listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        GameServer server = GameServer.start(data);
        // The address is committed to the "myPref" file before the activity exists, so the app's
        // first reads of serverUrl see the local server.
        context.getSharedPreferences("myPref", 0).edit().putString("serverUrl", server.url()).commit();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The first screen is resolved from the package's launch intent rather than named, so this
        // follows whichever activity the manifest marks as the launcher.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        // Idling runs work posted during setup, so the picture shows the screen after that work.
        shadowOf(getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode on the class is
        // what makes the draw produce real pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
    }
}
