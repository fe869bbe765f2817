// The start command (README): the stand-ins up on loopback, the app's setting pointed at them, and
// SplashActivity launched under Robolectric as the launcher does; prints the screen it lands on.
// Run it with: mvn -q test -Dtest=StartApp
package com.velmetro.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velmetro.mineserver.MainActivity;
import com.velmetro.mineserver.R;
import com.velmetro.mineserver.SplashActivity;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		try (StandIns standIns = new StandIns()) {
			Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			waitFor(1000, () -> shadowOf(splash).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
			Intent next = shadowOf(splash).getNextStartedActivity();
			if (next == null) {
				System.out.println("Splash screen: " + ShadowToast.getTextOfLatestToast());
				return;
			}
			Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			ListView list = main.findViewById(R.id.mainListView);
			// the rows fill in server by server; a server that never answers takes eight tries
			waitFor(1500, () -> !text(list, list.getAdapter().getCount() - 1, R.id.playerView).isEmpty());
			System.out.println(((TextView) main.getActionBar().getCustomView().findViewById(R.id.title)).getText());
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				System.out.println("  " + text(list, i, R.id.textView) + "  " + text(list, i, R.id.playerView));
		}
	}

	// Runs the main looper, giving background tasks 10 ms a try, until the condition holds or the tries run out.
	public static boolean waitFor(int tries, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < tries && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return condition.getAsBoolean();
	}

	public static String text(ListView list, int position, int id) {
		ListAdapter adapter = list.getAdapter();
		return ((TextView) adapter.getView(position, null, list).findViewById(id)).getText().toString();
	}
}
