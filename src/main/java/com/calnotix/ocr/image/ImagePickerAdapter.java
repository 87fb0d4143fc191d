/*
 * Shows the picked images as RecyclerView rows, one inflated list_item_image row per entry in a
 * private copy of the caller's list. Each holder's bind loads the thumbnail through ImagePicker's
 * image loader. It dims checked items and switches the status views according to the item's status
 * string. Bound rows are registered in global.imagesMap under their item so other code can reach
 * the view for an image, and bind drops a reused holder's old entry first. Clicks reach the single
 * listener set here through MyListener, which passes the row's ImageView and item.
 */
package com.calnotix.ocr.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.ocr.R;
import com.calnotix.ocr.common.global;
import com.calnotix.ocr.utils.WaterWaveView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于多张图片选择的Adapter
 */
public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.SelectedPicViewHolder> {

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, ImageItem imageItem);
    }

    /**
     * Checked at click time, so it can be set or replaced after rows are bound; while null, clicks
     * do nothing.
     */
    private OnRecyclerViewItemClickListener listener;

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * Must be an AppCompatActivity, because bind casts it before loading thumbnails.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ImageItem> mData;
    private int maxImgCount;//允许选择图片最大数
    /**
     * When true, the last entry of mData is an add-button placeholder: getItemCount counts it,
     * getImages leaves it out and bind loads nothing into it.
     */
    private boolean isAdded;//元素是否添加了一个添加按钮

    /**
     * The caller's list is copied by setImages, so the caller can keep changing its own list
     * without changing the rows.
     */
    public ImagePickerAdapter(Context context, List<ImageItem> data, int maxImgCount) {
        this.mContext = context;
        this.maxImgCount = maxImgCount;
        this.mInflater = LayoutInflater.from(context);
        setImages(data);
    }


    /**
     * Resets isAdded because the new copy holds only real images, then redraws every row.
     */
    public void setImages(List<ImageItem> data) {
        this.mData = new ArrayList<>(data);
        isAdded = false;
        notifyDataSetChanged();

    }

    /**
     * With the placeholder, the result is a new list without the last entry, for example 4 entries
     * give the first 3; otherwise it is mData itself, so changing it changes the rows without any
     * notify call.
     */
    public List<ImageItem> getImages() {
        return isAdded ? new ArrayList<>(mData.subList(0, mData.size() - 1)) : mData;
    }


    @Override
    public ImagePickerAdapter.SelectedPicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.list_item_image, parent, false);
        return new SelectedPicViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ImagePickerAdapter.SelectedPicViewHolder holder, final int position) {
        holder.bind(position);
    }


    @Override
    public int getItemCount() {
        // Counts the placeholder as well when isAdded is true.
        return mData.size();
    }

    public class SelectedPicViewHolder extends RecyclerView.ViewHolder {

        private ImageItem image;
        private ImageView iv_img;
        /**
         * Holds -1 on the placeholder row and the adapter position on image rows.
         */
        private int clickPosition;

        public SelectedPicViewHolder(View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.iv_img);
        }

        /**
         * A holder is reused for other positions, so every branch sets the visibility it depends
         * on. Status "3" leaves the status views as a previous bind set them. The add-button row
         * gets no image, listener or entry in global.imagesMap.
         */
        public void bind(int position) {
            final WaterWaveView waveView = itemView.findViewById(R.id.wave_view);
            // The item this row showed before no longer maps to it.
            if (image != null && global.imagesMap.get(image) == itemView) global.imagesMap.remove(image);

            ImageItem item = mData.get(position);
            //这里可以自己扩展图片加载方式
            if (isAdded && position == getItemCount() - 1) {
                //当当前为最后一个元素时，clickPosition为-1，即不可点击
                this.clickPosition = -1;
            } else {
                // Width and height 0 are passed to the loader; a context that is not an
                // AppCompatActivity makes this cast throw ClassCastException.
                ImagePicker.getInstance().getImageLoader().displayImage((AppCompatActivity) mContext, item.getThumbPath(), iv_img, 0, 0);
                this.clickPosition = position;
                image = item;
                if (item.isChecked()) {
                    iv_img.setAlpha(0.2f);
                    image.setChecked(true);
                } else {
                    iv_img.setAlpha(1.0f);
                    image.setChecked(false);
                }

                // A new listener is made on each bind so that it carries this row's current item,
                // not one left from an earlier use of the holder.
                itemView.setOnClickListener(new MyListener(image, iv_img));

                image.setMediaType(1);
                // The map stores the row view, not the ImageView.
                global.imagesMap.put(item, itemView);

                //根据图片状态显示不同ui
                if (item.getStatus().equals("0")) {
                    itemView.findViewById(R.id.statusHolder).setVisibility(View.GONE);
                    waveView.setVisibility(View.GONE);

                } else if (item.getStatus().equals("1")) {
                    // Status "1" takes the click off the whole row and puts it on the toEdit view
                    // only.
                    itemView.setOnClickListener(null);
                    itemView.findViewById(R.id.toEdit).setOnClickListener(new MyListener(image, iv_img));

                    itemView.findViewById(R.id.statusHolder).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.statusUpload).setVisibility(View.GONE);
                    itemView.findViewById(R.id.statusError).setVisibility(View.GONE);
                    itemView.findViewById(R.id.statusToUpload).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.toEdit).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.wave_view).setVisibility(View.GONE);
                } else if (item.getStatus().equals("2")) {
                    itemView.findViewById(R.id.statusHolder).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.statusUpload).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.statusToUpload).setVisibility(View.GONE);
                    itemView.findViewById(R.id.toEdit).setVisibility(View.GONE);
                    itemView.findViewById(R.id.wave_view).setVisibility(View.GONE);
                    itemView.findViewById(R.id.statusError).setVisibility(View.GONE);

                    // Status "2" rows stay visible but are taken out of the map again, so a lookup
                    // for that item finds no view.
                    global.imagesMap.remove(item);

                } else if (item.getStatus().equals("3")) {
                    itemView.findViewById(R.id.statusHolder).setVisibility(View.GONE);
                    waveView.setVisibility(View.VISIBLE);
                    // The wave starts at a fixed low level of 0.1 each time the row is bound.
                    waveView.setmWaterLevel(0.1f);
                    waveView.startWave();
                } else if (item.getStatus().equals("4")) {
                    itemView.findViewById(R.id.statusHolder).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.statusUpload).setVisibility(View.GONE);
                    itemView.findViewById(R.id.statusToUpload).setVisibility(View.GONE);
                    itemView.findViewById(R.id.toEdit).setVisibility(View.GONE);
                    itemView.findViewById(R.id.wave_view).setVisibility(View.GONE);
                    itemView.findViewById(R.id.statusError).setVisibility(View.VISIBLE);
                } else if (item.getStatus().equals("5")) {
                    itemView.findViewById(R.id.statusHolder).setVisibility(View.GONE);
                    waveView.setVisibility(View.GONE);

                }
            }
        }

        private class MyListener implements View.OnClickListener {
            private ImageView iv_img;
            private ImageItem image;

            public MyListener(ImageItem image, ImageView iv_img) {
                this.iv_img = iv_img;
                this.image = image;
            }

            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(iv_img, image);
            }
        }

    }

}
