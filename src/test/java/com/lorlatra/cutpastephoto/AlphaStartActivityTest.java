/*
 * Tests the start screen under Robolectric, with a local HttpServer answering the app-list
 * request. The AsyncTask executor is held paused, so each test chooses when the fetch runs by
 * calling fetch(). The tests check the pages, the saved lists, the rate, share and home menu
 * items, back handling and the file cleanup on destroy. The static mainApps and backApps lists and
 * appServer are shared across tests, so setUp empties the lists and serve repoints appServer.
 */
package com.lorlatra.cutpastephoto;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.AppItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlphaStartActivityTest {

	/**
	 * Holds submitted background work until runAll, so no fetch runs before fetch() is called.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	private HttpServer server;
	/**
	 * The handler runs on the server's thread while the test thread reads this count, hence
	 * volatile.
	 */
	private volatile int requests;

	@Before
	public void setUp() {
		// The static lists outlive each activity and onResponse appends with addAll, so without
		// clearing, names from an earlier test would pile up.
		AlphaStartActivity.mainApps.clear();
		AlphaStartActivity.backApps.clear();
		// Sends AsyncTask background work to the paused executor.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void tearDown() {
		// Tests that never call serve leave this null.
		if (server != null) {
			server.stop(0);
		}
	}

	/** Serves the app-list answer on this machine and points the app at it. */
	private void serve(int code, String body) throws IOException {
		// Port 0 lets the system pick a free port, read back below for appServer.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/apps/alpha_dream.php", exchange -> {
			requests++;
			byte[] bytes = body.getBytes(UTF_8);
			// The length is the byte count, not the string length, because UTF-8 text can use
			// several bytes per character.
			exchange.sendResponseHeaders(code, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		// The base ends at /apps, and the handler only answers /apps/alpha_dream.php, so the fetch
		// must request that path.
		AlphaStartActivity.appServer = "http://127.0.0.1:" + server.getAddress().getPort() + "/apps";
	}

	private void serveStub() throws IOException {
		// The path is resolved against the test's working directory.
		serve(200, new String(Files.readAllBytes(Paths.get("stubs/apps/alpha_dream.php")), UTF_8));
	}

	/** Runs the fetch on the background executor, then its onPostExecute on the main looper. */
	private void fetch() {
		// The order matters: the background work runs first and posts onPostExecute, which idling
		// the main looper then delivers.
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> names(AlphaStartActivity activity, int page) {
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", and each
		// page's view is the ListView AppListPage builds.
		ListView list = (ListView) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.dSplashViewPager + ":" + page).getView();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add((String) list.getItemAtPosition(i));
		}
		return names;
	}

	/** The start: the launcher entry of the manifest opens the screen, against the stand-in server. */
	@Test
	public void startOpensLauncherScreen() throws IOException {
		serveStub();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lorlatra.cutpastephoto");
		assertEquals(AlphaStartActivity.class.getName(), launch.getComponent().getClassName());

		// setup() drives the activity through create, start and resume, so the screen is fully
		// shown.
		AlphaStartActivity activity = Robolectric.buildActivity(AlphaStartActivity.class, launch).setup().get();

		assertTrue(activity.getSupportActionBar().isShowing());
		// Two pages: main apps and back apps.
		assertEquals(2, activity.pager.getAdapter().getCount());
	}

	@Test
	public void resumeFetchesAppListsOnce() throws IOException {
		serveStub();
		ActivityController<AlphaStartActivity> controller = Robolectric.buildActivity(AlphaStartActivity.class).setup();
		AlphaStartActivity activity = controller.get();
		fetch();

		// These names and counts come from the stub file's contents.
		assertEquals(Arrays.asList("Photo Frames", "Sticker Maker"), names(activity, 0));
		assertEquals(Arrays.asList("Background Eraser"), names(activity, 1));
		assertEquals(2, AlphaStartActivity.loadList(activity, AlphaStartActivity.mainListKey).size());
		assertEquals("Background Eraser", AlphaStartActivity.loadList(activity, AlphaStartActivity.backListKey).get(0).name);

		// A second resume must not send another request; the unchanged count of 2 shows no
		// duplicate entries were appended.
		controller.pause().resume();
		fetch();
		assertEquals(1, requests);
		assertEquals(2, names(activity, 0).size());
	}

	@Test
	public void failedFetchLeavesListsEmpty() throws IOException {
		// One case fails with HTTP 500, the other returns 200 with a body that is not the app
		// list.
		for (String answer : new String[] {"500", "not the app list"}) {
			serve(answer.equals("500") ? 500 : 200, answer);
			AlphaStartActivity activity = Robolectric.buildActivity(AlphaStartActivity.class).setup().get();
			fetch();
			// Stopped here so the next pass can bind a fresh server.
			server.stop(0);

			assertTrue(names(activity, 0).isEmpty());
			assertTrue(names(activity, 1).isEmpty());
			// Null means nothing was ever saved under the key.
			assertEquals(null, AlphaStartActivity.loadList(activity, AlphaStartActivity.backListKey));
		}
	}

	@Test
	public void rateOpensStoreOrSaysPlayIsMissing() {
		AlphaStartActivity activity = Robolectric.buildActivity(AlphaStartActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.rate);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.lorlatra.cutpastephoto", market.getDataString());

		// With this set, starting an activity that nothing resolves throws
		// ActivityNotFoundException, so the second click takes the no-Play path.
		shadowOf(activity.getApplication()).checkActivities(true);
		shadowOf(activity).clickMenuItem(R.id.rate);
		assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsStoreLinkAndImage() {
		AlphaStartActivity activity = Robolectric.buildActivity(AlphaStartActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals("Share Image using", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals("market://details?id=com.lorlatra.cutpastephoto", send.getStringExtra(Intent.EXTRA_TEXT));
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared image must be a MediaStore external image entry.
		assertTrue(image.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));

		shadowOf(activity.getApplication()).checkActivities(true);
		shadowOf(activity).clickMenuItem(R.id.share);
		// When nothing can take the share, no activity is started.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void homeShowsFirstPage() {
		AlphaStartActivity activity = Robolectric.buildActivity(AlphaStartActivity.class).setup().get();
		activity.pager.setCurrentItem(1);
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(0, activity.pager.getCurrentItem());
	}

	/** The first BACK warns; a second within two seconds exits. */
	private static void assertDoubleBackExits(AlphaStartActivity activity) {
		activity.onBackPressed();
		assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backOfflineExitsOnSecondPressWithinTwoSeconds() {
		AlphaStartActivity activity = Robolectric.buildActivity(AlphaStartActivity.class).setup().get();
		// A null active network makes the device look offline.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		activity.onBackPressed();
		// Waits out the two-second window, so the helper's first press warns again instead of
		// exiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertDoubleBackExits(activity);
	}

	@Test
	public void backOnlineWithoutBackListExitsOnSecondPress() {
		assertDoubleBackExits(Robolectric.buildActivity(AlphaStartActivity.class).setup().get());
	}

	@Test
	public void backWithBackListGoesToSecondPageBeforeExit() {
		AlphaStartActivity activity = Robolectric.buildActivity(AlphaStartActivity.class).setup().get();
		// Even an empty saved back list is enough to send the first BACK to page 1.
		activity.saveList(activity, AlphaStartActivity.backListKey, new ArrayList<AppItem>());
		activity.onBackPressed();
		assertEquals(1, activity.pager.getCurrentItem());
		assertFalse(activity.isFinishing());
		assertDoubleBackExits(activity);
	}

	@Test
	public void destroyDeletesTemporaryImagesAndCache() throws IOException {
		ActivityController<AlphaStartActivity> controller = Robolectric.buildActivity(AlphaStartActivity.class).setup();
		File storage = Environment.getExternalStorageDirectory();
		File[] files = {new File(storage, "Temp/a.png"), new File(storage, "CloneCropImages/b.png"),
				new File(controller.get().getCacheDir(), "nested/c.png")};
		for (File file : files) {
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		controller.pause().stop().destroy();
		for (File file : files) {
			// Checking the parent directories shows that whole folders are removed, not just the
			// files.
			assertFalse(file.getParentFile().exists());
		}
	}
}
