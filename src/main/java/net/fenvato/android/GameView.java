/*
 * Drives a single-surface Android game in which one integer state field selects what onDraw paints
 * and how onTouchEvent routes taps. setState is where entering a state runs its side effects:
 * resetting the round, starting or pausing the timer and render thread, querying scores and
 * clearing button lists. A RenderThread draws frames while it runs, and when it is stopped,
 * setState and initGameLoopThread draw one frame directly so static screens still update. Round
 * data such as score, hits, misses and time is changed through addHit, addTime, applyBonus and
 * similar calls, and finishRound stores a new best through ScoreDatabase. setState and
 * onTouchEvent both synchronize on the surface holder.
 */
package net.fenvato.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameView extends SurfaceView {
	/**
	 * Minimum gap in milliseconds between accepted touch-down events; setState puts it back to 600
	 * whenever the state being left is not 1, 6 or 7.
	 */
	protected int touchDelay = 600;

	/**
	 * Time of the last accepted touch-down, compared with touchDelay in onTouchEvent.
	 */
	private long lastTouchTime;

	RenderThread gameThread; //game loop thread

	protected BaseMainActivity activity;

	//fonts
	Typeface fontTypeface = null;
	Typeface customFont = null;

	//game states
	private int previousState = -2; //previous state
	/**
	 * Passed to showConfirmDialog: 0 when play is left through handleBack, 1 through goBack.
	 */
	private int startMode = 0; //start mode
	//options, levels and rounds
	protected int gameType = -1; //game type
	protected int option = 0; //type of option chosen
	protected int difficulty = 0; //difficulty level chosen
	protected int levelGroup = 0; //type of level group chosen
	protected int subLevel = 1; //current sublevel
	protected int selection = 1; //current selection
	protected int page = 1; //current page
	protected int stage = 1; //current stage
	protected int textSize = 50; //global text size

	//current game state
	public int state = -2;
	/**
	 * Theme 1 paints a flat color behind most screens in onDraw; other values paint the second
	 * background bitmap.
	 */
	protected int theme = 0;
	/**
	 * 0 plays sound, 1 pauses music, any other value stops and releases sound; see setSoundMode.
	 */
	protected int soundMode = 0; //sound mode

	//settings and flags
	protected SoundManager soundManager = null; //sound and music
	int extras = 0;

	int tapCount = 0;
	/**
	 * Frame counter for the startup screens; the label is drawn only on even counts, so it blinks
	 * every other frame.
	 */
	int blinkCounter = 0; //blink counter

	protected int roundNumber = 1; //current round
	protected int hits = 0; //number of hits for current round
	protected int score = 0; //score for current round
	protected int misses = 0; //number of misses for current round
	protected int errors = 0; //number of errors for current round
	protected int stars = 0; //stars earned in the round

	/**
	 * Set by finishRound; drawStateUi uses it for the record banner and to enable button code 20.
	 */
	protected boolean newRecord; //is a new record?

	//timers
	protected int timeLimit = 60000; //time limit per round in milliseconds
	/**
	 * Derived as timeLimit minus elapsed milliseconds in setTimeLeft, so raising timeLimit through
	 * addTime extends the round.
	 */
	protected int timeRemaining = timeLimit; //time remaining
	/**
	 * Only time-trial rounds (gameType 0) get a timer; startTimer leaves it null otherwise, so
	 * each use checks for null.
	 */
	protected GameTimer timerTask = null; //timer
	/**
	 * Rows from the server for the online scores screen; each object carries an id that drawScores
	 * reads to choose how to draw it.
	 */
	protected JSONArray scores; //list of maxscores
	protected String message; //error message

	/**
	 * Page count reported by the server, with -1 from onScoreResult meaning no response; compared
	 * with page to enable the next-page button.
	 */
	protected int totalPages; //Number of pages

	//lists of elements on screen
	protected List popups = new ArrayList(); //popup notifications
	protected List menuButtons = new ArrayList(); //menuButtons
	protected List gameButtons = new ArrayList(); //game buttons
	protected List endButtons = new ArrayList(); //buttons in game mode screen
	/**
	 * Level grid tiles, filled one row of three at a time by layoutItems.
	 */
	protected List resultButtons = new ArrayList(); //buttons in level grid
	protected List extraButtons = new ArrayList(); //extra buttons
	List scoreLines = new ArrayList(); //score lines of the local scores screen

	//base line
	protected int baseY;

	//backgrounds
	Bitmap backgroundBitmap = null; //background image
	private Bitmap secondBackground = null; //second background

	
	/**
	 * Level number of the top-left tile in the grid; states 14 and 15 move it by one page of
	 * tiles.
	 */
	protected int firstLevel = 1; //first level on the grid page
	protected float scale = 1.0f; //scaling factor
	/**
	 * Set by setReady; until then isStarting stays true.
	 */
	boolean ready = false; //is ready

	/**
	 * Set when a start screen (12 or 22) is entered and cleared by clearLoading; isBusy reports
	 * it.
	 */
	private boolean loading = false;

	
	/**
	 * May be null; applyBonus checks for that, and state 19 drops it.
	 */
	protected PuzzleBoard board; //puzzle board

//Inicializa el recurso
	public GameView(Context context) {
		super(context);
		board = null;
		init(context);
	}

	final boolean isBusy() {
		return loading;
	}

	final void setLoading() {
		if (!loading) {
			loading = true;
		}
	}

//cancela el timer
	private void cancelTimer() {
		// Stops the timer but keeps the reference in timerTask.
		if (timerTask != null) {
			timerTask.stop();
		}
	}
//Restablece el juego
	private void resetRound() {
		// Each round restarts at the full 60-second limit, so time added with addTime in an
		// earlier round does not carry over.
		score = 0;
		timeLimit = 60000;
		timeRemaining = timeLimit;
		hits = 0;
		misses = 0;
		errors = 0;
	}
//Inicia el timer
	private void startTimer() {
		// Only game type 0 is timed. A running timer is stopped before a new one replaces it, so
		// the old one does not keep counting.
		if (gameType == 0) {
			if (timerTask != null) {
				timerTask.stop();
			}
			timerTask = new GameTimer();
			// Runs on the thread pool executor rather than the default serial executor, so it is
			// not queued behind other AsyncTasks started with execute().
			timerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new GameView[] {this});
		} else {
			timerTask = null;
		}
	}

	public static float getTextHeight(Paint paint) {
		// FontMetrics.top is negative (the space above the baseline), so this returns a positive
		// height of four thirds of it: a top of -30 gives 40.
		return -4 * paint.getFontMetrics().top / 3;
	}

	/**
	 * Adds up the per-character widths from getTextWidths; null text measures 0.
	 */
	public static float measureText(String text, Paint paint) {
		float size = 0;
		if (text != null) {
			float[] widths = new float[text.length()];
			int textLength = paint.getTextWidths(text, widths);
			for (int i = 0; i < textLength; i++) {
				size += widths[i];
			}
		}
		return size;
	}

	/**
	 * Each entry is an underscore-separated string whose first field is an integer, and the
	 * largest is returned: 12 for "12_340_2" and "7_90_1". An empty list gives 0, and values below
	 * 0 never raise it. A non-numeric first field throws NumberFormatException.
	 */
	public static int maxLeadingNumber(List data) {
		int max = 0;
		for (int i = 0; i < data.size(); i++) {
			String val = (String) data.get(i);
			String[] fields = val.split("_");
			if (max < Integer.parseInt(fields[0])) {
				max = Integer.parseInt(fields[0]);
			}
		}
		return max;
	}

	
	/**
	 * Multiplies each pixel by the same color onDraw fills for theme 1, through a color filter
	 * with bitmap filtering for smoother scaling, and stretches the result to rect.
	 */
	public static void drawTinted(Canvas canvas, Bitmap b, Rect rect) {
		PorterDuff.Mode PM = PorterDuff.Mode.MULTIPLY;
		BitmapDrawable bmd = new BitmapDrawable(b);
		bmd.setColorFilter(0xffd0dff0, PM);
		bmd.setFilterBitmap(true);
		bmd.setBounds(rect);
		bmd.draw(canvas);
	}

	/**
	 * Draws up to three underscore-separated fields right-aligned in columns. The right edge
	 * starts at 10% of the width and grows by each ratio, giving edges at 20%, 60% and 90%, which
	 * is 200, 600 and 900 on a 1000-pixel view. A row must not have more fields than ratio has
	 * entries.
	 */
	private void drawScoreRow(Canvas canvas, Paint lp, String val, int baseY) {
		float textHeight;
		float size = getWidth() * 0.10f;
		float[] ratio = new float[] { 0.1f, 0.4f, 0.3f };
		String[] fields = val.split("_");
		int limit = fields.length;
		for (int i = 0; i < limit; i++) {
			size += getWidth() * ratio[i];
			// The last field is the star count. If it parses as an integer, it goes to
			// drawStarsLabel in a box half the column wide that ends at the column edge (x 750 on
			// a 1000-pixel view). Otherwise it is drawn as plain text like the other fields.
			if (i == limit - 1) {
				try {
					int starsWidth = Math.round(getWidth() * ratio[i] * 0.5f);
					textHeight = getTextHeight(lp);
					int starsHeight = Math.round(textHeight);
					drawStarsLabel(canvas, Integer.parseInt(fields[i]),
							Math.round(size) - starsWidth, baseY, starsWidth,
							starsHeight);
				} catch (Exception e) {
					canvas.drawText(fields[i], size - measureText(fields[i], lp),
							baseY, lp);
				}
			} else {
				canvas.drawText(fields[i], size - measureText(fields[i], lp), baseY,
						lp);
			}
		}
	}

	// draws a label in specific position
	private void drawLabel(Canvas canvas, String text) {
		// Places text at the top left: x becomes 5 unless the text is too wide to fit there, and y
		// becomes one text height down, kept above the bottom margin.
		Paint lp = createPaint(0xff05088c);
		int textWidth = Math.round(measureText(text, lp));
		int textHeight = Math.round(getTextHeight(lp));
		int x = 0;
		int y = 0;
		x = Math.min(Math.max(x, 5), this.getWidth() - textWidth);
		y = Math.min(Math.max(y - textHeight / 2, textHeight),
				this.getHeight() - textHeight);
		canvas.drawText(text, x, y, lp);
	}

	// adds a new popup on screen
	private void addPopup(String val, int y) {
		// New popups go to index 0, and drawPopups walks the list from the end, so the newest
		// popup is drawn last, on top.
		popups.add(0, new TimedSprite(this, val, y));
	}

	// stops the game loop thread and waits for it to end
	static void stopGameLoopThread(GameView view) {
		// Asks the loop to stop, then joins until the thread has ended. An interrupt is only
		// logged and the join is tried again, so the caller waits for the end.
		view.gameThread.setRunning(false);
		boolean retry = true;
		while (retry) {
			try {
				view.gameThread.join();
				retry = false;
			} catch (InterruptedException e) {
				Log.e("GameView", "::SurfaceHolder.Callback()::surfaceCreated", e);
			}
		}
	}

	//evento para botones 
	private void handleButtonTap(float x, float y) {
		// Checks buttons from the end of the list and fires only the first enabled one under the
		// point; disabled buttons are passed over.
		for (int i = gameButtons.size() - 1; i >= 0; i--) {
			Sprite2 b = (Sprite2) gameButtons.get(i);

			if (b.isEnabled() && b.contains(x, y)) {
				b.onClick();
				break;
			}
		}
	}

	// starts the game loop thread, or redraws a paused game
	static void initGameLoopThread(GameView view) {
		// A Java thread cannot be started twice, so outside startup (state -2) a new RenderThread
		// is built around the same game. In play states 1 and 6 and the pause state 2 only one
		// frame is drawn, which leaves the game paused until it is resumed; other states get a
		// running loop.
		try {
			if (!view.gameThread.isRunning()) {
				if (view.state == -2) {
					view.gameThread.setRunning(true);
					view.gameThread.start();
				} else {
					view.gameThread = new RenderThread(view.gameThread.getGame());
					if (view.state != 1 && view.state != 6 && view.state != 2) {
						view.startGameThread();
					} else {
						view.gameThread.drawFrame();
					}
				}
			}
		} catch (Exception e) {
			Log.e("GameView", "initGameLoopThread", e);
		}
	}

	static void setReady(GameView view) {
		view.ready = true;
	}

	/**
	 * Only the online scores screen (state 11) fetches data per page; elsewhere page is just
	 * stored.
	 */
	private void setPage(int value) {
		page = value;
		if (state == 11) {
			reloadScores();
		}
	}

	
	private Paint createPaint(int color) {
		// adjustTextSize runs first, so the size set here is already fitted to the view width.
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(color);
		textPaint.setAlpha(255);
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(fontTypeface);
		adjustTextSize();
		textPaint.setTextSize(textSize);
		return textPaint;
	}

	protected void clearGameButtons() {
		gameButtons.clear();
	}

	protected void clearEndButtons() {
		endButtons.clear();
	}

	
	/**
	 * Maps the back key per state. The scores screens 10 and 11, and stage 1 of screen 3, go to
	 * screen 16. Online scores past page 1 go back a page, and later stages of 3 step back a
	 * stage. Play (1 or 6) pauses with startMode 0 and asks for confirmation, and the pause state
	 * 2 resumes. States 8, 9 and 18 go to grid state 13, and any other state returns to menu 0.
	 */
	public void handleBack() {
		if (state == 10) {
			setState(16);
		} else if (state == 11) {
			if (page == 1) {
				setState(16);
			} else {
				page--;
				setPage(page);
			}
		} else if (state == 3) {
			if (stage == 1) {
				setState(16);
				BitmapPool.clear();
			} else {
				stage--;
			}
		} else if (state == 1 || state == 6) {
			startMode = 0;
			setState(2);
			activity.showConfirmDialog(startMode);
		} else if (state == 2) {
			restorePreviousState();
		} else if (state == 8 || state == 9 || state == 18) {
			setState(13);
		} else {
			setState(0);
		}
	}
