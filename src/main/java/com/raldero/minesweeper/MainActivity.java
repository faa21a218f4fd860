/*
 * Shows the difficulty menu and starts GameActivity, passing row, column and mine counts as intent
 * extras. Three buttons send fixed sizes. The custom button opens a popup whose fields are checked
 * by calculateMine before a game starts. The popup is placed from the custom button's screen
 * position, which onWindowFocusChanged stores in p, so the popup cannot open until the window's
 * focus has changed at least once.
 */
package com.raldero.minesweeper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

public class MainActivity extends Activity implements View.OnClickListener
{
	Button btnBeginner;
	Button btnIndermediate;
	Button btnAdvanced;
	Button btnCustom;
	PopupWindow popUp;

	/**
	 * Set by showPopup each time a popup opens and read by that popup's OK listener; null until
	 * the first popup.
	 */
	EditText etWidht;
	EditText etHeight;
	EditText etMines;

	/**
	 * Screen position of the custom button; null until the first focus change, and onClick ignores
	 * the custom button while it is null.
	 */
	Point p;
	View layout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		btnBeginner = (Button) findViewById(R.id.btnBeginner);
		btnIndermediate = (Button) findViewById(R.id.btnIntermediate);
		btnAdvanced = (Button) findViewById(R.id.btnAdvanced);
		btnCustom = (Button) findViewById(R.id.btnCustom);

		btnBeginner.setOnClickListener(this);
		btnIndermediate.setOnClickListener(this);
		btnAdvanced.setOnClickListener(this);
		btnCustom.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Presets as rows, columns and mines: 9x9 with 10, 20x10 with 20, 30x10 with 50.
		case R.id.btnBeginner:
			Intent intent = new Intent(this, GameActivity.class);
			intent.putExtra("rowCount", 9);
			intent.putExtra("columnCount", 9);
			intent.putExtra("mineCount", 10);
			startActivity(intent);
			break;
		case R.id.btnIntermediate:
			Intent intentI = new Intent(this, GameActivity.class);
			intentI.putExtra("rowCount", 20);
			intentI.putExtra("columnCount", 10);
			intentI.putExtra("mineCount", 20);
			startActivity(intentI);
			break;
		case R.id.btnAdvanced:
			Intent intentA = new Intent(this, GameActivity.class);
			intentA.putExtra("rowCount", 30);
			intentA.putExtra("columnCount", 10);
			intentA.putExtra("mineCount", 50);
			startActivity(intentA);
			break;
		// With no break this case falls into default, which only breaks.
		case R.id.btnCustom:
			if (p != null)
			{
				showPopup(MainActivity.this, p);
			}
		default:
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Recomputed on every focus change, so p follows the button if the layout has moved.
		int[] location = new int[2];
		Button button = (Button) findViewById(R.id.btnCustom);

		// Get the x, y location and store it in the location[] array
		// location[0] = x, location[1] = y.
		button.getLocationOnScreen(location);

		// Initialize the Point with x, and y positions
		p = new Point();
		p.x = location[0];
		p.y = location[1];
	}

	private void showMessage(final String message)
	{
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	private void showPopup(final Activity context, Point p)
	{

		LinearLayout viewGroup = (LinearLayout) context
				.findViewById(R.id.popup);
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.custom_mine, viewGroup);

		etWidht = (EditText) layout.findViewById(R.id.etWidth);
		etHeight = (EditText) layout.findViewById(R.id.etHeight);
		etMines = (EditText) layout.findViewById(R.id.etMines);
		
		// These defaults match the beginner preset and pass every check in calculateMine.
		etWidht.setText("9");
		etHeight.setText("9");
		etMines.setText("10");

		final PopupWindow popup = new PopupWindow(context);
		popup.setContentView(layout);
		// Set content width and height
		popup.setWidth(LayoutParams.FILL_PARENT);
		popup.setHeight(LayoutParams.FILL_PARENT);
		// Closes the popup window when touch outside
		popup.setFocusable(true);
		// Added to the button's position; with CENTER gravity in showAtLocation the sum shifts the
		// popup from the window centre rather than placing its corner.
		int OFFSET_X = 30;
		int OFFSET_Y = 30;

		// Removes default background
		popup.setBackgroundDrawable(new BitmapDrawable());
		// Displaying the popup at the specified location, + offsets.
		popup.showAtLocation(layout, Gravity.CENTER, p.x + OFFSET_X, p.y
				+ OFFSET_Y);

		Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popup.dismiss();
			}
		});
		Button btnOk = (Button) layout.findViewById(R.id.btnClose);
		btnOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// An empty field or one that is not a number is reported like the other rules.
				String message;
				try
				{
					// Any field that is not a number throws here before validation runs, giving
					// the numbers message instead.
					message = calculateMine(
						Integer.parseInt(etWidht.getText().toString()),
						Integer.parseInt(etHeight.getText().toString()),
						Integer.parseInt(etMines.getText().toString()));
				}
				catch (NumberFormatException e)
				{
					message = "Height, width and mines must be numbers!";
				}
				// An empty string means valid, a single space means the board is too large and the
				// tap is silently ignored, and any other text is shown as a toast.
				if (message.equals(""))
				{
					Intent intentC = new Intent(MainActivity.this,
							GameActivity.class);
					// Height becomes the row count and width the column count; parsing again
					// cannot throw because the same text parsed above.
					intentC.putExtra("rowCount",
							Integer.parseInt(etHeight.getText().toString()));
					intentC.putExtra("columnCount",
							Integer.parseInt(etWidht.getText().toString()));
					intentC.putExtra("mineCount",
							Integer.parseInt(etMines.getText().toString()));
					startActivity(intentC);
					popup.dismiss();
				}
				else if(message.equals(" "))
				{
					//do nothing...
				}
				else
				{
					showMessage(message);
				}
			}
		});
	}

	private String calculateMine(int width, int height, int mine)
	{
		// Upper bound on mines: area minus rows plus columns, so 9 by 9 allows 81 - 18 = 63.
		int count = ((height * width) - (height + width));
		
		String message = "";
		// Checks run in this order and the first failure wins, so too few mines is reported even
		// if width is also out of range; height has only an upper bound.
		if (mine < 10)
			message = "The number of mine can't be smaller than 10!";
		else if (width < 9 || width > 20)
			message = "Width must be between 9 and 20!";
		else if (mine > count)
			message = "The number of mine can't be bigger than " + count + "!";
		else if (height > 50)
			message = "Height can't be bigger than 50";
		else if (height * width > 500)
			message = " ";
		else
			message = "";

		return message;

	}
}
