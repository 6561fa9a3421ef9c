package net.fenvato.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncServerTask para acceso servidor, se le indica el modo para realizar una operación u otra.
 */
public final class ServerTask extends AsyncTask {

    /**
     * Referencia a vista del juego actual, para obtener localización en la petición, datos, etc...
     * and start/stop threads when update scores from server.
     */
	private GameView view;

	/** 0=lista de puntuaciones, 1=total de páginas, 2=enviar puntuación.*/
	private int mode;

	/** Indica el progreso de carga. */
	private ProgressDialog progressDialog;

	/**
	 * Constructor de la clase.
	 * 
	 * @param v   Referencia a la <code>GameView</code> actual, para conversiones etc...
	 * @param md  0=lista de puntuaciones, 1=total de páginas, 2=enviar puntuación.
	 */
	public ServerTask(final GameView v, final int md) {
		super();
		view = v;
		mode = md;
		view.stopGame(); // mientras conexión estoy esperando
		final Context cntx = view.getContext();
		progressDialog = new ProgressDialog(cntx);
		progressDialog.setMessage("Wait response...");
		progressDialog.setTitle("Progress");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
	}

	/**
	 * Obtiene datos del servidor.
	 * 
	 * @param params Operación a realizar.
	 * 
	 * @return JSONArray resultado obtenido.
	 */
	private JSONArray fetchData(final Integer... params) {
		JSONArray result = new JSONArray();
		final int connection = 0;
		final int parsing = 1;
		final int illegalNickname = 2;
		try {
			if (mode == 0) {
				result = fetchLevelList(params);
			} else // si viene algún parámetro erroneo se considera exception
				if (mode == 1) {
					result.put(fetchPagination(params));
				} else if (mode == 2) {
					result.put(submitScore(params));
				}

		} catch (IOException e) {
			result.put(JsonUtil.createSingleEntry("msg", view.getErrorMessage(connection)));
			publishProgress(new Float[] {1f});
		} catch (JSONException e) {
			result = new JSONArray();
			result.put(JsonUtil.createSingleEntry("msg", view.getErrorMessage(parsing)));
			publishProgress(new Float[] {1f});
		} catch (IllegalArgumentException e) {
			result = new JSONArray();
			result.put(JsonUtil.createSingleEntry("msg", view.getErrorMessage(illegalNickname)));
			publishProgress(new Float[] {1f});
		} catch (Exception e) {
			result = new JSONArray();
			result.put(JsonUtil.createSingleEntry("msg", "Exception::" + e.toString()));
			publishProgress(new Float[] {1f});
		}
		return result;
	}

