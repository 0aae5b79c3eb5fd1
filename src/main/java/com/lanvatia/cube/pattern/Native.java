/*
 * Describes local evaluation resources and serializes them into a JSON object keyed by core type,
 * with each entry giving the resolved resource path. In release builds it checks that every
 * resource has a core type and that its file exists, throwing JSONException otherwise.
 */
package com.lanvatia.cube.pattern;

import android.util.Log;

import com.lanvatia.core.CoreType;
import com.lanvatia.cube.NativeResource;
import com.lanvatia.cube.util.WordCounter;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Native {

	static final String TAG = "Native";

	private boolean enable;
	private List<NativeResource> nativeResources;

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public List<NativeResource> getNativeResources() {
		return nativeResources;
	}

	public void setNativeResources(List<NativeResource> nativeResources) {
		this.nativeResources = nativeResources;
	}

	/**
	 * @param nativeResources
	 *            本地评测资源
	 */
	public Native(List<NativeResource> nativeResources) {
		Log.d(TAG, "nativeResources->" + nativeResources);
		setEnable(true);
		setNativeResources(nativeResources);
	}

	/**
	 * @Des 转换成json对象
	 */
	public JSONObject toJsonObject() throws JSONException {

		JSONObject jsonObject = new JSONObject();

		jsonObject.put("enable", isEnable() ? 1 : 0);

		// A null or empty list yields only the enable flag, e.g. {"enable":1}.
		if (nativeResources != null && !nativeResources.isEmpty()) {
			for (NativeResource resource : nativeResources) {
				CoreType coreType = resource.getCoreType();
				String resDir = resource.getResDir();
				String resName = resource.getResName();

				if (WordCounter.isReleaseBuild() && coreType == null)
					throw new JSONException("CoreType undefined.");

				File file;
				try {
					// The path is resDir joined with resName; e.g. resDir "/data/res" and resName
					// "x.bin" give "/data/res/x.bin" as resDirPath.
					file = new File(resDir, resName);
				} catch (Exception e) {
					throw new JSONException(coreType + " resource not exist!");
				}
				if (WordCounter.isReleaseBuild() && file != null
						&& !file.exists())
					throw new JSONException("native resource of " + coreType
							+ " not exist!");
				Log.d(TAG, "coreType->" + coreType);
				// Two resources with the same core type share one key, so the later one overwrites
				// the earlier.
				jsonObject.put(
						coreType.toString(),
						new JSONObject().put("resDirPath",
								file.getAbsolutePath()));
			}
		}

		return jsonObject;
	}

	@Override
	public String toString() {
		try {
			return toJsonObject().toString();
		} catch (Exception e) {
			return super.toString();
		}
	}

}
