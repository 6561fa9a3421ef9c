/*
 * Keeps one score row per level, difficulty and mode in a SQLite table named Scores, reached
 * through a single helper instance that init creates. Each static query opens the database, reads
 * the matching rows, then closes the cursor and the database. Results come back as
 * level_score_stars strings, or as null or -1 when nothing matches. saveScore replaces an existing
 * row for the same key by deleting it and then inserting. init has to run first, because the other
 * static methods use instance without checking it.
 */
package net.fenvato.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public final class ScoreDatabase extends SQLiteOpenHelper
{
	/**
	 * Column order matters: cursors read the level at 0, the score at 3 and the stars at 4.
	 */
	static String[] columns = { "nivel", "dificultad", "modo", "score", "num_stars" };
	static ScoreDatabase instance = null;
	
	/**
	 * The composite primary key allows one row per level, difficulty and mode, which is why
	 * saveScore deletes before it inserts.
	 */
	String createTableSql = "CREATE TABLE Scores (nivel INTEGER NOT NULL , dificultad INTEGER NOT NULL , modo INTEGER NOT NULL ,score INTEGER, num_stars INTEGER, PRIMARY KEY (nivel, dificultad, modo))";

	/**
	 * Picks the row with the highest level for this difficulty and mode; with levels 3 and 5
	 * saved, the result starts with "5_". Returns null when there are none.
	 */
	public static String getTopScoreSummary(int mode, int difficulty)
	{
		String result = null;
		String orderBy = "nivel DESC";
		String[] values = new String[] { ""+difficulty, ""+mode };
		SQLiteDatabase rdb = instance.getReadableDatabase();
		Cursor cursor = rdb.query("Scores", columns, "dificultad=? AND modo=?", values, null, null, orderBy);
		if(cursor.moveToFirst())
		{
			int nivel = cursor.getInt(0);
			int score = cursor.getInt(3);
			int stars = cursor.getInt(4);
			
			result = nivel+"_"+score+"_"+stars;
		}
		cursor.close();
		rdb.close();
		
		return result;
	}
		
	public static List getScoreList(int mode, int difficulty, int levelId)
	{
		return queryScores(mode, difficulty, levelId, 7, false);
	}
	
	/**
	 * Returns rows from levelId upward, sorted by ascending level, or by descending level when
	 * topScores is set, with higher scores first within a level. The do-while stops after count
	 * rows, but still returns one row when count is 0.
	 */
	public static List queryScores(int mode, int difficulty, int levelId, int count, boolean topScores)
	{
		String[] values = new String[] { ""+difficulty, ""+mode, ""+levelId };
		SQLiteDatabase rdb = instance.getReadableDatabase();
		Cursor cursor = null;
		if(!topScores)
			cursor = rdb.query("Scores", columns, "dificultad=? AND modo=? AND nivel >= ?", values, null, null, "nivel ASC, score DESC");
		else
			cursor = rdb.query("Scores", columns, "dificultad=? AND modo=? AND nivel >= ?", values, null, null, "nivel DESC, score DESC");
		List result = new ArrayList();
		if(cursor.moveToFirst())
		{
			int i = 0;
			do
			{
				int nivel = cursor.getInt(0);
				int score = cursor.getInt(3);
				int stars = cursor.getInt(4);
				
				String str = nivel+"_"+score+"_"+stars;
				i++;
				result.add(str);

				
			} while(cursor.moveToNext() && i < count);
		}
		cursor.close();
		rdb.close();
		
		return result;
	}
	
	/**
	 * The delete and the insert are separate steps, not one transaction.
	 */
	public static void saveScore(int level, int difficulty, int mode, int score, int stars)
	{
		String[] values = new String[] { ""+level, ""+difficulty, ""+mode };
		
		SQLiteDatabase wdb = instance.getWritableDatabase();
		wdb.delete("Scores", "nivel=? AND dificultad=? AND modo=?", values);

		ContentValues cv = new ContentValues();
		cv.put("nivel", level);
		cv.put("dificultad", difficulty);
		cv.put("modo", mode);
		cv.put("score", score);
		cv.put("num_stars", stars);

		wdb.insert("Scores", null, cv);
		
		wdb.close();
	}
	
	public static void init(Context context)
	{
		getOrCreate(context);
	}
	
	/**
	 * The key makes at most one row match; the level in the result comes from the argument.
	 */
	public static String getScoreSummary(int mode, int difficulty, int levelId)
	{
		String result = null;
		
		String[] values = new String[] { ""+difficulty, ""+mode, ""+levelId };
		SQLiteDatabase rdb = instance.getReadableDatabase();
		
		Cursor cursor = rdb.query("Scores", columns, "dificultad=? AND modo=? AND nivel=?", values, null, null, "nivel DESC, score DESC");
		
		if(cursor.moveToFirst())
		{			
			int score = cursor.getInt(3);
			int stars = cursor.getInt(4);
			
			result = levelId+"_"+score+"_"+stars;

		}
		cursor.close();
		rdb.close();
		
		return result;
	}
	
	/**
	 * Only the first context is used; later calls return the existing helper.
	 */
	private static synchronized ScoreDatabase getOrCreate(Context context)
    {
		if(instance == null)
		{
			instance = new ScoreDatabase(context, "DBScores");
		}
		
		return instance;
    }
	
	private ScoreDatabase(Context context, String name)
	{
		super(context, name, null, 1);
	}

	/**
	 * Returns -1 when no row exists for this level, difficulty and mode.
	 */
	public static int getBestScore(int levelId, int difficulty, int mode)
	{
		String orderBy = "score DESC";
		String[] values = new String[] { ""+levelId, ""+difficulty, ""+mode };
		SQLiteDatabase rdb = instance.getReadableDatabase();
		Cursor cursor = rdb.query("Scores", columns, "nivel=? AND dificultad=? AND modo=?", values, null, null, orderBy);
		int result = -1;
		if(cursor.moveToFirst())
		{
			result = cursor.getInt(3);
		}
		cursor.close();
		rdb.close();
		
		return result;
	}
	
	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		db.execSQL(createTableSql);			
	}
	
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

}
