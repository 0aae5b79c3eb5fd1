/*
 * Holds the cloud scoring server settings and turns them into the JSON object for a request. The
 * three constructors chain down to the four-argument one, which always enables the block. The
 * one-argument form uses a 20 s connect timeout and a 60 s receive timeout, and the shorter forms
 * set serverList to an empty string.
 */
package com.lanvatia.cube.pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评分云端参数
 */
public class Cloud {

	private boolean enable;
	private String server;
	private String serverList;
	private int connectTimeout;
	private int serverTimeout;

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getServerList() {
		return serverList;
	}

	public void setServerList(String serverList) {
		this.serverList = serverList;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public int getServerTimeout() {
		return serverTimeout;
	}

	public void setServerTimeout(int serverTimeout) {
		this.serverTimeout = serverTimeout;
	}

	/**
	 * @param server
	 *            服务器地址
	 */
	public Cloud(String server) {
		this(server, 20, 60);
	}

	/**
	 * @param server
	 *            服务器地址
	 * @param connectTimeout
	 *            连接超时时间，单位（秒）
	 * @param serverTimeout
	 *            接受数据超时时间，单位（秒）
	 */
	public Cloud(String server, int connectTimeout, int serverTimeout) {
		this(server, "", connectTimeout, serverTimeout);
	}

	/**
	 * @param serverList
	 *            服务器列表
	 * @param connectTimeout
	 *            连接超时时间，单位（秒）
	 * @param serverTimeout
	 *            接受数据超时时间，单位（秒）
	 */
	public Cloud(String server, String serverList, int connectTimeout, int serverTimeout) {
		// Every constructor path lands here, so a new Cloud is enabled until setEnable(false) is
		// called.
		setEnable(true);
		setServer(server);
		setServerList(serverList);
		setConnectTimeout(connectTimeout);
		setServerTimeout(serverTimeout);
	}

	/**
	 * @Des 转换成json对象
	 */
	public JSONObject toJsonObject() throws JSONException {

		JSONObject jsonObject = new JSONObject();

		jsonObject.put("enable", isEnable() ? 1 : 0);

		// A null server is the only value rejected; it throws instead of producing a block without
		// a server.
		if (getServer() == null)
			throw new JSONException("cloud server is null.");
		jsonObject.put("server", getServer());

		// serverList is written whenever it is non-null, so the empty string from the shorter
		// constructors is still emitted.
		if (getServerList() != null)
			jsonObject.put("serverList", getServerList());

		jsonObject.put("connectTimeout", getConnectTimeout());
		jsonObject.put("serverTimeout", getServerTimeout());
		return jsonObject;
	}

	@Override
	public String toString() {
		// A serialization failure, such as a null server, falls back to Object.toString().
		try {
			return toJsonObject().toString();
		} catch (Exception e) {
			return super.toString();
		}
	}
}
