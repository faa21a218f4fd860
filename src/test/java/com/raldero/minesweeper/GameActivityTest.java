/*
 * Drives GameActivity under Robolectric the way a player would. setUp presses the menu's
 * Intermediate button and starts the game from the intent the menu sent, so the board size arrives
 * as extras. Mines are random, so tests never pick squares by position. Instead, find scans the
 * live mines array using minesAround and near, which assume the 10-column, 200-square board.
 * Clicks go through the activity's own listeners, and results are read back from backgrounds,
 * texts and the latest popup. The main looper's clock is advanced for timer tests instead of
 * waiting.
 */
package com.raldero.minesweeper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
	GameActivity game;

	/** Starts an Intermediate game (20 rows, 10 columns, 20 mines) as the menu's button does. */
	@Before
	public void setUp()
	{
		// Any data source gets empty media info, so the MediaPlayer that endGame creates for its
		// sound can be built in tests.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu.findViewById(R.id.btnIntermediate).performClick();
		game = Robolectric.buildActivity(GameActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	TextView square(int i)
	{
		return (TextView) game.mineField.getChildAt(i);
	}

	int background(int i)
	{
		// Returns the drawable resource a square's background was built from, such as
		// R.drawable.flag.
		return shadowOf(square(i).getBackground()).getCreatedFromResId();
	}

	String text(int id)
	{
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	boolean near(int i, int j)
	{
		// Index i is row i / 10, column i % 10. So 23 and 34 are near (rows 2 and 3, columns 3 and
		// 4), while 23 and 25 are not; a square is near itself.
		return Math.abs(j / 10 - i / 10) <= 1 && Math.abs(j % 10 - i % 10) <= 1;
	}

	int minesAround(int i)
	{
		int count = 0;
		for (int j = 0; j < 200; j++)
		{
			// The square itself is counted too, which adds nothing because find calls this only
			// for squares without a mine.
			count += game.mines[j] && near(i, j) ? 1 : 0;
		}
		return count;
	}

	/** The first mine, or the first square without one that has mines around it or not. */
	int find(boolean mine, boolean numbered)
	{
		int i = 0;
		// Scans from index 0. For a mine, the first mine matches; for a safe square, whether it
		// has mines around must also equal numbered.
		while (game.mines[i] != mine || !mine && (minesAround(i) > 0) != numbered)
		{
			i++;
		}
		return i;
	}

	PopupWindow endPopup()
	{
		// The end screen is the most recent popup Robolectric recorded for the application.
		return shadowOf(game.getApplication()).getLatestPopupWindow();
	}

	String endText()
	{
		return ((TextView) endPopup().getContentView().findViewById(R.id.tvEndText)).getText().toString();
	}

	@Test
	public void boardFollowsExtras()
	{
		assertEquals(200, game.mineField.getChildCount());
		assertEquals(10, game.mineField.getColumnCount());
		int mines = 0;
		for (boolean mine : game.mines)
		{
			mines += mine ? 1 : 0;
		}
		assertEquals(20, mines);
		assertEquals("20", text(R.id.tvMineCount));
	}

	@Test
	public void uncoverShowsCountOrFloods()
	{
		// 20 mines make at most 180 of the 200 squares touch a mine, so a square with none exists.
		int numbered = find(false, true);
		square(numbered).performClick();
		assertEquals("" + minesAround(numbered), square(numbered).getText().toString());
		assertEquals(R.drawable.square_clicked, background(numbered));

		// A zero square floods, so every square around it must be uncovered; the flood may reach
		// further than that.
		int empty = find(false, false);
		square(empty).performClick();
		assertEquals("", square(empty).getText().toString());
		for (int j = 0; j < 200; j++)
		{
			assertTrue(!near(empty, j) || background(j) == R.drawable.square_clicked);
		}
	}

	@Test
	public void longPressTogglesFlag()
	{
		int safe = find(false, true);
		square(safe).performLongClick();
		assertEquals("19", text(R.id.tvMineCount));
		assertEquals(R.drawable.flag, background(safe));
		// A tap on a flagged square is ignored, so the flag stays.
		square(safe).performClick();
		assertEquals(R.drawable.flag, background(safe));
		square(safe).performLongClick();
		assertEquals("20", text(R.id.tvMineCount));
		assertEquals(R.drawable.square_default, background(safe));
	}

	@Test
	public void timerCountsSeconds()
	{
		// Three simulated seconds run tick three times.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("3", text(R.id.tvTime));
	}

	@Test
	public void mineLosesAndLocksBoard()
	{
		int mine = find(true, false);
		square(mine).performClick();
		assertEquals(R.drawable.explosion, background(mine));
		assertTrue(endPopup().isShowing());
		assertEquals("Game over! You hit a mine.", endText());
		// After the loss, taps do nothing, so a safe square keeps its default background.
		int safe = find(false, true);
		square(safe).performClick();
		assertEquals(R.drawable.square_default, background(safe));
	}

	@Test
	public void lastSafeSquareWinsAndStopsTimer()
	{
		// The clicks below take no simulated time, so the win message reports these 2 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		for (int i = 0; i < 200; i++)
		{
			if (!game.mines[i])
			{
				square(i).performClick();
			}
		}
		assertTrue(endPopup().isShowing());
		assertEquals("You won in 2 seconds!", endText());
		// endGame removed the tick, so three more seconds leave the time at 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("2", text(R.id.tvTime));
	}

	@Test
	public void popupPlaysAgainOrEnds()
	{
		square(find(true, false)).performClick();
		endPopup().getContentView().findViewById(R.id.playAgain).performClick();
		assertFalse(endPopup().isShowing());
		// Reruns the board checks on the rebuilt board.
		boardFollowsExtras();
		for (int i = 0; i < 200; i++)
		{
			assertEquals(R.drawable.square_default, background(i));
		}

		square(find(true, false)).performClick();
		endPopup().getContentView().findViewById(R.id.endGame).performClick();
		assertTrue(game.isFinishing());
	}
}
