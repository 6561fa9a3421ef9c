package net.garlelia.android.animals_puzzles_4_kids;

import android.content.Context;

import net.fenvato.android.SoundManager;

public final class MusicManager extends SoundManager {
	
    /**
     * Parallel to songTitles: getSongTitle looks up the title with musicIndex, so the two arrays
     * are kept in the same order.
     */
    public static final int[] songIds = new int[] {
    	R.raw.old_mcdonald_had_a_farm,
    	R.raw.twinkle_twinkle_little_star,
    	R.raw.london_bridge_is_falling_down,
    	R.raw.waltzing_matilda
    };

    public static final String[] songTitles = new String[] {
    	"Old McDonald had a farm",
    	"Twinkle twinkle little star",
    	"London bridge is falling down",
    	"Waltzing Matilda"
    };

	protected MusicManager() {
		super();
	}

	/**
	 * Only the first call creates, initializes and resumes the player. Later calls return it
	 * unchanged and ignore the context.
	 */
	public static synchronized SoundManager getInstance(Context context) {
		if (instance == null) {
			instance = new MusicManager();
			init(context);
			resume();
		}
		return instance;
	}
	

	@Override
	public final String getSongTitle() {
		return songTitles[musicIndex];
	}


	@Override
	public final int[] getTrackList() {
		return songIds;
	}

	
	@Override
	protected final void onResume() {
		// load the sound effects unless already initialized (state 2)
		if (state != 2) {
			// Slot numbers are the ids later passed to playSound. Slot 18 is the one
			// PuzzleBoard.playFinishSound plays.
			loadSound(2, R.raw.applause);
			loadSound(8, R.raw.punch);
			loadSound(10, R.raw.click);
			loadSound(15, R.raw.no_no);
			loadSound(16, R.raw.coin);
			loadSound(17, R.raw.alarm_clock);
			loadSound(18, R.raw.very_good);
			loadSound(19, R.raw.applause);
		}
	}

}
