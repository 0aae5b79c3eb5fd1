/*
 * Vertical list of Mp3ItemView rows built from a list of MP3 items and shown inside the player's
 * popup. setData rebuilds every row and gives each row the same internal listener. That listener
 * forwards the clicked item to the outer listener, then turns off the highlight of every row whose
 * item differs from it.
 */
package com.selmelia.renronex_android.sessioninfo.materialMp3;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.selmelia.renronex_android.R;
import com.obleno.common.data.MaterialMp3Data;

import java.util.List;

public class Mp3PopupListView extends LinearLayout{

    /**
     * Kept as the list that was passed in and returned unchanged by getData.
     */
    private List<MaterialMp3Data.MaterialMp3Item>    entities;
    private LinearLayout layoutList;
    // Forwards the click and resets the highlight of every other item
    private OnPlayItemListener   onPlayItemListener=new OnPlayItemListener() {
        @Override
        public void onPlay(MaterialMp3Data.MaterialMp3Item mp3Item) {
            if(mOnPlayItemListener!=null){
                mOnPlayItemListener.onPlay(mp3Item);
            }
            int count=layoutList.getChildCount();
            for(int i=0;i<count;i++){
                // The cast holds because setData clears the container before adding Mp3ItemView
                // rows only.
                Mp3ItemView mp3ItemView=(Mp3ItemView)layoutList.getChildAt(i);
                // Items are compared with equals, so a row whose item equals the clicked one also
                // keeps its highlight.
                if(!mp3Item.equals(mp3ItemView.getMp3Data())){
                    mp3ItemView.setStatus(false);
                }
            }
        }
    };
    private OnPlayItemListener mOnPlayItemListener;

    public Mp3PopupListView(Context context) {
        super(context);
        initUI();
    }

    public Mp3PopupListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    public Mp3PopupListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI();
    }

    private void initUI() {
        LayoutInflater.from(getContext()).inflate(R.layout.material_mp3_list, this);
        layoutList = (LinearLayout)findViewById(R.id.layoutList);
    }


    public void setData(List<MaterialMp3Data.MaterialMp3Item> entities){
        this.entities=entities;
        // Old rows are dropped on every call; a null list leaves the container empty, and getData
        // then returns null.
        layoutList.removeAllViews();
        if(entities!=null) {
            for (MaterialMp3Data.MaterialMp3Item entity : entities) {
                Mp3ItemView mp3ItemView = new Mp3ItemView(getContext());
                mp3ItemView.setMp3Data(entity);
                mp3ItemView.setOnPlayItemListener(onPlayItemListener);
                layoutList.addView(mp3ItemView, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    public List<MaterialMp3Data.MaterialMp3Item> getData() {
        return entities;
    }

    public void setOnPlayItemListener(OnPlayItemListener l){

        this.mOnPlayItemListener = l;
    }
}
