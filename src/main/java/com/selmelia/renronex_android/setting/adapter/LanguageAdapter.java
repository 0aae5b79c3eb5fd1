/*
 * Shows a fixed list of three language choices and marks the selected one with a check icon.
 * languageList and countryList are parallel arrays: a row's display name and its country code
 * share an index. The starting selection comes from the stored SETTING_LANGUAGE value through
 * getIndex. A click reads the row position from the title view's tag, moves the check mark, and
 * passes that row's country code to the listener.
 */
package com.selmelia.renronex_android.setting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.utils.NoDoubleClickUtils;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.renronex.utils.SharedPreferenceUtil.SettingUtils;

import java.util.Locale;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {

	/**
	 * Index of the checked row; it starts from the stored setting and changes on each accepted
	 * click.
	 */
	private int clickPosition;
	private String[] languageList = null;
	private String[] countryList = null;
	private Context con;
	private onCountryListener listener;

	public LanguageAdapter(Context context) {
		con = context;
		languageList = new String[] { con.getString(R.string.setting_language_china),
				con.getString(R.string.setting_language_taiwan), con.getString(R.string.setting_language_japan) };
		countryList = new String[] { Locale.CHINA.getCountry(), Locale.TAIWAN.getCountry(),
				Locale.JAPAN.getCountry() };
		// Falls back to row 0 when nothing is stored or the stored code matches no entry.
		clickPosition = getIndex(countryList, SettingUtils.getData(con, "SETTING_LANGUAGE", ""));
	}

	public void setOnCountryListener(onCountryListener listener) {
		this.listener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_language_item, parent, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.titleView.setText(languageList[position]);
		if (position == clickPosition) {
			holder.checkedView.setVisibility(View.VISIBLE);
		} else {
			holder.checkedView.setVisibility(View.GONE);
		}
		// The tag carries the position so the holder's click handler can read it back without a
		// position lookup.
		holder.titleView.setTag(position);
	}
	@Override
	public int getItemCount() {
		return languageList.length;
	}

	/**
	 * Linear search by equals; the first match wins, and a missing value returns 0 rather than -1.
	 */
	public static int getIndex(String[] list, String temp) {
		for (int i = 0; i < list.length; i++) {
			if (list[i].equals(temp)) {
				return i;
			}
		}
		return 0;
	}

	class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView titleView;
		ImageView checkedView;

		public ViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.tv_country);
			checkedView = (ImageView) itemView.findViewById(R.id.iv_checked);
			RenroNexUtils.setMaterialRippleLayout(titleView);
			titleView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (!NoDoubleClickUtils.isDoubleClick()) {
				clickPosition = (int) v.getTag();
				// Every row is rebound so the check mark leaves the row that was selected before.
				notifyDataSetChanged();
				listener.onTouch(countryList[clickPosition]);
			}
		}
	}

	public interface onCountryListener {
		void onTouch(String counrty);
	}

}
