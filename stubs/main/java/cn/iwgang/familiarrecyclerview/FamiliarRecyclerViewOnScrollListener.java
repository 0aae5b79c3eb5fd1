// Stand-in for FamiliarRecyclerView's scroll listener (cn.iwgang): reports reaching the top and the bottom.
package cn.iwgang.familiarrecyclerview;

import android.support.v7.widget.RecyclerView;

public abstract class FamiliarRecyclerViewOnScrollListener extends RecyclerView.OnScrollListener {
    private final RecyclerView.LayoutManager layoutManager;

    public FamiliarRecyclerViewOnScrollListener(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onScrolledToTop();

    public abstract void onScrolledToBottom();

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE || layoutManager == null) return;
        if (!recyclerView.canScrollVertically(-1)) onScrolledToTop();
        else if (!recyclerView.canScrollVertically(1)) onScrolledToBottom();
    }
}
