/*
 * Hosts the whole app in Robolectric for a manual look rather than an assertion. It starts the
 * stub servers, launches `Logo` with the launcher intent, and follows it to the next screen. It
 * then prints that screen's visible text and renders it to a PNG.
 */
package com.galrero;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrero.ui.Logo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stub.StubServer;

/**
 * The start: Robolectric hosts the app. It starts the stub servers, launches the app through its
 * launcher intent, lets the splash and the sign-in run, and shows the screen reached.
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void run() throws Exception {
		StubServer.start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// `Screens.next` waits for the intent that `Logo` starts and builds that activity, so
		// `screen` is the one after the splash.
		Activity screen = Screens.next(Robolectric.buildActivity(Logo.class, launch).setup().get());
		// A condition that is already true still idles the main looper once. The sleep in between
		// gives background threads time, and the second idle runs whatever they posted.
		Screens.waitFor(() -> Boolean.TRUE);
		Thread.sleep(1000);
		Screens.waitFor(() -> Boolean.TRUE);
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen reached: " + screen.getClass().getName());
		print(root);
		// The decor view is measured and laid out at exactly 480×800, so drawing fills the bitmap
		// of the same size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the `target` folder has to exist
		// there.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/screen.png");
	}

	private void print(View view) {
		// Only shown, non-empty `TextView`s are printed, which includes subclasses such as
		// buttons.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
