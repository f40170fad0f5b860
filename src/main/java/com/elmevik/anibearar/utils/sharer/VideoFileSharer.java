package com.elmevik.anibearar.utils.sharer;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.elmevik.anibearar.R;
import com.elmevik.anibearar.ValdavoApp;
import com.elmevik.anibearar.models.LocalPost;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.ui.widgets.SimpleProgressDialog;
import com.elmevik.anibearar.utils.UIHelper;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * Shares a post's video. Local posts and already cached videos go straight to shareImmediately;
 * others are cached through the proxy first.
 */
abstract class VideoFileSharer extends PostSharer {

    //프록시 주소로 영상을 끝까지 읽어서 캐시를 채우는 백그라운드 작업.
    private static class VideoPreCacheAsyncTask extends AsyncTask<Void, Void, Void> {

        private String urlString;
        private HttpProxyCacheServer proxyCacheServer;
        boolean failed;

        private VideoPreCacheAsyncTask(String urlString, HttpProxyCacheServer proxyCacheServer) {
            this.urlString = urlString;
            this.proxyCacheServer = proxyCacheServer;
        }

        /**
         * Reading the proxy stream to the end makes the proxy fetch and cache the whole file. The
         * bytes are discarded and a failure is recorded in failed; after a failure the listener
         * never sees 100 percent.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try (InputStream is = new URL(proxyCacheServer.getProxyUrl(urlString))
                        .openStream()) {
                byte[] buffer = new byte[1024];
                while ((is.read(buffer)) != -1) {
                }
            } catch (Exception e) {
                failed = true;
            }
            return null;
        }
    }

    SimpleProgressDialog progressDialog;

    protected VideoFileSharer(Context context, View view, Post post) {
        super(context, view, post);
    }

    //아니버 공통 sharer
    @Override
    protected void startShare() {
        if(post instanceof LocalPost) {
            shareImmediately(post.getVideoUrl());   //로컬이면 프록시는 작업이 필요없음!!
        }
        else {
            //서버에서 동영상을 받아오는 작업이 필요함
            String url = post.getVideoUrl();
            //바로 다운받을지 캐시를 할지 여부를 판별하기 위함.
            HttpProxyCacheServer cacheServer = ValdavoApp.getProxy(context);
            if(cacheServer.isCached(url)) {
                //프록시에서 이미 처리된 상태이면 즉시 인출해서 바로 공유한다.
                shareImmediately(url);
            }
            else {
                shareAfterCache(url, cacheServer);    //캐시 작업이 필요함!!
            }
        }
    }

    //캐시가 완료되면 공유함
    private void shareAfterCache(String url, HttpProxyCacheServer proxyCacheServer) {
        showDialog();   //캐싱에 대한 프로그레스바를 띄움
        // The listener is registered before the task starts reading, so the 100 percent event
        // cannot be missed.
        final CacheListener listener = new CacheListener() {
            @Override
            public void onCacheAvailable(File cacheFile, String url1, int percentsAvailable) {
                if (percentsAvailable == 100) {
                    dismissDialog();
                    // On this second call the video is cached, so startShare takes the
                    // shareImmediately branch.
                    startShare();
                    // Unregistering keeps later progress events for the same url from sharing
                    // again.
                    proxyCacheServer.unregisterCacheListener(this);
                }
            }
        };
        proxyCacheServer.registerCacheListener(listener, url);
        new VideoPreCacheAsyncTask(url, proxyCacheServer) {
            @Override
            protected void onPostExecute(Void result) {
                if (failed && !proxyCacheServer.isCached(url)) {
                    proxyCacheServer.unregisterCacheListener(listener);
                    dismissDialog();
                    UIHelper.showToast(context, context.getString(R.string.exception_00001));
                }
            }
        }.execute();    //AsyncTask가 동작하도록 처리함.
    }

    //show dialog, 즉 현재 프로그레스바를 보여주는 용도로 정의됨.
    protected void showDialog() {
        // Any earlier dialog is dismissed first, so repeated calls never stack dialogs.
        dismissDialog();
        progressDialog = SimpleProgressDialog.show(context,
                null, true, true);
    }

    //프로그레스바를 제거함.
    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    abstract void shareImmediately(String url);
}
