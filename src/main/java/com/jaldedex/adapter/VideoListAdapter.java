/*
 * Shows a list of RSS video items, each row with a thumbnail, name, insert time, length, size,
 * points, keywords, star rating and a play button that opens VideoDetailActivity for that video.
 * getView binds rows and starts a RequestRunnable thread for any thumbnail not yet cached. The
 * thread posts the URL to updateHandler, which swaps the image into the ImageView tagged with that
 * URL. The urls list keeps a URL from being loaded twice while a load is pending.
 */
package com.jaldedex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldedex.activity.VideoDetailActivity;
import com.jaldedex.util.DuoCommond;
import com.torvonix.app_game.inter.AdapterReloader;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import java.util.ArrayList;

import org.telrivio.stealthp.rsslib.RSSVideo;
import org.telrivio.stealthp.rsslib.RSSVideoItem;

public class VideoListAdapter extends ArrayAdapter<RSSVideoItem> implements
        AdapterReloader {
    /**
     * Stored but not passed anywhere by the code here.
     */
    private Handler mHandler;
    /**
     * URLs with a thumbnail load in progress; getView adds them and updateHandler removes them,
     * both on the thread that created the adapter, so one row bound repeatedly starts only one
     * thread per URL.
     */
    ArrayList<String> urls = new ArrayList<String>();

    private final LayoutInflater mInflater;
    private ListView mListView;
    /**
     * Used to build and start the detail activity from each row's play button.
     */
    private Context mContext = null;

    public VideoListAdapter(Context context, ListView listView, Handler handler) {
        super(context, android.R.layout.simple_list_item_2);
        mContext = context;
        mListView = listView;
        mHandler = handler;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the contents with every item of the channel; a null channel leaves the list empty.
     */
    public void setData(RSSVideo data) {
        clear();
        if (data != null) {
            for (RSSVideoItem itemEntry : data.getItems()) {
                this.add(itemEntry);
            }
        }
    }

    /**
     * Adds only the items from position index on: with four items and index 1, items 1, 2 and 3
     * are kept. An index of 0 or less keeps all of them, and an index past the end leaves the list
     * empty.
     */
    public void setData(RSSVideo data, int index) {
        clear();
        if (data != null) {
            int position = 0;
            for (RSSVideoItem appEntry : data.getItems()) {
                if (position < index) {
                    position++;
                    continue;
                }
                this.add(appEntry);
            }
        }
    }

    /**
     * With no Looper argument it handles messages on the creating thread, which is what allows
     * view updates after a background load.
     */
    Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            if (b != null) {
                String url = b.getString("url");
                if (!TextUtils.isEmpty(url)) {
                    urls.remove(url);
                    // Looks up the icon still tagged with this URL; clearing the tag stops a later
                    // message for the same URL from matching it again.
                    ImageView image = (ImageView) mListView
                            .findViewWithTag(url);
                    if (image != null) {
                        image.setTag(null);
                        Bitmap bit = BaseContent.getInstance(getContext())
                                .getCacheBitmap(url, 0, 0);
                        if (bit == null) {
                            image.setImageResource(R.drawable.icon_default);
                        } else {
                            image.setImageBitmap(bit);
                        }
                        // Redraws every row, so other rows showing the same icon pick up the
                        // cached bitmap. Without one a redraw would start the same fetch again at
                        // once.
                        if (bit != null) {
                            mListView.invalidateViews();
                        }
                    }
                }
            }
        }
    };

    /**
     * Populate new items in the list.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) {
            view = mInflater.inflate(R.layout.list_item_video, parent, false);
        } else {
            view = convertView;
        }

        RSSVideoItem item = getItem(position);

        ImageView iv = (ImageView) view.findViewById(R.id.icon);
        Bitmap bitmap = BaseContent.getInstance(getContext()).getCacheBitmap(
                item.getIcon(), 0, 0);
        // The video placeholder is shown while loading, but updateHandler puts icon_default in
        // place if the load leaves nothing cached.
        if (bitmap == null) {
            iv.setImageResource(R.drawable.video_pic);
            // Starts a load only once per URL; the tag lets updateHandler find this view when it
            // finishes.
            if (!urls.contains(item.getIcon())) {
                urls.add(item.getIcon());
                iv.setTag(item.getIcon());
                RequestRunnable r = new RequestRunnable(iv.getContext(),
                        item.getIcon(), false);
                Thread trd = new Thread(r);
                trd.start();
            }
        } else {
            iv.setImageBitmap(bitmap);
        }

        ((TextView) view.findViewById(R.id.tv_video_name)).setText(item
                .getName());
        ((TextView) view.findViewById(R.id.tv_video_time)).setText(item
                .getInsertTime());
        ((TextView) view.findViewById(R.id.tv_video_length)).setText(item
                .getFileLength());
        ((TextView) view.findViewById(R.id.tv_video_size)).setText(item
                .getFileSize());
        ((TextView) view.findViewById(R.id.tv_video_point)).setText(String
                .valueOf(item.getPoints()));
        ((TextView) view.findViewById(R.id.tv_video_keywords)).setText(item
                .getKeyWords());
        // An empty score leaves the stars untouched. A score that is not a number shows none.
        if (!TextUtils.isEmpty(item.getScore())) {
            DuoCommond.setStars(view, item.getScore(), false);
        }

        // Captured as final for the listener; each bind replaces the listener, so a recycled row
        // opens the video it shows now.
        final String videoId = item.getId();
        Button btn_play = (Button) view.findViewById(R.id.btn_play);
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video ID travels under the "id" extra.
                Intent intent = new Intent(mContext,
                        VideoDetailActivity.class);
                intent.putExtra("id", videoId);
                mContext.startActivity(intent);
            }
        });
        
        return view;
    }

    /**
     * Reached through AdapterReloader; redraws every row.
     */
    @Override
    public void onReload() {
        super.notifyDataSetChanged();
    }

    /**
     * Runs one thumbnail load off the UI thread and, once requestImage returns, posts the URL
     * under "url" to updateHandler, loaded or not.
     */
    public class RequestRunnable implements Runnable {
        String mUrl;
        Context mContext;
        boolean mIsRefresh;

        public RequestRunnable(Context c, String url, boolean isRefresh) {
            mContext = c;
            mUrl = url;
            mIsRefresh = isRefresh;
        }

        @Override
        public void run() {
            BaseContent.getInstance(mContext).requestImage(mContext, mUrl);

            Bundle b = new Bundle();
            b.putString("url", mUrl);
            Message msg = updateHandler.obtainMessage();
            msg.setData(b);
            updateHandler.sendMessage(msg);
        }

    }
}
