/*
 * Holds one row's view and offers chainable setters for its children. Each setter finds the child
 * through getView, which looks the id up once and keeps the result in a cache owned by this
 * holder. The setter then changes that view and returns the holder, so calls can be chained inside
 * bindData. The context given at construction is used only for loading images by URL.
 */
package com.tortarel.JustErp.lib.style;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.JustErp.lib.utils.ImageLoaderManager;

/**
 * Row holder of BaseRecyclerAdapter: caches the row's child views by id and sets their content.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Child views keyed by id. getView fills this lazily, and it lasts as long as the holder, so a
     * recycled holder reuses lookups from earlier binds.
     */
    private final SparseArray<View> mViews = new SparseArray<>();
    private final Context mContext;

    public RecyclerViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
    }

    /**
     * The cast is unchecked: the generic type comes from the caller's assignment, so an id whose
     * view has another type fails with a ClassCastException at the caller. A missing id is stored
     * as null, and SparseArray.get also returns null for it, so the lookup is repeated on every
     * call.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public RecyclerViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public RecyclerViewHolder setTextColor(int viewId, int color) {
        TextView tv = getView(viewId);
        tv.setTextColor(color);
        return this;
    }

    public RecyclerViewHolder setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public RecyclerViewHolder setSelected(int viewId, boolean selected) {
        getView(viewId).setSelected(selected);
        return this;
    }

    public RecyclerViewHolder setChecked(int viewId, boolean checked) {
        View view = getView(viewId);
        // Views that do not implement Checkable are left unchanged, without error.
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        }
        return this;
    }

    public RecyclerViewHolder setEnable(int viewId, boolean enable) {
        getView(viewId).setEnabled(enable);
        return this;
    }

    public RecyclerViewHolder setTag(int viewId, Object tag) {
        getView(viewId).setTag(tag);
        return this;
    }

    public RecyclerViewHolder setBackgroundColor(int viewId, int color) {
        getView(viewId).setBackgroundColor(color);
        return this;
    }

    public RecyclerViewHolder setImageResource(int viewId, int resId) {
        ImageView iv = getView(viewId);
        iv.setImageResource(resId);
        return this;
    }

    /**
     * The URL, the view and the holder's context are passed to ImageLoaderManager.loadImage, which
     * does the loading.
     */
    public RecyclerViewHolder setImageByUrl(int viewId, String url) {
        ImageView iv = getView(viewId);
        ImageLoaderManager.loadImage(mContext, url, iv);
        return this;
    }

    public RecyclerViewHolder setMarginBottom(int viewId, int bottom) {
        View view = getView(viewId);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only layout params that carry margins are changed. setLayoutParams is called again so
        // the new bottom margin takes effect in the next layout.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).bottomMargin = bottom;
            view.setLayoutParams(lp);
        }
        return this;
    }

    public RecyclerViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public RecyclerViewHolder setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
        getView(viewId).setOnLongClickListener(listener);
        return this;
    }

    /**
     * The ids come last as varargs; with no ids, nothing is changed.
     */
    public RecyclerViewHolder setViewsOnClickListener(View.OnClickListener listener, int... viewIds) {
        for (int id : viewIds) {
            getView(id).setOnClickListener(listener);
        }
        return this;
    }

    public RecyclerViewHolder setViewsVisibility(int visibility, int... viewIds) {
        for (int id : viewIds) {
            getView(id).setVisibility(visibility);
        }
        return this;
    }

    /**
     * Each id must name a TextView, because the view is cast directly.
     */
    public RecyclerViewHolder setViewsTextColor(int color, int... viewIds) {
        for (int id : viewIds) {
            ((TextView) getView(id)).setTextColor(color);
        }
        return this;
    }
}
