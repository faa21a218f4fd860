/*
 * Runs one Minesweeper board. onCreate reads rows, columns and mines from the launching intent,
 * using 9, 9 and 10 when absent, and calls newGame. newGame scatters the mines, builds one square
 * TextView per cell and starts a one-second timer. A tap goes to onClick, which either ends the
 * game on a mine or calls uncover, whose flood fill raises uncoveredCount until every safe square
 * is open; a long press toggles a flag. All state lives in arrays indexed row * columnCount +
 * column, and each square's tag carries that index back to the listeners.
 */
package com.raldero.minesweeper;

import java.util.Random;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class GameActivity extends Activity implements View.OnClickListener, View.OnLongClickListener
{
	int rowCount;
	int columnCount;
	int mineCount;

	// One entry per square, row by row: index = row * columnCount + column.
	boolean[] mines;
	/**
	 * A square is never both flagged and uncovered: onLongClick only flags covered squares, and
	 * uncover skips flagged ones.
	 */
	boolean[] flagged;
	boolean[] uncovered;
	TextView[] squares;
	/**
	 * The mine counter shows mineCount minus this, so placing more flags than there are mines
	 * drives it below zero.
	 */
	int flagCount;
	/**
	 * Only safe squares are ever uncovered, so the game is won when this reaches size minus
	 * mineCount.
	 */
	int uncoveredCount;
	int seconds;
	/**
	 * Set by endGame; while it is true, taps and long presses do nothing until newGame clears it.
	 */
	boolean gameOver;

	GridLayout mineField;
	TextView tvTime;
	TextView tvMineCount;
	Handler handler = new Handler();

	/**
	 * Adds one second and posts itself again, so it repeats until removeCallbacks cancels it in
	 * newGame, endGame or onDestroy.
	 */
	Runnable tick = new Runnable()
	{
		@Override
		public void run()
		{
			seconds++;
			tvTime.setText("" + seconds);
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_screen);

		rowCount = getIntent().getIntExtra("rowCount", 9);
		columnCount = getIntent().getIntExtra("columnCount", 9);
		mineCount = getIntent().getIntExtra("mineCount", 10);

		mineField = (GridLayout) findViewById(R.id.MineFieldd);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvMineCount = (TextView) findViewById(R.id.tvMineCount);

		newGame();
	}

	@Override
	protected void onDestroy()
	{
		// Dropping the pending tick stops it from updating views after the activity is gone.
		handler.removeCallbacks(tick);
		super.onDestroy();
	}

	void newGame()
	{
		int size = rowCount * columnCount;
		// The columns fill the screen width exactly; a 1080-pixel-wide display with 10 columns
		// gives 108-pixel squares.
		int squareSize = getResources().getDisplayMetrics().widthPixels / columnCount;
		mines = new boolean[size];
		flagged = new boolean[size];
		uncovered = new boolean[size];
		squares = new TextView[size];
		flagCount = 0;
		uncoveredCount = 0;
		seconds = 0;
		gameOver = false;

		Random random = new Random();
		// Only indexes not already mined are counted, so exactly mineCount distinct squares get
		// mines; the loop can end only when mineCount is at most size.
		for (int placed = 0; placed < mineCount;)
		{
			int i = random.nextInt(size);
			if (!mines[i])
			{
				mines[i] = true;
				placed++;
			}
		}

		// Old squares are removed first, so calling newGame again from the popup does not double
		// the grid.
		mineField.removeAllViews();
		mineField.setColumnCount(columnCount);
		for (int i = 0; i < size; i++)
		{
			squares[i] = new TextView(this);
			// The flat index stored here is what onClick and onLongClick read back.
			squares[i].setTag(i);
			squares[i].setGravity(Gravity.CENTER);
			squares[i].setBackgroundResource(R.drawable.square_default);
			squares[i].setOnClickListener(this);
			squares[i].setOnLongClickListener(this);
			mineField.addView(squares[i], squareSize, squareSize);
		}

		tvMineCount.setText("" + mineCount);
		tvTime.setText("" + seconds);
		// Removing before posting keeps a single tick chain when a game restarts.
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, 1000);
	}

	@Override
	public void onClick(View v)
	{
		int i = (Integer) v.getTag();
		if (gameOver || flagged[i])
		{
			return;
		}
		// On a mine, every mine is revealed, the tapped one as an explosion and the rest as green
		// bombs, before endGame locks the board.
		if (mines[i])
		{
			for (int j = 0; j < mines.length; j++)
			{
				if (mines[j])
				{
					squares[j].setBackgroundResource(j == i ? R.drawable.explosion : R.drawable.green_bomb);
				}
			}
			endGame(R.raw.bomb, "Game over! You hit a mine.");
			return;
		}
		// With 10 columns, index 23 becomes row 2, column 3.
		uncover(i / columnCount, i % columnCount);
		// On 200 squares with 20 mines, the game is won after 180 squares are uncovered.
		if (uncoveredCount == mines.length - mineCount)
		{
			endGame(R.raw.won, "You won in " + seconds + " seconds!");
		}
	}

	@Override
	public boolean onLongClick(View v)
	{
		int i = (Integer) v.getTag();
		if (!gameOver && !uncovered[i])
		{
			flagged[i] = !flagged[i];
			// With 20 mines, one flag makes the counter show 19.
			flagCount += flagged[i] ? 1 : -1;
			squares[i].setBackgroundResource(flagged[i] ? R.drawable.flag : R.drawable.square_default);
			tvMineCount.setText("" + (mineCount - flagCount));
		}
		// Returning true consumes the long press, so no tap is delivered after it.
		return true;
	}

	/** Uncovers a square; one with no mine around it uncovers its neighbours in turn. */
	void uncover(int row, int column)
	{
		int i = row * columnCount + column;
		// A flagged square stops the flood. An uncovered square returns at once, so neighbours do
		// not recurse back and forth.
		if (uncovered[i] || flagged[i])
		{
			return;
		}
		uncovered[i] = true;
		uncoveredCount++;
		squares[i].setBackgroundResource(R.drawable.square_clicked);

		// The 3x3 neighbourhood is clamped to the board; the corner at row 0, column 0 checks only
		// rows 0 to 1 and columns 0 to 1.
		int top = Math.max(row - 1, 0);
		int bottom = Math.min(row + 1, rowCount - 1);
		int left = Math.max(column - 1, 0);
		int right = Math.min(column + 1, columnCount - 1);
		int count = 0;
		for (int r = top; r <= bottom; r++)
		{
			for (int c = left; c <= right; c++)
			{
				if (mines[r * columnCount + c])
				{
					count++;
				}
			}
		}
		// A numbered square shows its count and ends the flood there.
		if (count > 0)
		{
			squares[i].setText("" + count);
			return;
		}
		// With no mine around, every neighbour is uncovered in turn; the square itself is in range
		// but returns at once because it is already uncovered.
		for (int r = top; r <= bottom; r++)
		{
			for (int c = left; c <= right; c++)
			{
				uncover(r, c);
			}
		}
	}

	/**
	 * Locks the board, stops the timer and plays the sound, then shows a full-screen popup over
	 * the mine field with the message and two buttons.
	 */
	private void endGame(int sound, String message)
	{
		gameOver = true;
		handler.removeCallbacks(tick);
		MediaPlayer.create(this, sound).start();

		View layout = getLayoutInflater().inflate(R.layout.endgame, null);
		((TextView) layout.findViewById(R.id.tvEndText)).setText(message);

		final PopupWindow popup = new PopupWindow(this);
		popup.setContentView(layout);
		popup.setWidth(LayoutParams.FILL_PARENT);
		popup.setHeight(LayoutParams.FILL_PARENT);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation(mineField, Gravity.CENTER, 0, 0);

		Button btnPlayAgain = (Button) layout.findViewById(R.id.playAgain);
		btnPlayAgain.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popup.dismiss();
				// Play again rebuilds a board of the same size with fresh mines.
				newGame();
			}
		});
		Button btnEndGame = (Button) layout.findViewById(R.id.endGame);
		btnEndGame.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popup.dismiss();
				finish();
			}
		});
	}
}
