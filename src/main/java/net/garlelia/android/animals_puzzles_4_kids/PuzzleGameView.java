/*
 * Puzzle minigame screen built on a generic game view. It fills in the base class's hooks for
 * button layouts, round setup, star rating, score saving and submission, the highscore table, the
 * level tiles and the in-game overlay. Numeric state codes drive it: setState redirects some codes
 * and spawns particles, and the draw hooks choose what to paint from state and gameType. Button
 * codes are passed to the create*Button helpers. A board object holds the current puzzle:
 * nextPuzzle replaces it, and the draw and touch handlers forward to it. gameType 0 counts hits
 * against a clock drawn as a 60000 ms circle; gameType 1 plays numbered rounds on a chosen animal
 * image and ends after ten hits.
 */
package net.garlelia.android.animals_puzzles_4_kids;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import net.fenvato.android.BitmapDrawer;
import net.fenvato.android.BitmapPool;
import net.fenvato.android.GameView;
import net.fenvato.android.JsonUtil;
import net.fenvato.android.LabelSprite;
import net.fenvato.android.LabeledTile;
import net.fenvato.android.ScoreDatabase;
import net.fenvato.android.ServerTask;
import net.fenvato.android.SoundManager;
import net.fenvato.android.Sprite2;

import org.json.JSONException;
import org.json.JSONObject;

public final class PuzzleGameView extends GameView {
	private int selectedIndex=-1;	
	/**
	 * Counts the frames drawn while in state 18. The clock is mirrored on even counts, so it flips
	 * every frame.
	 */
	protected int flipCounter=0; 
	/**
	 * Loaded from assets on the first createCustomPaint call and reused by every later paint.
	 */
	Typeface typeface=null;
	/**
	 * Holds Particle objects drawn by drawStateUi. setState empties it, a new record in state 18
	 * fills it with 20, and onSpriteOffScreen replaces any particle that leaves.
	 */
	protected List particles = new ArrayList();
	
	@Override public final int[] getGameTypes(){
		// These are the two gameType values used throughout: 0 against the time, 1 individual
		// puzzles.
		return new int[] {1, 0};
	}
	
	/***** MINIGAME-SPECIFIC METHODS *****/
	
	private Sprite2 createSoundButton(int xPos, int yPos){
		// The three frames line up with setSoundMode's modes 0, 1 and 2, and the button opens on
		// the current soundMode.
		return createButtonGroup(new int[] {
				R.drawable.altavoces_on,
				R.drawable.boton_music_off,
				R.drawable.altavoces_off}, xPos, yPos,3,soundMode);
	}
	
	private Sprite2 createDifficultyButton(int xPos, int yPos,int code,int frame){
		// The five frames follow difficulty levels 0 to 4 in the same order as getDifficultyName.
		return createButtonGroup(new int[] {
				R.drawable.bt_switch_easy,
				R.drawable.bt_switch_medium,
				R.drawable.bt_switch_hard,
				R.drawable.bt_switch_very_hard,
				R.drawable.bt_switch_nighmare}, xPos, yPos,code,frame);
	}
	
	@Override
	protected final void clearGameButtons(){
		gameButtons.clear();
		// yMargin is one fifth of the height, so the difficulty switch sits at height/6.
		int yMargin=getHeight()/5;
		gameButtons.add(createDifficultyButton(getWidth()/2, yMargin*5/6, 2, subLevel));
		// levelGroup is zeroed here, so the submit check below depends only on state being 10.
		levelGroup=0;
		if (state==11)
			gameButtons.add(createBitmapButton(R.drawable.boton_adelante, getWidth(), getHeight(),19));
		// Only this bitmap's height is used, to raise the submit button by half a button above the
		// bottom edge.
		Bitmap button = BitmapPool.getBitmap(R.drawable.boton_atras);
		if (state==10 && levelGroup==0){
			gameButtons.add(createBitmapButton(R.drawable.boton_submit, getWidth()/2, getHeight()-button.getHeight()/2,20));
		}
		gameButtons.add(createBitmapButton(R.drawable.boton_atras, 0, getHeight(),4));
	}
	
	@Override
	protected final void clearEndButtons(){
		endButtons.clear();
		// Example: height 1000 gives baseY 200, gap 800 and h 400. The first button goes at y 320
		// and the second at 400+300=700.
		float gap = getHeight()-baseY;
		int h = Math.round(gap/2);
		endButtons.add(createCharButton(R.drawable.bt_individual_puzzles, getWidth()/2, baseY*8/5, 11));
		endButtons.add(createCharButton(R.drawable.bt_clock, getWidth()/2, h+baseY*3/2, 12));
		endButtons.add(createBitmapButton(R.drawable.boton_atras, 0, getHeight(),4));
	}
	
