/*
 * Starts the app as Android would: resolves the launcher activity from the manifest, builds it
 * standalone, then builds ToolboxHostActivity for the hosted case. Each window's decor view is
 * drawn into a PNG under target/, and a line is printed with the first text found.
 */
package com.tellatra.gamebuzzer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: does Android's part for the app, standalone from its launcher entry and hosted
 * inside the toolbox stand-in, and draws each screen into target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuzzerLaunch {
	@Test
	public void launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tellatra.gamebuzzer");
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		// Loads whichever class the manifest names, so the run follows the manifest instead of a
		// fixed class.
		Class<? extends Activity> launcherClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		show("standalone", Robolectric.buildActivity(launcherClass, main).setup().visible().get(), "target/buzzer.png");
		show("toolbox", Robolectric.buildActivity(ToolboxHostActivity.class).setup().visible().get(), "target/toolbox.png");
	}

	private static void show(String mode, Activity activity, String png) throws Exception {
		View screen = activity.getWindow().getDecorView();
		// Sized to the laid-out decor view; ARGB_8888 keeps full colour and alpha for the PNG.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(mode + ": title " + findTitle(screen) + ", drawn to " + png);
	}

	private static CharSequence findTitle(View view) {
		// Depth-first, in child order; Button is skipped because it extends TextView.
		if (view instanceof TextView && !(view instanceof android.widget.Button)) {
			return ((TextView) view).getText();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				CharSequence title = findTitle(((ViewGroup) view).getChildAt(i));
				if (title != null) {
					return title;
				}
			}
		}
		// Null tells the caller to go on to the next sibling.
		return null;
	}
}
