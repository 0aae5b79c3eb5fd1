/*
 * Compact MP3 bar for the current page: it shows the playing track's name, elapsed time and
 * progress, and opens a popup list of that page's tracks. setData stores all tracks. changePage
 * filters them by page, fills the popup list and the count, releases the player, and hides or
 * shows the whole bar. Choosing a track in the popup starts MediaPlayerWidget and registers
 * callbacks that update the bar. The name, time and progress views are hidden when nothing is
 * playing and the popup is closed.
 */
package com.selmelia.renronex_android.sessioninfo.materialMp3;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmelia.renronex_android.R;
import com.obleno.common.data.MaterialMp3Data;

import java.util.ArrayList;
import java.util.List;

public class Mp3Widget extends LinearLayout {

    private TextView txtName;
    private TextView txtTime;
    private ProgressBar progressBar;
    private View layExpand;
    private Mp3PopupListView mp3PopupListWidget;
    private PopupWindow popupWindow;
    private List<MaterialMp3Data.MaterialMp3Item> data;
    private MediaPlayerWidget mediaPlayerWidget;
    private TextView txtCount;
    /**
     * Ignores the click when the page has no tracks; otherwise it shows the playback views with
     * progress at zero and opens the popup 400 ms later.
     */
    private View.OnClickListener onExpandClickListener=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(mp3PopupListWidget.getData()==null||mp3PopupListWidget.getData().size()==0)return;
            setMp3Status(true);
            progressBar.setProgress(0);
            requestLayout();
            // A Handler created here is bound to the looper of the thread handling the click, so
            // the popup opens on the UI thread.
            Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPopwindows();
                }
            },400);
        }
    };
    private MaterialMp3Data.MaterialMp3Item currentItem;
    private int currentPage;
    private OnPlayItemListener   onPlayItemListener=new OnPlayItemListener() {
        @Override
        public void onPlay(MaterialMp3Data.MaterialMp3Item mp3Item) {
            currentItem=mp3Item;
            txtName.setText(mp3Item.getFileName());
            // Starts playback from the item's page url; the player uses a downloaded copy first if
            // one exists.
            mediaPlayerWidget.start(mp3Item.getPageUrl());
            // Setting the listener after start still works, because the player reads the listener
            // only when a callback fires.
            mediaPlayerWidget.setOnCompletionListener(onMp3PlayListener);
        }
    };
    private MediaPlayerWidget.OnMp3PlayListener onMp3PlayListener=new MediaPlayerWidget.OnMp3PlayListener() {
        @Override
        public void onPlayDurtion(int current, int all) {
            // Shows the elapsed position as formatted time. The bar's maximum is replaced only
            // when the duration changes, for example when a 180000 ms track is followed by a
            // 240000 ms one.
            txtTime.setText(TimeHelper.convertMillisToTime(current));
            if(progressBar.getMax()!=all){
                progressBar.setMax(all);
            }
            progressBar.setProgress(current);

        }

        @Override
        public void onCompletion() {
            // Hides the playback views only when the popup is closed and the player has stopped;
            // otherwise the popup's dismiss listener hides them later.
            if(!popupWindow.isShowing()&&!mediaPlayerWidget.isPlaying()){
                setMp3Status(false);
            }
        }
    };

    public Mp3Widget(Context context) {
        super(context);
        initUI();
    }

    public Mp3Widget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    public Mp3Widget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI();
    }

    public void destory() {
        if(mediaPlayerWidget!=null){
            mediaPlayerWidget.destory();
        }
    }

    private void initUI() {
        LayoutInflater.from(getContext()).inflate(R.layout.material_mp3_widget,this);
        txtName = (TextView) findViewById(R.id.txtName);
        txtTime = (TextView) findViewById(R.id.txtTime);
        layExpand=findViewById(R.id.layExpand);
        txtCount=(TextView)findViewById(R.id.txtCount);
        mp3PopupListWidget = new Mp3PopupListView(getContext());
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        mp3PopupListWidget.setOnPlayItemListener(onPlayItemListener);
        // The popup takes focus and closes on a touch outside it, which triggers the dismiss
        // listener set in showPopwindows.
        popupWindow = new PopupWindow(mp3PopupListWidget,getResources().getDimensionPixelOffset(R.dimen.mp3_popup_width),getResources().getDimensionPixelOffset(R.dimen.mp3_popup_height), true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        mediaPlayerWidget=new MediaPlayerWidget();
        layExpand.setOnClickListener(onExpandClickListener);

    }

    public void showPopwindows() {
        if(popupWindow!=null) {
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.mp3_list_popup));
            // Opens below the bar, 10 pixels lower.
            popupWindow.showAsDropDown(this,0, 10);
            popupWindow.update();
            // The dismiss listener is set again on every show; it hides the playback views unless
            // a track is still playing.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if(!mediaPlayerWidget.isPlaying()) {
                        setMp3Status(false);
                    }
                }
            });
             }


    }
    public void dismissPopwindows() {
        if(popupWindow!=null) {
            popupWindow.dismiss();
                      }

    }

    public void changePage(int PageIndex){
        currentPage=PageIndex;
        List<MaterialMp3Data.MaterialMp3Item> materialMp3Items=findDataByPage(PageIndex);
        mp3PopupListWidget.setData(materialMp3Items);
        // findDataByPage returns an empty list rather than null, so reading the size here cannot
        // fail.
        txtCount.setText(String.valueOf(materialMp3Items.size()));
        // Releasing stops any track from the previous page; the next start creates a new
        // MediaPlayer.
        mediaPlayerWidget.release();
        setMp3Status(false);
        // A page with no tracks hides the whole bar.
        if(materialMp3Items==null||materialMp3Items.size()==0){
            setVisibility(GONE);
        }else{
            setVisibility(VISIBLE);
        }

    }

    public void setData(List<MaterialMp3Data.MaterialMp3Item> data){
       this.data=data;
    }

    /**
     * Keeps the stored order, and returns an empty list when data is null or no item matches the
     * page.
     */
    private List<MaterialMp3Data.MaterialMp3Item> findDataByPage(int PageIndex){
        List<MaterialMp3Data.MaterialMp3Item> entitys=new ArrayList<>();
        if(data!=null){
            for (MaterialMp3Data.MaterialMp3Item entity:data){
                if(PageIndex==entity.getPage()){
                    entitys.add(entity);
                }
            }
        }

        return entitys;
    }


    private void setMp3Status(boolean show){
        if(show){
            txtName.setVisibility(VISIBLE);
            txtTime.setVisibility(VISIBLE);
            progressBar.setVisibility(VISIBLE);
        }else{
            txtName.setVisibility(GONE);
            txtTime.setVisibility(GONE);
            progressBar.setVisibility(GONE);
        }

    }
}
