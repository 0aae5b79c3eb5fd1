/*
 * Holds connected-speech settings: a use-only-continuous flag plus lists of word pairs that should
 * or should not be linked, serialized as a JSON object.
 */
package com.lanvatia.cube.pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SentContiSpeech {

	private boolean useOnlyConti;
	private Continue[] conn;
	private Continue[] noconn;

	/**
	 * Defaults give {"use_only_conti":0} with no pair lists.
	 */
	public SentContiSpeech() {
		setUseOnlyConti(false);
		setConn(null);
		setNoconn(null);
	}

	public boolean isUseOnlyConti() {
		return useOnlyConti;
	}

	public void setUseOnlyConti(boolean useOnlyConti) {
		this.useOnlyConti = useOnlyConti;
	}


	public Continue[] getConn() {
		return conn;
	}

	public void setConn(Continue[] conn) {
		this.conn = conn;
	}

	public Continue[] getNoconn() {
		return noconn;
	}

	public void setNoconn(Continue[] noconn) {
		this.noconn = noconn;
	}

	public JSONObject toJsonObject() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("use_only_conti", isUseOnlyConti() ? 1 : 0);
			// Null or empty arrays leave the key out; each Continue becomes a two-element array of
			// its previous and next words.
			if (null != conn && conn.length != 0) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < conn.length; ++i) {
					JSONArray tmp = new JSONArray();
					// each word is wrapped in literal quotes
					tmp.put("\"" + conn[i].getPrevious() + "\"");
					tmp.put("\"" + conn[i].getNext() + "\"");
					array.put(tmp);
				}
				json.put("conn", array);
			}
			// noconn is built the same way as conn.
			if (null != noconn && noconn.length != 0) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < noconn.length; ++i) {
					JSONArray tmp = new JSONArray();
					tmp.put("\"" + noconn[i].getPrevious() + "\"");
					tmp.put("\"" + noconn[i].getNext() + "\"");
					array.put(tmp);
				}
				json.put("noconn", array);
			}
		}
		catch (Exception e) {
			// On any exception the partly filled object is still returned, not null.
			e.printStackTrace();
		}
		return json;
	}

}
