package com.quanoria.uv;

import app.binary.Validate;

import java.io.Serializable;

public final class UrlInfo implements Serializable {

	public static final String DEFAULT_APPLICATION = "_defapp_";

	public static final String DEFAULT_APPLICATION_INSTANCE = "_definst_";

	public static final String DEFAULT_HOST = "localhost";

	public static final String DEFAULT_SCOPE_INSTANCE = "/";

	public final String protocol;
	public final String username;
	public final String password;
	public final String host;
	public final int port;
	public final String app;

	public final String instance;
	public final String parameters;
	public final String scope;

	public UrlInfo(String protocol, String host, int port, String app) {
		this(protocol, host, port, app, null, null, null);
	}

	/**
	 * host
	 * <p>
	 * uses UrlInfo.DEFAULT_HOST if host's a null/empty/blank string
	 * <p>
	 * app
	 * <p>
	 * uses UrlInfo.DEFAULT_APPLICATION if app's a null/empty/blank string
	 * <p>
	 * instance
	 * <p>
	 * uses UrlInfo.DEFAULT_APPLICATION_INSTANCE if instance's a null/empty/blank
	 * string
	 */
	public UrlInfo(final String protocol, final String host, final int port, final String app, final String instance, final String scope, final String parameters) {
		this(protocol, null, null, host, port, app, instance, scope, parameters);
	}

	/**
	 * protocol
	 * <p>
	 * must not be null
	 * <p>
	 * host
	 * <p>
	 * uses UrlInfo.DEFAULT_HOST if host's a null/empty/blank string
	 * <p>
	 * app
	 * <p>
	 * uses UrlInfo.DEFAULT_APPLICATION if app's a null/empty/blank string
	 * <p>
	 * instance
	 * <p>
	 * uses UrlInfo.DEFAULT_APPLICATION_INSTANCE if instance's a null/empty/blank
	 * string
	 * <p>
	 * scope
	 * <p>
	 * uses UrlInfo.DEFAULT_SCOPE_INSTANCE if scope's a null/empty/blank string
	 */
	public UrlInfo(final String protocol, final String username, final String password, final String host, final int port, final String app, final String instance, final String scope, final String parameters) {
		Validate.checkNotNull("protocol", protocol);
		Validate.checkUnsigned16("port", port);

		this.protocol = protocol;
		this.username = username;
		this.password = password;
		// Blankness is tested on the trimmed value, so "  " falls back to the default, while a
		// non-blank host keeps its surrounding spaces.
		this.host = host == null || host.trim().length() == 0 ? DEFAULT_HOST : host;
		this.port = port;
		this.app = app == null || app.trim().length() == 0 ? DEFAULT_APPLICATION : app;
		this.instance = instance == null || instance.trim().length() == 0 ? DEFAULT_APPLICATION_INSTANCE : instance;
		this.scope = scope == null || scope.trim().length() == 0 ? DEFAULT_SCOPE_INSTANCE : scope;
		// Parameters are kept as given. An empty string later yields a trailing "?" in the URL.
		this.parameters = parameters;
	}

	private String buildUrl(final String username, final String password) {
		final StringBuffer buffer = new StringBuffer(128);

		buffer.append(this.protocol).append(":").append("//");
		if (username != null && password != null) {
			buffer.append(username).append(':').append(password).append('@');
		}
		if (this.host != null)
			buffer.append(this.host);
		if (this.port > 0)
			buffer.append(":").append(this.port);
		if (this.app != null && !DEFAULT_APPLICATION.equals(this.app))
			buffer.append("/").append(this.app);
		if (this.instance != null && !DEFAULT_APPLICATION_INSTANCE.equals(this.instance))
			buffer.append("/").append(this.instance);
		if (this.scope != null && !DEFAULT_SCOPE_INSTANCE.equals(this.scope))
			buffer.append(this.scope);
		if (this.parameters != null)
			buffer.append("?").append(this.parameters);

		return buffer.toString();
	}

