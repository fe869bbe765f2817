package com.velmetro.mineserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.velmetro.stubs.GameServerStandIn;
import com.velmetro.stubs.StartApp;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerStatusActivityTest {
	private GameServerStandIn gameServer;
	private JSONObject server;

	@Before
	public void setUp() throws Exception {
		gameServer = new GameServerStandIn(0, "Alpha", "0.15.4", 3, 20, "Ann", "Bob", "Cid");
		server = new JSONObject().put("NAME", "Alpha").put("ADDRESS", InetAddress.getLoopbackAddress().getHostAddress())
				.put("PORT", gameServer.getPort()).put("IMAGE_URL", "");
		// FavList is emptied, then reloaded from the application's preferences, so the in-memory
		// list matches what is stored.
		AppDataMgr.FavList = new JSONArray();
		// 0 keeps the purchase gate off; rowPastFiveAsksToBuyWhenPurchaseIsOn sets it to 1.
		AppDataMgr.PurchaseFlag = 0;
		AppDataMgr.LoadFav(RuntimeEnvironment.getApplication());
		InAppBilling.SetPurchaseAllStatus(false);
	}

	@After
	public void tearDown() {
		gameServer.close();
		InAppBilling.SetPurchaseAllStatus(false);
	}

	// MainActivity's row tap sends the server as a JSON string and the position as a decimal string.
	private ServerStatusActivity open(int position) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServerStatusActivity.class);
		intent.putExtra("server", server.toString());
		intent.putExtra("position", String.valueOf(position));
		// setup() drives the activity through creation and resume, so the views are filled before
		// the test reads them.
		return Robolectric.buildActivity(ServerStatusActivity.class, intent).setup().get();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 1000 tries of at least 10 ms each, running the main looper between tries.
		assertTrue("condition not reached in time", StartApp.waitFor(1000, condition));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String title(Activity activity) {
		// The title sits in the action bar's custom view, not in the activity's layout.
		return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.title)).getText().toString();
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		// Runs the work the click posted to the main thread, so its effects show before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void statusShowsServerAndPolledReply() throws Exception {
		ServerStatusActivity activity = open(0);

		assertEquals("Alpha", title(activity));
		assertEquals(server.getString("ADDRESS"), text(activity, R.id.ipTextView));
		assertEquals(String.valueOf(gameServer.getPort()), text(activity, R.id.portTextView));
		waitFor(() -> text(activity, R.id.playersTextView).equals("3/20"));
		assertEquals("0.15.4", text(activity, R.id.versionTextView));
		String delay = text(activity, R.id.delayTextView);
		assertTrue(delay, delay.matches("\\d+ms"));
		// onCreate and onResume each start a poll, so one or two replies may be in: the bar drawn last shows this one
		LagView lag = activity.lagView;
		// index is the slot to be drawn next, so the last drawn bar is index - 1; adding the
		// length keeps this non-negative, e.g. index 0 with length n gives n - 1.
		assertEquals(delay, lag.custombarArr[(lag.index + lag.custombarArr.length - 1) % lag.custombarArr.length].delayTime + "ms");
	}

	@Test
	public void starAddsAndRemovesFavouriteInPreferences() throws Exception {
		ServerStatusActivity activity = open(0);
		View star = activity.getActionBar().getCustomView().findViewById(R.id.favBtn);
		Context app = RuntimeEnvironment.getApplication();

		// The first tap adds the server: it is checked in memory, in the stored string, and after
		// a reload.
		star.performClick();
		assertTrue(AppDataMgr.CheckIsInFavList(server));
		assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString(AppDataMgr.adsString, "").contains("Alpha"));
		// Emptying the list and reloading it shows that the entry comes back from the preferences
		// alone.
		AppDataMgr.FavList = new JSONArray();
		AppDataMgr.LoadFav(app);
		assertTrue(AppDataMgr.CheckIsInFavList(server));

		star.performClick();
		assertFalse(AppDataMgr.CheckIsInFavList(server));
		// Removing the last favourite stores an empty JSON array, not an empty string.
		assertEquals("[]", app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString(AppDataMgr.adsString, ""));
	}

	@Test
	public void voteThanksAndHoldsForTheDay() {
		ServerStatusActivity activity = open(0);
		Button vote = (Button) activity.findViewById(R.id.voteBtn);

		vote.performClick();
		// Cancelling the vote dialog leaves the button as it was.
		click(ShadowDialog.getLatestDialog(), R.id.cancelBtn);
		assertTrue(vote.isEnabled());
		assertEquals("VOTE", vote.getText().toString());

		vote.performClick();
		click(ShadowDialog.getLatestDialog(), R.id.voteBtn);
		assertFalse(vote.isEnabled());
		assertEquals("Thank you!", vote.getText().toString());

		// A new screen for the same server reads the stored vote and keeps the button off.
		ServerStatusActivity again = open(0);
		assertFalse(again.findViewById(R.id.voteBtn).isEnabled());
		assertEquals("You already voted today!", text(again, R.id.voteTextView));
	}

	@Test
	public void everyFourthOpeningPromptsUntilRated() {
		// The opening count carries across activities: the first three show no dialog and the
		// fourth shows the rate prompt.
		for (int i = 0; i < 3; i++) {
			open(0);
			assertNull(ShadowDialog.getLatestDialog());
		}
		ServerStatusActivity fourth = open(0);
		Dialog rate = ShadowDialog.getLatestDialog();
		click(rate, R.id.rateAppBtn);
		Intent market = shadowOf(fourth).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// Rating opens the store page for the app's own package.
		assertEquals("market://details?id=com.velmetro.mineserver", market.getDataString());

		// Clearing the latest dialog lets the check below see only the four openings after rating;
		// once rated, none of them prompts.
		ShadowDialog.reset();
		for (int i = 0; i < 4; i++)
			open(0);
		assertNull(ShadowDialog.getLatestDialog());
	}

	private File serverFile() {
		// The file under external storage where the game reads its extra servers.
		return new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftpe/external_servers.txt");
	}

	// Writes the game's server file, taps connect on the status screen and returns what the file then holds.
	private String connectWith(String lines) throws Exception {
		File file = serverFile();
		// External storage starts empty, so the folder is made before the file is written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), lines.getBytes(StandardCharsets.UTF_8));
		open(0).findViewById(R.id.connectBtn).performClick();
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void connectAppendsNextNumberedLine() throws Exception {
		// The existing numbers are 1 and 3, so the new entry gets 4: one more than the highest
		// number, not the line count, which would give 3.
		assertEquals("1:One:a.example:1\n3:Three:b.example:2\n4:Alpha:" + server.getString("ADDRESS") + ":"
				+ gameServer.getPort() + "\n", connectWith("1:One:a.example:1\n3:Three:b.example:2\n"));
		assertEquals("Connected,reopen MineCraft game and join to Server", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void connectKeepsBlankAndMalformedLines() throws Exception {
		// Blank and malformed lines stay in place, and the new number follows 2, the only numbered
		// line.
		assertEquals("2:Two:a.example:1\n\nnot a server\n3:Alpha:" + server.getString("ADDRESS") + ":"
				+ gameServer.getPort() + "\n", connectWith("2:Two:a.example:1\n\nnot a server\n"));
	}

	@Test
	public void rowPastFiveAsksToBuyWhenPurchaseIsOn() throws Exception {
		// 1 turns the purchase gate on for rows past five.
		AppDataMgr.PurchaseFlag = 1;
		File file = serverFile();
		// Only the folder is made, so file.exists() shows whether a connect wrote the file.
		file.getParentFile().mkdirs();

		// Row 6 is past five, so connect asks to buy; cancelling writes nothing.
		open(6).findViewById(R.id.connectBtn).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.cancelBuyBtn);
		assertFalse(file.exists());
		open(6).findViewById(R.id.connectBtn).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.buyBtn);
		assertEquals("Purchases are not available: com.velmetro.all", ShadowToast.getTextOfLatestToast());
		assertFalse(file.exists());

		// position 5 connects; with no file yet the entry is number 1
		open(5).findViewById(R.id.connectBtn).performClick();
		assertEquals("1:Alpha:" + server.getString("ADDRESS") + ":" + gameServer.getPort() + "\n",
				new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void bannerRequestedUnpaidAndHiddenWhenBought() {
		assertEquals("Ad", text(open(0), R.id.adView));

		InAppBilling.SetPurchaseAllStatus(true);
		// Once bought, the banner is hidden.
		assertEquals(View.GONE, open(0).findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void connectHelpShowsAddressAndLoadsHelpPage() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayFullActivity.class);
		intent.putExtra("server", server.toString());
		PlayFullActivity activity = Robolectric.buildActivity(PlayFullActivity.class, intent).setup().get();

		assertEquals(server.getString("ADDRESS"), text(activity, R.id.ipTextView));
		assertEquals(String.valueOf(gameServer.getPort()), text(activity, R.id.portTextView));
		// The help page loaded into the WebView is the activity's own mURL.
		assertEquals(activity.mURL, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
