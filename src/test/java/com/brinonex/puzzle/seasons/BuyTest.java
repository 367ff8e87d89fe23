/*
 * Checks the in-app purchase path from the game-type screen to the buy fragment, and its effect on
 * premium state and ad banners. IabHelper's static paid flag and owned set decide what a purchase
 * returns, so storePays resets them before each test and flips them mid-test. Premium state is
 * read from Settings.IS_PREMIUM and from the key1 and key2 preferences, and it is checked again
 * after Main is destroyed and launched anew.
 */
package com.brinonex.puzzle.seasons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinonex.puzzle.seasons.classes.Settings;
import com.brinonex.puzzle.seasons.util.IabHelper;
import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Set;

/** J15, J16: unlocking the full version through the billing stand-in, and the ads it removes. */
public class BuyTest extends AppTestBase {

	/** Test code alone sets the billing stand-in to paid. */
	private static void storePays(boolean paid) throws Exception {
		// paid is a static field, so it is set through reflection with a null instance.
		Field f = IabHelper.class.getDeclaredField("paid");
		f.setAccessible(true);
		f.set(null, paid);
		((Set<?>) field(IabHelper.class, "owned")).clear();
	}

	@Before
	public void unpaid() throws Exception {
		storePays(false);
	}

	/**
	 * Depth-first search that returns the first AdView found, or null when the tree has none.
	 */
	private static AdView adIn(View v) {
		if (v instanceof AdView) return (AdView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdView ad = adIn(((ViewGroup) v).getChildAt(i));
				if (ad != null) return ad;
			}
		}
		return null;
	}

	private String openBuyScreen() {
		click(screen("FragmentGameType").findViewById(R.id.btnAdv));
		// The progress indicator is gone by then, so the info text read next is the settled
		// result.
		assertEquals(View.GONE, screen("FragmentBuy").findViewById(R.id.progress).getVisibility());
		return ((TextView) screen("FragmentBuy").findViewById(R.id.info)).getText().toString();
	}

	private String unlock() {
		click(screen("FragmentBuy").findViewById(R.id.btnUnlock));
		return ((TextView) screen("FragmentBuy").findViewById(R.id.info)).getText().toString();
	}

	@Test
	public void unpaidStoreLeavesTheGameLocked() {
		launch();
		// Unpaid: the info offers the unlock, and pressing it reports a purchase error while
		// nothing is stored.
		assertEquals(main.getString(R.string.inapp_unlock), openBuyScreen());
		assertEquals(View.VISIBLE, screen("FragmentBuy").findViewById(R.id.btnUnlock).getVisibility());
		assertEquals(main.getString(R.string.inapp_purchase_error), unlock());
		assertFalse(Settings.IS_PREMIUM);
		assertNull(prefs().getString("key1", null));
		click(screen("FragmentBuy").findViewById(R.id.btnBack));
		// Back removes the buy fragment and reattaches the game-type screen.
		assertNull(fragment("FragmentBuy"));
		assertFalse(fragment("FragmentGameType").isDetached());
	}

	@Test
	public void paidPurchaseUnlocksNowAndAtTheNextStart() throws Exception {
		launch();
		openBuyScreen();
		// The store starts paying only after the buy screen is open.
		storePays(true);
		assertEquals(main.getString(R.string.inapp_purchase_successful), unlock());
		assertEquals(View.GONE, screen("FragmentBuy").findViewById(R.id.btnUnlock).getVisibility());
		assertTrue(Settings.IS_PREMIUM);
		assertNotNull(prefs().getString("key1", null));
		assertNotNull(prefs().getString("key2", null));
		click(screen("FragmentBuy").findViewById(R.id.btnBack));
		// Reopening the screen now reports the purchase as restored.
		assertEquals(main.getString(R.string.inapp_restored), openBuyScreen());

		controller.pause().stop().destroy();
		// IS_PREMIUM is cleared by hand, so the next launch must restore it from the stored keys.
		Settings.IS_PREMIUM = false;
		launch();
		assertTrue(Settings.IS_PREMIUM);
		// Premium hides the buy button and every banner on the game-type, select and game screens.
		assertEquals(View.GONE, screen("FragmentGameType").findViewById(R.id.btnAdv).getVisibility());
		assertNull(adIn(screen("FragmentGameType")));
		openSeason(0);
		assertNull(adIn(screen("FragmentSelect")));
		click(pager("FragmentSelect").findViewWithTag(0));
		assertNull(adIn(screen("FragmentGame")));

		controller.pause().stop().destroy();
		Settings.IS_PREMIUM = false;
		// With key1 changed and key2 removed, the next launch stays locked and shows a banner
		// again.
		prefs().edit().putString("key1", "0000").remove("key2").commit();
		launch();
		assertFalse(Settings.IS_PREMIUM);
		assertNotNull(adIn(screen("FragmentGameType")));
	}

	@Test
	public void eachScreenShowsALoadedBannerDestroyedWithIt() {
		launch();
		// A non-null background is taken as a loaded banner.
		assertNotNull(adIn(screen("FragmentGameType")).getBackground());
		openSeason(0);
		assertNotNull(adIn(screen("FragmentSelect")).getBackground());
		click(pager("FragmentSelect").findViewWithTag(0));
		AdView ad = adIn(screen("FragmentGame"));
		assertNotNull(ad.getBackground());
		click(screen("FragmentGame").findViewById(R.id.btnBack));
		// Leaving the game screen clears that banner's background.
		assertNull(ad.getBackground());
	}
}
