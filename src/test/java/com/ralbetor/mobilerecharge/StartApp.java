/*
 * Runs the app's real start-up path and leaves its output on the console and as a picture, with no
 * assertions. Because there is no class-level setup, the test starts the stub servers itself. The
 * splash screen is followed with a touch, and the start screen is built from the intent the splash
 * screen sends.
 */
package com.ralbetor.mobilerecharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import com.ralbetor.stubs.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as its host would: launches SplashScreen, follows it to the
 * start screen (with the stand-ins of stubs/ running), prints the texts shown there and draws the screen to target/screens/start.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServers.start();
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		// A single ACTION_DOWN is the touch that makes the splash screen move on; the poll below
		// has no limit, so the run hangs if no activity is ever started.
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent next = null;
		while (next == null) {
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		// Building from the splash screen's own intent gives the start screen any extras it was
		// sent.
		Activity start = Robolectric.buildActivity(MobileRechargeActivity.class, next).setup().get();
		View screen = start.getWindow().getDecorView();
		printTexts(screen);
		// The bitmap takes the size of the decor view as laid out by setup; native graphics mode
		// makes draw produce real pixels.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		new File("target/screens").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screens/start.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: target/screens/start.png");
	}

	/**
	 * Walks the tree depth first and prints each shown TextView, Buttons included; isShown is
	 * false if the view or any ancestor is hidden.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
