/*
 * One row of the MP3 list, showing a track's name and time with a play icon. A click first passes
 * the row's item to the listener and then switches the row to its playing colours. The parent list
 * turns the other rows back off. The item is kept both in a field and as the view's tag.
 */
package com.selmelia.renronex_android.sessioninfo.materialMp3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.renronex_android.R;
import com.obleno.common.data.MaterialMp3Data;

public class Mp3ItemView extends LinearLayout{


    private MaterialMp3Data.MaterialMp3Item mp3Data;
    private TextView txtName;
    private TextView txtTime;
    private ImageView imgPlay;
    private OnPlayItemListener onPlayItemListener;
    public Mp3ItemView(Context context) {
        super(context);
        initUI();
    }

    public Mp3ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    public Mp3ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI();
    }

    private void initUI() {
        LayoutInflater.from(getContext()).inflate(R.layout.material_mp3_item,this);

        txtName=(TextView) findViewById(R.id.txtName);
        txtTime=(TextView) findViewById(R.id.txtTime);
        imgPlay=(ImageView)findViewById(R.id.imgPlay);

        // The listener runs first and the row highlights itself afterwards, so even a listener
        // that reset every row would leave the clicked one highlighted.
        findViewById(R.id.layoutRoot).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onPlayItemListener!=null){
                    onPlayItemListener.onPlay(getMp3Data());
                }
                setStatus(true);
            }
        });

    }


    /**
     * true gives the playing text colour and the pink icon; false gives white text and the white
     * icon.
     */
    public void setStatus(boolean isPlaying){
        if(isPlaying) {
            txtName.setTextColor(getResources().getColor(R.color.material_mp3_text_playing));
            txtTime.setTextColor(getResources().getColor(R.color.material_mp3_text_playing));
            imgPlay.setImageResource(R.drawable.play_pink);
        }else{
            txtName.setTextColor(getResources().getColor(R.color.white));
            txtTime.setTextColor(getResources().getColor(R.color.white));
            imgPlay.setImageResource(R.drawable.play_white);

        }
    }

    /**
     * mp3Data must not be null, because its name and time are read at once.
     */
    public void setMp3Data(MaterialMp3Data.MaterialMp3Item mp3Data){
        this.mp3Data=mp3Data;
        setTag(mp3Data);
        txtName.setText(mp3Data.getFileName());
        txtTime.setText(mp3Data.getTime());
    }


    public void setOnPlayItemListener(OnPlayItemListener l){
        onPlayItemListener=l;
    }
    public MaterialMp3Data.MaterialMp3Item getMp3Data() {

        // Falls back to the tag when the field is empty, which covers an item that was attached
        // only with setTag.
        if(mp3Data==null&&getTag() instanceof MaterialMp3Data.MaterialMp3Item){
            mp3Data=(MaterialMp3Data.MaterialMp3Item)getTag();
        }
        return mp3Data;
    }
}