//evento para regresar
	public final void goBack() {
		// Unlike handleBack, leaving play passes startMode 1 to the confirm dialog, and every
		// state other than play and the menu goes straight to the menu; at the menu nothing
		// happens.
		if (state == 1 || state == 6) {
			startMode = 1;
			setState(2);
			activity.showConfirmDialog(startMode);
		} else if (state != 0) {
			setState(0);
		}
	}

	// gives the round 3 stars
	protected void rateStars() {
		// finishRound calls this before saving a record, so an override changes the stars that are
		// stored.
		stars = 3;
	}

	
	/**
	 * Only the finish state 18 checks for a record. A record needs a positive score above the
	 * stored best. stars is set to 3 first, so 3 is the value stored with it.
	 */
	protected void finishRound() {
		newRecord = false;
		rateStars();
		if (state == 18) {
			int maxScore = ScoreDatabase.getBestScore(roundNumber, difficulty,
					gameType);
			if (score > maxScore && score > 0) {
				newRecord = true;
				SoundManager.playSound(19);
				ScoreDatabase.saveScore(roundNumber, difficulty, gameType,
						score, stars);
			}
		}
	}

	
	public final boolean isStarting() {
		// True before setReady and in the two startup states -2 and -1; setState's state 0 branch
		// reads it to decide whether to clear the bitmap pool.
		return state == -2 || state == -1
				|| !ready;
	}

	public final void startGameThread() {
		// A fresh RenderThread is built around the old thread's game because a finished thread
		// cannot be restarted; nothing happens while the loop is running.
		if ((gameThread != null) ? !gameThread.isRunning() : true) {
			gameThread = new RenderThread(gameThread.getGame());
			gameThread.setRunning(true);
			gameThread.start();
		}
	}

	public final void stopGame() {

		try {
			// Play states move to pause first, and through setState that stops the loop flag and
			// pauses the timer; then the thread is told to stop. Failures are only logged.
			if (state == 1 || state == 6) {
				setState(2);
			}
			gameThread.stopRunning();
		} catch (Exception e) {
			Log.e("GameView::stop::exception::", e.toString());
		}
	}

