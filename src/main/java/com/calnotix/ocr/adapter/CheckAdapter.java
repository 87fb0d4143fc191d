/*
 * Binds CheckBean items into a RecyclerView of thumbnails and reports taps to an optional
 * listener. An item with an empty thumbPath shows icon_app and downloads its picture from thumbUrl
 * in an AsyncTask. On success the picture is saved under file.CacheThumbDir and that path is
 * recorded in the item. An item that has a path is drawn from disk through ImagePicker's image
 * loader. The adapter works on its own copy of the list from setImages, so later changes to the
 * caller's list are not seen until setImages is called again.
 */
package com.calnotix.ocr.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calnotix.ocr.R;
import com.calnotix.ocr.bean.CheckBean;
import com.calnotix.ocr.common.file;
import com.calnotix.ocr.image.ImagePicker;
import com.calnotix.ocr.utils.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CheckAdapter extends RecyclerView.Adapter<CheckAdapter.SelectedPicViewHolder> {
    private static final String TAG = "MyRecyclerAdapter";
    private Context mContext;
    /**
     * After the constructor returns this always holds the copy made in setImages. The CheckBean
     * objects are shared with the caller, so setThumbPath changes reach it.
     */
    private List<CheckBean> mData;
    private LayoutInflater inflater;
    private OnRecyclerViewItemClickListener listener;

    /**
     * Takes a raw List, but every element must be a CheckBean or bind fails with
     * ClassCastException.
     */
    public CheckAdapter(Context context, List data) {
        mContext = context;
        mData = data;
        inflater = LayoutInflater.from(mContext);
        setImages(data);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View v, CheckBean item);
    }

    public void setImages(List<CheckBean> list) {
        mData = new ArrayList<CheckBean>(list);
        notifyDataSetChanged();
    }

    @Override
    public void onViewRecycled(@NonNull SelectedPicViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull final SelectedPicViewHolder holder, final int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public SelectedPicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = inflater.inflate(R.layout.list_item_image, parent, false);
        return new SelectedPicViewHolder(item);
    }

    public class SelectedPicViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        CheckBean item;

        public SelectedPicViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.iv_img);
            // The status holder and wave view in list_item_image are hidden once per holder; this
            // list shows only the picture.
            view.findViewById(R.id.statusHolder).setVisibility(View.GONE);
            view.findViewById(R.id.wave_view).setVisibility(View.GONE);
        }

        /**
         * Captures the item and ImageView at bind time and checks listener on each click, so a
         * listener set after binding still receives taps.
         */
        private class MyListener implements View.OnClickListener {
            private ImageView iv_img;
            private CheckBean item;

            public MyListener(CheckBean item, ImageView iv) {
                iv_img = iv;
                this.item = item;
            }

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(iv_img, item);
                }
            }
        }
        public void bind(final int position) {
            item = mData.get(position);
            itemView.setOnClickListener(new MyListener(item, imageView));
            // getThumbPath must not be null; an empty string selects the download path.
            if (mData.get(position).getThumbPath().equals("")) {
                // The placeholder is set first, so a recycled view does not keep the previous
                // row's picture while the download runs.
                imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_app));
                final String url = mData.get(position).getThumbUrl();
                // The URL is stored as the view's tag so onPostExecute can tell whether this
                // ImageView has since been bound to another item.
                imageView.setTag(url);
                //异步加载图片
                new AsyncTask() {
                    Bitmap bitmapImage;

                    @Override
                    protected Object doInBackground(Object[] objects) {
                        try {
                            // try-with-resources closes the stream. A bad URL or network error
                            // leaves bitmapImage null, and decodeStream also returns null for data
                            // it cannot decode.
                            try (InputStream in = new URL(mData.get(position).getThumbUrl()).openStream()) {
                                bitmapImage = BitmapFactory.decodeStream(in);
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(null);
                        // The result is applied only if the download gave a picture and the view
                        // still belongs to the same URL. After that, thumbPath points to the saved
                        // file, so the next bind loads it from disk; after a failure the next bind
                        // downloads again.
                        if (bitmapImage != null && url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmapImage);
                            //保存缩略图到本地
                            String thumbSavePath = file.CacheThumbDir + File.separator + item.getMd5() + "/thumb_" + item.getMd5() + ".png";
                            ImageUtil.saveBitmap(bitmapImage, thumbSavePath);
                            item.setThumbPath(thumbSavePath);
                        }
                    }
                }.execute();
            } else {
                // The cast requires the Context given to the constructor to be an
                // AppCompatActivity.
                ImagePicker.getInstance().getImageLoader().displayImage((AppCompatActivity) mContext, item.getThumbPath(), imageView, 0, 0);
            }
        }
    }
}
