/*
 * Fills a ListView with product reviews, each showing an avatar, a masked user name, a date, the
 * text, a star rating and a grid of review pictures. Row views are reused through a ListViewItem
 * stored as the view's tag. When a review has images, tapping a picture opens ImageDetailActivity.
 * It passes the picture URL and the tapped view's screen position and size, with the transition
 * animation turned off.
 */
package com.bravovan.bravovan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.activity.ImageDetailActivity;
import com.bravovan.bravovan.bean.EvaluatebBean;
import com.bravovan.bravovan.view.CircleImageView;
import com.bravovan.bravovan.view.MyGridView;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 商品评价
 */
public class EvaluateAdapter extends BaseAdapter {

    public List<EvaluatebBean.Comment> list;
    private Context context;
    /**
     * Holds only the holder from the most recent getView call; each row's own holder is read back
     * from its tag.
     */
    private ListViewItem listViewItem;

    public EvaluateAdapter(Context context, List<EvaluatebBean.Comment> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public EvaluatebBean.Comment getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            listViewItem = new ListViewItem();
            view = LayoutInflater.from(context).inflate(R.layout.evaluate_item, null);
            listViewItem.headImg = (CircleImageView) view.findViewById(R.id.head_img);
            listViewItem.name = (TextView) view.findViewById(R.id.name);
            listViewItem.date = (TextView) view.findViewById(R.id.date);
            listViewItem.content = (TextView) view.findViewById(R.id.content);
            listViewItem.picGridView = (MyGridView) view.findViewById(R.id.pic_gridview);
            listViewItem.ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
            view.setTag(listViewItem);
        } else {
            listViewItem = (ListViewItem) view.getTag();
        }

        EvaluatebBean.Comment comment = list.get(i);
        if (!TextUtils.isEmpty(comment.getUserAvatar())) {
            ImageLoader.getInstance().displayImage(comment.getUserAvatar(), listViewItem.headImg);
        }
        // Names longer than two characters keep only the first and last character around one
        // asterisk, so "abcde" becomes "a*e". Shorter names are shown unchanged.
        if (comment.getUserName().length() > 2) {
            listViewItem.name.setText(comment.getUserName().substring(0, 1) + "*" +
                    comment.getUserName().substring(comment.getUserName().length() - 1, comment.getUserName().length()));
        } else {
            listViewItem.name.setText(comment.getUserName());
        }

        // The add time is parsed as epoch milliseconds and printed with the default locale and
        // time zone. A non-numeric value makes Long.valueOf throw.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        listViewItem.date.setText(df.format(Long.valueOf(comment.getGevalAddtime())));
        listViewItem.content.setText(comment.getGevalContent());

        // An empty score clears the rating.
        if (!TextUtils.isEmpty(comment.getGevalScores())) {
            // A non-empty score must be an integer string, or parseInt throws.
            listViewItem.ratingBar.setRating(Integer.parseInt(comment.getGevalScores()));
        } else {
            listViewItem.ratingBar.setRating(0);
        }
        // Without images the grid's adapter and click listener are cleared.
        if (!TextUtils.isEmpty(comment.getGevalImage())) {
            // The image field is split on ';' and each part becomes one grid cell.
            final EvaluatePicAdapter evaluatePicAdapter = new EvaluatePicAdapter(context, comment.getGevalImage().split(";"));
            listViewItem.picGridView.setAdapter(evaluatePicAdapter);
            listViewItem.picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, ImageDetailActivity.class);
                    // The tapped cell's on-screen position and size go to ImageDetailActivity
                    // alongside the image URL.
                    int[] location=new int[2];
                    view.getLocationOnScreen(location);
                    intent.putExtra("locationX",location[0]);
                    intent.putExtra("locationY",location[1]);
                    intent.putExtra("imgUrl",evaluatePicAdapter.getItem(position));
                    intent.putExtra("width",view.getWidth());
                    intent.putExtra("height",view.getHeight());
                    // After starting the detail screen, context is cast to Activity to turn off
                    // the transition, so this adapter must be built with an Activity context.
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(0, 0);
                }
            });
        } else {
            // Clearing both keeps a recycled row from showing or opening the previous review's
            // pictures.
            listViewItem.picGridView.setAdapter(null);
            listViewItem.picGridView.setOnItemClickListener(null);
        }

        return view;
    }

    private class ListViewItem {
        private CircleImageView headImg;
        private TextView name;
        private TextView date;
        private TextView content;
        private MyGridView picGridView;
        private RatingBar ratingBar;
    }
}
