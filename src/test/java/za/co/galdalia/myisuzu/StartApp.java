/*
 * Opens the app's launcher activity under Robolectric with the stub server answering its requests.
 * It draws the first screen to target/start.png and prints the texts it shows. The start is taken
 * from the manifest's launch intent, so the test follows whatever activity the manifest names.
 */
package za.co.galdalia.myisuzu;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import stubserver.StubServer;

/**
 * The start (README): opens the launcher activity of the manifest under Robolectric, the app's
 * host here, with the local replacement server running; saves target/start.png and prints the
 * texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "en-rZA")
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.start();
		// Plain HTTP requests then go through the stub server's port as a proxy, so they reach the
		// local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(StubServer.PORT));
		Context context = RuntimeEnvironment.getApplication();
		// Reads the launch intent the manifest declares and loads its class, so no activity name
		// is fixed here.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		View root = activity.getWindow().getDecorView();
		// After setup the decor view has been measured and laid out, so its size is known. Native
		// graphics mode draws real pixels into the bitmap.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen " + main.getName() + " (target/start.png):");
		printTexts(root);
	}

	private static void printTexts(View view) {
		// Only texts that are shown are printed, depth-first in layout order. Children of a hidden
		// group are never printed, because isShown also checks ancestors.
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
