/*
 * Loads a bitmap into an ImageView on a worker thread and hands it back to the thread that called
 * the loader through a Handler. load looks for a base64 code in three places in turn: the
 * in-memory map, then the "avatar" preferences file, then the network. After a download it writes
 * the new code to both caches. loadFile decodes a local file and scales it instead. Each call
 * makes its own Handler and thread, and the only state the calls share is the synchronized map.
 */
package org.calratia.imageload;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.calratia.utils.BitmapUtil;
import org.calratia.utils.HttpUtil;
import org.calratia.utils.SharedHelper;

/**
 * 保存本地的和网络获取的都用base64存入，取出再转为bitmap
 */
public class ImageLoader {
    /**
     * In-memory cache from URL to base64 bitmap code. It is wrapped in synchronizedMap because
     * every load call's worker thread reads and writes it at the same time.
     */
    Map<String, String> map = Collections.synchronizedMap(new HashMap<String, String>());
    Activity activity;

    public ImageLoader(Activity activity) {
        this.activity = activity;
    }

    public void load(final ImageView avatar, final String url) {
        // A Handler made here binds to the calling thread's Looper, so load must run on a thread
        // that has one (normally the UI thread) for setImageBitmap to run there.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bitmap bit = (Bitmap) msg.obj;
                avatar.setImageBitmap(bit);
            }
        };

        Thread t = new Thread() {
            @Override
            public void run() {
                // 获取数据：先查内存缓存，再查本地存储，最后从网络获取
                SharedHelper helper = new SharedHelper(activity);
                // A hit in the preferences store is not copied into map, so later calls for the
                // same URL read preferences again rather than memory.
                String code = map.get(url);
                if (code == null) {
                    code = helper.get("avatar", url);
                }
                Message msg = new Message();
                if (code != null) {
                    Bitmap bit = BitmapUtil.base64ToBitmap(code);
                    msg.obj = bit;
                } else {
                    // Network path: the image is decoded and then stored as base64 in both caches,
                    // so the next load of the same URL skips the download.
                    InputStream is = HttpUtil.getImage(url);
                    Bitmap bit = BitmapFactory.decodeStream(is);
                    msg.obj = bit;
                    String ncode = BitmapUtil.bitmapToBase64(bit);
                    map.put(url, ncode);
                    helper.put("avatar", url, ncode);
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // 发送消息
                handler.sendMessage(msg);
            }
        };
        t.start();
    }

    public void loadFile(final ImageView avatar, final String file) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bitmap bit = (Bitmap) msg.obj;
                avatar.setImageBitmap(bit);
            }
        };
        Thread t = new Thread() {
            @Override
            public void run() {
                // 获取数据
                Message msg = new Message();
                // Always scaled to 90x90, whatever the file's aspect ratio; filter false turns off
                // bilinear filtering.
                Bitmap bit = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(file), 90,
                        90, false);
                msg.obj = bit;

                // 发送消息
                handler.sendMessage(msg);
            }
        };
        t.start();
    }
}