	@Override
	public final void handleBack(){
		// States 8, 9 and 18 go to 12 for gameType 0 and to 13 otherwise. States 1 and 6 go to 2
		// and open a confirmation dialog keyed by mode.
		if (this.state==8 || this.state==9 || this.state==18){
			if (gameType!=0)
				setState(13);
			else
				setState(12);
			}
		else if (this.state==1 || this.state==6){
			setState(2);
			activity.showConfirmDialog((gameType==0)?1:0);
		}
		else {
			super.handleBack();
		}
			
	}
	
	/**
	 * stars holds the star count (0..3) that drawStateUi passes to drawStarsLabel. It is 0 only
	 * when score is not positive, and gameType 1 always starts from 3.
	 */
	@Override
	protected final void rateStars(){
		if (score>0){
			// With no board, stars keeps whatever value it had before.
			if (this.board!=null){
				if (gameType==1)
					stars=3;
				else {
					// getTimeBonus() is a divisor here, so it must be non-zero. Example: a bonus
					// of 1000 with hits=6 gives (60000+6000)/6000 = 11, so 11+ hits earn 3, 5..10
					// earn 2, and fewer earn 1.
					int threeStarHits=(60*1000+hits*board.getTimeBonus())/(board.getTimeBonus()*6);
					if (hits>=threeStarHits)
						stars=3;
					else if (hits>=threeStarHits/2)
						stars=2;
					else
						stars=1;
				}
				// The error allowance grows with hits. Example: hits 6 and threshold 2 give 12, so
				// more than 4 errors drop a star, more than 8 a second, and more than 12 a third.
				int maxErrors=hits*board.getFaultThreshold();
				if (errors>maxErrors/3) stars--; //1 penalización por cada error por encima del umbral de fallos mínimo para N estrellas
				if (errors>maxErrors*2/3) stars--;
				if (errors>maxErrors) stars--;
				// The floor keeps a positive score at no fewer than one star.
				if (stars<=0)
					stars=1;
			}			
		}
		else
			stars=0;
	}
	
	@Override protected final void finishRound(){ 
		newRecord=false;
		// stars must be recomputed before saveScore, because it is stored with the score.
		rateStars();
		if (state==18) {
			// The record key is roundNumber in gameType 1 and the hit count in gameType 0, the
			// same level submitCurrentScore reports.
			int r=roundNumber;
			if (gameType==0){
				r=getHits();				
			}
			int bestScore=ScoreDatabase.getBestScore(r, difficulty, gameType);
			// Only a strictly higher score counts, so tying the best score neither plays sound 19
			// nor saves.
			if (score>bestScore && score>0){
				newRecord=true;
				SoundManager.playSound(19);
				ScoreDatabase.saveScore(r,difficulty, gameType,score,stars);
			}
		}	
	}	
	
	/**
	 * Lets the finished board go, so that its tile bitmaps can be collected before the next board
	 * is cut.
	 */
	private void prepareRound(){
		board=null;
	}
	
	@Override
	protected final void nextPuzzle(){ 
		super.nextPuzzle();
		// gameType 1 stops once ten hits are counted. Otherwise hits rises before the board is
		// built, so the first puzzle sees hits 1.
		if (hits>=10 && gameType==1){
			setState(18);
			SoundManager.playSound(18);
		}	
		else {
			hits++;
			try{
				prepareRound();
				touchDelay=250;
				int offset=getDifficulty();
				if (gameType==0){
					// Difficulty rises by one every three puzzles. Example: difficulty 1 and hits
					// 7 give offset 1+(6/3)=3.
					offset+=(getHits()-1)/3;
					board = new PuzzleBoard(this,offset);
				}
				else {
					offset+=(getRound()-1)/3;
					// Round numbers are 1-based, so round 1 uses animal image 0.
					board = new PuzzleBoard(this,PuzzleBoard.getAnimalImage(roundNumber-1),offset);
				}
			}
			catch(OutOfMemoryError ex){
				Log.e("GameView", "createCard::Error de memoria", ex);
				setState(19);
			}
			catch(Exception ex){
				Log.e("GameView", "createCard::Excepción", ex);
				setState(19);
			}				
		} 
	}
	
	@Override
	protected final void adjustTextSize(){
		// Runs only while textSize is still 50. It shrinks the size one step at a time until a
		// sample line fits the width; the sample uses the longest difficulty name and a
		// five-character score.
		if (textSize==50){
			Paint p =new Paint();
			p.setColor(Color.WHITE);
			p.setAlpha(0xff);
			p.setAntiAlias(true);
			p.setTypeface(this.getTypeface());
			p.setTextSize(textSize);
			String name  = getResourceString(R.string.difficulty)+": "+getResourceString(R.string.the_most_difficult)+" - "+getResourceString(R.string.score)+": XXXXX";
			int w = getWidth();
			while(w<measureText(name,p)){
				textSize--;
				p.setTextSize(textSize);				
			}
		}		
	}
	
