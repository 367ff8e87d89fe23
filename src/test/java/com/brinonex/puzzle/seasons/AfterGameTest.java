/*
 * Drives the after-game flows on a launched Main: a vote sent to a local VoteServer, the vote
 * screen that a first finished picture starts, the rate prompt on the sixth finished picture, and
 * the update notice. Each test builds on the AppTestBase helpers. A game is started with startGame
 * and solved with finishGame, and every click is followed by a flush of queued tasks and the main
 * looper. The server field is shared with the @After hook, so a started server is stopped even
 * when an assertion fails.
 */
package com.brinonex.puzzle.seasons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import voteserver.VoteServer;

/** J9 to J12: vote, the vote screen, the rate prompt and the update notice. */
public class AfterGameTest extends AppTestBase {

	/**
	 * Set only by the test that needs a live server and null elsewhere, so stopServer then does
	 * nothing.
	 */
	private VoteServer server;

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	private void clickVote() {
		// The vote button sits on the game screen, so a game must be started and finished before
		// this is called.
		click(screen("FragmentGame").findViewById(R.id.btnVote));
	}

	@Test
	public void voteReachesTheServerAndIsCounted() throws Exception {
		server = new VoteServer();
		// The app's vote request reaches this port, and the server counts votes per picture file
		// name.
		server.start(8765);
		startGame(0, 0);
		finishGame();
		clickVote();
		assertEquals(main.getString(R.string.vote_ok), ShadowToast.getTextOfLatestToast());
		// Winter level 0, preview 0 is counted under winter1.jpg, once for the single click.
		assertEquals(1, server.votes("winter1.jpg"));
	}

	@Test
	public void voteFailsWithoutNetworkOrServer() {
		startGame(0, 0);
		finishGame();
		ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Keeps the active network so it can be put back, then clears it so the vote fails before
		// any task starts.
		shadowOf(cm).setActiveNetworkInfo(null);
		clickVote();
		assertEquals(main.getString(R.string.vote_error), ShadowToast.getTextOfLatestToast());
		// No voteTask is left behind when there is no network.
		assertNull(field(fragment("FragmentGame"), "voteTask"));

		// With the network back but no server listening, the vote still fails; a toast count of 2
		// shows that each click made its own error toast.
		shadowOf(cm).setActiveNetworkInfo(network);
		clickVote();
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(main.getString(R.string.vote_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void voteScreenOpensAfterTheFirstFinishedPictureOnly() {
		startGame(0, 0);
		finishGame();
		// Finishing the first picture queues the Vote activity, whose launch is only recorded, so
		// the test builds it from that intent.
		Intent vote = shadowOf(main).getNextStartedActivity();
		assertEquals(Vote.class.getName(), vote.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(Vote.class, vote).setup().get();
		click(screen.findViewById(R.id.btnBack));
		assertTrue(screen.isFinishing());

		// Going back to the picture list and finishing the picture at preview tag 1 starts no
		// further activity.
		click(screen("FragmentGame").findViewById(R.id.btnBack));
		click(pager("FragmentSelect").findViewWithTag(1));
		createSurface();
		finishGame();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void ratePromptOpensOnTheSixthFinishedPictureAndRecordsTheAnswer() {
		startGame(0, 0);
		// With completed set to 5, the next finish is the sixth.
		prefs().edit().putInt("completed", 5).commit();
		finishGame();
		shadowOf(main).getNextStartedActivity();
		// The first started activity is the vote screen; the rate prompt appears only after the
		// main looper advances by a second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent rate = shadowOf(main).getNextStartedActivity();
		assertEquals(Rate.class.getName(), rate.getComponent().getClassName());

		Activity prompt = Robolectric.buildActivity(Rate.class, rate).setup().get();
		click(prompt.findViewById(R.id.btnRate));
		// The rate button opens the store page, closes the prompt and stores rated as true.
		assertEquals("market://details?id=com.brinonex.puzzle.seasons", shadowOf(prompt).getNextStartedActivity().getDataString());
		assertTrue(prompt.isFinishing());
		assertTrue(prefs().getBoolean("rated", false));

		// rated is reset before each run, so the check shows that each other way out closes the
		// prompt and only btnNo records rated.
		for (int id : new int[] {R.id.btnLater, R.id.btnBack, R.id.info, R.id.btnNo}) {
			prefs().edit().putBoolean("rated", false).commit();
			prompt = Robolectric.buildActivity(Rate.class, rate).setup().get();
			click(prompt.findViewById(id));
			assertTrue(prompt.isFinishing());
			assertEquals(id == R.id.btnNo, prefs().getBoolean("rated", false));
		}
	}

	@Test
	@Config(qualifiers = "land")
	public void updateNoticeIsRecordedOpensItsAdvertAndCloses() {
		// In landscape, launching alone neither starts the update notice nor marks it as shown.
		launch();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(prefs().getBoolean("isUpdateDisplayed_1_1", false));

		Intent intent = new Intent(main, Update.class);
		Activity notice = Robolectric.buildActivity(Update.class, intent).setup().get();
		// Building the notice itself stores the shown flag.
		assertTrue(prefs().getBoolean("isUpdateDisplayed_1_1", false));
		click(notice.findViewById(R.id.advText1));
		// Tapping the advert text opens a store page and closes the notice.
		assertEquals("market://details?id=com.brinonex.olemido", shadowOf(notice).getNextStartedActivity().getDataString());
		assertTrue(notice.isFinishing());

		notice = Robolectric.buildActivity(Update.class, intent).setup().get();
		click(notice.findViewById(R.id.btnBack));
		assertTrue(notice.isFinishing());
	}
}
