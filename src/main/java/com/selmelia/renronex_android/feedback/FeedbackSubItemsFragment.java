/*
 * Pops up a zoom-animated dialog for one feedback category. It either shows a free-text field or
 * builds one checkbox row per item of the FeedbackSubDesc passed in, preselecting rows from the
 * earlier result string. Checking rows, and for items with a subDesc picking continue or solved,
 * rebuilds desc and value through checkSaveBtnStatus, which also decides whether save is enabled.
 * Both close and save hand a Bundle with button, tag, desc and value to callbackResult; close
 * sends whatever was last computed.
 */
package com.selmelia.renronex_android.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.base.BaseAppCompatActivity;
import com.selmelia.renronex_android.base.BaseFullScreenFragment;

public class FeedbackSubItemsFragment extends BaseFullScreenFragment
													implements View.OnClickListener{
	public static final String TAG = "FeedbackSubItemsFragment";
	private EditText editText;
	private RadioGroup radioGroup;
	private Button saveBtn;

	/**
	 * Read from the arguments in onCreateView; its item order must match the row order in
	 * listView, since checkSaveBtnStatus maps rows to items by index.
	 */
	private FeedbackSubDesc data;
	private String desc = "";
	private String value = "";
	private String tag = "";
	private LinearLayout listView;
	private String result = "";


	public static FeedbackSubItemsFragment newInstance(String tag, FeedbackSubDesc data, String title, String result) {
		FeedbackSubItemsFragment f = new FeedbackSubItemsFragment();
		Bundle args = new Bundle();
		args.putString("tag", tag);
		args.putParcelable("data", data);
		args.putString("title", title);
		args.putString("result", result);
		f.setArguments(args);
		return f;
	}

	/**
	 * Returns null when the host activity is not a BaseAppCompatActivity.
	 */
	@Override
	public BaseAppCompatActivity getBaseAppCompatActivity() {
		Activity act = getActivity();
		if (act instanceof BaseAppCompatActivity) {
			return (BaseAppCompatActivity) act;
		}
		return null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		tag = args.getString("tag");
		String title = args.getString("title");
		data = args.getParcelable("data");
		result = args.getString("result");

		View v = inflater.inflate(R.layout.fragment_feedback_sub_items, null);

		TextView titleText = (TextView) v.findViewById(R.id.title);

		ImageView closeBtn = (ImageView) v.findViewById(R.id.closeBtn);
		listView = (LinearLayout) v.findViewById(R.id.listView);
		editText = (EditText) v.findViewById(R.id.editText);
		saveBtn = (Button) v.findViewById(R.id.saveBtn);

		setMainContentView(v.findViewById(R.id.popupView), R.anim.zoom_in, R.anim.zoom_out, false);
		setBackgroundView(v.findViewById(R.id.background));

		closeBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);

		// Save starts disabled in checkbox mode and is enabled only once the rows form a valid
		// choice.
		saveBtn.setEnabled(false);

		if (data != null && data.type.equalsIgnoreCase("inputText")) {
			editText.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			// The first two characters of an earlier result are dropped before it is shown; a
			// result of two characters or fewer leaves the field empty.
			if (result != null && result.length() > 2) {
				editText.setText(result.substring(2));
			} else {
				editText.setText("");
			}
			saveBtn.setEnabled(true);

			titleText.setText(getResources().getString(R.string.notFitRequirements));
		} else {
			titleText.setText(getResources().getString(R.string.popupTitle, title));
			setCheckBoxItems(inflater, data, result);
		}

		return v;
	}

	private void setCheckBoxItems(LayoutInflater inflater, FeedbackSubDesc data, String result) {
		// Rows are built only for the checkBox type; any other non-text type leaves the list empty
		// and save disabled.
		if(data.type.equalsIgnoreCase("checkBox")) {

			for (FeedbackSubItems info : data.items) {
				View v = inflater.inflate(R.layout.item_checkbox, null);
				final CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox);
				// The field is reassigned for every row, so afterwards it holds the last row's
				// group; each row's listeners get their own group instead.
				radioGroup = (RadioGroup) v.findViewById(R.id.subDescRG);

				// Matching is by substring, so a value found anywhere in result checks the row; a
				// following C or S also selects continue or solved and expands the group.
				if (result != null && result.contains(info.value)) {
					checkBox.setChecked(true);

					if (result.contains(info.value + "C")) {
						radioGroup.startAnimation(new ViewExpandAnimation(radioGroup));

						RadioButton rb = (RadioButton) v.findViewById(R.id.continueBtn);
						rb.setChecked(true);
					}

					if (result.contains(info.value + "S")) {
						radioGroup.startAnimation(new ViewExpandAnimation(radioGroup));

						RadioButton rb = (RadioButton) v.findViewById(R.id.solvedBtn);
						rb.setChecked(true);
					}

					saveBtn.setEnabled(true);
				}

				checkBox.setText(info.desc);
				checkBox.setOnCheckedChangeListener(new CheckBoxCheckedChangeListener(radioGroup, data, info));
				// Picking continue or solved can complete a checked row, so save is re-evaluated
				// on every change.
				radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						saveBtn.setEnabled(checkSaveBtnStatus(data));
					}
				});
				// Rows are added in item order, which checkSaveBtnStatus relies on.
				listView.addView(v);
			}

		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch(vId){
			case R.id.closeBtn:
				Bundle callBackBundle1 = new Bundle();
				callBackBundle1.putString("button", "close");
				callBackBundle1.putString("tag", tag);
				callBackBundle1.putString("desc", desc);
				callBackBundle1.putString("value", value);
				callbackResult(callBackBundle1);
				break;
			case R.id.saveBtn:
				saveData();
				break;
		}
	}

	private void saveData() {
		// Recomputes desc and value when nothing has been built yet, as when rows were preselected
		// before their listeners were attached and no change has happened since.
		if(desc.equalsIgnoreCase("")) {
			checkSaveBtnStatus(data);
		}

		Bundle callBackBundle = new Bundle();
		callBackBundle.putString("button", "save");
		callBackBundle.putString("tag", tag);
		// In text mode the typed text is sent as both desc and value.
		if(data.type.equalsIgnoreCase("inputText")) {
			callBackBundle.putString("desc", editText.getText().toString());
			callBackBundle.putString("value", editText.getText().toString());
		} else {
			callBackBundle.putString("desc", desc);
			callBackBundle.putString("value", value);
		}
		callbackResult(callBackBundle);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Rebuilds desc and value from scratch on each call. With rows S2 and S3 checked and continue
	 * picked for S2, which has a subDesc, value becomes S2,S2C,S3 and desc joins the two
	 * descriptions with 、, the first followed by the continue label in brackets. A checked row
	 * with a subDesc but no choice returns false at once, leaving desc and value only partly
	 * built.
	 */
	private boolean checkSaveBtnStatus(FeedbackSubDesc data) {
		boolean hasChecked = false;
		desc = "";
		value = "";
		int j = listView.getChildCount();
		for(int i=0; i< j; i++){
			View v = listView.getChildAt(i);
			CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox);
			RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.subDescRG);

			if(checkBox.isChecked()) {
				if(!desc.equalsIgnoreCase("")) {
					desc += "、";
					value += ",";
				}
				desc += data.items.get(i).desc;
				value += data.items.get(i).value;
				hasChecked = true;

				if(data.items.get(i).subDesc != null) {
					if (radioGroup.getCheckedRadioButtonId() == -1) {
						return false;
					} else {
						if(radioGroup.getCheckedRadioButtonId() == R.id.continueBtn) {
							desc += "(" + getResources().getString(R.string.continueBtn) + ")";
							value += "," + data.items.get(i).value + "C";
						} else {
							desc += "(" + getResources().getString(R.string.removeBtn) + ")";
							value += "," + data.items.get(i).value + "S";
						}
					}
				}
			}
		}
		// True only when at least one row is checked and every checked row with a subDesc has a
		// choice.
		return hasChecked;
	}

	protected class CheckBoxCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		private FeedbackSubDesc data;
		private FeedbackSubItems info;
		private RadioGroup radioGroup;

		public CheckBoxCheckedChangeListener(RadioGroup radioGroup, FeedbackSubDesc data,FeedbackSubItems info) {
			this.data = data;
			this.info = info;
			this.radioGroup = radioGroup;
		}

		@Override
		public void onCheckedChanged(final CompoundButton buttonView,final boolean isChecked) {
			// Recomputed before the group is cleared; clearCheck then fires the group's listener,
			// which recomputes again.
			saveBtn.setEnabled(checkSaveBtnStatus(data));
			if (info.subDesc != null) {

				if(!isChecked){
					radioGroup.clearCheck();
				}

				// The checkbox is disabled while the group animates, so it cannot be toggled
				// mid-animation.
				ViewExpandAnimation animation = new ViewExpandAnimation(radioGroup);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						buttonView.setEnabled(false);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						buttonView.setEnabled(true);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});

				radioGroup.startAnimation(animation);
			}
		}
	}

}
