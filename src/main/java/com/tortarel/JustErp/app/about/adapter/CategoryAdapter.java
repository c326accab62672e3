/*
 * Backs a list that shows either category names or article titles, one mode at a time, with the
 * field tag choosing which list getCount, getItem and getView read. Callers switch mode through
 * updateCategoryAdapter or updateArticleAdapter. Each of these empties both lists, fills one, and
 * triggers a redraw, so after any update only one list holds data. Rows are recycled through a
 * holder kept on the view's tag.
 */
package com.tortarel.JustErp.app.about.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortarel.JustErp.app.about.R;
import com.tortarel.JustErp.lib.logic.model.Article;
import com.tortarel.JustErp.lib.logic.model.Category;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    /**
     * 0 means the category list is shown and any other value means articles; updateArticleAdapter
     * sets 1.
     */
    private int tag = 0;

    /**
     * Both lists belong to the adapter: the update methods copy the caller's elements in rather
     * than keeping the caller's list.
     */
    private List<Category> mCategoryData = new ArrayList<Category>();
    private List<Article> mArticleData = new ArrayList<Article>();
    private Context context;

    public CategoryAdapter(Context context) {

        this.context = context;

    }

    @Override
    public int getCount() {
        if (tag == 0) {
            return mCategoryData.size();
        } else {
            return mArticleData.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (tag == 0) {
            return mCategoryData.get(position);
        } else {
            return mArticleData.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemView holder;
        // A null convertView means there is no row to recycle, so one is inflated and its TextView
        // cached in a holder on the view's tag; a recycled view already carries that holder.
        if (convertView == null) {
            holder = new ItemView();
            convertView = LayoutInflater.from(context).inflate(R.layout.view_category_item, null);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ItemView) convertView.getTag();
        }

        // This is the same mode check as getCount, so position always falls within the list whose
        // size was reported.
        if (tag == 0) {
            holder.tv_name.setText(mCategoryData.get(position).name);
        } else {
            holder.tv_name.setText(mArticleData.get(position).title);
        }
        return convertView;
    }

    /**
     * Exposes the current mode, so a caller can tell whether an object from getItem is a Category
     * or an Article.
     */
    public int getTag() {
        return tag;
    }

    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            if (is == null) {
                return null;
            }
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            return null;
        }

        return image;

    }

    public void updateCategoryAdapter(List<Category> msgData) {
        // The mode is set before notifyDataSetChanged so that the redraw reads the category list;
        // an empty msgData gives zero rows.
        tag = 0;
        mArticleData.clear();
        mCategoryData.clear();
        mCategoryData.addAll(msgData);
        notifyDataSetChanged();
    }

    public void updateArticleAdapter(List<Article> msgData) {
        tag = 1;
        mCategoryData.clear();
        mArticleData.clear();
        mArticleData.addAll(msgData);
        notifyDataSetChanged();
    }

    static public class ItemView {

        public TextView tv_name;
    }
}
