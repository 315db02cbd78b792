// Stand-in for the DiscreteScrollView library, which no registry serves: a horizontal RecyclerView
// that centres one item, reports the centred item to its listeners and scales items by distance.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {
    private final List<OnItemChangedListener<ViewHolder>> listeners = new ArrayList<>();
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private ScaleTransformer transformer;
    private boolean slideOnFling;

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onItemChanged(T holder, int position);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                transformItems();
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) notifyItemChanged();
            }
        });
    }

    /**
     * Unlike the library, where the transformer is any DiscreteScrollItemTransformer and gets a
     * signed position from -1 to 1, this stub takes only ScaleTransformer and passes it an
     * unsigned distance: the gap between an item's centre and the view's centre in item widths,
     * capped at 1.
     */
    public void setItemTransformer(ScaleTransformer transformer) {
        this.transformer = transformer;
        transformItems();
    }

    public void setSlideOnFling(boolean slideOnFling) {
        this.slideOnFling = slideOnFling;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Without slideOnFling a fling moves one item at the most
        return super.fling(slideOnFling ? velocityX : Integer.signum(velocityX), velocityY);
    }

    @Override
    public void scrollToPosition(int position) {
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        post(() -> {
            View centre = snapHelper.findSnapView(getLayoutManager());
            if (centre != null) {
                int[] distance = snapHelper.calculateDistanceToFinalSnap(getLayoutManager(), centre);
                scrollBy(distance[0], distance[1]);
            }
            transformItems();
            notifyItemChanged();
        });
    }

    public void addOnItemChangedListener(OnItemChangedListener<ViewHolder> listener) {
        listeners.add(listener);
    }

    public void removeItemChangedListener(OnItemChangedListener<ViewHolder> listener) {
        listeners.remove(listener);
    }

    private void notifyItemChanged() {
        View centre = snapHelper.findSnapView(getLayoutManager());
        if (centre == null) return;
        ViewHolder holder = getChildViewHolder(centre);
        for (OnItemChangedListener<ViewHolder> listener : new ArrayList<>(listeners))
            listener.onItemChanged(holder, holder.getAdapterPosition());
    }

    private void transformItems() {
        if (transformer == null || getWidth() == 0) return;
        float centreX = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCentre = (child.getLeft() + child.getRight()) / 2f;
            transformer.transformItem(child, Math.min(1f, Math.abs(childCentre - centreX) / child.getWidth()));
        }
    }
}
