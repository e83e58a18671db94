/*
 * Runs a falling-block puzzle on one Android screen: a boolean grid holds settled blocks, a 3x3
 * mask with nine grid positions holds the falling brick, and show_function repaints a grid of
 * ImageViews from both. startMatch builds the views and walls once, then a chain of Counter timers
 * calls down_function, which moves the brick or settles it and calls reset_function to clear full
 * rows, award money and spawn the next brick. Button handlers move and rotate, touching the board
 * speeds the drop, and pausing, losing or Back can show an interstitial ad.
 */
package brirenia.app.net;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class GamingActivity extends AppCompatActivity
{
	private InterstitialAd mInterstitialAd;
	private AdView mAdView; // This is for banner ad view
	int columns_num = 12;
	int rows_num = 16;
	/**
	 * One wall column at each side of the 12 playing columns, so 14.
	 */
	int mat_width = columns_num + 2;
	/**
	 * Each column holds row 0, four hidden rows 1–4 where bricks spawn, and the 16 visible rows
	 * 5–20, so 21 entries.
	 */
	int mat_height = rows_num + 5;
	/**
	 * Column-major grid: index = mat_height * column + row, with rows growing downward, so +1 is
	 * one cell down and +mat_height is one column right. Index 0 is unused, hence the extra entry:
	 * 14 * 21 + 1 = 295.
	 */
	boolean[] game_mat = new boolean[mat_width * mat_height + 1];
	boolean[] show_mat = new boolean[mat_width * mat_height + 1];
	/**
	 * 3x3 masks in slots 1–9 (slot 0 unused): slots 1–3 are the left column top to bottom, 4–6 the
	 * middle, 7–9 the right, matching how location_brick is filled.
	 */
	boolean[] main_brick = new boolean[10];
	boolean[] next_brick = new boolean[10];
	boolean[] try_brick = new boolean[10];
	/**
	 * game_mat index of each of the nine mask slots, filled or not; moves shift all nine together
	 * so the frame stays square for rotation.
	 */
	int[] location_brick = new int[10];

	boolean new_game = true;
	boolean active_game = false;
	/**
	 * Set when a brick spawns and cleared by its first successful drop; reset_function reads it to
	 * tell a landed brick from one that never left its spawn place.
	 */
	boolean lose = false;
	int full_lines = 0;
	int shape = 1;
	int angle = 1;
	boolean do_rotate = true;
	int money = 0;
	boolean left_move, right_move, removable_row;
	/**
	 * Set after a loss, so the next press of the control button leaves the screen.
	 */
	boolean repeat;

	boolean doubleBackToExitPressedOnce = false;
	Counter counter = new Counter(500, 500);
	int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gaming);

		// Initialize the Mobile Ads SDK and load the banner from the layout
		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
		mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

		// Create the InterstitialAd and set the adUnitId.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		mInterstitialAd.loadAd(new AdRequest.Builder().build());


		// Load a new interstitial in the background once the current one is closed
		mInterstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdClosed()
			{
				mInterstitialAd.loadAd(new AdRequest.Builder().build());
			}
		});


		// Holding a finger on the board swaps in a 50 ms Counter and drops one row at once;
		// lifting it swaps the 500 ms Counter back.
		findViewById(R.id.backPad).setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (active_game)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						counter = new Counter(50, 50);
						down_function();
					} else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						counter = new Counter(500, 500);
					}
				}
				return true;
			}
		});
	}


	@Override
	public void onBackPressed()
	{
		// During play Back only pauses; otherwise a second press within 2000 ms leaves the screen.
		if (active_game)
		{
			pause_function();
		}
		else
		{
			if (doubleBackToExitPressedOnce)
			{
				super.onBackPressed();
				return;
			}

			this.doubleBackToExitPressedOnce = true;
			Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}
		// Reached after a pause or a first Back press, but not after the exiting press, which
		// returns above.
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		} else {
			Log.d("TAG", "The interstitial wasn't loaded yet.");
		}
	}


	@Override
	protected void onPause()
	{
		// Stops the timer so the brick does not keep falling while the screen is hidden.
		pause_function();
		super.onPause();
	}

	public void moveLeft(View view)
	{
		if (active_game)
		{
			left_function();
			show_function();
		}
	}

	public void moveRight(View view)
	{
		if (active_game)
		{
			right_function();
			show_function();
		}
	}

	public void rotate(View view)
	{
		boolean fits;
		if (do_rotate && active_game)
		{
			// Quarter turn of the 3x3 mask around slot 5: corners cycle 3→1→7→9→3 and edges
			// 2→4→8→6→2.
			try_brick[1] = main_brick[3];
			try_brick[2] = main_brick[6];
			try_brick[3] = main_brick[9];
			try_brick[4] = main_brick[2];
			try_brick[5] = main_brick[5];
			try_brick[6] = main_brick[8];
			try_brick[7] = main_brick[1];
			try_brick[8] = main_brick[4];
			try_brick[9] = main_brick[7];
			fits = true;
			// The turned mask fits if none of its filled slots lands on a settled cell or wall;
			// setting i to 10 ends the loop early.
			for (int i = 1; i < 10; i++)
			{
				if (try_brick[i] && game_mat[location_brick[i]])
				{
					fits = false;
					i = 10;
				}
			}

			// Blocked in place: shift one column left and retry, moving back right if the turned
			// mask still collides. left_function tests the current mask, so the shift happens only
			// if the unturned brick can move.
			if (!fits)
			{
				left_function();
				if (left_move)
				{
					fits = true;
					for (int i = 1; i < 10; i++)
					{
						if (try_brick[i] && game_mat[location_brick[i]])
						{
							right_function();
							fits = false;
							i = 10;
						}
					}
				}
			}

			// Still blocked: try one column right of the original place the same way. If every
			// attempt fails, the brick stays where it began, unturned.
			if (!fits)
			{
				right_function();
				if (right_move)
				{
					fits = true;
					for (int i = 1; i < 10; i++)
					{
						if (try_brick[i] && game_mat[location_brick[i]])
						{
							left_function();
							fits = false;
							i = 10;

						}
					}
				}
			}

			if (fits)
			{
				// Only slots 1–9 are copied; the positions already match because try_brick was
				// tested at location_brick.
				System.arraycopy(try_brick, 1, main_brick, 1, 9);
			}
			show_function();
		}
	}

	public void startMatch(View view)
	{
		// After a lost game, leave this screen
		if (repeat)
		{
			super.onBackPressed();
		}
		// If this is a new game
		if (new_game)
		{
			RelativeLayout backPad = findViewById(R.id.backPad);
			int screen_width = backPad.getWidth();
			int screen_height = backPad.getHeight();
			int cell_width;
			int cell_height;
			int cell_size;
			int table_width;
			int table_height;

			// Determining the cells size
			if (screen_width / columns_num < screen_height / rows_num)
			{
				cell_size = screen_width / columns_num;
			} else
			{
				cell_size = screen_height / rows_num;
			}
			// Continuing the example: 90 * 0.9 = 81 pixels of cell and padding 2 * 4 = 8, so each
			// slot is 89 wide and the table is 12 * 89 = 1068 by 16 * 89 = 1424.
			cell_width = cell_height = (int) (cell_size * 0.9);
			int padding = 2 * (int) (cell_width * 0.05);
			cell_width += padding;
			cell_height += padding;
			table_width = columns_num * cell_width;
			table_height = rows_num * cell_height;

			// Creating the entire table
			LinearLayout table = new LinearLayout(this);
			table.setOrientation(LinearLayout.HORIZONTAL);
			table.setLayoutParams(new LinearLayout.LayoutParams(table_width, table_height));
			table.setBackgroundColor(Color.parseColor("#000000"));
			backPad.addView(table);

			// Creating the columns and cells
			for (int c = 1; c <= columns_num; c++)
			{
				final LinearLayout column = new LinearLayout(this);
				column.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(cell_width, table_height);
				column.setLayoutParams(columnParams);
				column.setBackgroundColor(Color.parseColor("#FFFFFF"));
				table.addView(column);
				for (int r = 1; r <= rows_num; r++)
				{
					ImageView cell = new ImageView(this);
					LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(cell_width - padding, cell_height - padding);
					cell.setLayoutParams(cellParams);
					cell.setBackgroundColor(Color.parseColor("#E0F7FA"));
					column.addView(cell);
					// Each cell's view id is its game_mat index (rows 5–20), which lets
					// show_function find it with findViewById.
					cell.setId(mat_height * c + 4 + r);
					game_mat[mat_height * c + 4 + r] = false;
					cellParams.setMargins(padding/2, padding/2, padding/2, padding/2); // setting margins for the cells
				}
			}
			// end of creating columns and cells

			// Bounding the area
			for (int count = 1; count < mat_height; count++)
			{
				game_mat[count] = true;
				game_mat[mat_width * mat_height - count] = true;

			}
			// Floor: count * mat_height is row 0 of column count, which is also the entry just
			// below row 20 of column count - 1, so +1 from a bottom cell hits true.
			for (int count = 1; count <= mat_width; count++)
			{
				game_mat[count * mat_height] = true;
			}

			// brick_function fills next_brick, and reset_function, seeing lose still false,
			// promotes it and draws a fresh next brick.
			brick_function(); // generating a new shape
			reset_function();
		}
		findViewById(R.id.prepareScreen).setVisibility(View.INVISIBLE);
		active_game = true;
		new_game = false;
		// Starts whichever Counter the field holds; its onFinish keeps the drop chain going.
		counter.start(); // start the timer
	}

	public void show_function()
	{
		// The copy starts at 1 and spans 294 entries, so it ends at the last index.
		System.arraycopy(game_mat, 1, show_mat, 1, mat_width * mat_height);
		for (int i = 1; i < 10; i++)
		{
			if (main_brick[i])
			{
				show_mat[location_brick[i]] = true;
			}
		}
		// Only the 12 x 16 visible cells are repainted; brick cells in hidden rows 1–4 are not
		// drawn.
		for (int c = 1; c <= columns_num; c++)
		{
			for (int r = 1; r <= rows_num; r++)
			{
				final ImageView cell = findViewById(mat_height * c + 4 + r);
				if (show_mat[mat_height * c + 4 + r])
				{
					cell.setBackgroundColor(Color.parseColor("#006064"));
				} else
				{
					cell.setBackgroundColor(Color.parseColor("#E0F7FA"));
				}
			}
		}
	}

	public static double getRandomIntegerBetweenRange(double min, double max)
	{
		// Truncating random * (max - min + 1) gives 0 to max - min, so (1, 8) yields 1 to 8 and
		// (1, 4) yields 1 to 4.
		return (int) (Math.random() * ((max - min) + 1)) + min;
	}

	public void brick_function()
	{
		// shape picks one of eight masks; angle applies one to four quarter turns, four returning
		// the mask to its drawn pose.
		shape = (int) getRandomIntegerBetweenRange(1, 8);
		angle = (int) getRandomIntegerBetweenRange(1, 4);
		for (int i = 1; i < 10; i++)
		{
			next_brick[i] = false;
		}
		ImageView nextComing = findViewById(R.id.nextComing);
		if (shape == 1)
		{
			next_brick[4] = true;
			next_brick[5] = true;
			next_brick[6] = true;
			next_brick[9] = true;
			nextComing.setImageResource(R.drawable.next1);
		} else if (shape == 2)
		{
			next_brick[4] = true;
			next_brick[5] = true;
			next_brick[6] = true;
			next_brick[3] = true;
			nextComing.setImageResource(R.drawable.next2);
		} else if (shape == 3)
		{
			next_brick[4] = true;
			next_brick[5] = true;
			next_brick[6] = true;
			nextComing.setImageResource(R.drawable.next3);
		} else if (shape == 4)
		{
			next_brick[4] = true;
			next_brick[5] = true;
			next_brick[8] = true;
			next_brick[9] = true;
			nextComing.setImageResource(R.drawable.next4);
		} else if (shape == 5)
		{
			next_brick[4] = true;
			next_brick[5] = true;
			next_brick[2] = true;
			next_brick[3] = true;
			nextComing.setImageResource(R.drawable.next5);
		} else if (shape == 6)
		{
			next_brick[5] = true;
			next_brick[3] = true;
			next_brick[6] = true;
			next_brick[9] = true;
			nextComing.setImageResource(R.drawable.next6);
		} else if (shape == 7)
		{
			next_brick[5] = true;
			next_brick[6] = true;
			next_brick[8] = true;
			next_brick[9] = true;
			nextComing.setImageResource(R.drawable.next7);
		} else if (shape == 8)
		{
			next_brick[5] = true;
			nextComing.setImageResource(R.drawable.next8);
		}

		for (int i = 1; i <= angle; i++)
		{
			// Each pass uses try_brick as scratch and applies the same turn as rotate.
			System.arraycopy(next_brick, 1, try_brick, 1, 9);
			next_brick[1] = try_brick[3];
			next_brick[2] = try_brick[6];
			next_brick[3] = try_brick[9];
			next_brick[4] = try_brick[2];
			next_brick[5] = try_brick[5];
			next_brick[6] = try_brick[8];
			next_brick[7] = try_brick[1];
			next_brick[8] = try_brick[4];
			next_brick[9] = try_brick[7];
		}
	}

	public void reset_function()
	{
		// lose still true means the last brick settled without ever moving down from its spawn
		// place, so the game ends.
		if (!lose)
		{
			// Each new brick starts at normal speed, because onFinish restarts whatever Counter
			// the field holds.
			counter = new Counter(500, 500);
			full_lines = 0;
			lose = true;
			// Scans from the bottom row (20) up to the top visible row (5); a row is full when all
			// 14 columns, walls included, are true.
			for (int i = mat_height - 1; i > 4; i--)
			{
				removable_row = true;
				for (int j = 0; j < mat_width; j++)
				{
					if (!game_mat[mat_height * j + i])
					{
						removable_row = false;
						j = mat_width;
					}
				}

				if (removable_row)
				{
					// Shifts rows i up to 5 of columns 0–12 down by one, each cell taking the one
					// above; row 4 moves into row 5. Column 0 is all wall, so it stays true.
					for (int j = 1; j < mat_width; j++)
					{
						for (int point = mat_height - i; point <= rows_num; point++)
						{
							game_mat[j * mat_height - point] = game_mat[mat_height * j - point - 1];

						}
					}
					// Undoes the loop's i-- so the same row, now holding what was above it, is
					// checked again; two stacked full rows are both cleared.
					i++;
					full_lines++;
				}
			}
			money_function();
			System.arraycopy(next_brick, 1, main_brick, 1, 9);
			// Must run before brick_function, which overwrites shape with the next brick's; shape
			// 7, the 2x2 square, never rotates.
			do_rotate = (shape != 7);
			brick_function();
			for (int i = 0; i < 3; i++)
			{
				for (int j = 1; j <= 3; j++)
				{
					// Spawn frame: columns 5–7 (mat_width / 2 - 2 = 5) and rows 1–3, all hidden;
					// slot i * 3 + j is column 5 + i, row j.
					location_brick[i * 3 + j] = (mat_width / 2 - 2) * mat_height + i * mat_height + j;
				}
			}
			show_function();
		} else
		{
			counter.cancel();
			findViewById(R.id.prepareScreen).setVisibility(View.VISIBLE);
			active_game = false;
			Button button = findViewById(R.id.controlButton);
			button.setText("Play Again");
			repeat = true;

			// Show ad when user loses
			if (mInterstitialAd.isLoaded())
			{
				mInterstitialAd.show();
			}
			else
			{
				Log.d("TAG", "The interstitial wasn't loaded yet.");
			}
		}
	}

	public void left_function()
	{
		left_move = true;
		for (int i = 1; i < 10; i++)
		{
			if (main_brick[i])
			{
				// Only filled slots are tested; one column left is mat_height lower in the index.
				if (game_mat[location_brick[i] - mat_height])
				{
					left_move = false;
					i = 10;
				}
			}
		}
		if (left_move)
		{
			for (int i = 1; i < 10; i++)
			{
				location_brick[i] -= mat_height;
			}
		}
	}

	public void right_function()
	{
		right_move = true;
		for (int i = 1; i < 10; i++)
		{
			if (main_brick[i])
			{
				if (game_mat[location_brick[i] + mat_height])
				{
					right_move = false;
					i = 10;
				}
			}
		}
		if (right_move)
		{
			for (int i = 1; i < 10; i++)
			{
				location_brick[i] += mat_height;
			}
		}
	}

	public void down_function()
	{
		boolean down_move = true;
		for (int i = 1; i < 10; i++)
		{
			if (main_brick[i])
			{
				// Tests the cell one row below each filled slot; the floor entries stop it after
				// row 20.
				if (game_mat[location_brick[i] + 1])
				{
					down_move = false;
					i = 10;
				}
			}
		}
		if (down_move)
		{
			// show_function runs after each slot moves; the last call draws the brick in its new
			// place.
			for (int i = 1; i < 10; i++)
			{
				location_brick[i] += 1;
				show_function();
			}
			// A brick that moved even once can land without ending the game.
			lose = false;
		} else
		{
			for (int i = 1; i < 10; i++)
			{
				if (main_brick[i])
				{
					// Landing stamps the filled slots into the settled grid before reset_function
					// clears rows and spawns the next brick.
					game_mat[location_brick[i]] = true;
				}
			}
			reset_function();
		}
	}

	public void pauseGame(View view)
	{
		pause_function();
		if (mInterstitialAd.isLoaded())
		{
			mInterstitialAd.show();
		}
		else
		{
			Log.d("TAG", "The interstitial wasn't loaded yet.");
		}
	}

	public void pause_function()
	{
		// Cancels only the Counter currently in the field; startMatch starts it again on resume.
		counter.cancel();
		findViewById(R.id.prepareScreen).setVisibility(View.VISIBLE);
		active_game = false;
		Button button = findViewById(R.id.controlButton);
		button.setText("Resume");
	}

	/**
	 * Counter(500, 500) calls onFinish once after 500 ms; onTick does nothing, so each timer
	 * yields a single drop.
	 */
	public class Counter extends CountDownTimer
	{
		Counter(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
		}

		@Override
		public void onFinish()
		{
			// counter is the field, so this restarts whichever Counter was assigned last. A speed
			// change takes effect only after the running timer finishes. A pause in between cancels
			// only the new Counter, so a timer that finishes while the game is stopped does nothing.
			if (active_game)
			{
				counter.start();
				down_function();
			}
		}
	}

	public void money_function()
	{
		// if no full line is made
		if(full_lines == 0)
		{
			return;
		}
		TextView moneyText = findViewById(R.id.moneyText);
		// Profit grows with the square of lines cleared at once, 12 * 10 * n * n, so 1 line gives
		// 120 and 2 give 480.
		int profit = columns_num * 10 * full_lines * full_lines;
		money += profit;
		moneyText.setText(money + "");
		Toast appear = Toast.makeText(getApplicationContext(), "+ $" + profit, Toast.LENGTH_SHORT);
		appear.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		appear.show();
	}


}
