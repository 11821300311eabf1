/*
 * Shows a list of RSS items as task records: each row has a thumbnail, title, size, task status,
 * finish time, points and an install or download status area. Rows are bound in getView. A missing
 * thumbnail starts a RequestRunnable on a new thread, which loads the image and posts its URL to
 * updateHandler, which then fills the matching ImageView from the cache. The urls list and the
 * ImageView tags link those two steps. Status widgets are driven by shared MarketCommond state,
 * and onReload redraws every row.
 */
package com.jaldedex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.belverel.util.StringUtil;

import com.torvonix.app_game.inter.AdapterReloader;
import com.torvonix.app_game.service.AppInfo;
import com.torvonix.app_game.util.MarketCommond;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import java.util.ArrayList;

import org.telrivio.stealthp.rsslib.RSSChannel;
import org.telrivio.stealthp.rsslib.RSSItem;

public class TaskRecordListAdapter extends ArrayAdapter<RSSItem> implements
        AdapterReloader {
    /**
     * Handed to the three MarketCommond listeners on every bind; it is separate from
     * updateHandler, which only serves thumbnail loads.
     */
    private Handler mHandler;
    /**
     * URLs whose thumbnail load is still in progress, so a row bound again before its image
     * arrives does not start a second thread. getView adds entries and updateHandler removes them,
     * both on the thread that built the adapter.
     */
    ArrayList<String> urls = new ArrayList<String>();

    private final LayoutInflater mInflater;
    private ListView mListView;

    public TaskRecordListAdapter(Context context, ListView listView, Handler handler) {
        super(context, android.R.layout.simple_list_item_2);
        mListView = listView;
        mHandler = handler;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the contents with every item of the channel; a null channel just leaves the list
     * empty.
     */
    public void setData(RSSChannel data) {
        clear();
        if (data != null) {
            for (RSSItem itemEntry : data.getItems()) {
                this.add(itemEntry);
            }
        }
    }

    /**
     * Replaces the contents with the channel's items from position index on: with five items and
     * index 2, items 2, 3 and 4 are added. An index of 0 or less keeps all of them, and an index
     * past the end leaves the list empty.
     */
    public void setData(RSSChannel data, int index) {
        clear();
        if (data != null) {
            int position = 0;
            for (RSSItem appEntry : data.getItems()) {
                if (position < index) {
                    position++;
                    continue;
                }
                this.add(appEntry);
            }
        }
    }

    /**
     * Built with no Looper argument, so it runs on the thread that created the adapter, normally
     * the UI thread; that is what lets it touch views and urls while RequestRunnable works
     * elsewhere.
     */
    Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            if (b != null) {
                String url = b.getString("url");
                if (!TextUtils.isEmpty(url)) {
                    urls.remove(url);
                    // Finds the icon by the URL tag set in getView; clearing the tag afterwards
                    // stops a later message for the same URL from matching this view again.
                    ImageView image = (ImageView) mListView
                            .findViewWithTag(url);
                    if (image != null) {
                        image.setTag(null);
                        Bitmap bit = BaseContent.getInstance(getContext())
                                .getCacheBitmap(url, 0, 0);
                        // A null bitmap means the load left nothing in the cache, so the
                        // placeholder is shown.
                        if (bit == null) {
                            image.setImageResource(R.drawable.icon_default);
                        } else {
                            image.setImageBitmap(bit);
                        }
                        // Redraws every row so any other row with the same thumbnail picks up the
                        // cached bitmap.
                        mListView.invalidateViews();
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
            view = mInflater.inflate(R.layout.list_item_task_record, parent,
                    false);
        } else {
            view = convertView;
        }

        RSSItem item = getItem(position);

        ImageView iv = (ImageView) view.findViewById(R.id.icon);
        // A cached bitmap is shown at once. Otherwise the placeholder is shown, and unless a load
        // for this URL is already pending, the URL is recorded, the view is tagged with it for
        // updateHandler, and a new thread is started.
        Bitmap bitmap = BaseContent.getInstance(getContext()).getCacheBitmap(
                item.getThumbailUrl(), 0, 0);
        if (bitmap == null) {
            iv.setImageResource(R.drawable.icon_default);
            if (!urls.contains(item.getThumbailUrl())) {
                urls.add(item.getThumbailUrl());
                iv.setTag(item.getThumbailUrl());
                RequestRunnable r = new RequestRunnable(iv.getContext(),
                        item.getThumbailUrl(), false);
                Thread trd = new Thread(r);
                trd.start();
            }
        } else {
            iv.setImageBitmap(bitmap);
        }

        ((TextView) view.findViewById(R.id.name)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.size)).setText(StringUtil
                .readableFileSize(item.getAboutAttribute()));

        // 任务类型ID: 0 表示任务完成:等待使用 1 表示任务完成:首次使用 获得积分1 2
        // 表示任务完成:次日使用 获得积分 2 3 表示任务完成:次周使用 获得积分 3 4
        // 表示任务完成:次月使用 获得积分 4
        String taskStatus = "";
        int points = 0;
        // The task type ID picks both the status text and which of the four point fields is shown;
        // ID 0 or any other value shows 0 points, and an unmatched ID also shows an empty status.
        if ("0".equals(item.getTaskTypeId())) {
            taskStatus = "完成任务:等待使用";
        } else if ("1".equals(item.getTaskTypeId())) {
            taskStatus = "完成任务:首次使用";
            points = item.getPoint1();
        } else if ("2".equals(item.getTaskTypeId())) {
            taskStatus = "完成任务:次日使用";
            points = item.getPoint2();
        } else if ("3".equals(item.getTaskTypeId())) {
            taskStatus = "完成任务:次周使用";
            points = item.getPoint3();
        } else if ("4".equals(item.getTaskTypeId())) {
            taskStatus = "完成任务:次月使用";
            points = item.getPoint4();
        }
        ((TextView) view.findViewById(R.id.tv_task_info)).setText(taskStatus);
        ((TextView) view.findViewById(R.id.tv_task_time)).setText("完成时间:"
                + item.getTaskOverTime());
        ((TextView) view.findViewById(R.id.tv_task_point)).setText("获得金币:"
                + String.valueOf(points));

        TextView downState = (TextView) view.findViewById(R.id.tv_down);
        View imgState = view.findViewById(R.id.btn_status);
        View downPanel = view.findViewById(R.id.ll_status_panel);

        // Uses the shared AppInfo keyed by the item's author first, then the one left on the item
        // by an earlier bind, and creates one only if neither exists; init refreshes a reused
        // object from the item, and storing it in the tag lets the next bind reuse it.
        AppInfo app = MarketCommond.appList.get(item.getAuthor());
        if (app == null) {
            app = (AppInfo) item.getTag();
        }
        if (app == null) {
            app = new AppInfo(item, true);
        } else {
            app.init(item, true);
        }
        item.setTag(app);

        // Registered again on each bind, so the shared listeners hold this adapter and mHandler
        // whenever one of its rows is drawn.
        MarketCommond.mInstallListener.setAdapter(this, mHandler);
        MarketCommond.mStopListener.setAdapter(this, mHandler);
        MarketCommond.mDownListener.setAdapter(this, mHandler);

        MarketCommond.setApkStatus(view.getContext(), downState, true,
                imgState, downPanel, app);
        return view;
    }

    /**
     * Reached through AdapterReloader; redraws all rows so the status widgets show the current
     * state.
     */
    @Override
    public void onReload() {
        super.notifyDataSetChanged();
    }

    /**
     * Loads one thumbnail on a worker thread, then posts the URL under "url" to updateHandler. The
     * message is sent whenever requestImage returns, loaded or not, and that message is what
     * removes the URL from urls.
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