	/**
	 * parseUrl
	 * <p>
	 * Please use:
	 * <p>
	 * <i>protocol:</i><b>//</b><cite>[username:password@]host</cite><i>:port</i>
	 * <b>/</b><cite>app</cite><b>/</b><cite>instance</cite><cite>scope</cite><b>?</b><cite>parameters</cite>
	 * <p>
	 * instance, scope and parameters are optional
	 * 
	 * @param url
	 *            URL to parse
	 * @param defaultPort
	 *            port used if the URL has none
	 * @return URL object
	 * @throws IllegalArgumentException
	 *               if the given URL's erroneous
	 */
	public static UrlInfo parseUrl(String url, final int defaultPort) throws IllegalArgumentException {
		// Any exception below, such as a null url, a missing ':' or a non-numeric port, is turned
		// into IllegalArgumentException.
		int inputColonPos, inputSlashPos, inputNextPos, inputEoiPos;
		String protocol;
		String host;
		int port;
		String app;
		String instance;
		String scope;
		String parameters;
		int inputParamsPos;
		String username = null;
		String password = null;

		instance = scope = parameters = null;
		inputColonPos = inputSlashPos = inputNextPos = inputEoiPos = -1;

		try {
			// break out parameters
			inputParamsPos = url.indexOf('?');
			if (inputParamsPos >= 0) {
				parameters = url.substring(inputParamsPos + 1);
				url = url.substring(0, inputParamsPos);
			}

			inputColonPos = url.indexOf(':');
			protocol = url.substring(0, inputColonPos); // 'rtmp://' or 'rtmp:/'
			inputEoiPos = inputColonPos + 1; /* skip ':' (protocol's delimiter) */

			// Without "//" the host stays null and the constructor uses DEFAULT_HOST. A URL ending
			// at the protocol's ':' fails here.
			if (url.charAt(inputEoiPos) == '/' && url.charAt(inputEoiPos + 1) == '/') {
				inputSlashPos = url.indexOf('/', inputEoiPos + 2); /* index of '/' after the address */
				if (inputSlashPos < 0)
					host = url.substring(inputEoiPos + /* skip '//' after protocol */2);
				else
					host = url.substring(
						inputEoiPos + /* skip '//' after protocol */2, inputSlashPos);

				// host is living [user:pass@][:port] context
				inputEoiPos += /* skip '//' after protocol */2;
				// Credentials end at the first '@' and the username at its first ':', so the
				// password may contain ':' but neither part may contain '@'.
				final int atPos = host.indexOf('@');
				if (atPos >= 0) {
					username = host.substring(0, atPos);

					final int colonPos = username.indexOf(':', 0);
					if (colonPos < 0) {
						password = null;
					} else {
						final String u = username.substring(0, colonPos);
						password = username.substring(colonPos + 1);
						username = u;
					}

					host = host.substring(atPos + 1 /* skip '@' */);

					inputEoiPos += atPos + 1 /* skip '@' */;
				}

				// host is living [:port] context
				if (host.charAt(0) == '[') {
					host = host.substring(0, host.indexOf(']') + 1 /* includes ']' */);
				} else {
					// IPv4 address or host name was given
					final int colonPos = host.lastIndexOf(':');
					if (colonPos >= 0) {
						host = host.substring(0, colonPos);
					}
				}

				inputEoiPos += host.length();
			} else {
				host = null;
			}

			if (inputEoiPos < url.length() && url.charAt(inputEoiPos) == ':') {
				inputSlashPos = url.indexOf('/', inputEoiPos + 1 /* skip ':' */);
				if (inputSlashPos < 0) {
					port = Integer.parseInt(url.substring(inputEoiPos + 1 /* skip ':' */));
					inputEoiPos = url.length();
				} else {
					if (inputSlashPos < 0)
						port = Integer.parseInt(url.substring(inputEoiPos + /* skip ':' */1));
					else
						port = Integer.parseInt(url.substring(inputEoiPos + /* skip ':' */1, inputSlashPos));
					inputEoiPos = inputSlashPos;
				}
			} else {
				port = defaultPort;
			}

			url = url.substring(inputEoiPos);

			if (url.length() > 0 && url.startsWith("/")) {
				inputNextPos = url.indexOf('/', 1 /* skip '/' */);
				if (inputNextPos < 0) {
					app = url.substring(1 /* skip '/' */);

					// a single segment containing '.' or ':'
					// is taken as the scope instead of the app
					boolean contains = false;
					char[] containStrs = { '.', ':' };
					int byteSz = containStrs.length;
					int byteIdx = 0;

					while (true) {
						if (byteIdx >= byteSz)
							break;
						if (app.indexOf(containStrs[byteIdx]) >= 0) {
							contains = true;
							break;
						}
						++byteIdx;
					}

					if (contains) {
						// E.g. a lone "/clip.flv" gives scope "/clip.flv" and no app, which the
						// constructor turns into DEFAULT_APPLICATION.
						scope = DEFAULT_SCOPE_INSTANCE + app;
						app = null;
					}

					instance = null;
				} else {
					// application name and/or scope
					app = url.substring(1 /* skip '/' */
					, inputNextPos);
					// E.g. "/live/a/b/c" gives app "live", instance "a", scope "/b/c". "/live/a"
					// gives scope "/a" and no instance.
					final int scopePos = url.indexOf('/', inputNextPos + 1 /* skip '/' */);
					if (scopePos >= 0) {
						instance = url.substring(inputNextPos + 1 /* skip '/' */
						, scopePos);
						scope = url.substring(scopePos);
					} else {
						instance = null;
						scope = url.substring(inputNextPos);
					}
				}
			} else {
				// A path not starting with '/', as in "rtmp:live", is taken whole as the app. An
				// empty one ends up as DEFAULT_APPLICATION.
				app = url;
				instance = scope = null;
			}
		} catch (final Exception e) {
			throw new IllegalArgumentException("Parameter 'url' has wrong format. Please use: 'protocol:[//[user:password@]host][:port]/app/[instance[/scope]][?parameters]' format");
		}

		return new UrlInfo(protocol, username, password, host, port, app, instance, scope, parameters);
	}