	public PuzzleGameView (Context context) {
		super(context);
		init(context);
	}
	
	@Override
	public final Paint createCustomPaint(){
		Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		myPaint.setColor(0xFF05088C);
		myPaint.setAlpha(0xff);
		myPaint.setAntiAlias(true);
		if (typeface==null)
			typeface=Typeface.createFromAsset(activity.getAssets(), "fonts/robin_schooler.ttf");
		myPaint.setTypeface(typeface);
		myPaint.setTextSize(textSize);
		return myPaint;
	}
	
	@Override public final void submitCurrentScore(){
		// Reports the same level key that finishRound saves under.
		if (gameType==0)
			submitScore(getHits());
		else
			submitScore(this.roundNumber);
	}
	
	@Override public final int getRowsPerPage(){
		// Matches the two rows of three tiles that clearResultButtons lays out per page.
		return 2;
	}
	
	@Override protected final LabeledTile createLabeledTile(int level,
												final int bestScore,
												final int bestStars,
												final float x, 
												final float y, 
												final int lastPlayed){
		LabeledTile tile=null;
		Bitmap aux =null;
		// Levels come from the first layout table, the same one getLevelIds returns.
		int[] cards = CardLayouts.layouts[0];
		// level is 1-based. A tile is returned only for a level within the layout, null otherwise.
		if (level-1<cards.length){
			Bitmap imgCard = loadBitmap(cards[level-1]);
			if (level<=lastPlayed+1){
				// A best score of 0 (never played) shows the card as a black silhouette, multiplied
				// with black.
				// Cards past lastPlayed+1 show a lock and are disabled.
				if (bestScore==0){
					// Draw the card as a black silhouette
					aux = Bitmap.createBitmap(imgCard.getWidth(), imgCard.getHeight(), imgCard.getConfig());
					Rect rect = new Rect(0, 0, imgCard.getWidth(), imgCard.getHeight());
					final Canvas canvas = new Canvas(aux);
					PorterDuff.Mode blendMode = PorterDuff.Mode.MULTIPLY; 
					BitmapDrawable drawable= new BitmapDrawable(imgCard);									
					drawable.setColorFilter(Color.BLACK, blendMode);
					drawable.setFilterBitmap(true);
					drawable.setBounds(rect);
					drawable.draw(canvas);
				}
				else {
					aux = imgCard;
				}
			}
			else {
				aux=BitmapPool.getBitmap(R.drawable.lock);
			}
			// The tile is the card back with the picture, or the lock, scaled to a square 3/4 of
			// the back's width laid over it.
			Bitmap back = BitmapPool.getBitmap(R.drawable.btn_card);
			int w=back.getWidth()*3/4;
			aux=CardLayouts.overlayBitmap(back, Bitmap.createScaledBitmap(aux, w, w, true));
			// The tile's type code depends on state: 20 in state 20, 25 in state 21, and 15
			// otherwise.
			int typeId=15;
			if (state==20) typeId=20;
			else if (state==21) typeId=25;						
			tile = new LabeledTile(this,x,y,aux,typeId,level,""+bestScore,bestStars);
			if (level> lastPlayed+1) tile.setEnabled(false);
		}
		return tile;
	}
	
	@Override protected final void onTap(float x, float y){
		// Taps reach the board only in states 1, 6 and 7. In gameType 0 they are also ignored
		// until the timer exists and more than 600 ms have elapsed.
		if (board!=null && (this.state==1 || this.state==7 || this.state==6) 
				&& (this.gameType==1 || (this.timerTask!=null && this.timerTask.getElapsedMillis()>600)))
			board.onTouch(x, y);
	}	
	
	@Override protected final void init(Context context)
	{
		// Both fields are set before super.init runs, so they already hold these values during it.
		this.gameType=CardLayouts.layouts[0][0];
		this.levelGroup=0;
		super.init(context);
	}
	
	@Override protected final void drawLocalScores(Canvas g){
		levelGroup=0;
		drawResource(g, R.string.score, getWidth()/2, baseY/3);
		super.drawLocalScores(g);
	}
	