//current level
	protected final int getCurrentLevelId() {
		// round is 1-based, so round 3 reads ids[2]; an empty list or a round outside 1 to
		// ids.length gives -1.
		int round = getRound();

		int[] ids = getLevelIds();
		if (ids != null && ids.length > 0 && round - 1 >= 0
				&& round - 1 < ids.length) {
			return ids[round - 1];
		}

		return -1;
	}

	/** Runs as a round starts or goes on: frees memory, and a game deals its next puzzle. */
	protected void nextPuzzle() {
		System.gc();
	}

	
	protected void adjustTextSize() {
		// Runs only while textSize still holds its starting value of 50, so the fit is done once.
		// It lowers textSize one point at a time until a fixed sample line fits the view width; if
		// the line already fits, 50 stays.
		if (textSize == 50) {
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setAlpha(255);
			paint.setAntiAlias(true);
			paint.setTypeface(fontTypeface);
			paint.setTextSize(textSize);
			int rightPadding = getWidth();
			while (rightPadding < measureText("XXXX: X XXXXXXXX: X XXXXXX: X XXXXX: X",
					paint)) {
				textSize--;
				paint.setTextSize(textSize);
			}
		}
	}

	public final Paint createInkPaint() {
		return createPaint(0xff05088c);
	}

	
	/**
	 * Same settings as createInkPaint, built as a separate Paint.
	 */
	public final Paint createLabelPaint() {
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(0xff05088c);
		textPaint.setAlpha(255);
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(fontTypeface);
		adjustTextSize();
		textPaint.setTextSize(textSize);
		return textPaint;
	}

	
	public final Paint createLightPaint() {
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setAlpha(255);
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(fontTypeface);
		adjustTextSize();
		// Light text is 1.8 times the fitted size in integer math: 50 gives 90, and 47 gives 84.
		textPaint.setTextSize(18 * textSize / 10);
		return textPaint;
	}


	public Paint createCustomPaint() {
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(0xff05088c);
		textPaint.setAlpha(255);
		textPaint.setAntiAlias(true);
		// The custom font is loaded from assets on first use and kept. This paint skips
		// adjustTextSize and takes textSize as it stands.
		if(customFont==null){
			customFont = Typeface.createFromAsset(activity.getAssets(), "fonts/robin_schooler.ttf");
		}
		textPaint.setTypeface(customFont);
		textPaint.setTextSize(textSize);
		return textPaint;
	}
	
	
	public void submitCurrentScore() {
		submitScore(roundNumber);
	}

	public final String getPlayerNickname() {
		return activity.getNickname();
	}

	
	public final void reloadScores() {
		fetchScores(selection);
	}

	
	public final float getTitleHeight() {
		return getTextHeight(createPaint(0xff05088c));
	}

	public final float getLightTextHeight() {
		return getTextHeight(createLightPaint());
	}

	public final void showNicknameDialog() {
		activity.showNicknameDialog();
	}

	/**
	 * Rows of three tiles per page; the grid paging in setState and the local score query (rows
	 * times 3 entries) both use it.
	 */
	public int getRowsPerPage() {
		return 3;
	}

	/**
	 * The byte argument selects Sprite2's byte overload; createCharButton passes a char instead.
	 */
	protected final Sprite2 createBitmapButton(int resId, int x, int y,
			int code) {
		Bitmap bmp = BitmapPool.getBitmap(resId);
		return new Sprite2(this, x, y, bmp, code, (byte) 0);
	}
	

	/**
	 * Creates a text button
	 * 
	 * @param resId
	 *            Resource Id
	 * @param x
	 *            X position
	 * @param y
	 *            Y position
	 * @param text
	 *            text
	 * @return new TextButton
	 */
	protected final Sprite2 createTextButton(int resId, int x, int y,
			String text) {
		Bitmap bmp = BitmapPool.getBitmap(resId);
		return new TextButton(this, x, y, bmp, text);
	}

	
	protected final Sprite2 createButtonGroup(int[] resIds, int x, int y,
			int code, int frame) {
		// Bitmaps are loaded in resIds order, so frame indexes follow it; frame is the starting
		// frame.
		int imageCount = resIds.length;
		
		int i = 0;
		List bitmapList = new ArrayList();
		while (i < imageCount) {
			bitmapList.add(BitmapPool.getBitmap(resIds[i]));
			i++;
		}
		return new AnimatedSprite(this, x, y, bitmapList, code, frame);
	}

	protected void onTap(float x, float y) {
	}

	/**
	 * level is 1-based. Levels past the end of getLevelIds give null, which layoutItems skips. The
	 * tile code depends on the grid state: 20 in state 20, 25 in state 21, and 15 otherwise.
	 */
	protected LabeledTile createLabeledTile(int level, int bestScore, int bestStars,
			float x, float y, int lastPlayed) {
		LabeledTile img = null;

		int[] ids = getLevelIds();

		if (level - 1 < ids.length) {
			Bitmap bmp = loadBitmap(ids[level - 1]);
			if (state == 20) {
				img = new LabeledTile(this, x, y, bmp,
						20, level, bestScore + "", bestStars);
			} else if (state == 21) {
				img = new LabeledTile(this, x, y, bmp,
						25, level, bestScore + "", bestStars);
			} else {
				img = new LabeledTile(this, x, y, bmp, 15, level,
						bestScore + "", bestStars);
			}
		}

		return img;
	}

	
	/**
	 * Adds one row of up to three tiles for consecutive levels from level onward, centered in
	 * thirds of the width at height y. Each data entry is "level_score_stars" and must start with
	 * an integer; a level with no entry, or an empty list, gets score and stars 0.
	 */
	protected final void layoutItems(float y, int level, List data,
			int lastPlayed) {
		
		// getWidth()/3 is integer division before the conversion, so a 1000-pixel view gets cells
		// of 333 and tile centers at 166.5, 499.5 and 832.5.
		float cellWidth = this.getWidth() / 3;
		float x = cellWidth / 2;

		for (int i = 0; i < 3; i++) {
			LabeledTile sprite = null;
			if (!data.isEmpty()) {
				// fill from data
				for (int k = 0; k < data.size(); k++) {
					String val = (String) data.get(k);

					String[] fields = val.split("_");
					int num = Integer.parseInt(fields[0]);

					if (level == num) {
						int bestScore = Integer.parseInt(fields[1]);
						int bestStars = Integer.parseInt(fields[2]);
						sprite = createLabeledTile(level, bestScore, bestStars,
								x, y, lastPlayed);
						break;
					}
				}
				if (sprite == null) {
					sprite = createLabeledTile(level, 0, 0, x, y,
							lastPlayed);
				}
			} else {
				sprite = createLabeledTile(level, 0, 0, x, y,
						lastPlayed);
			}
			if (sprite != null) {
				resultButtons.add(sprite);
			}
			level++;
			x += cellWidth;
		}
	}

	
	public final void setRound(int i) {
		roundNumber = i;
	}

	protected void drawOverlay(Canvas canvas) {
	}

	
	/**
	 * The context must be a BaseMainActivity, or the cast throws. Saved sound, extras, theme,
	 * difficulty and song settings are copied in, and subLevel starts equal to difficulty, as
	 * setDifficulty also keeps it. The render thread is created but not started, and
	 * SurfaceCallback is registered for the holder's surface events.
	 */
	protected void init(Context context) {

		this.activity = (BaseMainActivity) context;
		
		BitmapPool.getInstance(this);
		soundMode = activity.getSound();
		extras = activity.getExtras();
		theme = activity.getBackground();
		difficulty = activity.getDifficulty();
		SoundManager.setMusicTrack(activity.getSong());
		subLevel = difficulty;

		fontTypeface = Typeface.createFromAsset(activity.getAssets(),
				"fonts/timkid.ttf");

		gameThread = new RenderThread(this);
		getHolder().addCallback(new SurfaceCallback(this));
		ScoreDatabase.init(activity);
	}

	
	/**
	 * scoreLines is loaded lazily, getRowsPerPage() rows of 3 entries (9 by default). The local
	 * baseY shadows the field, so the field is not advanced by the rows drawn.
	 */
	protected void drawLocalScores(Canvas canvas) {
		Paint lp = createPaint(0xff05088c);
		Paint ip = createLabelPaint();
		// Rows are spaced at four thirds of the text height.
		float lineHeight = 4 * getTextHeight(lp) / 3;

		// Header row of three column titles in the label paint at baseY; data rows start one line
		// below it.
		drawScoreRow(canvas, ip, getText(15) + "_"
				+ getText(17) + "_" + getText(21),
				baseY);
		if (scoreLines == null || scoreLines.isEmpty()) {
			scoreLines = ScoreDatabase.queryScores(levelGroup, subLevel, 1,
					getRowsPerPage() * 3, true);
		}
		int baseY = this.baseY;
		if (scoreLines != null && !scoreLines.isEmpty()) {
			for (int i = 0; i < scoreLines.size(); i++) {
				String val = (String) scoreLines.get(i);
				baseY += lineHeight;
				drawScoreRow(canvas, lp, val, baseY);
			}
		} else {
			drawCenteredText(canvas, getText(18),
					getWidth() / 2, getHeight() / 2);
		}

		// Button code 20 is drawn and enabled only when there are rows to show.
		for (int i = gameButtons.size() - 1; i >= 0; i--) {
			Sprite2 b = (Sprite2) gameButtons.get(i);
			if (b.getCode() != 20) {
				b.draw(canvas);
			} else {
				if (scoreLines != null && !scoreLines.isEmpty()) {
					b.draw(canvas);
					b.setEnabled(true);
				} else {
					b.setEnabled(false);
				}
			}
		}
	}

