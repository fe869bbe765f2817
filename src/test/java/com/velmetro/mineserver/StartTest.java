package com.velmetro.mineserver;

import static com.velmetro.mineserver.ServerStatusActivityTest.title;
import static com.velmetro.mineserver.ServerStatusActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.velmetro.stubs.StandIns;
import com.velmetro.stubs.StartApp;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private StandIns standIns;

	@Before
	public void setUp() throws Exception {
		// A null list makes the splash download it again; index 0 restarts the count of polled
		// rows.
		AppDataMgr.ServerList = null;
		AppDataMgr.FavList = new JSONArray();
		MainActivity.index = 0;
		// StandIns points the app's SFTP host and port settings at its own server.
		standIns = new StandIns();
	}

	@After
	public void tearDown() throws Exception {
		standIns.close();
	}

	// Launches the splash as the launcher does and follows it to the screen it opens.
	private MainActivity start() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The download runs in the background, so the test waits until the splash has started its
		// next screen.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The main list is built from the splash's own intent, so it gets whatever extras the
		// splash passed.
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	private static List<String> rows(ListView list, int textId) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(StartApp.text(list, i, textId));
		return rows;
	}

	@Test
	public void startDownloadsListAndPollsEachServer() throws Exception {
		MainActivity main = start();
		ListView list = (ListView) main.findViewById(R.id.mainListView);

		// the download leaves no SFTP session open
		waitFor(() -> standIns.sftp.getActiveSessions().isEmpty());
		assertEquals("MineServer", title(main));
		assertEquals(Arrays.asList("Alpha Craft", "Beta Survival", "Gamma CRAFT", "Delta Skyblock", "Epsilon Factions",
				"Zeta Craftland", "Eta Minigames", "Theta Offline"), rows(list, R.id.textView));
		// Waits until MainActivity.index reaches the list's length, the point at which the test
		// takes every row as polled.
		waitFor(() -> MainActivity.index >= AppDataMgr.ServerList.length());
		List<String> players = rows(list, R.id.playerView);
		// StandIns starts 7 game servers, and row i has i + 1 of 20 players online.
		for (int i = 0; i < StandIns.GAME_SERVERS; i++)
			assertEquals("Players: " + (i + 1) + "/" + StandIns.MAX_PLAYERS, players.get(i));
		// Nothing answers for the eighth row, so it keeps the placeholder counts.
		assertEquals("Players: ---/---", players.get(7));
		// the served ads flag is 1, so row 5 holds an ad
		View row5 = list.getAdapter().getView(5, null, list);
		assertEquals("Ad", ((TextView) row5.findViewById(R.id.adView)).getText().toString());
		View row4 = list.getAdapter().getView(4, null, list);
		assertEquals(View.GONE, row4.findViewById(R.id.adView).getVisibility());
		// recycled rows: the ad follows the position, not the view
		assertEquals(View.VISIBLE, list.getAdapter().getView(5, row4, list).findViewById(R.id.adView).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(4, row5, list).findViewById(R.id.adView).getVisibility());
		// The ad row also shows its image.
		assertEquals(View.VISIBLE, row5.findViewById(R.id.image).getVisibility());
	}

	@Test
	public void unreachableServerToastsAndStaysOnSplash() throws Exception {
		// Binding port 0 finds a free port, and closing it leaves nothing listening there, so the
		// download fails.
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("mineserver.sftp.port", String.valueOf(free.getLocalPort()));
		}
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Check Your Connecion", ShadowToast.getTextOfLatestToast());
		// With no started activity, the app stays on the splash.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void searchFiltersNamesIgnoringCase() throws Exception {
		MainActivity main = start();
		ListView list = (ListView) main.findViewById(R.id.mainListView);

		((EditText) main.findViewById(R.id.searchEditTxt)).setText("CrAfT");

		// "CrAfT" matches Craft, CRAFT and Craftland, and the rows keep the list's order.
		assertEquals(Arrays.asList("Alpha Craft", "Gamma CRAFT", "Zeta Craftland"), rows(list, R.id.textView));
	}

	@Test
	public void starSwitchesBetweenAllAndSavedFavourites() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Saved before the start, so the main screen loads this favourite from the preferences.
		JSONArray saved = new JSONArray().put(new JSONObject().put("NAME", "Delta Skyblock").put("IMAGE_URL", ""));
		app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString(AppDataMgr.adsString, saved.toString()).commit();
		MainActivity main = start();
		ListView list = (ListView) main.findViewById(R.id.mainListView);
		ImageButton star = (ImageButton) main.getActionBar().getCustomView().findViewById(R.id.favBtn);

		// The first tap shows only the saved favourite and the lit star; the second brings back
		// all 8 rows and the plain star.
		star.performClick();
		assertEquals(Arrays.asList("Delta Skyblock"), rows(list, R.id.textView));
		assertEquals(R.drawable.star_on, shadowOf(star.getDrawable()).getCreatedFromResId());

		star.performClick();
		assertEquals(8, list.getAdapter().getCount());
		assertEquals(R.drawable.star_off, shadowOf(star.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void moreAppsListsServedAppsAndOpensTheirLinks() throws Exception {
		MainActivity main = start();
		main.findViewById(R.id.fbBtn).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// The more-apps screen is built from the intent the button started.
		MoreAppsActivity more = Robolectric.buildActivity(MoreAppsActivity.class, next).setup().get();

		// The progress bar is hidden once the served list has loaded.
		waitFor(() -> more.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		ListView list = (ListView) more.findViewById(R.id.moreAppsListView);
		assertEquals(Arrays.asList("Block Builder", "Cave Maps"), rows(list, R.id.appName));

		// Position 1 is Cave Maps, so its store link opens.
		list.performItemClick(null, 1, 1);
		Intent link = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("market://details?id=com.example.cavemaps", link.getDataString());
	}
}