	@Override
	public final void drawScores(Canvas g,int n){
		Paint p = createInkPaint();		
		// Rows are spaced at 4/3 of the ink text height.
		float step = 4*getTextHeight(p)/3 ;
		float x=getWidth()*0.05f;
		// The weights add to 0.9. With x starting at 0.05, the right edges of the columns fall at
		// 0.15, 0.30, 0.60 and 0.95 of the width.
		float []weights={0.10f,0.15f,0.3f,0.35f};
		String[]labels={getText(14),getText(15),getText(16),getText(17)};
		String text = getText(18);
		String strTotal= getText(19);
		String strPages= getText(20);
		drawShadowText(g,"Highscores", getWidth()/2, baseY/3);
		// Ten entries per page: page 2 starts numbering at 11.
		int position=1+(n-1)*10;
		int top = baseY;
		try{
			if (scores==null || scores.length()==0){
				top += step;
				drawCenteredText(g, text,  getWidth()/2, top);						
			}
			else {
				Paint pb = createLabelPaint();
				for (int i=0;i<labels.length;i++){
					x+=weights[i]*getWidth();
					String label = labels[i];
					float offset = x-measureText(label, pb);
					g.drawText(label,offset,baseY, pb);
				}	
				
				for (int i=0;i<scores.length();i++){
					x=getWidth()*0.05f;
					top+=step;
					JSONObject obj = scores.getJSONObject(i);
					// An entry without an id carries a message, which is drawn below the table. Id
					// -1 means no data, and id -2 is the footer with totals.
					if (JsonUtil.getInt(obj, "id")==JsonUtil.invalidValue)
					{
						message=JsonUtil.getString(obj, "msg");						
					}
					else if (obj.getInt("id")==-1){
						drawCenteredText(g, text,  getWidth()/2, getHeight()/2);		
						break;				
					}
					else if (obj.getInt("id")>=0){
						// each column is right-aligned at its cumulative weight
						String txt = ""+position;
						x+=weights[0]*getWidth();
						g.drawText(txt,x-measureText(txt,p),top, p);
						txt="" + obj.getInt("level");
						x+=weights[1]*getWidth();
						g.drawText(txt,x-measureText(txt,p),top, p);
						txt=""+obj.getString("user");
						x+=weights[2]*getWidth();
						g.drawText(txt,x-measureText(txt,p),top, p);
						txt=""+obj.getInt("score");
						x+=weights[3]*getWidth();
						g.drawText(txt,x-measureText(txt,p),top, p);
						position++;
					}	
					else if (obj.getInt("id")==-2){
						int totalRegs = obj.getInt("total_regs");
						// Stored for the next-page button test below.
						totalPages=obj.getInt("total_pags");
						top+=step;
						drawCenteredText(g, strTotal+":"+totalRegs+" "+strPages+": "+n+"/"+totalPages,  getWidth()/2, top);							
					}						
				}				
			}
		}
		catch(JSONException ex ){
			drawCenteredText(g, getErrorMessage(1),  getWidth()/2, getHeight()/2);
		}
		top += step;
		if (message!=null){
			drawCenteredText(g, message,  getWidth()/2, top);
		}
		// The next-page button (code 19) is drawn and enabled only while more pages remain. Every
		// other button is always drawn.
		for (int i=gameButtons.size()-1;i>=0;i--){
			Sprite2 button = (Sprite2) gameButtons.get(i);
			if (button.getCode()==19){
				if (totalPages>page){
					button.draw(g);
					button.setEnabled(true);
				}
				else
					button.setEnabled(false);
			}
			else 
				button.draw(g);
		}
	}
	
	@Override
	public final void drawStarsLabel(Canvas g,int stars,int x,int y,int width,int height){
		// Each star is a square whose side is the smaller of width and height, and y is the bottom
		// of the area. Example: width 700 and height 100 give side 100 and startX 300, so stars
		// start at x, x+300 and x+600.
		int side = Math.min(width, height);
		int startX=(width-side)/2;
		int startY=(height-side)/2;
		float k = side*0.02f;
		int margin=Math.round(k);
		BitmapPool.getBitmap(R.drawable.star_win);
		int top = y-height;
		for (int i=0;i<3;i++){
			Rect rect = new Rect(x, top, x+side, top+side);
			// The margin is 2% of the side, and half of it is inset on each edge.
			rect.inset(margin/2, margin/2);
			rect.offset(0, startY);
			// The first `stars` slots get the winning image and the rest the losing one.
			if (i<stars)
				drawTinted(g, BitmapPool.getBitmap(R.drawable.star_win), rect);
			else
				drawTinted(g, BitmapPool.getBitmap(R.drawable.star_lose), rect);
			x+=startX;
		}		
	}
	
	@Override
	public final void onSpriteOffScreen(LabelSprite sprite){
		// Replacing each particle that leaves keeps the count constant, and the new one starts at
		// a random x on the top edge.
		particles.remove(sprite);
		particles.add(new Particle(this,CardLayouts.randomIndex(getWidth()),0));	
	}
	
	public final void applySettings(Context context ){
		// The soundManager field is set here, and drawExtraButtons reads the song title from it.
		SoundManager.setState(soundMode);
		this.soundManager=MusicManager.getInstance(context);
		if (SoundManager.getState()==0){
			SoundManager.resumeMusic();
		}	
		// If SoundManager reports a different state, that state is adopted. The visible button set
		// is then rebuilt so the sound button shows the right frame: menu buttons in state 0,
		// extra buttons in state 16.
		if (soundMode!=SoundManager.getState()){
			setSoundMode(SoundManager.getState());
			if (state==0) clearMenuButtons();
			else if (state==16) clearExtraButtons();
		}
			
	}
	