/**
 * Draws the online table from the scores array. Column right edges start at 5% of the width and
 * add 15%, 15%, 30% and 30%, ending at 20%, 35%, 65% and 95%. Rank numbers continue across pages
 * at ten rows a page, so page 3 starts at 21.
 */
public void drawScores(Canvas canvas, int page) {
		
		Paint lp = createPaint(0xff05088c);

		float lineHeight = 4 * getTextHeight(lp) / 3;
		float size = getWidth() * 0.05f;
		float[] ratio = new float[] { 0.15f, 0.15f, 0.3f, 0.3f };
		String[] labels = new String[] { getText(14),
				getText(15), getText(16),
				getText(17) };
		String noScores = getText(18);
		String pageText = getText(19);
		String ofText = getText(20);

		drawShadowText(canvas, "Highscores", this.getWidth() / 2, baseY / 3);

		int position = (page - 1) * 10 + 1;

		float textHeight = getTextHeight(createPaint(0xff05088c));
		int top = Math.round(baseY + textHeight);

		try {
			if (scores != null && scores.length() != 0) {
				Paint scorePaint = createLabelPaint();
				for (int j = 0; j < labels.length; j++) {
					size += getWidth() * ratio[j];
					canvas
							.drawText(labels[j], size - measureText(
									labels[j], scorePaint), top, scorePaint);
				}
				for (int z = 0; z < scores.length(); z++) {
					size = getWidth() * 0.05f;
					top = (int) (top + lineHeight);
					JSONObject obj = scores.getJSONObject(z);
					
					// The id of each object sets its role. An id equal to JsonUtil.invalidValue
					// carries a server message. -1 means no scores and ends the loop, 0 or more is
					// a score row, and -2 carries the record and page totals.
					if (JsonUtil.getInt(obj, "id") == JsonUtil.invalidValue) {
						message = JsonUtil.getString(obj, "msg");
												

					} else if (obj.getInt("id") == -1) {
						drawCenteredText(canvas, noScores, this.getWidth() / 2,
								this.getHeight() / 2);
						break;

					} else if (obj.getInt("id") >= 0) {
						size += getWidth() * ratio[0];
						canvas
								.drawText("" + position, size
										- measureText(
												"" + position, lp),
										top, lp);
						size += getWidth() * ratio[1];
						canvas
								.drawText(""
										+ obj.getInt("level"), size
										- measureText(
												""
														+ obj.getInt("level"),
												lp), top, lp);
						size += getWidth() * ratio[2];
						canvas.drawText(""
								+ obj.getString("user"), size
								- measureText(
										""
												+ obj.getString("user"),
										lp), top, lp);
						size += getWidth() * ratio[3];
						canvas
								.drawText(""
										+ obj.getInt("score"), size
										- measureText(
												""
														+ obj.getInt("score"),
												lp), top, lp);
						position++;
					} else if (obj.getInt("id") == -2) {
						
						int totalRegs = obj.getInt("total_regs");
						totalPages = obj.getInt("total_pags");

						top = (int) (top + lineHeight);
						drawCenteredText(canvas, pageText + ":" + totalRegs + " "
								+ ofText + ": " + page + "/" + totalPages,
								this.getWidth() / 2, top);
					}
				}
			} else {
				top = (int) (top + lineHeight);
				drawCenteredText(canvas, noScores, this.getWidth() / 2, top);
			}
		} catch (JSONException e) {
			// A malformed object replaces the table with parse error text, and rows already drawn
			// stay.
			drawCenteredText(canvas, getErrorMessage(1), getWidth() / 2,
					getHeight() / 2);
		}
		top = (int) (top + lineHeight);
		if (message != null) {
			drawCenteredText(canvas, message, this.getWidth() / 2, top);
		}

		// The button whose value matches selection gets a white outline grown outward by a
		// twentieth of its width on each side. Code 19 is shown and enabled only while more pages
		// remain.
		for (int i = gameButtons.size() - 1; i >= 0; i--) {
			Sprite2 b = (Sprite2) gameButtons.get(i);
			if (b.getCode() != 19) {
				if (selection == b.getValue()) {
					Rect r = b.getBounds();
					r.inset(-r.width() / 20, -r.width() / 20);
					Paint paint = createPaint(Color.WHITE);
					paint.setAlpha(200);
					paint.setStyle(Style.STROKE);
					paint.setStrokeJoin(Join.ROUND);
					paint.setStrokeCap(Cap.ROUND);
					paint.setStrokeWidth(5);

					canvas.drawRect(r, paint);
				}
				b.draw(canvas);
			} else {
				if (totalPages > page) {
					b.draw(canvas);  
					b.setEnabled(true); 
				} else {
					b.setEnabled(false); 
				}
			}
		}
	}

	public final void drawResource(Canvas canvas, int resId, int x, int y) {
		String text = getResourceString(resId);
		drawShadowText(canvas, text, x, y);
	}

	/**
	 * Draws the count as shadowed text centered on x and clamped to the screen, like
	 * drawShadowText.
	 */
	public void drawStarsLabel(Canvas canvas, int stars, int x, int y, int w,
			int h) {
		String text = "STARS =" + stars;
		drawShadowText(canvas, text, x, y);
	}

	
	/**
	 * Centers text on x and y, keeping it at least 5 pixels from the left, inside the right edge
	 * and one text height from the top and bottom. A dark gray copy is drawn first, offset by a
	 * twenty-fifth of the text height (4 pixels for a height of 100), so the white text lies over
	 * its shadow.
	 */
	public final void drawShadowText(Canvas canvas, String text, int x, int y) {
		Paint lp = createLightPaint();
		int textWidth = Math.round(measureText(text, lp));
		int textHeight = Math.round(getTextHeight(lp));
		x = Math.min(Math.max(x - textWidth / 2, 5), this.getWidth() - textWidth);
		y = Math.min(Math.max(y - textHeight / 2, textHeight), this
				.getHeight()
				- textHeight);
		float textOffset = textHeight / 25f;
		lp.setColor(Color.DKGRAY);
		canvas.drawText(text, x + textOffset, y + textOffset, lp);
		lp.setColor(Color.WHITE);
		canvas.drawText(text, x, y, lp);
	}

	
	/**
	 * Draws the words one after another on a single line, each followed by a space, and clamps the
	 * position using the width of the whole text. A word with ':' after its first character is
	 * drawn with lp. For "Mode: TIME TRIAL", "Mode:" and "TRIAL" use lp and "TIME" uses tp.
	 */
	public final void drawWrappedText(Canvas canvas, String text, int x, int y,
			boolean centered) {
		Paint tp = new Paint(Paint.ANTI_ALIAS_FLAG);
		tp.setColor(0xff05088c);
		tp.setAlpha(255);
		tp.setTypeface(fontTypeface);
		adjustTextSize();
		tp.setTextSize(textSize);
		Paint lp = createLabelPaint();
		int textWidth = Math.round(measureText(text, lp));
		int textHeight = Math.round(getTextHeight(lp));
		if (centered) {
			x = Math.min(Math.max(x - textWidth / 2, 5), this.getWidth()
					- textWidth);
		} else {
			x = Math.min(Math.max(x, 5), this.getWidth() - textWidth);
		}
		y = Math.min(Math.max(y - textHeight / 2, textHeight), this.getHeight()
				- textHeight);
		tp.setColor(0xff05088c);
		lp.setColor(0xff05088c);
		boolean label = true;
		String[] words = text.split(" ");
		if (words != null && words.length > 0) {
			// draw words; a word after a label ending in ':' uses the plain paint
			int charCount = x;
			for (int k = 0; k < words.length; k++) {
				if (words[k].indexOf(":") <= 0 && !label) {
					label = true;
					String w = words[k];
					int wl = Math.round(measureText(w + " ", tp));
					canvas.drawText(w + " ", charCount, y, tp);
					charCount += wl;
				} else {
					if (words[k].indexOf(":") > 0) {
						label = false;
					}
					String w = words[k];
					canvas.drawText(w + " ", charCount, y, lp);
					charCount += Math.round(measureText(w + " ", lp));
				}
			}
		} else {
			// draw a word
			if (text.indexOf(":") > 0) {
				canvas.drawText(text + " ", x, y, lp);
			} else {
				canvas.drawText(text + " ", x, y, tp);
			}
		}
	}

	public final void openUrl(String url) {
		// Hands the URL to whatever activity handles ACTION_VIEW; startActivity throws
		// ActivityNotFoundException when none does.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(intent);
	}

	public final void removePopup(TimedSprite t) {
		popups.remove(t);
	}

	public void onSpriteOffScreen(LabelSprite sprite) {
	}

	/**
	 * setState(11) resets page and selection to 1, so it is skipped when that screen is already
	 * showing, which keeps the page being viewed.
	 */
	public final void setScores(JSONArray data) {
		this.scores = data;
		this.message = JsonUtil.getStringFromArray(data, "msg");
		if (state != 11) {
			setState(11);
		}
	}

	protected final Sprite2 createCharButton(int resId, int x, int y, int code) {
		Bitmap bmp = BitmapPool.getBitmap(resId);
		// The char argument picks Sprite2's char overload rather than the byte one used by
		// createBitmapButton.
		return new Sprite2(this, x, y, bmp, code, '\0');
	}

	/**
	 * levelGroup follows the game type and the grid goes back to level 1. Coming from start screen
	 * 22 leads to grid state 21, and anything else leads to grid state 13.
	 */
	public final void setGameType(int gameType) {
		this.gameType = gameType;
		levelGroup = gameType;
		firstLevel = 1;
		if (state == 22) {
			setState(21);
		} else {
			setState(13);
		}
	}

	/**
	 * Same clamping as drawShadowText, in the createPaint color and without a shadow.
	 */
	public final void drawCenteredText(Canvas canvas, String text, int x, int y) {
		Paint lp = createPaint(0xff05088c);
		int textWidth = Math.round(measureText(text, lp));
		int textHeight = Math.round(getTextHeight(lp));
		x = Math.min(Math.max(x - textWidth / 2, 5), this.getWidth() - textWidth);
		y = Math.min(Math.max(y - textHeight / 2, textHeight), this
				.getHeight()
				- textHeight);
		canvas.drawText(text, x, y, lp);
	}

	public final void showServerMessage(JSONArray data) {
		this.message = JsonUtil.getStringFromArray(data, "msg");
		// A toast is shown only when the array held a msg.
		if (message != null) {
			activity.showToast(message);
		}
	}

	
	/**
	 * The base class returns no ids, so the base grid has no tiles and getCurrentLevelId returns
	 * -1.
	 */
	protected int[] getLevelIds() {
		return new int[0];
	}


	/**
	 * Sent as the second parameter of both server requests, sendResult and fetchScores.
	 */
	protected int getGameCode() {
		return 2;
	}

	/**
	 * The choice is saved through the activity before it is applied. Mode 0 turns sound on and
	 * resumes music, 1 pauses music, and any other value stops sounds and releases the sound
	 * manager.
	 */
	public void setSoundMode(int soundMode) {
		this.soundMode = soundMode;
		activity.setSound(soundMode);
		if (soundMode == 0) {
			// enable sound
			SoundManager.setState(0);
			soundManager = SoundManager.getInstance();
			SoundManager.resumeMusic();
		} else if (soundMode == 1) {

			SoundManager.setState(1);
			SoundManager.pauseMusic();
		} else {
			SoundManager.setState(2);
			SoundManager.stopSounds();
			SoundManager.release();
		}
	}

	
	/**
	 * Clears message, then posts through ServerTask with mode 2; the parameter order is level,
	 * game code, mode, difficulty, score.
	 */
	public final void sendResult(int level, int gameMode, int difficulty,
			int score) {
		message = null;
		ServerTask task = new ServerTask(this, 2);
		task.execute(new Integer[] {level, getGameCode(), gameMode, difficulty, score});
	}

	
	/**
	 * The title depends on the grid state (20, 21 or other), followed by a label line naming the
	 * game mode and then the tiles.
	 */
	public void drawGameScreen(Canvas canvas) {
		if (state == 20) {
			drawShadowText(canvas, getText(5),
					this.getWidth() / 2, baseY * 2 / 5);
		} else if (state == 21) {
			drawShadowText(canvas, "Highscores", this.getWidth() / 2,
					baseY * 2 / 5);
			drawCenteredText(canvas, getText(2), this
					.getWidth() / 2, Math.round(baseY - getTitleHeight()));
		} else {
			drawShadowText(canvas, getText(1), this
					.getWidth() / 2, baseY * 2 / 5);
		}
		String modeName = getModeName(gameType);
		drawWrappedText(canvas, getText(3) + ": " + modeName,
				this.getWidth() / 2, baseY * 3 / 5, true);
		for (int i = resultButtons.size() - 1; i >= 0; i--) {
			((Sprite2) resultButtons.get(i)).draw(canvas);
		}
	}

	public final void clearLoading() {
		this.loading = false;
	}

	/**
	 * Theme 1 fills most screens with a flat color in onDraw, and choosing it empties the bitmap
	 * pool; the choice is saved through the activity.
	 */
	public final void setTheme(int theme) {
		this.theme = theme;
		if (this.theme == 1) {
			BitmapPool.clear();
		}
		activity.setBackground(theme);
	}

	protected void drawExtraButtons(Canvas canvas) {
		drawShadowText(canvas, getText(4), this.getWidth() / 2,
				baseY * 3 / 4);
		for (int i = extraButtons.size() - 1; i >= 0; i--) {
			((Sprite2) extraButtons.get(i)).draw(canvas);
		}
	}

	public final Typeface getTypeface() {
		return fontTypeface;
	}

	public final void setOption(int option) {
		this.option = option;
	}

	/**
	 * For the end states 18 and 19 it draws an optional record banner, a stars label below the
	 * middle and a result line. Game type 1 reads game over and others read timeout, and state 19
	 * overrides both. Popups and buttons are drawn in every state that calls it.
	 */
	protected void drawStateUi(Canvas canvas) {
		if (state == 18
				|| state == 19) {
			if (newRecord) {
				drawShadowText(canvas, "New Record", canvas.getWidth() / 2, canvas
						.getHeight() / 3);
			}

			String message = this.gameType == 1 ? "Game over"
					: "Timeout";
			if (state == 19) {
				message = "Not available card";
			}
			int starsWidth = Math.round(this.getWidth() * 0.70f);
			int starsHeight = canvas.getHeight() / 8;
			drawStarsLabel(canvas, stars,
					Math.round(this.getWidth() * 0.15f), canvas.getHeight() / 2
							+ starsHeight, starsWidth, starsHeight);
			drawShadowText(canvas, message, canvas.getWidth() / 2, canvas
					.getHeight() / 2);
		}

		drawPopups(canvas);
		for (int i = gameButtons.size() - 1; i >= 0; i--) {
			Sprite2 b = (Sprite2) gameButtons.get(i);
			if (b.getCode() != 20) {
				b.draw(canvas);
			} else {
				// Button code 20 is enabled only after a new record, and only if the game type is
				// one of getGameTypes().
				boolean flag = false;
				if (newRecord) {
					int type = this.gameType;
					int[] types = getGameTypes();

					for (int j = 0; j < types.length; j++) {
						if (type == types[j]) {
							flag = true;
							break;
						}
					}
				}

				if (flag) {
					b.draw(canvas);
					b.setEnabled(true);
				} else {
					b.setEnabled(false);
				}
			}
		}
	}

	public final float getScale() {
		return scale;
	}

	public void setDifficulty(int difficulty) {
		// subLevel tracks difficulty, as in init, and the choice is saved through the activity.
		this.difficulty = difficulty;
		subLevel = difficulty;
		activity.setDifficulty(difficulty);
	}

	public final void drawPopups(Canvas canvas) {
		for (int i = popups.size() - 1; i >= 0; i--) {
			((TimedSprite) popups.get(i)).draw(canvas);
		}

	}

	/**
	 * Rounds height over 320 and adds 1: 480 pixels gives round(1.5), which is 2, then 3, and 1280
	 * pixels gives 5.
	 */
	public final int getScaleFactor() {
		return Math.round(getHeight() / 320f) + 1;
	}

	public void selectSong(int song) {
		// Switches and resumes the music at once, then saves the choice.
		SoundManager.setMusicTrack(song);
		SoundManager.resumeMusic();
		activity.setSong(song);
	}

	
	protected void drawPlayfield(Canvas canvas) {
	}

	//obtiene las coincidencias
	public final int getHits() {
		return hits;
	}

	
	public final void setSelection(int id) {
		// Changing the selection returns to page 1. The local screen (10) queries with id as the
		// third argument, and the online screen (11) requests again and clears its buttons.
		selection = id;
		page = 1;
		if (state == 10) {
			scoreLines = ScoreDatabase.queryScores(levelGroup, subLevel, id,
					getRowsPerPage() * 3, true);
		} else if (state == 11) {
			reloadScores();
			clearGameButtons();
		}
	}
	public final void addMiss() {
		misses++;
	}

