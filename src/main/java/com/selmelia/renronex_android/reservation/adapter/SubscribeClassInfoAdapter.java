/*
 * Shows selectable class slots for booking, choosing a row layout from each item's view type. Type
 * 1 gives a plain time slot and type 2 gives a lobby class with titles, a material image, a
 * consultant image and a duplicate badge; any other type shows the plain layout with empty data. A
 * row is highlighted when its item is contained in the selected list. Session-status styling from
 * SubscribeClassInfoViewData is applied on top of that highlight. Lobby rows with special type 1
 * report taps to the Listener. isEnabled uses the special type to decide whether the list treats a
 * row as enabled.
 */
package com.selmelia.renronex_android.reservation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.renronex_android.R;
import com.selmelia.renronex_android.reservation.viewdata.SubscribeClassInfoViewData;
import com.selmelia.renronex_android.reservation.viewdata.SubscribeClassViewData;
import com.selmelia.renronex_android.utils.ImageTool;
import com.selmelia.renronex_android.utils.RenroNexUtils;
import com.obleno.common.data.SubscribeClassDetailData;
import com.obleno.common.data.SubscribeClassInfoData;
import com.view.CircleImageView;

import java.util.List;

public class SubscribeClassInfoAdapter extends BaseAdapter {

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Held by reference and null until setDataList is called; getCount and getItem read it
     * directly.
     */
    private List<SubscribeClassViewData> dataList;
    /**
     * A row is highlighted when this list contains its item, using the items' equals method; while
     * the list is null, no row is highlighted.
     */
    private List<SubscribeClassViewData> selectedDataList;
    private Context context;

    public SubscribeClassInfoAdapter(Context cxt) {
        this.context = cxt;
    }

    public void setDataList(List<SubscribeClassViewData> tmpDataList) {
        this.dataList = tmpDataList;
    }

    /**
     * pass data list: in display data
     * @param selectedList Original Selected List
     */
    public void setSelectedDataList(List<SubscribeClassViewData> selectedList) {
        this.selectedDataList = selectedList;
    }

    /**
     * The list widget requires every value returned by getItemViewType to lie between 0 and 4, so
     * data view types must stay below 5.
     */
    @Override
    public int getViewTypeCount() {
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
        // Items with view type 1 or 2 must be SubscribeClassInfoViewData instances, or these casts
        // throw ClassCastException.
        switch (data.getViewType()) {
            case 1:
                v = getClassNormalView(convertView, (SubscribeClassInfoViewData) data);
                break;
            case 2:
                v = getClassLobbyView(convertView, (SubscribeClassInfoViewData) data);
                break;
            default:
                // For an unknown type the plain layout is bound to a fresh, empty info object, so
                // the row shows no data from the item.
                v = getClassNormalView(convertView, new SubscribeClassInfoViewData(new SubscribeClassInfoData()));
                break;
        }
        return v;
    }

    @Override
    public int getItemViewType(int position) {
        SubscribeClassViewData data = getItem(position);
        return data.getViewType();
    }

    /**
     * A special type of 0 disables the row for the list's own item clicks and selection; any other
     * value, for example 1 or 2, enables it.
     */
    @Override
    public boolean isEnabled(int position) {
        SubscribeClassViewData data = getItem(position);
        boolean isEnable;
        if (data.getSpecialType() == 0) {
            isEnable = false;
        } else {
            isEnable = true;
        }
        return isEnable;
    }

    /**
     * Binds the plain time-slot row: it sets the time and the reminder text, then applies the
     * selected or normal colours and background. Session-status styling is applied last, so
     * anything it sets overrides the selection look, using the 1v1 disabled drawable.
     */
    private View getClassNormalView(View convertView, final SubscribeClassInfoViewData data) {
        View v = convertView;

        ClassNormalViewHolder viewHolder;
        if (v == null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(R.layout.subscribe_class_normal_view, null);

            viewHolder = new ClassNormalViewHolder();

            viewHolder.backgroundLayout = (RelativeLayout) v.findViewById(R.id.backgroundLayout);

            viewHolder.timeTextView = (TextView) v.findViewById(R.id.timeTextView);
            viewHolder.remindTextView = (TextView) v.findViewById(R.id.remindTextView);

            v.setTag(viewHolder);
        } else {
            viewHolder = (ClassNormalViewHolder) v.getTag();
        }

        viewHolder.timeTextView.setText(data.getStartTimeText());
        viewHolder.remindTextView.setText(data.getClassRemindText(context));
        RenroNexUtils.setJPTextSize(context, false, viewHolder.remindTextView);

        if (selectedDataList != null && selectedDataList.contains(data)) {
            viewHolder.timeTextView.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.remindTextView.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.backgroundLayout.setBackgroundResource(R.drawable.calendar_btn_1v1_select);
        } else {
            viewHolder.timeTextView.setTextColor(context.getResources().getColor(R.color.gray_4a));
            viewHolder.remindTextView.setTextColor(context.getResources().getColor(R.color.gray_aa));
            viewHolder.backgroundLayout.setBackgroundResource(R.drawable.calendar_btn_1v1_normal);
        }

        SubscribeClassInfoViewData.setTextColorAndBackgroundView(data.getSubscribeClassInfoData().getSessionStatus(),
                R.drawable.calendar_btn_1v1_disable,
                viewHolder.timeTextView,
                viewHolder.remindTextView,
                viewHolder.backgroundLayout);

        return v;
    }