	@Override
	protected final void drawOverlay(Canvas g){
		float gap = getTitleHeight();
		int sep = 3;//Número de separadores en línea superior
		int top=0;
		// The text lines start below three half title heights plus one spaced light-text line.
		top+=sep*gap/2;
		int step = Math.round(getLightTextHeight()*4/3);
		top+=step;
		if (gameType==0) {
			drawWrappedText(g,getResourceString(R.string.level)+": "+this.getHits()+" - "+
								getResourceString(R.string.attempts)+": "+misses+" - "+
								getResourceString(R.string.faults)+": "+errors,
								5, top,false);
		}
		else {
			drawWrappedText(g,getResourceString(R.string.level)+": "+roundNumber+" - "+
					getResourceString(R.string.attempts)+": "+misses+" - "+
					getResourceString(R.string.faults)+": "+errors,
					5, top,false);			
		}
		top+=gap;
		String level =getDifficultyName(difficulty);
		drawWrappedText(g, getResourceString(R.string.difficulty)+": "+level+" - "+
							getResourceString(R.string.score)+": "+score, 
							5, top,false); 
		if (gameType==0) {
			Bitmap clock = BitmapPool.getBitmap(R.drawable.clock);
			int clockW=Math.round(this.getLightTextHeight());
			int clockH=Math.round((float)clockW/clock.getWidth()*clock.getHeight());
			
			if (this.state!=18 ){
				Rect clockRect=BitmapDrawer.drawBitmapAt(g, clock, clockW, clockH);
				int START=-90;//angulo donde empezar a pintar el arco desde la vertical (posición de las 12 en punto horaria en grados) 
				// Example: 30000 ms remaining gives a 180 degree red wedge.
				int sweep=timeRemaining*360/(60*1000);//TIMEOUT en mili-segundos
				Paint arcPaint= new Paint();
			    arcPaint.setColor(Color.RED);		   
			    RectF clockArcRect = new RectF();
			    int clockArcW=clockRect.right-clockRect.left;
			    // The arc square is as wide as the clock and aligned to its bottom edge.
			    Rect rr = new Rect(clockRect.left, clockRect.bottom-clockArcW, clockRect.right, clockRect.bottom);
			    int margin=Math.round(clockArcW*0.1f);
			    rr.inset(margin, margin);//hace el círculo más pequeño l/10 a los lados
			    clockArcRect.set(rr);
			    g.drawArc(clockArcRect, START, sweep, true, arcPaint);
			}
			else {
				// In state 18 no arc is drawn. The clock alternates between mirrored and normal on
				// each call.
				if (flipCounter%2==0){
					Matrix matrix = new Matrix();
					matrix.preScale(-1.0f, 1.0f);
					// recreate the new Bitmap
					clock = Bitmap.createBitmap(clock, 0, 0, clock.getWidth(), clock.getHeight(), matrix, false);
				}
				flipCounter++;
				BitmapDrawer.drawBitmapAt(g, clock, clockW, clockH);
			}
			
		}
	}
	
	@Override protected final int[] getLevelIds(){
		return CardLayouts.layouts[0];
	}
	
	@Override protected final int getGameCode(){
		// This code is sent to the score server by fetchScores.
		return 4;
	}
	
	@Override
	public final void setSoundMode(int mode){
		soundMode=mode;
		activity.setSound(mode);
		// applySettings calls setSoundMode again only when SoundManager's state differs from
		// soundMode. Both are 0 here, so the call does not recurse.
		if (mode==0){
			SoundManager.setState(0);
			applySettings(activity.getApplicationContext());
			SoundManager.resumeMusic();
		}
		else if (mode==1){
			SoundManager.setState(1);
			SoundManager.pauseMusic();
		}
		else {
			SoundManager.setState(2);
			SoundManager.stopSounds();	
			SoundManager.release();			
		}
	}

	@Override
	public final void drawGameScreen(Canvas g){
		// The title text depends on state: text 5 in state 20, "Highscores" plus text 2 in state
		// 21, and text 1 otherwise.
		if (state==20)
			drawShadowText(g, getText(5), getWidth()/2, baseY*2/5);	
		else if (state==21){
			drawShadowText(g,"Highscores", getWidth()/2, baseY*2/5);
			drawCenteredText(g, getText(2),  getWidth()/2, Math.round(baseY-getTitleHeight()));						
		}else
			drawShadowText(g, getText(1), getWidth()/2, baseY*2/5);	
		String level = getDifficultyName(difficulty);
		String gm = getModeName(gameType);
		float height = getTitleHeight();
		float y=baseY*3/5;
		drawWrappedText(g, getResourceString(R.string.difficulty)+": "+level, getWidth()/2, Math.round(y), true);
		y+=height;
		drawWrappedText(g, getResourceString(R.string.game_mode)+": "+gm, getWidth()/2, (int)y, true);
		for(int i=resultButtons.size()-1;i>=0;i--){
			Sprite2 button= (Sprite2) resultButtons.get(i);
			button.draw(g);
		}
	}
	
