/*
 * Tests the falling-block game activity under Robolectric by pressing its buttons, touching the
 * board, calling lifecycle steps and advancing the main looper's clock, then reading the
 * activity's fields to check the result. Board cells are flat indices column * H + row, so a
 * sideways move changes location_brick[5] by 21 and each 500 ms tick adds one. Most tests start
 * through startWith, which pins the brick mask after Start picks one at random. Ad checks read the
 * InterstitialAd's private request field, which loadAd replaces and show clears.
 */
package brirenia.app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GamingActivityTest
{
	/**
	 * JUnit makes a new instance per test, so each test gets its own activity, already created,
	 * started, resumed and made visible by setup().
	 */
	private final ActivityController<GamingActivity> controller = Robolectric.buildActivity(GamingActivity.class).setup();
	private final GamingActivity a = controller.get();

	// Slot 5, the frame's centre, spawns at column 6, hidden row offset 2.
	private static final int SPAWN = 128;
	/**
	 * Column stride of the flat board: index 128 is column 6, row 2, and index 293 is column 13,
	 * row 20.
	 */
	private static final int H = 21;

	/**
	 * findViewsWithText matches any view whose text contains word, ignoring case, and the first
	 * match is clicked; with no match, get(0) throws.
	 */
	private void click(String word)
	{
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private void click(String word, int times)
	{
		for (int i = 0; i < times; i++)
		{
			click(word);
		}
	}

	/**
	 * Runs every runnable posted to the main looper that falls due within the given span, so game
	 * ticks happen only when a test calls this.
	 */
	private static void idle(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Builds the ten-slot mask used for main_brick and next_brick; a slot outside 0 to 9 throws.
	 */
	private static boolean[] brick(int... slots)
	{
		boolean[] brick = new boolean[10];
		for (int slot : slots)
		{
			brick[slot] = true;
		}
		return brick;
	}

	private void startWith(int... slots)
	{
		click("Start");
		a.main_brick = brick(slots);
		// The random first brick may have been the 2 x 2 block, which turns rotation off.
		a.do_rotate = true;
	}

	private String scoreText()
	{
		return ((TextView) a.findViewById(R.id.moneyText)).getText().toString();
	}

	private String coverWord()
	{
		return ((Button) a.findViewById(R.id.controlButton)).getText().toString();
	}

	private boolean coverShown()
	{
		return a.findViewById(R.id.prepareScreen).getVisibility() == View.VISIBLE;
	}

	/**
	 * A different object after a call means a new AdRequest was loaded; null means the ad was
	 * shown and none was loaded again.
	 */
	private Object interstitialRequest()
	{
		return ReflectionHelpers.getField(ReflectionHelpers.getField(a, "mInterstitialAd"), "request");
	}

	@Test
	public void opensTheGameScreenAndLoadsTheAds()
	{
		assertTrue(a.findViewById(R.id.backPad) instanceof RelativeLayout);
		assertEquals("0", scoreText());
		assertTrue(a.findViewById(R.id.nextComing) instanceof ImageView);
		assertTrue(coverShown());
		assertEquals("Start", coverWord());
		AdView banner = a.findViewById(R.id.adView);
		assertNotNull(ReflectionHelpers.getField(banner, "request"));
		assertTrue(((InterstitialAd) ReflectionHelpers.getField(a, "mInterstitialAd")).isLoaded());
	}

	@Test
	public void startMatchBuildsTheWalledBoardAndStartsDropping()
	{
		startWith(5);
		RelativeLayout pad = a.findViewById(R.id.backPad);
		LinearLayout table = (LinearLayout) pad.getChildAt(0);
		assertEquals(12, table.getChildCount());
		assertEquals(16, ((LinearLayout) table.getChildAt(0)).getChildCount());
		assertTrue(table.getLayoutParams().width <= pad.getWidth() && table.getLayoutParams().height <= pad.getHeight());
		// Cell views use their board index as id: 26 is column 1, row 5, and 272 is column 12, row
		// 20.
		assertTrue(a.findViewById(26) instanceof ImageView && a.findViewById(272) instanceof ImageView);
		// Wall cells: column 0 at rows 1 and 20, column 13 at rows 1 and 20, and column 7 at row
		// 0.
		assertTrue(a.game_mat[1] && a.game_mat[20] && a.game_mat[274] && a.game_mat[293] && a.game_mat[H * 7]);
		assertFalse(coverShown());
		idle(500);
		// One 500 ms tick moves the centre from row 2 to row 3, giving 129.
		assertEquals(SPAWN + 1, a.location_brick[5]);
	}

	@Test
	public void bricksFallLockAndTheNextSpawns()
	{
		startWith(5);
		idle(1500);
		assertEquals(SPAWN + 3, a.location_brick[5]);
		// 18 rows to the floor, then the tick that locks it.
		idle(19 * 500 - 1500);
		// 6 * 21 + 20 = 146, the bottom playable cell of the spawn column.
		assertTrue(a.game_mat[6 * H + 20]);
		ColorDrawable locked = (ColorDrawable) a.findViewById(6 * H + 20).getBackground();
		assertEquals(Color.parseColor("#006064"), locked.getColor());
		// The brick has locked, and a new one stands at the spawn cell.
		assertEquals(SPAWN, a.location_brick[5]);
		assertTrue(a.active_game);
	}

	@Test
	public void leftAndRightButtonsMoveTheBrick()
	{
		startWith(5);
		click("Left");
		assertEquals(SPAWN - H, a.location_brick[5]);
		click("Right", 2);
		assertEquals(SPAWN + H, a.location_brick[5]);
	}

	@Test
	public void wallsAndLockedCellsStopAMove()
	{
		startWith(5);
		// Five moves reach column 1 (index 23), and the sixth, into wall column 0, is refused.
		click("Left", 6);
		assertEquals(H + 2, a.location_brick[5]);
		// Locks column 2, row 2, beside the brick, so the Right move is refused.
		a.game_mat[2 * H + 2] = true;
		click("Right");
		assertEquals(H + 2, a.location_brick[5]);
	}

	@Test
	public void rotateButtonTurnsTheBrickAQuarter()
	{
		startWith(4, 5, 6);
		click("Rotate");
		assertArrayEquals(brick(2, 5, 8), a.main_brick);
	}

	@Test
	public void aTurnThatCollidesShiftsAColumnAndOneWithNoRoomIsRefused()
	{
		boolean[] upright = brick(4, 5, 6);
		boolean[] flat = brick(2, 5, 8);

		startWith(4, 5, 6);
		click("Left", 6);
		click("Rotate");
		assertArrayEquals(flat, a.main_brick);
		// The turned brick ends with its centre at 44, column 2.
		assertEquals(2 * H + 2, a.location_brick[5]);

		a.main_brick = brick(4, 5, 6);
		click("Right", 12);
		click("Rotate");
		assertArrayEquals(flat, a.main_brick);
		// Twelve Rights from column 2 are expected to stop at column 11, index 233.
		assertEquals(11 * H + 2, a.location_brick[5]);

		a.main_brick = brick(4, 5, 6);
		// Five Lefts bring the centre from 233 back to 128, column 6.
		click("Left", 5);
		// A one-column well: locked cells on both sides of the upright bar.
		for (int row = 1; row <= 3; row++)
		{
			a.game_mat[5 * H + row] = true;
			a.game_mat[7 * H + row] = true;
		}
		click("Rotate");
		assertArrayEquals(upright, a.main_brick);
		// With columns 5 and 7 blocked on rows 1 to 3, neither the turn nor a shift fits, so the
		// mask and position stay as they were.
		assertEquals(SPAWN, a.location_brick[5]);
	}

	@Test
	public void theTwoByTwoBlockNeverTurns()
	{
		startWith(5);
		idle(500);
		click("Left", 2);
		a.next_brick = brick(5, 6, 8, 9);
		// The 2 x 2 mask and shape 7 are set together as the brick that spawns next.
		a.shape = 7;
		// Blocks the cell under the centre, so the next tick locks the current brick and spawns
		// the 2 x 2 one.
		a.game_mat[a.location_brick[5] + 1] = true;
		idle(500);
		click("Rotate");
		assertArrayEquals(brick(5, 6, 8, 9), a.main_brick);
	}

	@Test
	public void holdingTheBoardDropsFastAndLiftingSlowsDown()
	{
		startWith(5);
		View pad = a.findViewById(R.id.backPad);
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The touch itself drops the brick one row at once.
		assertEquals(SPAWN + 1, a.location_brick[5]);
		// The running 500 ms timer hands over to the 50 ms one when it finishes.
		idle(1000);
		// 128 + 1 from the touch, + 1 when the 500 ms timer ends, + 10 ticks of 50 ms = 140.
		assertEquals(SPAWN + 12, a.location_brick[5]);
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		idle(1000);
		// Back at 500 ms, 1000 ms adds two rows: 142.
		assertEquals(SPAWN + 14, a.location_brick[5]);
	}

	@Test
	public void aFullRowClearsAndScores()
	{
		startWith(5);
		for (int c = 1; c <= 12; c++)
		{
			// Fills row 20 in columns 1 to 12 except column 6, where the one-cell brick lands.
			a.game_mat[c * H + 20] = c != 6;
		}
		// 18 falling ticks, then the locking tick that completes the row.
		idle(19 * 500);
		// Column 1's bottom cell is emptied and nothing from above falls into it.
		assertFalse(a.game_mat[H + 20]);
		assertEquals("120", scoreText());
		assertEquals("+ $120", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twoFullRowsClearTogetherScore480AndDropTheRowsAbove()
	{
		startWith(5, 6);
		for (int c = 1; c <= 12; c++)
		{
			a.game_mat[c * H + 19] = a.game_mat[c * H + 20] = c != 6;
		}
		// A single cell above the two rows, which should fall two rows to row 20 once they clear.
		a.game_mat[H + 18] = true;
		idle(18 * 500);
		assertTrue(a.game_mat[H + 20]);
		assertFalse(a.game_mat[H + 18] || a.game_mat[H + 19] || a.game_mat[2 * H + 20]);
		assertEquals("480", scoreText());
	}

	@Test
	public void thePreviewShowsTheNextBrick()
	{
		click("Start");
		ImageView preview = a.findViewById(R.id.nextComing);
		// Looks up the drawable named "next" followed by the shape number and compares it with the
		// resource the preview was drawn from.
		int picture = a.getResources().getIdentifier("next" + a.shape, "drawable", a.getPackageName());
		assertEquals(picture, shadowOf(preview.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void pauseAndLeavingStopTheTimerAndResumeGoesOn()
	{
		startWith(5);
		click("Pause");
		assertTrue(coverShown());
		assertEquals("Resume", coverWord());
		idle(1000);
		assertEquals(SPAWN, a.location_brick[5]);

		click("Resume");
		assertFalse(coverShown());
		idle(500);
		assertEquals(SPAWN + 1, a.location_brick[5]);

		controller.pause();
		assertTrue(coverShown());
		idle(1000);
		assertEquals(SPAWN + 1, a.location_brick[5]);

		// A pause just after a touch on the board, while the 500 ms timer still runs.
		controller.resume();
		click("Resume");
		a.findViewById(R.id.backPad).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		click("Pause");
		idle(1000);
		// The touch moved the centre from 129 to 130, and pausing must also stop the 500 ms timer
		// from handing over to the 50 ms one.
		assertEquals(SPAWN + 2, a.location_brick[5]);
	}

	@Test
	public void anInterstitialShowsOnPauseAndAnotherLoadsWhenItCloses()
	{
		click("Start");
		Object shown = interstitialRequest();
		click("Pause");
		// show clears the request and calls onAdClosed; the test expects a fresh request to be
		// loaded in response.
		assertNotSame(shown, interstitialRequest());
		assertNotNull(interstitialRequest());
	}

	@Test
	public void aNewBrickThatCannotMoveLosesAndPlayAgainLeaves()
	{
		startWith(5);
		// Blocks the cell under the spawn, so the first tick cannot move the brick and the match
		// is lost.
		a.game_mat[SPAWN + 1] = true;
		Object ad = interstitialRequest();
		idle(500);
		assertTrue(coverShown());
		assertEquals("Play Again", coverWord());
		assertNotSame(ad, interstitialRequest());
		int location = a.location_brick[5];
		idle(1000);
		// No tick moves the brick after the loss.
		assertEquals(location, a.location_brick[5]);
		click("Play Again");
		assertTrue(a.isFinishing());
	}

	@Test
	public void backPausesThenNeedsASecondPressWithinTwoSeconds()
	{
		click("Start");
		Object ad = interstitialRequest();
		a.onBackPressed();
		assertEquals("Resume", coverWord());
		assertNotSame(ad, interstitialRequest());

		a.onBackPressed();
		// The first back press paused the match, and the second only warns.
		assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
		idle(2000);
		// Two seconds have passed, so this press only starts a new window instead of finishing.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		idle(1900);
		// This press comes 1900 ms after the previous one, inside the two-second window, so the
		// activity finishes.
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