	@Override
	public boolean equals(final Object o) {
		boolean isEqual = false;

		if (o != null) {
			if (o == this) {
				isEqual = true;
			} else if (o instanceof UrlInfo) {
				final UrlInfo urlInfo = (UrlInfo) o;
				// Every compared field is matched ignoring case, the password included. Parameters
				// are not compared. Host and app are never null after the constructor.
				isEqual =
					this.protocol.equalsIgnoreCase(urlInfo.protocol) &&
						this.host.equalsIgnoreCase(urlInfo.host) &&
						this.port == urlInfo.port &&
						this.app.equalsIgnoreCase(urlInfo.app) &&
						(this.instance == null ? urlInfo.instance == null : this.instance.equalsIgnoreCase(urlInfo.instance)) &&
						(this.scope == null ? urlInfo.scope == null : this.scope.equalsIgnoreCase(urlInfo.scope)) &&
						(this.username == null ? urlInfo.username == null : this.username.equalsIgnoreCase(urlInfo.username)) &&
						(this.password == null ? urlInfo.password == null : this.password.equalsIgnoreCase(urlInfo.password));
			}
		}

		return isEqual;
	}

	/**
	 * E.g. app "live", instance "a", scope "/b", parameters "x=1" gives "live/a/b?x=1".
	 */
	public String getApp() {
		final StringBuffer buffer = new StringBuffer(128);
		buffer.append(this.app);
		if (this.instance != null && !DEFAULT_APPLICATION_INSTANCE.equals(this.instance)) {
			buffer.append("/").append(this.instance);
		}
		if (this.scope != null && !DEFAULT_SCOPE_INSTANCE.equals(this.scope)) {
			buffer.append(this.scope);
		}
		if (this.parameters != null) {
			buffer.append("?").append(this.parameters);
		}
		return buffer.toString();
	}

	public String getUrlWithoutAuthorization() {
		return buildUrl(null, null);
	}

	@Override
	public int hashCode() {
		return this.protocol.hashCode() + this.port;
	}

	@Override
	public String toString() {
		// Includes username and password when both are set. getUrlWithoutAuthorization leaves them
		// out.
		return buildUrl(username, password);
	}
}