	@Override
	protected final void drawExtraButtons(Canvas g){
		super.drawExtraButtons(g);
		// These match clearExtraButtons: five slots below baseY, with the music button centred at
		// baseY+2*size. The title goes half a button and one title height below that.
		float size=((float)getHeight()-baseY)/5;
		float y=baseY+size*2;
		float th=this.getTitleHeight();
		Bitmap bt = BitmapPool.getBitmap(R.drawable.boton_chg_music);
		y=y+bt.getHeight()/2+th;
		drawCenteredText(g, soundManager.getSongTitle(),  getWidth()/2, Math.round(y));
	}
	
	@Override protected final void drawStateUi(Canvas g){
		
		if (board!=null){
			board.drawBoard(g);
		}
		// In states 18 and 19, gameType 1 shows the finished picture with its border; the other
		// mode shows the timeout or unavailable message.
		if (state==18 || state==19){
			int id=R.string.timeout;
			if (state==19) id=R.string.not_available_card;
			int deltaY=(int)this.getLightTextHeight();
			if (this.gameType==1){
				if (board instanceof PuzzleBoard){
					((PuzzleBoard)board).drawBorder(g);
					((PuzzleBoard)board).drawBoardImage(g);
				}
			}
			else {
				this.drawResource(g, id, g.getWidth()/2, baseY+deltaY*2);
			}
			if (newRecord){
				this.drawResource(g, R.string.new_record, g.getWidth()/2, baseY+deltaY);
			}
			float margin = getWidth()*0.15f;
			float width = getWidth()*0.70f;
			float ht = g.getHeight()/8;
			// The stars band starts 15% from the left, is 70% of the width and one eighth of the
			// height tall, and ends at 3/4 of the height.
			drawStarsLabel(g, stars, Math.round(margin), g.getHeight()*3/4, Math.round(width), Math.round(ht));
		}
		if (particles!=null && particles.size()>0){
			for (int i=0;i<particles.size();i++){
				Particle particle =(Particle) particles.get(i);
				particle.draw(g);
			}
			Particle.drawAll(g);
		}
		this.drawPopups(g);
		
		for(int i=gameButtons.size()-1;i>=0;i--){
			Sprite2 button= (Sprite2) gameButtons.get(i);
			// The submit button (code 20) is drawn and enabled only after a new record.
			if (button.getCode()==20){
				if (newRecord){
					button.draw(g);					
					button.setEnabled(true);
				}
				else
					button.setEnabled(false);
			}
			else button.draw(g);
		}
	}
	
	@Override public final void setDifficulty(int level){ 
		super.setDifficulty(level);
		// The toast needs the activity, so it is skipped before one is attached. It shows the
		// column and row counts that PuzzleBoard gives for the level.
		if (activity!=null){
			String cols=PuzzleBoard.getColumns(level)+"";
			String rows=PuzzleBoard.getRows(level)+"";			
			String legend = getResourceString(R.string.difficulty)+":"+getDifficultyName(level)+" "+
							getResourceString(R.string.columns)+": "+cols+" "+
							getResourceString(R.string.rows)+": "+rows;
			activity.showToast(legend);
			
		}
	}
	
	@Override public final void selectSong(int song){
		MusicManager.setMusicTrack(song);
		MusicManager.resumeMusic();
		activity.setSong(song);
	}	
	
	@Override protected final void drawPlayfield(Canvas g){
	
		try{
			if (timeRemaining<=0 && this.gameType==0){
				// The round ends on timeout only when the board is not in state 5, which also
				// stops the timer.
				if (!board.isState(5)){
					setState(18);
					timerTask.stop();
					SoundManager.playSound(17);
				}
			}
			else {
				if (board!=null ) {
					board.draw(g);					
				}	
				this.drawPopups(g);
			}
		}						
		catch(OutOfMemoryError ex){
			Log.e("GameView", "game::Error de memoria", ex);
			setState(19);
		}
		catch(Exception ex){
			Log.e("GameView", "game::Excepción", ex);
			setState(19);
		}
		
	}	
	
