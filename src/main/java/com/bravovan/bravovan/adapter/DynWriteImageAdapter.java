/*
 * Shows picked image paths followed by one extra "add" cell, for editing a post's pictures. The
 * constructor copies the given list into result, and all display, removal and insertion work on
 * that copy. Each image cell's delete button reports the path through AlbumInter.delImage and then
 * removes it. Tapping the add cell calls AlbumInter.initPop with the index given at construction.
 */
package com.bravovan.bravovan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bravovan.bravovan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * description：编辑生活圈的图库适配器
 **/
public class DynWriteImageAdapter extends RecyclerView.Adapter<DynWriteImageAdapter.ViewHolder> {
    private static final String TAG = "DynWriteImageAdapter";

    private LayoutInflater mLayoutInflater;
    /**
     * 所有图片
     */
    private List<String> list;
    private Context context;
    /**
     * 传给 initPop 的标识
     */
    private int index;

    /**
     * 记录最终预览的数据
     */
    private List<String> result;

    public DynWriteImageAdapter(Context context, List<String> list, int index) {
        mLayoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
        // result is a separate list, so later changes to the caller's list are not shown unless
        // notifyData is called.
        result = new ArrayList<>();
        result.addAll(this.list);
        this.index = index;
    }

    @Override
    public DynWriteImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mLayoutInflater.inflate(R.layout.image, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        int size = result.size();
        // Positions below result.size() are images; the position equal to it is the trailing extra
        // cell counted by getItemCount.
        if (position != result.size()) {
            Glide.with(context)
                    .load(result.get(position))
                    .centerCrop()
                    .into(holder.image);
            // The tag tells the shared click listener below which kind of cell this is; only "add"
            // acts.
            holder.image.setTag(R.id.tag_first, "normal");
            holder.image.setVisibility(View.VISIBLE);
            holder.delBtn.setVisibility(View.VISIBLE);
            holder.delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time. The listener gets the path before
                    // the item leaves result.
                    if (albumInter != null) {
                        albumInter.delImage(result.get(position));
                    }
                    removeItem(position);
                }
            });
        } else {
            // Last slot is the "add" button, hidden once five images are present
            if (position > 4) {
                holder.delBtn.setVisibility(View.GONE);
                holder.image.setVisibility(View.GONE);
            } else {
                holder.image.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(R.mipmap.mine_add_bg)
                        .centerCrop()
                        .into(holder.image);
                holder.image.setTag(R.id.tag_first, "add");
                holder.delBtn.setVisibility(View.GONE);
            }
        }

        // Set on every cell; image cells carry the "normal" tag, so taps on them do nothing.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag(R.id.tag_first).equals("add")) {
                    if (albumInter != null) {
                        albumInter.initPop(index);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One more than the image count for the add cell, so three images give four cells.
        return result.size() + 1;
    }

    public void removeItem(int position) {
        // Positions past the last image are ignored.
        if (position <= result.size() - 1) {
            result.remove(position);
            notifyDataSetChanged();
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, result.size());
        }
    }

    /**
     * position must be between 0 and result.size(); the trailing add cell shifts along with the
     * inserted item.
     */
    public void addData(int position, String path) {
        result.add(position, path);
        notifyItemInserted(position);
        notifyItemRangeChanged(position, result.size() + 1);
    }

    /**
     * 提供给Adapter的封装类
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageButton delBtn;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            delBtn = (ImageButton) itemView.findViewById(R.id.delBtn);
        }
    }

    private AlbumInter albumInter;

    public interface AlbumInter {
        void openAlbum();

        void delImage(String paths);

        void initPop(int index);
    }

    public void setAlbumInter(AlbumInter albumInter) {
        this.albumInter = albumInter;
    }

    /**
     * Returns the adapter's own list, so changes made by the caller alter what is shown.
     */
    public List<String> getImages() {
        return result;
    }

    /**
     * Replaces result's contents in place and redraws every cell.
     */
    public void notifyData(List<String> list) {
        result.clear();
        result.addAll(list);
        notifyDataSetChanged();
    }
}
