package net.fenvato.android;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase auxiliar para simplificar extracción en formato JSON del servidor.
 */
public final class JsonUtil {

	/** Permite comprobar si se ha obtenido un entero válido del Json. */
	public static int invalidValue = Integer.MIN_VALUE + 1;

	/**
	 * Get String from JSONArray.
	 * 
	 * @param jarray JSONArray from Server Response
	 * @param name   String inside name pair value of unique JSONObject
	 * 
	 * @return String value (null if not found)
	 * 
	 * <pre>
	 * VALIDO:{"nombre": "jugador", "saldo": 1000}
	 * INVALIDO: [{"nombre":  "jugador"}, {"saldo": 1000}]
	 * </pre>
	 */
	public static String getStringFromArray(final JSONArray jarray, final String name) {
		String res = null;
		try {
			res = jarray.getJSONObject(0).getString(name);
		} catch (JSONException e) {
		}

		return res;
	}

	/**
	 * Get String from JSONObject.
	 * 
	 * @param jobj JSONObject from Server Response
	 * @param name  String inside name pair value of unique JSONObject
	 * 
	 * @return String value the value (null if not found)
	 */
	public static String getString(final JSONObject jobj, final String name) {
		String res = null;
		try {
			res = jobj.getString(name);
		} catch (JSONException e) {
		}
		return res;
	}

	/**
	 * Create JSON pair object
	 * 
	 * @param key  String inside name pair value of unique JSONObject
	 * @param value the value for that key
	 * 
	 * @return Dummy jsonObject (empty if could not put data)
	 */
	public static JSONObject createSingleEntry(final String key, final String value) {
		final JSONObject jobj = new JSONObject();
		try {
			jobj.put(key, value);
		} catch (JSONException e) {
		}
		return jobj;
	}

	/**
	 * Extract int from JSONObject
	 * 
	 * @param jobj JSONObject to read from
	 * @param key  String inside name pair value of unique JSONObject
	 * 
	 * @return Int value for that Key ({@link #invalidValue} if not found)
	 */
	public static int getInt(final JSONObject jobj, final String key) {
		int res = invalidValue;
		try {
			res = jobj.getInt(key);
		} catch (JSONException e) {
		}
		return res;
	}

}
