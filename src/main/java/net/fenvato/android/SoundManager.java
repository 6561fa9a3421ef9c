package net.fenvato.android;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Clase base para crear <code>SoundManager</code> reutilizable.
 */
public class SoundManager {
    /** Unica instancia del objeto. */
	protected static SoundManager instance = null;

	/** Manager para las músicas de fondo del juego. */
	private static MediaPlayer musicPlayer;
	/** Manager para los sonidos crortos del juego. */
	private static SoundPool soundPool;
	/** Pista musical seleccionada. */
	public static int musicIndex = 0;

	/** Lista identificadores de sonidos que queremos mantener cargados. */
	private static HashMap soundIds;

	/** Último stream que play devolvió para cada sonido, el que stopSounds para. */
	private static HashMap streamIds;

    /** Estado actual del sonido. */
	protected static int state = 1;

	/** AudioManager asociado al juego. */
	private static AudioManager audioManager;
	/** Necesario para crear recursos (ficheros). */
	private static Context appContext;

    /** Constructor, protegido para evitar que se instancien nuevos objetos fuera de este paquete. */
	protected SoundManager() {
		// nothing to initialize
	}

	/**
	 * Estado actual (0 música y efectos, 1 solo efectos, 2 sin cargar sonidos).
	 * 
	 * @return Estado actual (0 música y efectos, 1 solo efectos, 2 sin cargar sonidos).
	 */
	public static int getState() {
		return state;
	}

	/**
	 * Load/Resume music.
	 * 
	 * @param context Activity asociado al juego.
	 * @param numTrack Track to create.
	 * 
	 * @return Track musical seleccionado.
	 */
	private static MediaPlayer createFallbackPlayer(final Context context, final int numTrack) {
		MediaPlayer mp = null;
		try {
			final int[] trackList = instance != null ? instance.getTrackList() : null;
			if (trackList != null) {
				mp = MediaPlayer.create(context, trackList[numTrack % trackList.length]);
			}
		} catch (Exception e) {
			if (numTrack != 0) {
				// intentar cargar el primer track
				mp = createFallbackPlayer(context, 0);
			} else {
				state = 1;
				Log.d("SoundManager", "state=MUSICA_NO createMediaPlayerBasic::" + e);
			}
		}
		return mp;
	}

	/**
	 * Establece el estado deseado (0 música y efectos, 1 solo efectos, 2 sin cargar sonidos).
	 * 
	 * @param state State to set.
	 */
	public static void setState(final int state) {
		SoundManager.state = state;
	}

	/**
	 * Load sound identified by id into the SoundPool.
	 * 
	 * @param id Unique id for the sound.
	 * @param fid Android resource id.
	 */
	public static void loadSound(final int id, final int fid) {
		if ((state != 2) && (soundPool != null) && (soundIds.get(id) == null)) {
			soundIds.put(id, soundPool.load(appContext, fid, 1));
		}
	}

