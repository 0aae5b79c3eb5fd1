/*
 * Shows a dictionary entry in a RecyclerView as one flat list: every definition row first, then
 * one header row, then every example-sentence row. The constructor copies both input lists into
 * the adapter's own lists and fixes the total count there, so later additions to or removals from
 * the caller's lists are not seen. getItemViewType maps a position to one of three row kinds.
 * onCreateViewHolder inflates the matching layout and holder. onBindViewHolder uses the holder's
 * class to choose which list to read and how far to offset the position.
 */
package com.selmelia.renronex_android.sessionroom.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmelia.renronex_android.R;
import com.obleno.common.data.DictWordData;

import java.util.ArrayList;
import java.util.List;

public class DictionaryAcceptationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The one header row between definitions and examples; it is counted even when there are no
     * sentences.
     */
    private final int HEADER_SIZE = 1;
    private List<DictWordData.DescList> descLists = new ArrayList<>();
    private List<DictWordData.SentList> sentLists = new ArrayList<>();
    /**
     * Computed once in the constructor; nothing else updates it.
     */
    private int totalSize;

    /**
     * Each constant's ordinal is used as the RecyclerView view type, and both getItemViewType and
     * onCreateViewHolder compare through ordinal(), so the two stay consistent.
     */
    public enum ITEM_TYPE {
        WORD_MEANS,
        SAMPLE_HEADER_SIZE,
        SAMPLE_CONTENT
    } // 單字數據區，例句標題，例句內容


    /**
     * A null list is treated as empty. Example: 3 definitions and 2 sentences give totalSize 3 + 1
     * + 2 = 6.
     */
    public DictionaryAcceptationAdapter(List<DictWordData.DescList> descList,List<DictWordData.SentList> sentList) {
        if(descList != null)
            descLists.addAll(descList);
        if(sentList != null)
            sentLists.addAll(sentList);
        totalSize = descLists.size() +  HEADER_SIZE + sentLists.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;
        // Any view type other than the first two falls through to the sample layout.
        if(viewType ==  ITEM_TYPE.WORD_MEANS.ordinal()) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dictionary_acceptation_item, parent, false);
            holder = new ContentViewHolder(v);
        } else if(viewType == ITEM_TYPE.SAMPLE_HEADER_SIZE.ordinal()) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dictionary_header_item, parent, false);
            holder = new HeaderViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dictionary_sample_item, parent, false);
            holder = new SampleViewHolder(v);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 3 definitions: positions 0 to 2 are meaning rows, 3 is the header, and 4
        // onward are sample rows.
        return position < descLists.size() ? ITEM_TYPE.WORD_MEANS.ordinal() :
                (position == descLists.size()) ? ITEM_TYPE.SAMPLE_HEADER_SIZE.ordinal() : ITEM_TYPE.SAMPLE_CONTENT.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ContentViewHolder) {
            // Content holders are created only for positions below descLists.size(), so the
            // position indexes descLists directly.
            DictWordData.DescList descList = descLists.get(position);
            ((ContentViewHolder) holder).tv_pos.setText(descList.getPos());
            ((ContentViewHolder) holder).tv_acceptation.setText(descList.getAcceptation());
        } else if (holder instanceof HeaderViewHolder) {
            // The header row always takes a slot, so when there are no sentences its title and
            // divider are hidden instead of the row being removed.
            if(sentLists.size() == 0) {
                ((HeaderViewHolder) holder).header_title.setVisibility(View.GONE);
                ((HeaderViewHolder) holder).line.setVisibility(View.GONE);
            } else {
                ((HeaderViewHolder) holder).header_title.setVisibility(View.VISIBLE);
                ((HeaderViewHolder) holder).line.setVisibility(View.VISIBLE);
            }
        } else {
            // Subtracts the definition rows and the single header row. Example: with 3
            // definitions, position 4 becomes sentence index 0.
            int sentPosition = position - descLists.size() - 1;
            DictWordData.SentList sentList = sentLists.get(sentPosition);

            ((SampleViewHolder) holder).tv_pos.setText(sentList.getOrig());
            ((SampleViewHolder) holder).tv_acceptation.setText(sentList.getTrans());
        }
    }

    @Override
    public int getItemCount() {
        return totalSize;
    }

    /**
     * Holder for a definition row, filled from getPos() and getAcceptation().
     */
    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView tv_pos;
        public TextView tv_acceptation;

        public ContentViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            tv_pos = (TextView)root.findViewById(R.id.tv_pos);
            tv_acceptation = (TextView)root.findViewById(R.id.tv_acceptation);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView header_title;
        /**
         * The divider is looked up as a TextView, and only its visibility is changed.
         */
        public TextView line;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            header_title = (TextView) root.findViewById(R.id.header_title);
            line = (TextView) root.findViewById(R.id.line);
        }
    }

    /**
     * Uses the same view ids as the definition row; tv_pos shows getOrig() and tv_acceptation
     * shows getTrans().
     */
    public static class SampleViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView tv_pos;
        public TextView tv_acceptation;

        public SampleViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            tv_pos = (TextView)root.findViewById(R.id.tv_pos);
            tv_acceptation = (TextView)root.findViewById(R.id.tv_acceptation);
        }
    }
}
