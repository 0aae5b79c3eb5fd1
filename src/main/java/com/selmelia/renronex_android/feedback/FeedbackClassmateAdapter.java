/*
 * Array adapter over classmate feedback entries, with each row inflated from
 * item_feedback_classmate, plus two public sets of code strings, OTHER_PC and SITUATION, used as
 * rating results.
 */
package com.selmelia.renronex_android.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selmelia.renronex_android.R;
import com.obleno.common.data.FeedbackClassmateData;

import java.util.List;

public class FeedbackClassmateAdapter extends ArrayAdapter<FeedbackClassmateData>{
	/**
	 * OTHER_PC codes: S1 good, A so-so, B bad, and S2 to S6 for specific problems; each problem
	 * has a C and an S variant, the same suffixes FeedbackSubItemsFragment appends to a value when
	 * continue or solved is picked.
	 */
	public static String OTHER_PC_GOOD = "S1";
	public static String OTHER_PC_SOSO = "A";
	public static String OTHER_PC_BAD = "B";
	public static String OTHER_PC_BAD_ECHO_AND_NOISE = "S2";
	public static String OTHER_PC_BAD_ECHO_AND_NOISE_CONTINUE = "S2C";
	public static String OTHER_PC_BAD_ECHO_AND_NOISE_REMOVE = "S2S";
	public static String OTHER_PC_BAD_INTERMITTENTLY_VOICE = "S3";
	public static String OTHER_PC_BAD_INTERMITTENTLY_VOICE_CONTINNE = "S3C";
	public static String OTHER_PC_BAD_INTERMITTENTLY_VOICE_REMOVE = "S3S";
	public static String OTHER_PC_BAD_NOT_TURN_OFF_VIDEO = "S4";
	public static String OTHER_PC_BAD_NOT_TURN_OFF_VIDEO_CONTINNE = "S4C";
	public static String OTHER_PC_BAD_NOT_TURN_OFF_VIDEO_REMOVE = "S4S";
	public static String OTHER_PC_BAD_VOICE_TOO_LOUD = "S5";
	public static String OTHER_PC_BAD_VOICE_TOO_LOUD_CONTINNE = "S5C";
	public static String OTHER_PC_BAD_VOICE_TOO_LOUD_REMOVE = "S5S";
	public static String OTHER_PC_BAD_BACKGROUND_NOISE = "S6";
	public static String OTHER_PC_BAD_BACKGROUND_NOISE_CONTINNE = "S6C";
	public static String OTHER_PC_BAD_BACKGROUND_NOISE_REMOVE = "S6S";
	
	/**
	 * SITUATION codes run from P1 to P11; the so-so and bad codes share the strings A and B with
	 * the OTHER_PC set, so such a code alone does not tell which set it came from.
	 */
	public static String SITUATION_GOOD = "P1";
	public static String SITUATION_SOSO = "A";
	public static String SITUATION_BAD = "B";
	public static String SITUATION_BAD_ANSWER_TOO_SLOW = "P2";
	public static String SITUATION_BAD_INTERRUPT = "P3";
	public static String SITUATION_BAD_HIGH_LEVEL = "P4";
	public static String SITUATION_BAD_LOW_LEVEL = "P5";
	public static String SITUATION_BAD_PHONE_CALL = "P6";
	public static String SITUATION_BAD_VOICE_LOUND_IN_PRACTICE = "P7";
	public static String SITUATION_BAD_ANSWER_TOO_LONG = "P8";
	public static String SITUATION_BAD_EAT_FOOD = "P9";
	public static String SITUATION_BAD_BREATH_TOO_LOUD = "P10";
	public static String SITUATION_BAD_DO_OTHER_THINGS = "P11";
	
	/**
	 * The same list is handed to ArrayAdapter, so getView reads rows by the positions the base
	 * adapter reports.
	 */
	private List<FeedbackClassmateData> classmateList;
	private Context context;

	public FeedbackClassmateAdapter(Context context, List<FeedbackClassmateData> objects) {
		super(context,R.layout.item_feedback_classmate,objects);
		classmateList = objects;
		this.context = context;
		
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a row only when the list view offers no recycled one; a recycled row is
		// returned as it is.
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_feedback_classmate, parent, false);
		}
		
		FeedbackClassmateData date = classmateList.get(position);


		return convertView;
	}


}