    /**
     * Caches the plain row's views so recycled rows skip findViewById.
     */
    class ClassNormalViewHolder {
        RelativeLayout backgroundLayout;
        TextView timeTextView;
        TextView remindTextView;

    }

    /**
     * Binds the lobby row: it sets the texts and images from the class detail and then styles the
     * row the same way as the plain row. Here the status styling receives null for the time view,
     * so only the reminder text and the background react to the session status.
     */
    private View getClassLobbyView(View convertView, final SubscribeClassInfoViewData data) {
        View v = convertView;

        ClassLobbyViewHolder viewHolder;
        if (v == null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(R.layout.subscribe_class_lobby_view, null);

            viewHolder = new ClassLobbyViewHolder();

            viewHolder.backgroundLayout = (RelativeLayout) v.findViewById(R.id.backgroundLayout);

            viewHolder.timeTextView = (TextView) v.findViewById(R.id.timeTextView);
            viewHolder.remindTextView = (TextView) v.findViewById(R.id.remindTextView);
            viewHolder.titleTextView = (TextView) v.findViewById(R.id.titleTextView);
            viewHolder.titleENTextView = (TextView) v.findViewById(R.id.titleENTextView);

            viewHolder.classImageView = (ImageView) v.findViewById(R.id.classImageView);
            viewHolder.iconImageView = (CircleImageView) v.findViewById(R.id.iconImageView);
            viewHolder.isDuplicate_txt = (TextView) v.findViewById(R.id.isDuplicate_txt);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ClassLobbyViewHolder) v.getTag();
        }

        // Only special type 1 makes the row's background tappable. Other rows get a null listener,
        // so a recycled view does not keep a tap handler from an earlier row.
        if (1 == data.getSpecialType()) {
            viewHolder.backgroundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectLobbyData(data);
                }
            });
        } else {
            viewHolder.backgroundLayout.setOnClickListener(null);
        }

        viewHolder.timeTextView.setText(data.getStartTimeText());
        viewHolder.remindTextView.setText(data.getClassRemindText(context));
        RenroNexUtils.setJPTextSize(context, false, viewHolder.remindTextView);

        SubscribeClassDetailData classDetailData = data.getSubscribeClassInfoData().getClassDetail();
        viewHolder.titleTextView.setText(classDetailData.getTitle());
        viewHolder.titleENTextView.setText(classDetailData.getTitleEN());

        /**
         * 已增加從伺服器傳來isDuplicate之值, 以判定是否visibility
         */
        if(data.getSubscribeClassInfoData().getSessionType() == 35){
            if(classDetailData.isDuplicate())
                viewHolder.isDuplicate_txt.setVisibility(View.VISIBLE);
            else
                viewHolder.isDuplicate_txt.setVisibility(View.GONE);
        }else{
            viewHolder.isDuplicate_txt.setVisibility(View.GONE);
        }
        // The material image falls back to the default textbook drawable through the options built
        // from that resource.
        ImageTool.getInstance(context).displayImage(classDetailData.getMaterialImage(),
                viewHolder.classImageView, ImageTool.getOptionsByDrawableRId(R.drawable.textbook_default));
        ImageTool.getInstance(context).displayCircleImageWithSubScribe(classDetailData.getConsultantImage(),
                viewHolder.iconImageView);

        // The selection only changes the reminder colour and the background; the time text colour
        // is left as set in the layout.
        if (selectedDataList != null && selectedDataList.contains(data)) {
            viewHolder.remindTextView.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.backgroundLayout.setBackgroundResource(R.drawable.calendar_btn_class_select);
        } else {
            viewHolder.remindTextView.setTextColor(context.getResources().getColor(R.color.gray_aa));
            viewHolder.backgroundLayout.setBackgroundResource(R.drawable.calendar_btn_class_normal);
        }

        SubscribeClassInfoViewData.setTextColorAndBackgroundView(data.getSubscribeClassInfoData().getSessionStatus(),
                R.drawable.calendar_btn_class_disable,
                null,
                viewHolder.remindTextView,
                viewHolder.backgroundLayout);

        return v;
    }

    /**
     * Taps are ignored while no listener is set.
     */
    private void selectLobbyData(SubscribeClassInfoViewData data) {
        if (listener != null) {
            listener.onSelectedData(data);
        }
    }

    /**
     * Caches the lobby row's seven views for reuse.
     */
    class ClassLobbyViewHolder {
        private RelativeLayout backgroundLayout;
        private TextView timeTextView;
        private TextView remindTextView;
        private TextView titleTextView, titleENTextView, isDuplicate_txt;
        private ImageView classImageView;
        private CircleImageView iconImageView;
    }

    public interface Listener {

        void onSelectedData(SubscribeClassInfoViewData data);
    }
}
