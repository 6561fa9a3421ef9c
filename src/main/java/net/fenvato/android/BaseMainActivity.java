/*
 * Hosts the game screen as an Android activity: onCreate applies the fullscreen helper and then
 * builds a vertical layout with a banner ad strip on top and the game area below, the two
 * splitting the display height. Player settings such as sound, background, difficulty, song,
 * extras and nickname are stored in this activity's private preferences, and each write is
 * committed at once. The confirmation, nickname, credits and progress dialogs hand this activity
 * to listener objects and share the dialogShown and exitRequested flags. Back-key handling and the
 * lifecycle callbacks drive the attached GameView through its numeric states. The game and sound
 * manager are stopped on stop, on user leave and on destroy, and destroy also releases the sound
 * manager.
 */
package net.fenvato.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public class BaseMainActivity extends Activity
{
	
	protected boolean paused;
	protected MediaPlayer music = null;
	/**
	 * Null until assigned from outside this class; every use here except setGameState and
	 * resumeGame checks it for null first.
	 */
	public GameView game = null;
	protected ProgressDialog progressDialog;
	protected ProgressThread loader;
	/**
	 * Set when showConfirmDialog or showCreditsDialog opens a dialog; while it is true
	 * showConfirmDialog does nothing, and nothing in this class clears it.
	 */
	protected boolean dialogShown = false;
	
	protected boolean exitRequested = false;
	/**
	 * Arms the two-press exit on the back key; onCreate, onStart, onResume and resetBackFlag clear
	 * it so that the next back press warns again.
	 */
	protected boolean backPressed = false;
	
	protected LinearLayout layout = null;	
	protected RelativeLayout adLayout = null;
	protected RelativeLayout gameLayout = null;
	protected AdView adView = null;
	
	protected TextResources resources = null;
	
	static final int LEVEL_DIALOG_ID = 0;
	
	
	/**
	 * Given to each ProgressThread that onPrepareDialog starts.
	 */
	final Handler handler = new ProgressHandler(this);
	
	/**
	 * Returns -1 while no TextResources are set; initLayout asks for index 1 as the game area
	 * background.
	 */
	public final int getBackgroundId(int index)
	{
		return resources != null ? resources.getBackgroundId(index) : -1;
	}
	
	/**
	 * Read once, by initLayout, when the AdView is built; a subclass can override it to request a
	 * different unit.
	 */
	public String getAdUnitId()
	{
		return "YOUR_AD_UNIT_ID";
	}
	
	public void loadAd(AdView adv)
	{
		if(adv != null)
		{
			AdRequest rq = new AdRequest();
			adv.loadAd(rq);
		}
	}
	
	/**
	 * Ends every line with a newline, the last one included, and returns the builder itself as a
	 * CharSequence. On an IO failure any text read so far is dropped and an empty string is
	 * returned; the reader is closed in either case.
	 */
	private static CharSequence readCredits(Activity activity)
	{
		BufferedReader reader = null;
    	try
		{	
			reader = new BufferedReader(new InputStreamReader(activity.getAssets().open("CREDITS")));
			StringBuilder sb = new StringBuilder();
            String line = null;
			while ((line = reader.readLine()) != null)
			    sb.append(line).append('\n');
			return sb;
		}
		catch (IOException e)
		{}
    	finally
		{
    		closeQuietly(reader);
		}

    	return "";
	}
   
	/**
	 * Tolerates null and swallows close errors, so the finally block in readCredits cannot replace
	 * its return value with an exception.
	 */
	private static void closeQuietly(Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (IOException ignored)
            {}
        }
    }	
	
	/**
	 * getPreferences keeps these keys in a file owned by this activity alone; commit writes
	 * synchronously before returning.
	 */
	private void saveInt(String key, int num)
	{
		SharedPreferences options = getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = options.edit();
		editor.putInt(key, num);
        editor.commit();
	}
	
	private int loadInt(String key, int defaultValue)
	{	
		SharedPreferences options = getPreferences(Context.MODE_PRIVATE);
		return options.getInt(key, defaultValue);
	}
	
	/**
	 * Leaves a game in state 2 alone but pauses music and stops sounds in every case, even when no
	 * game exists.
	 */
	private void stopGame()
	{
		if(game != null && game.getState() != 2)
			game.stopGame();
		
		SoundManager.pauseMusic();
		SoundManager.stopSounds();
	}
	
    public final void saveNickname(String nickname)
    {
    	SharedPreferences options = getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = options.edit();
		editor.putString("nickname", nickname);
        editor.commit();
    }
    
    public final String getNickname()
    {
    	SharedPreferences options = getPreferences(Context.MODE_PRIVATE);
		// Gives "player1" until a nickname has been saved.
		return options.getString("nickname", "player1");
    }
    
    public final String getMessageText(int id)
    {
    	return resources != null ? resources.getMessage(id) : "";
    }
    
    public void onGameEvent(String level, int gameMode, int difficulty, String score){}
    
    protected void initLayout()
    {
    	layout = new LinearLayout(this);
        layout.setGravity(Gravity.TOP);
        layout.setOrientation(LinearLayout.VERTICAL);
        
        LayoutParams parentParam = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        addContentView(layout, parentParam);
               
        adLayout = new RelativeLayout(this);
        gameLayout = new RelativeLayout(this);
        
        Display display = getWindowManager().getDefaultDisplay();
		int WIDTH = display.getWidth();
		int HEIGHT = display.getHeight();
		
		// banner strip scaled from a 320x50 ad
		int adHeight = 50 * WIDTH / 320;
		
		// For a 480x800 display the strip is 50*480/320 = 75 px tall and the game area gets 800-75
		// = 725 px; multiplying before dividing keeps the integer result from truncating 50/320 to
		// 0.
		layout.addView(adLayout, WIDTH, adHeight);
		layout.addView(gameLayout, WIDTH, HEIGHT - adHeight);
		
		gameLayout.setBackgroundResource(getBackgroundId(1));
		
        // The banner is requested right after it is built, before it is added to adLayout.
        adView = new AdView(this, AdSize.BANNER, getAdUnitId());
        adView.setAdListener(new AdCallback(this));
        adView.setVisibility(View.VISIBLE);
    	loadAd(adView);
    	
    	adLayout.addView(adView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

    }
    
    public final void showToast(String text)
	{
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}
    
    public final void resetBackFlag()
    {
    	backPressed = false;
    }
    
    /**
     * Requires game to be set; there is no null check.
     */
    protected final void setGameState(int state)
    {
	    game.setState(state);
    }
    
    /**
     * Saves first, then shows message 10, 11 or 12 for values 0, 2 and 1; any other value is saved
     * without a toast.
     */
    public final void setSound(int value)
    {
    	saveInt("sonido", value);
    	if(value == 0)
			showToast(getMessageText(10));
		else if(value == 2)
    		showToast(getMessageText(11));
    	else if (value == 1)
    		showToast(getMessageText(12));
    }

    public final int getSound()
    {
    	return loadInt("sonido", 0);
    }
    
    public final void setBackground(int index)
    {
    	saveInt("fondo", index);
    }
    
    public final int getDifficulty()
    {
    	return loadInt("dificultad", 1);
    }
    
    public final void setDifficulty(int value)
    {
    	saveInt("dificultad", value);   	
    }
    
    public final int getSong()
    {
    	return loadInt("song", 0);
    }
    
    /**
     * Saves value modulo the track count, so 5 with 3 tracks stores 2, while a negative value
     * stays negative. Nothing is saved when there is no SoundManager instance or track list.
     */
    public final void setSong(int value)
    {
    	SoundManager sm = SoundManager.getInstance();
    	if(sm != null)
    	{
    		int[] songs = sm.getTrackList();
    		if(songs != null)
    			saveInt("song", value % songs.length);
    	}
    }

    public final int getExtras()
    {
    	return loadInt("extras", 0);
    }
    
    /**
     * The builder is created even when no dialog follows. The dialog cannot be cancelled, so it
     * closes only through ModeDialogListener, which gets the mode, or ResetDialogListener.
     */
    public final void showConfirmDialog(int mode)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);				
		if(!dialogShown)
		{
			this.exitRequested = false;
			builder.setTitle(getMessageText(24));
			builder.setCancelable(false);
			builder.setPositiveButton(getMessageText(8), new ModeDialogListener(this, mode));
        	builder.setNegativeButton(getMessageText(9), new ResetDialogListener(this));
			builder.show();

			dialogShown = true;
		}
	}
    public final int getBackground()
    {
    	return loadInt("fondo", 0);
    }
    
    /**
     * Pre-fills the field with the stored nickname and hands the EditText to NameInputListener;
     * dialogShown is left untouched.
     */
    public final void showNicknameDialog()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	EditText input = new EditText(this);
    	builder.setTitle("Change your nickname:");
    	builder.setView(input);
    	input.setText(getNickname());
    	builder.setPositiveButton("Ok", new NameInputListener(this, input));
    	builder.setNegativeButton("Cancel", new DismissDialogListener(this));
    	builder.show();
    }
    
    public final void markExiting()
    {
    	exitRequested = true;
    	paused = false;
    }
    
    /**
     * Not blocked by dialogShown but still sets it, after which showConfirmDialog does nothing.
     * Because it can be cancelled, the back key dismisses it without running QuitDialogListener.
     */
    public final void showCreditsDialog()
    {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		exitRequested = false;
		builder.setTitle(getMessageText(25));
		builder.setCancelable(true);		
		builder.setNegativeButton(getMessageText(26), new QuitDialogListener(this));
		builder.setMessage(readCredits(this));
		builder.show();

		dialogShown = true;
     }    
    
    /**
     * Requires game to be set.
     */
    final protected void resumeGame()
    {
    	game.restorePreviousState();
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Forces portrait after each configuration change this activity receives.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// Runs before super.onCreate and before initLayout adds any content view.
    	FullscreenHelper.applyFullscreen(this);
		
    	super.onCreate(savedInstanceState);
    	
    	initLayout();
    	
    	backPressed = false;
    }
    
    @Override
	protected Dialog onCreateDialog(int id)
	{
    	// The activity builds this dialog once per id and reuses it, while onPrepareDialog runs on
    	// every showing; unknown ids yield null.
    	Dialog dialog = null;
    	switch(id)
    	{
    		case LEVEL_DIALOG_ID:
    			 progressDialog = new ProgressDialog(this);
    		     progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    		     progressDialog.setMessage(getMessageText(7));
    		     dialog = progressDialog;
    			break;
    	}
    	
    	return dialog;
	}
	
    @Override
    public void onDestroy()
    {
    	stopGame();
    	
		SoundManager.release();
    	
    	super.onDestroy();
    }
   
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Returning true consumes the key, and keys not handled below are consumed as well. With
    	// no game, or in state 0, the first back press only warns, and the second stops the game
    	// and passes the key to the default Activity handling. In any other state the game handles
    	// back and the key stops here.
    	boolean rc = true;    	
    	boolean send = false;
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		int state = 0;
    		if(game != null)
    		{
    			state = game.getState();
    		    if(state != 0)
    		    	game.handleBack();
    		}
    		if(state == 0)
    		{
    			// first press only warns, the second one leaves
	    		if(!backPressed)
    			{
    				this.showToast(getMessageText(6));
    				backPressed = true;
        		}
	    		else
	    		{
	    			if(game != null)
	    				game.stopGame();
	    			
	    			send = true;
	         	}
	    		
	    		if(send)
	    		{
		    		rc = super.onKeyDown(keyCode, event);
	    		}
	    		    		
	    	}
    	}
    	else if(keyCode == KeyEvent.KEYCODE_MENU)
    	{
    		// Menu always calls goBack on the game before the default handling.
    		if(game != null)
        		game.goBack();

			rc = super.onKeyDown(keyCode, event);
    	}
    	else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			// Makes the volume keys adjust the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			rc = super.onKeyDown(keyCode, event);
		}
    	
    	return rc;
    }
    
    @Override
	public void onPause()
    {
    	super.onPause();
    }
    
    @Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
    	switch(id)
    	{
    		case LEVEL_DIALOG_ID:
    			// progressDialog was assigned in onCreateDialog, which runs before the first
    			// preparation. Each showing resets progress to 0 and starts a new ProgressThread
    			// with the shared handler.
    			progressDialog.setProgress(0);
    		    loader = new ProgressThread(this, handler);
    		    loader.start();
    			break;
    	}
	}
    
    @Override
    public void onResume()
    {
    	backPressed = false;
	    
	    // If the game is in state 2 on return, a mode 0 confirmation is shown before
	    // super.onResume.
	    if(game != null && game.getState() == 2)
	    {
	    	showConfirmDialog(0);
	    }
	    	
    	super.onResume();

    }

    
    @Override
	public void onStart()
	{
    	backPressed = false;
		super.onStart();
	}
    
	@Override
	public void onStop()
	{
		stopGame();
		
		super.onStop();
	}
	
	@Override
	public void onUserLeaveHint()
	{
		stopGame();
		
		super.onUserLeaveHint();
	}

}
