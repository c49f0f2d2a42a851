/*
 * Binds product-review entries to RecyclerView rows. Each row shows a circular avatar, a user name
 * with phone-style names partly masked, a star rating, a date, the review text, an optional
 * property:value line and a horizontal strip of photo thumbnails. On every bind, a new
 * PhotosAdapter is built from the semicolon-separated image field and attached to the row's nested
 * RecyclerView. Thumbnail taps go through one static ZoomImageCallBack, so the listener set last
 * on any CommentAdapter receives them.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bravovan.bravovan.R;
import com.bravovan.bravovan.bean.EvaluatebBean;
import com.bravovan.bravovan.utils.Tool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentView> {
    @Override
    public void onBindViewHolder(CommentView holder, final int position) {
        EvaluatebBean.Comment comment = data.get(position);
        String userAvatar = comment.userAvatar;
        // An empty avatar field loads the bundled user icon. Otherwise the URL is loaded with a
        // different fallback image for placeholder and error, and both paths crop to a circle.
        if (TextUtils.isEmpty(userAvatar)) {
            Glide.with(context).load(R.mipmap.mine_user_ic).error(R.mipmap.mine_user_ic).placeholder(R.mipmap.mine_user_ic).bitmapTransform(new CropCircleTransformation(context)).into(holder.mIvUserPhoto);
        } else {
            Glide.with(context).load(userAvatar).error(R.mipmap.mine_normal).placeholder(R.mipmap.mine_normal).bitmapTransform(new CropCircleTransformation(context)).into(holder.mIvUserPhoto);
        }
        // Mask the middle digits of phone-number user names
        if (Tool.isMobileNO(comment.userName)) {
            // Keeps indices 0-2 and 7 onward and writes '*' for indices 3 to 6. An 11-character
            // name thus becomes its first 3 characters, four asterisks and its last 4.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < comment.userName.length(); i++) {
                char c = comment.userName.charAt(i);
                if (i < 3 || i > 6) {
                    sb.append(c);
                } else {
                    if (i == 3) {
                        sb.append('*');
                    } else if (i == 4) {
                        sb.append('*');
                    } else if (i == 5) {
                        sb.append('*');
                    } else if (i == 6) {
                        sb.append('*');
                    }
                }
            }
            holder.mTvUserName.setText(sb.toString());
        } else {
            holder.mTvUserName.setText(comment.userName);
        }
        String gevalScores = comment.gevalScores;
        // A missing score shows five stars. Any non-empty value must parse as an integer, or
        // Integer.parseInt throws during binding.
        holder.mTvRbNum.setRating(Integer.parseInt(TextUtils.isEmpty(gevalScores) ? "5" : gevalScores));
        // gevalAddtime is taken as epoch milliseconds and shown as a year-month-day date in the
        // default time zone.
        Date d = new Date(comment.gevalAddtime);
        SimpleDateFormat dsf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String format = dsf.format(d);
        holder.mTvCommentTime.setText(format);
        String geval_content = comment.getGeval_content();
        String gevalContent = comment.getGevalContent();
        // Cleared first because holders are recycled; when both content fields are empty, the
        // previous row's text would otherwise remain.
        holder.mTvCommentContent.setText("");
        if (!TextUtils.isEmpty(geval_content)) {
            holder.mTvCommentContent.setText(geval_content.replaceAll("\r|\n", ""));
        }
        // Runs after the geval_content branch, so when both fields are non-empty gevalContent is
        // shown. Carriage returns and newlines are removed from whichever is used.
        if (!TextUtils.isEmpty(gevalContent)) {
            holder.mTvCommentContent.setText(gevalContent.replaceAll("\r|\n", ""));
        }
        // The view is only filled when both prop and pvalue are present; otherwise it is cleared.
        if (!TextUtils.isEmpty(comment.prop) && !TextUtils.isEmpty(comment.pvalue)) {
            holder.mTvGoodsNetNum.setText(comment.prop + ":" + comment.pvalue);
        } else {
            holder.mTvGoodsNetNum.setText("");
        }
        String images = comment.gevalImage;
        // Splitting "a.jpg;;b.jpg" gives three parts; the empty middle part is skipped, leaving
        // two thumbnails.
        String[] split = images.split(";");
        ArrayList<String> list = new ArrayList();
        for (int i = 0; i < split.length; i++) {
            if (!TextUtils.isEmpty(split[i]))
                list.add(split[i]);
        }
        // With no usable paths the photo strip is removed from layout instead of leaving empty
        // space.
        holder.mRvCommentPhotos.setVisibility(list.size() == 0 ? View.GONE : View.VISIBLE);
        // A new adapter and horizontal layout manager are made on every bind, so a recycled row
        // shows only this comment's images.
        PhotosAdapter adapter = new PhotosAdapter(context, list);
        LinearLayoutManager layout = new LinearLayoutManager(context);
        layout.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.mRvCommentPhotos.setLayoutManager(layout);
        holder.mRvCommentPhotos.setAdapter(adapter);
    }

    public List<EvaluatebBean.Comment> data;
    private Context context;
    /**
     * Static, so it is shared by every CommentAdapter and read by the static PhotosAdapter.
     * Setting it on one instance replaces the listener for all.
     */
    static ZoomImageCallBack zoomImageCallBack;

    public void setZoomImageCallBack(ZoomImageCallBack zoomImageCallBack) {
        this.zoomImageCallBack = zoomImageCallBack;
    }

    public interface ZoomImageCallBack {
        void zoom(int pos, ArrayList<String> data);

        void zoom(String url);
    }

    public CommentAdapter(Context context, List<EvaluatebBean.Comment> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public CommentAdapter.CommentView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentView(LayoutInflater.from(context).inflate(R.layout.item_comment_detail, parent, false));
    }

    class CommentView extends RecyclerView.ViewHolder {
        private ImageView mIvUserPhoto;
        private TextView mTvUserName;
        private RatingBar mTvRbNum;
        private TextView mTvCommentContent;
        private RecyclerView mRvCommentPhotos;
        private TextView mTvCommentTime, mTvGoodsNetNum;
        private View v;
        private RelativeLayout rel;

        public CommentView(View itemView) {
            super(itemView);
            mIvUserPhoto = (ImageView) itemView.findViewById(R.id.iv_user_photo);
            mTvUserName = (TextView) itemView.findViewById(R.id.tv_user_name);
            mTvRbNum = (RatingBar) itemView.findViewById(R.id.tv_rb_num);
            mTvCommentContent = (TextView) itemView.findViewById(R.id.tv_comment_content);
            mRvCommentPhotos = (RecyclerView) itemView.findViewById(R.id.rv_comment_photos);
            mTvCommentTime = (TextView) itemView.findViewById(R.id.tv_comment_time);
            mTvGoodsNetNum = (TextView) itemView.findViewById(R.id.tv_goods_net_num);
            rel = (RelativeLayout) itemView.findViewById(R.id.rel_show_sth);
            v = itemView.findViewById(R.id.v_comment_line);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Shows one row's image URLs as square thumbnails and reports taps through the outer class's
     * static callback.
     */
    static class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.PhotoHolder> {
        private Context context;
        private ArrayList<String> data;

        public PhotosAdapter(Context context, ArrayList<String> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoHolder(LayoutInflater.from(context).inflate(R.layout.item_comment_photo, parent, false));
        }

        @Override
        public void onBindViewHolder(PhotoHolder holder, final int position) {
            // Each thumbnail is one fifth of the window width on both sides; a 1080-pixel window
            // gives 216 by 216.
            int w = (int) (Tool.getwindowWidth(context) / 5.0);
            ViewGroup.LayoutParams lp = holder.contentIv.getLayoutParams();
            lp.width = w;
            lp.height = w;
            holder.contentIv.setLayoutParams(lp);
            String s = data.get(position);
            Glide.with(context).load(s).error(R.mipmap.classify_goods_default).centerCrop().error(R.mipmap.classify_goods_default).into(holder.contentIv);
            holder.contentIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback is read at tap time, so one set after binding still receives
                    // taps. The bound position and the whole list go to zoom.
                    if (zoomImageCallBack != null)
                        zoomImageCallBack.zoom(position, data);
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        public class PhotoHolder extends RecyclerView.ViewHolder {
            ImageView contentIv;

            public PhotoHolder(View itemView) {
                super(itemView);
                contentIv = (ImageView) itemView.findViewById(R.id.goods_comment_photo);
            }
        }
    }
}