//Añade un error
	public final void addError() {
		errors++;
	}

//Asigna el número de nivel
	public final void setSubLevel(int number) {
		// Back to page 1, then the scores screen that is showing is refreshed; the local query
		// passes 1 where setSelection passes its id.
		subLevel = number;
		page = 1;
		if (state == 10) {
			scoreLines = ScoreDatabase.queryScores(levelGroup, subLevel, 1,
					getRowsPerPage() * 3, true);
		} else if (state == 11) {
			reloadScores();
		}
	}

//Añade una coincidencia
	public final void addHit() {
		hits++;
	}

//Asigna el tipo de nivel
	public final void setLevelGroup(int group) {
		// Same refresh as setSubLevel, for a new level group.
		levelGroup = group;
		page = 1;
		if (state == 10) {
			scoreLines = ScoreDatabase.queryScores(levelGroup, subLevel, 1,
					getRowsPerPage() * 3, true);
		} else if (state == 11) {
			reloadScores();
		}
	}
	
//Regresa la ronda actual
	public final int getRound() {
		return roundNumber;
	}

	public void setState(int newState) {
		// Holds the same lock as onTouchEvent, so a tap is not handled halfway through a state
		// change. previousState is taken first, then the state being left is checked: leaving
		// pause state 2 restarts the render thread, and leaving any state other than play (1, 6,
		// 7) resets the touch delay.
		synchronized (getHolder()) {
			previousState = state;
			if (state == 2) {
				startGameThread();
			} else if (state != 1 && state != 6 && state != 7) {
				touchDelay = 600;
			}
			state = newState;
			activity.resetBackFlag();
			// set next game state
			if (state == 18) {
				finishRound();
				resetGameButtons();

			} else if (state == 1) {
				resetRound();
				nextPuzzle();
				startTimer();

			} else if (state == 4) {
				// States 4, 7, 8 and 9 are transitions that do their work and then settle in play
				// state 1, so state 1 is what the rest of the code sees. 4 restarts the round, and
				// 7 also advances the round number.
				state = 1;
				resetRound();
				nextPuzzle();
				startTimer();

			} else if (state == 6) {
				nextPuzzle();

			} else if (state == 7) {
				state = 1;
				roundNumber++;
				resetRound();
				nextPuzzle();
				startTimer();

			} else if (state == 2) {
				// Entering pause with the loop running stops the loop. If the loop was already
				// stopped, this toggles back: the previous state is restored through setState and
				// the loop is started again. The timer is paused in both cases.
				if (gameThread.isRunning()) {
					gameThread.setRunning(false);
				} else {
					setState(previousState);
					startGameThread();
				}
				if (timerTask != null) {
					timerTask.pause();
				}

			} else if (state == 0) {
				// At this point isStarting only reflects ready, so the pool is cleared when the
				// view is ready, or when coming straight from state -2 even if it is not.
				if (!isStarting() || previousState == -2) {
					BitmapPool.clear();
				}
				clearMenuButtons();

			} else if (state == 8
					|| state == 9) {
				// 9 plays a sound and 8 deals a new puzzle; both then continue in play state 1.
				if (state == 9) {
					state = 1;
					SoundManager.playSound(15);
				}
				if (state == 8) {
					state = 1;
					nextPuzzle();
				}

			} else if (state == 19) {
				// Abandoning a round drops cached bitmaps and the board and stops the timer.
				BitmapPool.clear();
				board = null;
				cancelTimer();
				resetGameButtons();
			} else if (state == 3) {
				stage = 1;
				clearActiveButtons();
			} else if (state == 10) {
				scoreLines = ScoreDatabase.queryScores(levelGroup, subLevel, 1,
						getRowsPerPage() * 3, true);
				clearGameButtons();
			} else if (state == 11) {
				page = 1;
				selection = 1;
				clearGameButtons();
			} else if (state == 12) {
				// Start screens 12 and 22 reset to round 1 and mark the view busy until
				// clearLoading.
				roundNumber = 1;
				resetRound();
				setLoading();
				clearEndButtons();
			}  else if (state == 22) {
				roundNumber = 1;
				resetRound();
				setLoading();
				clearEndButtons();
			} else if (state == 13
					|| state == 20
					|| state == 21) {
				// The grid rebuilds its tiles for the page that starts at firstLevel.
				clearResultButtons(firstLevel);
			} else if (state == 14) {
				// Pages the level grid forward by one screen of getRowsPerPage() rows of 3
				// tiles. With the default of 3 that is 9, so firstLevel goes 1, 10, 19.
				firstLevel += getRowsPerPage() * 3;
				state = previousState;
				clearResultButtons(firstLevel);
			} else if (state == 15) {
				// Paging back past the first screen (firstLevel 10 minus 9 is 1, then 1 minus 9 is
				// -8) resets to 1. It then leaves the grid for the start screen that matches it:
				// 22 after 21, otherwise 12.
				firstLevel -= getRowsPerPage() * 3;
				if (firstLevel <= 0) {
					firstLevel = 1;
					if (previousState == 21) {
						setState(22);
					} else {
						setState(12);
					}
				} else {
					state = previousState;
					clearResultButtons(firstLevel);
				}
			} else if (state == 16) {
				clearExtraButtons();
			}
			// With the loop stopped nothing else repaints, so one frame is drawn directly to show
			// the new state.
			if (gameThread != null && !gameThread.isRunning()) {
				gameThread.drawFrame();
			}
		}
	}

	
	public final int getGameType() {
		return gameType;
	}


	/**
	 * The base version only empties the list; firstLevel is the first level of the page about to
	 * be shown.
	 */
	protected void clearResultButtons(int firstLevel) {
		resultButtons.clear();
	}

	public final void resetFirstLevel() {
		firstLevel = 1;
	}

