/*
 * Checks the menu screen under Robolectric: its four difficulty buttons, its Settings item, the
 * intents its buttons send to GameActivity, and its Custom popup. Started games are observed
 * through the shadow's next started activity, which yields one intent per call. So each
 * assertGameStarted reads the intent from the click just before it. The Custom tests fill the
 * popup's three fields, press its OK button through pressOk, and then read the outcome from the
 * started intent, the popup's state or the latest toast.
 */
package com.raldero.minesweeper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	ActivityController<MainActivity> controller;
	MainActivity activity;
	PopupWindow popup;

	@Before
	public void setUp()
	{
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	void assertGameStarted(int rows, int columns, int mines)
	{
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(rows, intent.getIntExtra("rowCount", 0));
		assertEquals(columns, intent.getIntExtra("columnCount", 0));
		assertEquals(mines, intent.getIntExtra("mineCount", 0));
	}

	void openCustom()
	{
		controller.windowFocusChanged(true);
		activity.findViewById(R.id.btnCustom).performClick();
		// The popup is the most recent one Robolectric recorded for the application.
		popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
	}

	EditText field(int id)
	{
		return (EditText) popup.getContentView().findViewById(id);
	}

	void pressOk(String height, String width, String mines)
	{
		field(R.id.etHeight).setText(height);
		field(R.id.etWidth).setText(width);
		field(R.id.etMines).setText(mines);
		// btnClose acts as the popup's OK button: per these tests, it either starts a game or
		// shows a toast.
		popup.getContentView().findViewById(R.id.btnClose).performClick();
	}

	@Test
	public void startShowsButtonsAndMenu()
	{
		String[] words = {"Beginner", "Intermediate", "Advanced", "Custom"};
		int[] ids = {R.id.btnBeginner, R.id.btnIntermediate, R.id.btnAdvanced, R.id.btnCustom};
		for (int i = 0; i < 4; i++)
		{
			assertEquals(words[i], ((Button) activity.findViewById(ids[i])).getText().toString());
		}
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
	}

	@Test
	public void presetsStartGames()
	{
		activity.findViewById(R.id.btnBeginner).performClick();
		assertGameStarted(9, 9, 10);
		activity.findViewById(R.id.btnIntermediate).performClick();
		// Beginner is 9 by 9 with 10 mines, Intermediate 20 rows by 10 columns with 20, and
		// Advanced 30 by 10 with 50.
		assertGameStarted(20, 10, 20);
		activity.findViewById(R.id.btnAdvanced).performClick();
		assertGameStarted(30, 10, 50);
	}

	@Test
	public void customOkStartsGameAndCancelCloses()
	{
		openCustom();
		// The fields open filled with the Beginner values.
		assertEquals("9", field(R.id.etHeight).getText().toString());
		assertEquals("9", field(R.id.etWidth).getText().toString());
		assertEquals("10", field(R.id.etMines).getText().toString());
		pressOk("15", "12", "20");
		assertGameStarted(15, 12, 20);
		assertFalse(popup.isShowing());

		openCustom();
		popup.getContentView().findViewById(R.id.btnCancel).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void customRulesShowToastsAndKeepPopupOpen()
	{
		openCustom();
		// Each invalid entry shows a toast naming its rule: fewer than 10 mines, width outside 9
		// to 20, more than 63 mines on a 9 by 9 board, height above 50, or an empty field.
		pressOk("9", "9", "9");
		assertEquals("The number of mine can't be smaller than 10!", ShadowToast.getTextOfLatestToast());
		pressOk("9", "21", "10");
		assertEquals("Width must be between 9 and 20!", ShadowToast.getTextOfLatestToast());
		pressOk("9", "9", "64");
		assertEquals("The number of mine can't be bigger than 63!", ShadowToast.getTextOfLatestToast());
		pressOk("51", "9", "10");
		assertEquals("Height can't be bigger than 50", ShadowToast.getTextOfLatestToast());
		pressOk("", "9", "10");
		assertEquals("Height, width and mines must be numbers!", ShadowToast.getTextOfLatestToast());
		// Toasts are cleared so the next check can show that no new one appears.
		ShadowToast.reset();
		// This entry shows no toast, yet it starts no game and leaves the popup open.
		pressOk("30", "20", "100");
		assertEquals(0, ShadowToast.shownToastCount());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(popup.isShowing());
	}
}