	@Override
	public final void setState(int s)
	{
		// Every state change resets levelGroup and drops all particles.
		this.levelGroup=0;
		if (particles!=null)
			particles.clear();		
		// Codes 22 and 21 are both redirected to 11, and the scores are then reloaded.
		if (s==22 || s==21){
			setState(11);
			reloadScores();
		}
		else {
			// In gameType 1, state 8 becomes 18.
			if (s==8 && this.gameType!=0){
				s=18;
			}
			if (s==18)
			{
				super.setState(s);
				// newRecord is read after super.setState returns, so any value set during that
				// call applies.
				if (newRecord){
					particles.clear();
					Particle.reset();
					for (int i=0;i<20;i++){
						particles.add(new Particle(this,getWidth()/2,getHeight()/2));						
					}
					
				}					
			}
			else
				super.setState(s);
		
		}
		
	}
	
	@Override
	protected final void clearResultButtons(int row){
		// Only gameType other than 0 gets level tiles. gameType 0 goes straight to state 1.
		if (gameType!=0){
			List c= ScoreDatabase.getScoreList(this.gameType,this.difficulty, row-1);
			for (int j=0;j<c.size();j++){
				Log.d("GameView", "lista ("+j+")="+c.get(j));
			}
			int lastPlayed=maxLeadingNumber(c);
			Bitmap button = BitmapPool.getBitmap(R.drawable.boton_atras);
			resultButtons.clear();
			// The space above the back button is split into thirds, and one third is the row
			// pitch.
			float th = (getHeight()-button.getHeight())/3;
			int top = baseY+Math.round(th/3);
			for (int i=0;i<2;i++){
				this.layoutItems(top,row, c, lastPlayed);
				row+=3;
				top+=th;
			}
			// row has moved on by the two rows of 3 laid out above: the first page started at 1
			if (row-6==1){
				// The back button uses code 14 on the first page and 17 on later pages.
				resultButtons.add(createBitmapButton(R.drawable.boton_atras, 0, getHeight(),14));
			}
			else {
				resultButtons.add(createBitmapButton(R.drawable.boton_atras, 0, getHeight(),17));			
			}
			// pos counts the levels through the end of this page. Example: starting at row 1
			// leaves row 7 and pos 6, so forward (code 16) appears only if there are more than 6
			// levels.
			int pos = row-1;
			if (pos<CardLayouts.layouts[0].length){
				resultButtons.add(createBitmapButton(R.drawable.boton_adelante, getWidth(), getHeight(),16));
			}
			if (gameType==0 && state!=20)
				resultButtons.add(createBitmapButton(R.drawable.boton_submit,getWidth()/2,getHeight(),24));
			return;
		}
		setState(1);
	}
	
	@Override public final int getBaseY(){
		// baseY is the bottom of the top fifth of the view.
		return getHeight()/5;		
	}
	
	@Override
	public final boolean onTouchEvent(final MotionEvent event){
		try{
			// Touch handling holds the surface holder's monitor, so it does not interleave with
			// other code synchronized on the same holder.
			synchronized(getHolder()){				
				final float x=event.getX();
				final float y =event.getY();
				int actionID = event.getAction();
				
				// Drags and releases go to the puzzle board before the base class handles the
				// event.
				if (board!=null && 
					board instanceof PuzzleBoard){
					PuzzleBoard pb = (PuzzleBoard) board;
					if( actionID==MotionEvent.ACTION_MOVE){//arrastrando
						pb.dragPicked(x, y );
					}else if( actionID==MotionEvent.ACTION_UP){
						pb.onRelease(x, y);
					}
				}
				super.onTouchEvent(event);
			}
		}
		catch(OutOfMemoryError ex){
			Log.e("GameView", "onTouchEvent::Error de memoria", ex);
			setState(19);
		}
		catch(Exception ex){
			Log.e("GameView", "onTouchEvent::Excepción", ex);
			setState(19);
		}
		// The event is always reported as consumed, even after a failure that switched to state
		// 19.
		return true;
	}
	
	@Override public final void submitScore(int level){
		// States 20 and 10 submit the stored top summary, which is split at an underscore into the
		// first and second values sent. A null summary shows a toast instead.
		if (state==20 || state==10){
			String data = ScoreDatabase.getTopScoreSummary(this.levelGroup, this.subLevel);
			if (data==null){
				activity.showToast(getText(22));
			}
			else {
				String []tokens=data.split("_");
				activity.onGameEvent(tokens[0],levelGroup,subLevel,tokens[1]);				
			}
		}
		else if (state==18){
			activity.onGameEvent(level+"", gameType , difficulty, ""+this.score);
		}
	}
	
	@Override public final void fetchScores(int level){
		message=null;
		this.levelGroup=0;
		// The request carries the page, the game code, levelGroup and subLevel, in that order.
		new ServerTask(this,0).execute(new Integer[] {this.page,getGameCode(), this.levelGroup,this.subLevel });
		if (message!=null)
			activity.showToast(message);
	}
	
	@Override
	public final String getErrorMessage(int code){
		// Codes 0 to 3 map to messages, and any other code gives an empty string.
		return code==0
				?getResourceString(R.string.error_cnx)
				:code==1 
					?getResourceString(R.string.error_parsing) 
					:code==2
						?getResourceString(R.string.error_illegal_nickname) 
						:code==3
							?getResourceString(R.string.error_missing_nickname) 
							:"";
	}
	
