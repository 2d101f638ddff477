/*
 * Opens the app's launcher activity through Phone and advances it in 100 ms steps for
 * runapp.seconds. Each time a new activity opens, the screen being left is recorded; the screen in
 * front when time runs out is recorded last. Recording a screen prints its class and the non-empty
 * texts of its visible TextViews, then draws its window into a PNG.
 */
package com.ov.omniwificam;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app as the phone would, on the camera's Wi-Fi, for runapp.seconds (default 8): prints
 * each screen it reaches with its visible texts and saves a picture of it under target/screens.
 * Run with: mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RunApp {
	/**
	 * Numbers the printed heading and the PNG file name alike, so each picture can be matched to
	 * its printout.
	 */
	private int screens = 0;

	@Test
	public void run() throws Exception {
		long ms = Long.getLong("runapp.seconds", 8) * 1000;
		Phone.onCameraWifi();
		Phone.withSounds();
		Phone phone = new Phone();
		// The launcher class is read from the package manager rather than named, so the run starts
		// where the phone would.
		String launcher = Phone.app().getPackageManager()
				.getLaunchIntentForPackage(Phone.app().getPackageName()).getComponent().getClassName();
		Activity current = phone.open(Class.forName(launcher).asSubclass(Activity.class), null);
		// step(100) returns the activities opened during that step; each one is shown only when
		// the next replaces it.
		for (long t = 0; t < ms; t += 100) {
			List<Activity> opened = phone.step(100);
			for (Activity next : opened) {
				show(current);
				current = next;
			}
		}
		show(current);
	}

	private void show(Activity activity) throws Exception {
		View decor = activity.getWindow().getDecorView();
		System.out.println("== screen " + (++screens) + ": " + activity.getClass().getName());
		printTexts(decor);
		// Width and height are floored at 1 because createBitmap rejects a zero size, which a
		// window that was never laid out would have.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()),
				Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(bitmap));
		File file = new File("target/screens/" + screens + "-"
				+ activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + file);
	}

	private static void printTexts(View view) {
		// A hidden or gone view is skipped along with its whole subtree, so only texts on screen
		// are printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