	/** Inicializacion interna. 
	 * @param context Activity asociado al juego.
	 **/
	protected static void init(final Context context) {
		appContext = context;
		if (musicPlayer == null) {
			musicPlayer = createMusicPlayer(appContext);
		}
		soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
		soundIds = new HashMap();
		streamIds = new HashMap();
		audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Create music tracker.
	 * 
	 * @param context Activity asociado al juego.
	 * @return MediaPlayer de la música seleccionada.
	 */
	private static MediaPlayer createMusicPlayer(final Context context) {
		MediaPlayer mp = null;
		try {
			mp = new MediaPlayer();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			final int[] trackList = instance != null ? instance.getTrackList() : null;
			if (trackList != null) {
				final AssetFileDescriptor afd = context.getResources().openRawResourceFd(trackList[musicIndex]);
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				mp.prepare();
				afd.close();
			}
		} catch (IllegalArgumentException e) {
			mp.release();
			mp = createFallbackPlayer(context, musicIndex);
		} catch (IllegalStateException e) {
			mp.release();
			mp = createFallbackPlayer(context, musicIndex);
		} catch (IOException e) {
			mp.release();
			mp = createFallbackPlayer(context, musicIndex);
		} catch (Exception e) {
			mp.release();
			mp = createFallbackPlayer(context, musicIndex);
		}
		return mp;
	}

	/**
	 * Evitar varias instancias.
	 * 
	 * @return Instancia unica del objeto.
	 */
	public static synchronized SoundManager getInstance() {
		return instance;
	}

	/** Title of the selected music track.
	 * @return Siempre cadena vacía por defecto.
	 **/
	public String getSongTitle() {
		return "";
	}

	/** Lista de pistas musicales.
	 * @return Siempre nulo por defecto.
	 **/
	public int[] getTrackList() {
		return null;
	}

	/**
	 * Acciones en el resume.
	 */
	protected void onResume() {
		// @Override para recargar los datos que se necesiten.
	}

	/**
	 * Set music track.
	 * 
	 * @param index Index of music track (starts with 0).
	 * 
	 * Realiza cambio en el track en base al índice especificado.
	 */
	public static void setMusicTrack(final int index) {
		musicIndex = index;
		final int[] trackList = instance != null ? instance.getTrackList() : null;
		if (trackList != null) {
			musicIndex = musicIndex % trackList.length;
			pauseMusic();
			if (musicPlayer != null) {
				musicPlayer.release();
			}
			musicPlayer = createMusicPlayer(appContext);
		}
	}

	/**
	 * Get actual music index.
	 * 
	 * @return Index of actual music track (starts with 0).
	 */
	public static int getMusicIndex() {
		return musicIndex;
	}

	/**
	 * Play sound identified by its id (if sound is already loaded into the SoundPool).<br/>
	 * 
	 * Reproduce el sound efecto que se haya cargado con esa clave.
	 * 
	 * @param idx Unique id for sound to play.
	 * 
	 * @see #loadSound(int, int)
	 */
	public static void playSound(final int idx) {
		if ((state == 0) || (state == 1)) {
			final float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
					/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			if (soundIds.get(idx) != null) {
				streamIds.put(idx, soundPool.play(((Integer) soundIds.get(idx)).intValue(), volume, volume, 1, 0, 1.0f));
			}
		}
	}

	/**
	 * Notifica el resume a la instancia actual.
	 */
	protected static void resume() {
		if (instance != null) {
			instance.onResume();
		}
	}

	/**
	 * Resume current selected music track.
	 */
	public static void resumeMusic() {
		try {
			if (state == 0 && musicPlayer != null && !musicPlayer.isPlaying()) {
				musicPlayer.setLooping(true); // Set looping
				musicPlayer.start();
			}
		} catch (Exception e) {
			// si falla la música se puede jugar con efectos
		};
	}

	/**
	 * Pause all currently playing music.
	 */
	public static void pauseMusic() {
		if (musicPlayer != null && musicPlayer.isPlaying()) {
			musicPlayer.pause();
		}
	}

	/**
	 * Pause only sounds (stops all sounds).
	 */
	public static void stopSounds() {
		if (soundPool != null && soundIds != null) {
			for (final Iterator iter = streamIds.values().iterator(); iter.hasNext();) {
				final int idx = ((Integer) iter.next()).intValue();
				soundPool.stop(idx);
			}
		}
		pauseMusic();
	}

	/**
	 * Release SoundPool and MediaPlayer (used mostly when stopping the app, since it releases all resources so
	 * they can be used by other applications).<br/>
	 * 
	 * Libera todos los recursos del sonido.
	 */
	public static void release() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		if (soundIds != null) {
			soundIds.clear();
		}
		if (audioManager != null) {
			audioManager.unloadSoundEffects();
		}
		if (musicPlayer != null) {
			musicPlayer.release();
		}
		instance = null; // no mas operaciones !!
		musicPlayer = null;
	}

}