	@Override public final String getDifficultyName(int level){
		String gt=null;
		// Levels outside 0 to 4 give null.
		switch(level){
			case 0:gt=getResourceString(R.string.easy);break;
			case 1:gt=getResourceString(R.string.medium);break;
			case 2:gt=getResourceString(R.string.hard);break;	
			case 3:gt=getResourceString(R.string.very_hard);break;
			case 4:gt=getResourceString(R.string.the_most_difficult);break;
		}		
		return gt;
		
	}
	
	@Override public final String getModeName(int mode){
		String gt=null;
		switch(mode){
			case 0:gt=getResourceString(R.string.against_the_time);break;
			case 1:gt=getResourceString(R.string.individual_puzzles);break;
		}
		return gt;
	}
	
	/***** /MINIGAME-SPECIFIC METHODS *****/
	
	/***** GameView methods reimplementation *****/
	
	@Override protected final void clearMenuButtons(){
		menuButtons.clear();
		menuButtons.add(createBitmapButton(R.drawable.boton_ajustes, getWidth()/2, getHeight(),10));
		menuButtons.add(createBitmapButton(R.drawable.boton_adelante, getWidth(), getHeight(),14));
		menuButtons.add(createSoundButton( 0, getHeight()));
		Bitmap b = BitmapPool.getBitmap(R.drawable.boton_ajustes);
		Bitmap ln = BitmapPool.getBitmap(R.drawable.by_garlelia);
		// The row of link icons sits above the settings button, raised by half the link image's
		// height.
		int y2=getHeight()-b.getHeight()-ln.getHeight()/2;
		menuButtons.add(createTextButton(R.drawable.by_garlelia, getWidth()/2, y2,"https://sites.google.com/site/example-developer/home"));
		menuButtons.add (createTextButton(R.drawable.icon_facebook, getWidth()*11/14, y2,"http://m.facebook.com/profile.php?id=100000000000000&v=feed&refid=0"));
		menuButtons.add(createTextButton(R.drawable.icon_twitter, getWidth()*13/14 , y2,"https://mobile.twitter.com/example_developer"));
		
	}
	
	@Override
	public final Bitmap loadBitmap(int resId){
		// -1 means no image and gives null instead of a pool lookup.
		return (resId!=-1?BitmapPool.getBitmap(resId):null);
	}
	
	@Override protected final void clearExtraButtons(){
		extraButtons.clear();
		int cntCards=5;
		float y=baseY;
		// The area below baseY is split into five equal slots. The music and difficulty buttons
		// open on the current track index and difficulty.
		float size=(getHeight()-y)/cntCards;
		extraButtons.add(createBitmapButton(R.drawable.boton_score, getWidth()/2,baseY, 8));
		extraButtons.add(createBitmapButton(R.drawable.boton_highscores, getWidth()/2,Math.round(y+size), 9));
		extraButtons.add(createButtonGroup(new int[] {
						R.drawable.boton_chg_music,
						R.drawable.boton_chg_music,
						R.drawable.boton_chg_music,
						R.drawable.boton_chg_music},getWidth()/2, Math.round(y+size*2),8,SoundManager.getMusicIndex()));
		extraButtons.add(createDifficultyButton(getWidth()/2, Math.round(y+size*3), 5,this.difficulty));
		extraButtons.add(createSoundButton(getWidth()/2, getHeight()));
		extraButtons.add(createBitmapButton(R.drawable.boton_atras, 0, getHeight(), 4));
	}
		
	@Override
	protected final void resetGameButtons(){
		gameButtons.clear();
		// Forward (code 6) appears only while more levels remain after roundNumber. Retry is left
		// out in state 19.
		if (this.roundNumber<CardLayouts.layouts[0].length ){
			gameButtons.add(createBitmapButton(R.drawable.boton_adelante, getWidth(), getHeight(),6));
		}
		if (gameType==0 && newRecord )
			gameButtons.add(createBitmapButton(R.drawable.boton_submit,getWidth()/2,getHeight()/2,20));
		if (state!=19){
			gameButtons.add(createBitmapButton(R.drawable.boton_retry, getWidth()/2, getHeight(),7));
		}
		gameButtons.add(createBitmapButton(R.drawable.boton_atras, 0, getHeight(),4));	
	}
	
	@Override
	protected final void clearActiveButtons(){
		gameButtons.clear();
		gameButtons.add(createBitmapButton(R.drawable.boton_atras, 0, getHeight(),4));
		gameButtons.add(createBitmapButton(R.drawable.boton_adelante, getWidth(), getHeight(),21));	
	}
	
	
	/***** /GameView methods reimplementation *****/

}
