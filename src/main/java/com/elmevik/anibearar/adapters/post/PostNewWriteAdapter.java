/*
 * Lists the device's own videos, newest first by last-modified time, as thumbnails the user picks
 * one from. The video whose path equals lastSelectedVideoPath shows the selected mark and is
 * announced on the EventBus as a MyVideoEvent each time its row is bound. Tapping a thumbnail
 * moves that path and redraws every row, so only the new choice is marked. Each row also shows an
 * uploaded mark when its thumbnail path is among the account's uploaded post thumbnails.
 */
package com.elmevik.anibearar.adapters.post;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.bus.MyVideoEvent;
import com.elmevik.anibearar.managers.AccountManager;
import com.elmevik.anibearar.models.MyVideo;
import com.elmevik.anibearar.utils.VideoUtil;
import com.elmevik.anibearar.viewbinders.ViewBinder;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class PostNewWriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    ArrayList<MyVideo> myVideos;
    /**
     * Path of the chosen video; compared with each bound video's path and replaced on tap.
     */
    String lastSelectedVideoPath;

    public PostNewWriteAdapter(Context context, String lastSelectedVideoPath) {
        this.context = context;
        myVideos = new ArrayList<>();
        this.lastSelectedVideoPath = lastSelectedVideoPath;
        // Videos are loaded in the constructor, so the list is filled before the first
        // getItemCount.
        getMyVideos();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_post_new_write, parent, false);
        return new PostNewWriteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PostNewWriteViewHolder) {
            MyVideo video = myVideos.get(position);
            PostNewWriteViewHolder postNewWriteViewHolder = (PostNewWriteViewHolder) holder;
            postNewWriteViewHolder.bindData(video, position);

            // Binding the selected row posts the event, so listeners learn the current selection
            // as soon as it is shown, and again on every rebind.
            boolean isSelectedPost = lastSelectedVideoPath.equals(video.getVideoPath());
            if(isSelectedPost){
                EventBus.getDefault().post(new MyVideoEvent(video));
                postNewWriteViewHolder.selectedImage.setVisibility(View.VISIBLE);
            }
            else{
                postNewWriteViewHolder.selectedImage.setVisibility(View.GONE);
            }
            // A tap stores this video's path, posts it and notifies the whole list, so the
            // previous row's mark is hidden and this one's is shown.
            postNewWriteViewHolder.thumbnail.setOnClickListener(v -> {
                postNewWriteViewHolder.selectedImage.setSelected(false);
                lastSelectedVideoPath = video.getVideoPath();
                EventBus.getDefault().post(new MyVideoEvent(video));
                notifyDataSetChanged();
            });
        }
    }

    @Override
    public int getItemCount() {
        return myVideos.size();
    }

    private void getMyVideos() {
        myVideos = VideoUtil.getMyVideos(context);
        // Descending order: o2 is compared to o1, so the largest lastModified comes first.
        myVideos.sort((o1, o2) -> Long.compare(o2.getLastModified(), o1.getLastModified()));
        // The notification goes through a Handler on the constructing thread's looper, so it runs
        // after the constructor returns rather than during it.
        new Handler().post(() -> notifyDataSetChanged());
    }

    /**
     * Holder for one video: the thumbnail image plus two overlay marks, uploaded and selected.
     */
    private class PostNewWriteViewHolder extends RecyclerView.ViewHolder implements ViewBinder<MyVideo>{
        ImageView thumbnail;
        ImageView uploadedImage;
        ImageView selectedImage;

        public PostNewWriteViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            uploadedImage = itemView.findViewById(R.id.uploaded_image);
            selectedImage = itemView.findViewById(R.id.selected_image);
        }

        @Override
        public void bindData(MyVideo item, int position) {
            // Glide loads the thumbnail from its local file path into the row's ImageView.
            Glide.with(thumbnail.getContext())
                    .load(new File(item.getThumbnailPath()))
                    .into(thumbnail);

            //이미 업로드를 했는지 해당 섬네일로 체크하기
            if(AccountManager.getInstance().getUploadedPostThumbnails(uploadedImage.getContext())
                    .contains(item.getThumbnailPath())){
                // The uploaded set is read from AccountManager anew on every bind.
                uploadedImage.setVisibility(View.VISIBLE);
            }
            else{
                uploadedImage.setVisibility(View.GONE);
            }
        }
    }
}
