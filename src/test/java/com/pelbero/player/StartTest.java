/*
 * Runs the launcher SplahActivity as the program's entry point. It prints the visible texts and
 * what the screen started or whether it finished, then asserts that it started nothing and is
 * finishing.
 */
package com.pelbero.player;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start: the launcher SplahActivity under Robolectric. It prints what the screen
 * shows and what it starts next or that it finished; the README's start command runs this.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Walks the view tree depth first. A hidden view is skipped together with all its children,
	 * and empty texts are not printed.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  shows: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	@Test
	public void launcherEndsAtItsSignatureAndPackageCheck() {
		SplahActivity splah = Robolectric.buildActivity(SplahActivity.class).setup().get();
		// Idling the main looper runs the tasks the launcher posted during setup before its state
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("SplahActivity started");
		printTexts(splah.getWindow().getDecorView());
		Intent next = shadowOf(splah).getNextStartedActivity();
		// The started intent is checked before finishing, because a screen can start another and
		// also finish.
		System.out.println(next != null ? "  starts: " + next.getComponent().getClassName()
				: splah.isFinishing() ? "  finished at its signature and package check" : "  stays open");
		assertNull(next);
		assertTrue(splah.isFinishing());
	}
}