	/**
	 * Obtiene lista todas las puntuaciones del servidor (con el filtro requerido).
	 * 
	 * @param params Operación a realizar.
	 * 
	 * @return JSONArray resultado obtenido.
	 */
	private JSONArray fetchLevelList(final Integer... params) throws IOException, JSONException {
		final HttpClient httpClient = new DefaultHttpClient();
		String url;
		if (params.length == 5) {
				// pagina, gamecode, gamemode, difficulty, level
				url = "http://scores.example/" + "selectPagLevel.php";
				url += "?pagina=" + params[0] + "&gamecode=" + params[1] + "&gamemode=" + params[2] + "&difficulty=" + params[3] + "&level="
					+ params[4];
			} else {
				// pagina, gamecode, gamemode, difficulty
				url = "http://scores.example/" + "selectPagByScoreDesc.php";
				url += "?pagina=" + params[0] + "&gamecode=" + params[1] + "&gamemode=" + params[2] + "&difficulty=" + params[3];
			}

		final HttpPost request = new HttpPost(url);

		final HttpResponse response = httpClient.execute(request);
		final HttpEntity httpEntity = response.getEntity();
		final InputStream is = httpEntity.getContent();
		publishProgress(new Float[] {0.5f});

		// JSON Response Read 
		final BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
		final StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line + "\n");
		}
		is.close();

		final String result = sb.toString();
		final JSONArray jArray = new JSONArray(result);
		publishProgress(new Float[] {1f});
		return jArray;
	}

	/**
	 * Obtiene el número total de páginas.
	 * 
	 * @param params Operación a realizar: gamecode, gamemode, difficulty.
	 * 
	 * @return JSONObject resultado obtenido del servidor.
	 */
	private JSONObject fetchPagination(final Integer... params) throws IOException, JSONException {
		//ArrayList for params
		final ArrayList pairs = new ArrayList();
		pairs.add(new BasicNameValuePair("gamecode", "" + params[0]));
		pairs.add(new BasicNameValuePair("gamemode", "" + params[1]));
		pairs.add(new BasicNameValuePair("difficulty", "" + params[2]));
		final HttpClient httpClient = new DefaultHttpClient();
		final HttpPost request = new HttpPost("http://scores.example/" + "detpaginacion.php");
		request.setEntity(new UrlEncodedFormEntity(pairs));
		final HttpResponse response = httpClient.execute(request);
		final HttpEntity httpEntity = response.getEntity();
		final InputStream is = httpEntity.getContent();
		publishProgress(new Float[] {0.5f});

		final BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
		final StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line + "\n");
		}
		is.close();

		final String result = sb.toString();
		publishProgress(new Float[] {1f});
		final JSONObject jobj = new JSONObject(result);
		return jobj;
	}

	/**
	 * Envía puntuación y devuelve resultado del envío.
	 * 
	 * @param params Operación a realizar: level, gamecode, gamemode, difficulty, score.
	 * 
	 * @return JSONObject resultado obtenido del servidor.
	 */
	private JSONObject submitScore(final Integer... params) throws IOException, JSONException {
		final int level = params[0]; // Level
		final int gamecode = params[1]; // GameCode
		final int gamemode = params[2]; // GameMode
		final int difficulty = params[3]; // Difficulty
		final int score = params[4]; // Score
		final String user = view.getPlayerNickname(); // String user
		JSONObject result = null;
		final int invalidUser = 3;	// username is mandatory for send score to server
		if (user != null) {
			final HttpClient httpClient = new DefaultHttpClient();
			String url = "http://scores.example/" + "insertScore.php";
			url += "?level=" + level + "&gamecode=" + gamecode + "&gamemode=" + gamemode + "&difficulty=" + difficulty + "&user="
				+ URLEncoder.encode(user, "UTF-8") + "&score=" + score;

			int check = score;
			check = check + 2 * level;
			check = check * (2 * (level + 1) + 2 * (difficulty + 1) + 2 * (gamemode + 1));
			url = url + "&check=" + check;

			final HttpPost request = new HttpPost(url);

			final HttpResponse response = httpClient.execute(request);
			final HttpEntity httpEntity = response.getEntity();
			final InputStream is = httpEntity.getContent();
			publishProgress(new Float[] {0.5f});

			final BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
			final StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();

			final String res = sb.toString();
			result = new JSONObject(res);
			publishProgress(new Float[] {1f});
		} else {
			result = JsonUtil.createSingleEntry("msg", view.getErrorMessage(invalidUser));
		}
		return result;
	}

	@Override
	protected final Object doInBackground(final Object... vals) {

		return fetchData((Integer[]) vals);
	}

	@Override
	protected final void onPostExecute(final Object result) {
		// recibe JSON con DATOS
		final JSONArray jArray = (JSONArray) result;
		progressDialog.dismiss();
		if (mode == 0) {
			view.setScores(jArray);

		} else if (mode == 1) {
			// Buscar total_pags en resultado de página
			final String totalPags = JsonUtil.getStringFromArray(jArray, "total_pags");
			int totalPageNum = -1;
			if (totalPags != null) {
				totalPageNum = Integer.parseInt(totalPags);
			}
			view.onScoreResult(totalPageNum);
		} else if (mode == 2) {
			view.showServerMessage(jArray);
		}
		view.startGameThread();
	}

	@Override
	protected final void onPreExecute() {
		progressDialog.setProgress(0);
		progressDialog.setMax(100);
		progressDialog.show();
	}

	@Override
	protected final void onProgressUpdate(final Object... values) {
		final Float progress = ((Float[]) values)[0];
		final int progressInt = Math.round(progress * 100);
		progressDialog.setProgress(progressInt);
	}

}
