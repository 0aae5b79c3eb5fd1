/*
 * Shows the classes picked for booking together with their point costs. Items with view type 3 use
 * a points row that shows the time, cost, session type name and content, plus a remove button;
 * every other type uses a plain text layout. Rows whose item is in the selected list get a pink
 * background. A remove tap is first logged through ZhugeSocialManager and then reported to the
 * optional Listener. setDataList must be called before use, because getCount reads that list.
 */
package com.selmelia.renronex_android.reservation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.manager.ZhugeSocialManager;
import com.selmelia.renronex_android.reservation.viewdata.SubscribeClassPointsViewData;
import com.selmelia.renronex_android.reservation.viewdata.SubscribeClassViewData;
import com.selmelia.renronex_android.utils.RenroNexUtils;

import java.util.List;

public class SubscribeClassPointsAdapter extends BaseAdapter {

	private Listener listener;

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	private List<SubscribeClassViewData> dataList;
	private List<SubscribeClassViewData> selectedList;
	private Context context;

	public SubscribeClassPointsAdapter(Context cxt) {
		this.context = cxt;
	}

	public void setDataList(List<SubscribeClassViewData> tmpDataList) {
		this.dataList = tmpDataList;
	}

	public void setSelectedList(List<SubscribeClassViewData> tmpDataList) {
		this.selectedList = tmpDataList;
	}

	@Override
	public int getViewTypeCount() {
		// Data view types must stay between 0 and 4, because the list widget uses getItemViewType
		// to pick recycled views.
		return 5;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public SubscribeClassViewData getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubscribeClassViewData data = getItem(position);
		View v = null;
		switch (data.getViewType()) {
		case 0:
			v = getClassTextView(convertView, data);
			break;
		case 3:
			// Items with view type 3 must be SubscribeClassPointsViewData instances, or this cast
			// throws ClassCastException.
			v = getClassPointsView(convertView, (SubscribeClassPointsViewData)data);
			break;
		default:
			v = getClassTextView(convertView, data);
			break;
		}
		return v;
	}

	/**
	 * Inflates or reuses the text layout and returns it without writing any text to it.
	 */
	private View getClassTextView(View convertView, SubscribeClassViewData data) {
		View v = convertView;

		ClassTextViewHolder viewHolder;
		if (v == null) {
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.subscribe_class_text_view, null);

			viewHolder = new ClassTextViewHolder();

			viewHolder.textView = (TextView) v.findViewById(R.id.timeTextView);

			v.setTag(viewHolder);
		} else {
			viewHolder = (ClassTextViewHolder) v.getTag();
		}

		return v;
	}

	class ClassTextViewHolder {
		private TextView textView;
	}

	/**
	 * @param convertView 視圖
	 * @param data Points數據
	 * @return 視圖
	 */
	private View getClassPointsView(View convertView, final SubscribeClassPointsViewData data) {
		View v = convertView;

		ClassPointsViewHolder viewHolder;
		if (v == null) {
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.subscribe_class_selected_view, null);

			viewHolder = new ClassPointsViewHolder();

			viewHolder.timeTextView = (TextView) v.findViewById(R.id.timeTextView);
			viewHolder.costTextView = (TextView) v.findViewById(R.id.costTextView);
			viewHolder.sessionTypeTextView = (TextView) v.findViewById(R.id.sessionTypeTextView);
			viewHolder.removeButton = (Button) v.findViewById(R.id.removeButton);

			viewHolder.backgroundLayout = (LinearLayout) v.findViewById(R.id.backgroundLayout);

			viewHolder.contentTextView = (TextView) v.findViewById(R.id.contentTextView);

			v.setTag(viewHolder);
		} else {
			viewHolder = (ClassPointsViewHolder) v.getTag();
		}

		// The remove handler is rebuilt on every bind, so a recycled row removes the item it now
		// shows. The tracking event is sent before the removal is forwarded.
		viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZhugeSocialManager.customTrack(context,"订课","移除");
				onRemoveButtonClickAction(data);
			}
		});

		viewHolder.timeTextView.setText(data.getStartTimeText(context));
		viewHolder.costTextView.setText(data.getCostPointsText(context));
		// The session type name is looked up by RenroNexUtils from the numeric session type on the
		// wrapped info data.
		viewHolder.sessionTypeTextView.setText(RenroNexUtils.getSessionTypeName(context, data.getSubscribeClassInfoData().getSessionType()));

		// Membership uses the items' equals method; a null selected list leaves every row white.
		if (selectedList != null && selectedList.contains(data)) {
			viewHolder.backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.result_pink));
		} else {
			viewHolder.backgroundLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
		}

		viewHolder.contentTextView.setText(data.getContentText(context));

		return v;
	}

	class ClassPointsViewHolder {
		private LinearLayout backgroundLayout;
		private TextView timeTextView;
		private TextView costTextView, sessionTypeTextView;
		private TextView contentTextView;
		private Button removeButton;
	}

	/**
	 * Returning the item's own type keeps recycled views within one layout. This matters because
	 * each branch of getView casts the view's tag to that layout's holder class.
	 */
	@Override
	public int getItemViewType(int position) {
		SubscribeClassViewData data = getItem(position);
		return data.getViewType();
	}

	/**
     * 數據要傳入父類
	 * @param data Points數據
	 */
	private void onRemoveButtonClickAction(SubscribeClassPointsViewData data) {
		if (listener!= null) {
			listener.onRemoveButtonClick(data);
		}
	}

	/**
	 * Receives the points item whose remove button was tapped.
	 */
	public interface Listener {
		void onRemoveButtonClick(SubscribeClassPointsViewData data);
	}
}
