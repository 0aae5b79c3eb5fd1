/*
 * Pairs a core type with the ScoreParam request built for it and exposes that request's JSON. The
 * string and RefText constructors pick the concrete request class from CoreType.getValue(), and
 * each covers a different set of values. The third constructor takes a ready-made request, and
 * appendRequest adds extra fields through the request's addExtension.
 */
package com.lanvatia.cube.pattern;

import com.lanvatia.core.CoreType;
import com.lanvatia.cube.param.request.CnSentScore;
import com.lanvatia.cube.param.request.CnWordScore;
import com.lanvatia.cube.param.request.EnOseyScore;
import com.lanvatia.cube.param.request.EnPictScore;
import com.lanvatia.cube.param.request.EnPqanScore;
import com.lanvatia.cube.param.request.EnPredScore;
import com.lanvatia.cube.param.request.EnPrtlScore;
import com.lanvatia.cube.param.request.EnQ3a5Score;
import com.lanvatia.cube.param.request.EnScneScore;
import com.lanvatia.cube.param.request.EnSentRec;
import com.lanvatia.cube.param.request.EnSentScore;
import com.lanvatia.cube.param.request.EnSentSynth;
import com.lanvatia.cube.param.request.EnStrnScore;
import com.lanvatia.cube.param.request.EnWordScore;
import com.lanvatia.cube.param.request.ScoreParam;

import org.json.JSONObject;

public class RequestWrapper {

	/**
	 * Stays null when the constructor's switch has no matching case, until setRequest is called;
	 * appendRequest and toJsonObject both use it directly.
	 */
	private ScoreParam request;

	private CoreType coreType;

	/**
	 * Set only through setRefText; no constructor fills it, and the constructor parameter of the
	 * same name goes to the request instead.
	 */
	private String refText;

	/**
	 * @Des 适用于词句评分
	 * @param coreType
	 * @param refText
	 */
	public RequestWrapper(CoreType coreType, String refText) {
		this.coreType = coreType;
		// selects the request type by the core type's numeric value
		switch (coreType.getValue()) {
		// Only the listed values build a request; 196 and 214 both map to CnSentScore.
		case 192:
			request = new EnWordScore(refText);
			break;
		case 193:
			request = new EnSentScore(refText);
			break;
		case 194:
			request = new EnPredScore(refText);
			break;
		case 195:
			request = new CnWordScore(refText);
			break;
		case 196:
			request = new CnSentScore(refText);
			break;
		case 197:
			request = new EnSentRec(refText);
			break;
		case 213:
			request = new EnSentSynth(refText);
			break;
		case 214:
			request = new CnSentScore(refText);
			break;
		default:
			break;
		}
	}


	public RequestWrapper(CoreType coreType, RefText refText) {
		this.coreType = coreType;
		// selects the request type by the core type's numeric value
		switch (coreType.getValue()) {
			// This set differs from the string constructor's: 192 and 193 appear in both, and the
			// rest appear only here.
			case 193:
				request = new EnSentScore(refText);
				break;
			case 192:
				request = new EnWordScore(refText);
				break;
			case 231:
				request = new EnPrtlScore(refText);
				break;
			case 229:
				request = new EnOseyScore(refText);
				break;
			case 226:
				request = new EnScneScore(refText);
				break;
			case 225:
				request = new EnStrnScore(refText);
				break;
			case 230:
				request = new EnPictScore(refText);
				break;
			case 228:
				request = new EnQ3a5Score(refText);
				break;
			case 227:
				request = new EnPqanScore(refText);
				break;
			default:
				break;
		}
	}


	/**
	 * coreType is stored as given and is not checked against the request's class.
	 */
	public RequestWrapper(CoreType coreType, ScoreParam request) {
		this.coreType = coreType;
		this.request = request;
	}

	public ScoreParam getRequest() {
		return request;
	}

	public void setRequest(ScoreParam request) {
		this.request = request;
	}

	public void appendRequest(String key, Object value) {
		request.addExtension(key, value);
	}


	public CoreType getCoreType() {
		return coreType;
	}

	public void setCoreType(CoreType coreType) {
		this.coreType = coreType;
	}

	public void setRefText(String refText) {
		this.refText = refText;
	}


	public String getRefText() {
		return refText;
	}

	public JSONObject toJsonObject() {
		return request.toJsonObject();
	}
}
