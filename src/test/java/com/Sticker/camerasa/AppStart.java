/*
 * Finds the launcher activity through the package manager instead of naming it, then runs it
 * through the full Robolectric lifecycle on a 360x640 dp xxhdpi screen with cameras present. After
 * 2 s of frames it writes a PNG of the window and prints the visible view tree. The only assertion
 * is that a launcher activity exists; the rest is output for a person to inspect.
 */
package com.Sticker.camerasa;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * Starts the app as its launcher does, lets it settle, saves the screen to
 * target/start-screen.png and prints the views on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.setUpDevice(true);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertNotNull("no launcher activity", info);
        Class<? extends Activity> activityClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setClassName makes the intent explicit while keeping the launcher's action and category.
        Activity activity = Robolectric.buildActivity(activityClass,
                new Intent(launcher).setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
        // Lets start-up animations and posted work run before the capture.
        AppHost.advance(2000);
        AppHost.screenshot(activity, new File("target/start-screen.png"));
        System.out.println("Started " + activityClass.getName() + ", screen saved to target/start-screen.png");
        System.out.print(AppHost.describe(activity.getWindow().getDecorView(), ""));
    }
}
