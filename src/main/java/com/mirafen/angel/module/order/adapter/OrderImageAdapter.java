/*
 * Shows order images as square tiles loaded with Glide. In mode 2 the strings are local file
 * paths, and a trailing add tile is appended while fewer than nine images are shown. In mode 2,
 * tapping the add tile or long-pressing an image reports to the listener set with
 * setOnItemClickListener. In any other mode the strings go to Glide as they are, and the tiles
 * have no tap handlers.
 */
package com.mirafen.angel.module.order.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import com.mirafen.angel.R;
import com.mirafen.angel.base.BaseApplication;
import com.mirafen.angel.util.DimensionUtil;

import java.io.File;
import java.util.List;

public class OrderImageAdapter extends RecyclerView.Adapter<OrderImageAdapter.ImageViewHolder> {

    private List<String> images;
    private OnImageActionListener listener;
    private int mode;
    /**
     * The largest number of tiles mode 2 shows; once the images reach this count, the add tile is
     * dropped.
     */
    private final int maxCount = 9;

    public OrderImageAdapter(List<String> images, int mode){
        this.images = images;
        this.mode = mode;
    }

    @NonNull
    @Override
    public OrderImageAdapter.ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // Tiles are 95 dp square and centred, with 10 px margins because setMargins takes pixels.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(DimensionUtil.dpToPx(parent.getContext(), 95), DimensionUtil.dpToPx(parent.getContext(), 95)));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        params.setMargins(10, 10, 10, 10);
        params.gravity = Gravity.CENTER;
        imageView.setLayoutParams(params);
        return new ImageViewHolder(imageView);
    }

    @Override
    public int getItemCount(){
        // In mode 2, 4 images give 5 items with the add tile last, 8 give 9, and 9 or more give
        // exactly 9 with no add tile. A null list gives 1 item, the add tile alone.
        if(mode == 2){
            if(images != null && images.size() >= maxCount){
                return maxCount;
            }

            return images == null ? 1 : images.size() + 1;
        }

        return images == null ? 0 : images.size();
    }

    @Override
    public void onBindViewHolder(@NonNull OrderImageAdapter.ImageViewHolder holder, final int position) {
        if(mode == 2){
            // The add tile appears only at the last position and only while fewer than 9 images
            // exist, matching the extra item getItemCount added.
            if(position == getItemCount() - 1 && images.size() < maxCount){
                holder.imageView.setImageResource(R.drawable.add_image);
                // A recycled image tile's long press would name a position past the last image
                holder.imageView.setOnLongClickListener(null);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onAddImageClick();
                    }
                });
            }else{
                Glide.with(BaseApplication.getInstance().getApplicationContext()).load(new File(images.get(position))).into(holder.imageView);

                // This empty click listener replaces any add-tile listener a recycled view still
                // carries, so tapping an image does not call onAddImageClick.
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Returning true consumes the long press, so no click follows it.
                        listener.onImageLongClick(view, position);
                        return true;
                    }
                });
            }
        }else{
            // Outside mode 2 the string goes to Glide unchanged rather than wrapped in a File.
            Glide.with(BaseApplication.getInstance().getApplicationContext()).load(images.get(position)).into(holder.imageView);
        }

    }


    public void setOnItemClickListener(OnImageActionListener onImageActionListener){
          listener = onImageActionListener;
    }

    public interface OnImageActionListener{
        void onImageLongClick(View view, int position);
        void onAddImageClick();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder{

        private ImageView imageView;

        private ImageViewHolder(View view){
            super(view);
            imageView = (ImageView) view;
        }

    }


}
