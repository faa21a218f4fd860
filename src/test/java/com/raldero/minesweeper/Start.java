/*
 * Starts the application's launch intent under Robolectric with native graphics and saves a
 * picture of the resulting screen. The activity class is resolved by name from the intent's
 * component, then set up and given window focus. Its decor view is then drawn into an ARGB bitmap
 * the size of the view.
 */
package com.raldero.minesweeper;

import java.io.FileOutputStream;

import android.app.Activity;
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

/** The app's start: the manifest's launcher activity, given window focus; its screen is saved as target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.raldero.minesweeper");
		// The class is resolved from the intent, so the test follows whatever activity the
		// manifest names as launcher.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		View screen = Robolectric.buildActivity(launcher, intent).setup().windowFocusChanged(true).get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// try-with-resources closes the file even if compress throws; the target directory must
		// already exist for the stream to open.
		try (FileOutputStream out = new FileOutputStream("target/start.png"))
		{
			// The quality value of 100 is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