//Asigna el tiempo restante
	public final void setTimeLeft(int milis) {
		// milis is the elapsed time: with the 60000 limit, 15000 elapsed leaves 45000.
		timeRemaining = timeLimit - milis;
	}

	public int getBaseY() {
		return baseY;
	}

	
	public final void addTime(int millis) {
		// Only time-trial rounds (type 0) that have not finished gain time. The popup shows
		// milliseconds below one second and whole seconds, rounded down, from one second up: 500
		// shows "+500 ms" and 2500 shows "+2 s".
		if (state != 18 && gameType == 0) {
			timeLimit += millis;
			if (millis < 1000) {
				addPopup("+" + millis + " ms", baseY / 4);
			} else {
				addPopup("+" + (millis / 1000) + " s", baseY / 4);
			}
		}
	}

	
	public final int getBackgroundId(int index) {
		return activity.getBackgroundId(index);
	}

	public final void applyBonus() {
		int bonus = 0;
		// The board's state picks one amount, checked in the order 5, 3, 4: a fixed 50, the placed
		// bonus or the fault penalty. With no board, or with any other board state, score is
		// unchanged.
		if(board!=null&& board.isState(5)){
			bonus = 50;
		}else if(board!=null&& board.isState(3)){
			bonus =  PuzzleBoard.getPlacedBonus();
		}else if(board!=null&& board.isState(4)){
			bonus =  PuzzleBoard.getFaultPenalty();
		}
		
		score = bonus + score;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (canvas != null) {
			// The startup states draw a blinking label, and -1 also draws the first background.
			if (state == -2) {
				if ((this.getWidth() != 0) && (blinkCounter % 2 == 0)) {
					drawLabel(canvas, getText(7));
				}
				blinkCounter++;
			} else if (state == -1) {
				if (backgroundBitmap == null) {
					backgroundBitmap = BitmapPool.getBitmap(getBackgroundId(0));
				} else {					
					backgroundBitmap.recycle();
					backgroundBitmap = null;
					backgroundBitmap = BitmapPool.loadAndCache(getBackgroundId(0));
				}
				BitmapDrawer.drawBitmap(canvas, backgroundBitmap);

				if ((this.getWidth() != 0) && (blinkCounter % 2 == 0)) {
					drawLabel(canvas, getText(7));
				}
				blinkCounter++;
			} else {
				// draw game elements
				// draw background
				if (state == 0) {
					if (backgroundBitmap == null) {
						backgroundBitmap = BitmapPool.getBitmap(getBackgroundId(0));
					}
					BitmapDrawer.drawBitmap(canvas, backgroundBitmap);
				} else if (state == 3) {
					if (secondBackground == null) {
						secondBackground = BitmapPool.getBitmap(getBackgroundId(1));
					}
					BitmapDrawer.drawBitmap(canvas, secondBackground);
					// Screen 3 has at most four stages, and stage is clamped here while drawing.
					if (stage > 4) {
						stage = 4;
					}
				} else if (theme == 1) {
					// draw background color
					canvas.drawColor(0xffd0dff0);
				} else {
					if (secondBackground == null) {
						secondBackground = BitmapPool.getBitmap(getBackgroundId(1));
					}

					// draw background image
					BitmapDrawer.drawBitmap(canvas, secondBackground);
				}
				// draws overlay
				if (state == 1 || state == 2
						|| state == 6
						|| state == 8
						|| state == 9
						|| state == 18
						|| state == 19) {
					// The overlay hook is drawn for play, pause and end states, before their
					// content.
					drawOverlay(canvas);
				}

				if (state == 0) {
					// draw menu buttons
					for (int i = menuButtons.size() - 1; i >= 0; i--) {
						((Sprite2) menuButtons.get(i)).draw(canvas);
					}
				} else if (state == 1 || state == 6
						|| state == 7 || state == 2) {
					drawPlayfield(canvas);
				} else if (state == 8
						|| state == 9) {
					drawPlayfield(canvas);
				} else if (state == 18
						|| state == 19) {
					drawStateUi(canvas);

				} else if (state == 3) {
					for (int i = gameButtons.size() - 1; i >= 0; i--) {
						Sprite2 b = (Sprite2) gameButtons.get(i);
						if (b.getCode() != 21) {
							b.draw(canvas);
						} else {

							// Button code 21 is shown and enabled only before stage 4.
							if (stage < 4) {
								b.draw(canvas);
								b.setEnabled(true);
							} else {
								b.setEnabled(false);
							}
						}
					}
				} else if (state == 10) {
					drawLocalScores(canvas);

				} else if (state == 11) {
					drawScores(canvas, page);

				} else if (state == 12 || state == 22) {
					if(state== 22){
						drawShadowText(canvas, "Highscores", this.getWidth() / 2,
						baseY * 2 / 5);
						drawCenteredText(canvas, getText(13), this
							.getWidth() / 2, Math.round(baseY
									- getTextHeight(createPaint(0xff05088c))));
					}else{
						drawShadowText(canvas, getText(0), this
								.getWidth() / 2, baseY * 3 / 4);
						drawShadowText(canvas, getText(3), this
								.getWidth() / 2, Math.round(baseY * 3 / 4
										+ getTextHeight(createLightPaint())));
					}
					// draw buttons
					for (int i = endButtons.size() - 1; i >= 0; i--) {

						((Sprite2) endButtons.get(i)).draw(canvas);
					}
				} else if (state == 13
						|| state == 20
						|| state == 21) {
					drawGameScreen(canvas);
				} else if (state == 16) {
					drawExtraButtons(canvas);
				}
			}
		}
	}

	
	/**
	 * Handles only touch-down events that arrive more than touchDelay after the last accepted one:
	 * with 600, taps at 1000, 1400 and 1700 milliseconds fire at 1000 and 1700. Returning true
	 * keeps the rest of the gesture coming to this view. Any error while handling, out-of-memory
	 * included, abandons the round through state 19.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			synchronized (getHolder()) {
				float rawX = event.getX();
				float rawY = event.getY();
				// handle only down events after the touch delay
				if ((System.currentTimeMillis() - lastTouchTime > touchDelay)
						&& (event.getAction() == MotionEvent.ACTION_DOWN)) {
					lastTouchTime = System.currentTimeMillis();
					if (state == 0) {
						// check menu buttons
						for (int i = menuButtons.size() - 1; i >= 0; i--) {
							Sprite2 b = (Sprite2) menuButtons.get(i);
							if (b.contains(rawX, rawY)) {
								b.onClick();
								break;
							}
						}
					} else if (state != 1
							&& state != 7) {

						// Outside the menu and play states 1 and 7, state 6 sends taps to onTap,
						// the end states 18 and 19 use the game buttons, and every other screen
						// hits only its own button list.
						if (state == 6) {
							onTap(rawX, rawY);
						} else if (state != 18
								&& state != 19) {
							if (state == 3) {
								handleButtonTap(rawX, rawY);
							} else if (state == 10) {
								handleButtonTap(rawX, rawY);
							} else if (state == 11) {
								handleButtonTap(rawX, rawY);
							} else if (state == 12 || state == 22) {
								for (int i = endButtons.size() - 1; i >= 0; i--) {
									Sprite2 b = (Sprite2) endButtons.get(i);
									if (b.contains(rawX, rawY)) {
										b.onClick();
										break;
									}
								}
							} else if (state == 13
									|| state == 20
									|| state == 21) {
							
								for (int i = resultButtons.size() - 1; i >= 0; i--) {
									Sprite2 b = (Sprite2) resultButtons
											.get(i);
									if (b.contains(rawX, rawY)) {
										b.onClick();
										break;
									}
								}
							} else if (state == 16) {
								
								for (int i = extraButtons.size() - 1; i >= 0; i--) {
									Sprite2 b = (Sprite2) extraButtons
											.get(i);
									if (b.contains(rawX, rawY)) {
										b.onClick();
										break;
									}
								}
							}
						} else {
						
							handleButtonTap(rawX, rawY);
						}
					} else {
						onTap(rawX, rawY);
					}
				}
			}
		} catch (OutOfMemoryError e) {
			Log.e("GameView", "onTouchEvent::Error de memoria", e);
			setState(19);
		} catch (Exception e) {
			Log.e("GameView", "onTouchEvent::Excepci\u00f3n", e);
			setState(19);
		}
		return true;
	}

//Obtiene la dificultad actual
	public final int getDifficulty() {
		return this.difficulty;
	}

	
	public void submitScore(int level) {
		// On the local-score and grid screens (10, 20) the stored "first_second" summary for the
		// level is sent, and a missing summary shows a toast. After a finished round (18) the live
		// score is sent with the current game type and difficulty.
		if (state == 20 || state == 10 ) {

			String summary = ScoreDatabase.getScoreSummary(levelGroup,
					subLevel, level);
			if (summary == null) {
				activity.showToast(getText(22));
			} else {
				String[] fields = summary.split("_");
				activity.onGameEvent(fields[0], levelGroup, subLevel,
						fields[1]);
			}
		} else if (state == 18) {

			activity.onGameEvent("" + level, gameType, difficulty, "" + score);
		}
	}

	public final void nextPage() {
		page++;
		setPage(page);
	}

	
	
	public void fetchScores(int level) {
		message = null;
		// Requests one page of online scores through ServerTask mode 0, with page, game code,
		// levelGroup, subLevel and level in that order.
		ServerTask task = new ServerTask(this, 0);
		task.execute(new Integer[] {page, getGameCode(), levelGroup, subLevel, level});

		if (message != null) {
			activity.showToast(message);
		}
	}

	public final void nextStage() {
		stage++;
	}

	public final void onScoreResult(int pages) {
		totalPages = pages;
		// A count of -1 pages means the server gave no answer, so an error text is set. The screen
		// is entered only if it is not already showing, which keeps the current page.
		if(totalPages== -1){
			message = "Error: Server not response, check your connection";
		}
		if (state != 11) {
			setState(11);
		}

	}

	
	public final int getState() {
		return state;
	}

//Obtiene la cadena del recurso
	public final String getResourceString(int resId) {
		Context context = this.getContext();
		return context != null ? context.getString(resId) : "";
	}

	
	public final String getText(int key) {
		String text = "";
		if (activity != null) {
			text = activity.getMessageText(key);
		}
		return text;
	}

	public final void restorePreviousState() {
		// resume game
		if (state == 1
				|| state == 6
				|| state == 2) {
			startGameThread();
			if (timerTask != null) {
				timerTask.resume();
			}
		}
		state = previousState;
	}

	public String getErrorMessage(int type) {
		// Types 0 to 3 have texts, and any other type gives an empty string.
		String error ="";
		if(type==0){
			error = "Error in http connection";
		}else if(type==1){
			error = "Error parsing data";
		}else if(type==2){
			error = "Error: Illegal nickname";
		}else if(type==3){
			error = "Error: missing nickname";
		}
		return error;
	}

	/**
	 * Defaults to one entry holding 0, so getGameTypeCount() returns 1.
	 */
	public int[] getGameTypes() {
		return new int[1];
	}

	public final int getGameTypeCount() {
		int []  ids = getGameTypes();
		return ids!=null?ids.length:0;
	}

	public String getDifficultyName(int id) {
		// Ids 0 to 2 map to names, and any other id gives null.
		String name = null;
		switch (id) {

		case 1:
			name = "MEDIUM";
			break;
		case 0:
			name = "EASY";
			break;
		case 2:
			name = "HARD";
			break;
		default:
			break;
		}
		return name;
	}

	public String getModeName(int id) {
		// Ids 0 and 1 map to names, and any other id gives null.
		String name = null;
		switch (id) {
		case 0:
			name = "TIME TRIAL";
			break;
		case 1:
			name = "TEN CARDS";
			break;

		default:
			name = null;
			break;
		}
		return name;

	}

	protected void clearMenuButtons() {
		menuButtons.clear();
	}

	public Bitmap loadBitmap(int id) {
		// The base class returns null, so base tiles get no image.
		return null;
	}

	protected void clearExtraButtons() {
		extraButtons.clear();
	}

	protected void resetGameButtons() {
		gameButtons.clear();
	}

	
	protected void clearActiveButtons() {
		gameButtons.clear();
	}
}
