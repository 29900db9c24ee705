/*
 * Shows a user's fans, one map per row, with buttons that act on each fan through HTTP calls. A
 * row whose "ok" value is "1" shows only the delete button; any other row shows agree and reject.
 * Each click runs its request on a new thread and posts a result code to a Handler made for that
 * row, which runs on the thread that built the row. Code 0 marks the map accepted, codes 1 and 2
 * remove it from the shared list, and codes 5 and 6 show error toasts. Changes to the list are
 * redrawn through notifyDataSetChanged.
 */
package org.calratia.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;

import org.calratia.R;
import org.calratia.bean.BUser;
import org.calratia.http.HttpService;
import org.calratia.http.HttpURL;
import org.calratia.utils.SharedHelper;
import org.calratia.utils.UILookup;

public class UserFansAdapter extends BaseAdapter {
    Activity context;
    List<Map<String, Object>> data;
    LayoutInflater inflater;
    /**
     * Read once in the constructor. Agree and reject use this cached user's token, while delete
     * asks helper again at click time.
     */
    SharedHelper helper;
    BUser user;

    public UserFansAdapter(Activity context, List<Map<String, Object>> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
        helper = new SharedHelper(context);
        user = helper.getUser();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_fans, null);
        }
        // Final so the listeners and the Handler below can capture it. They mutate or remove this
        // same map object, not whatever sits at position later.
        final Map<String, Object> obj = data.get(position);
        UILookup look = new UILookup(convertView);
        TextView name = look.findViewById(R.id.user_listview_name);
        name.setText(obj.get("name").toString());
        Button btn_agree, btn_reject, btn_delete;
        btn_agree = look.findViewById(R.id.agree);
        btn_reject = look.findViewById(R.id.reject);
        btn_delete = look.findViewById(R.id.delete);
        // A new Handler is made on each bind, tied to the Looper of the thread calling getView, so
        // handleMessage can touch the adapter and show toasts. The listeners set below replace
        // those of a recycled view, so older handlers are reached only by threads already started.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 0:
                    Toast.makeText(context, "操作成功！", Toast.LENGTH_SHORT).show();
                    // Flips the row to the accepted state; the redraw below then hides agree and
                    // reject and shows delete for it.
                    obj.put("ok", "1");
                    notifyDataSetChanged();
                    break;
                case 1:
                    Toast.makeText(context, "操作成功！", Toast.LENGTH_SHORT).show();
                    // Removes this row's own entry, wherever earlier removals have moved it.
                    data.remove(obj);
                    notifyDataSetChanged();
                    break;
                case 2: // 移除粉丝
                    Toast.makeText(context, "移除成功！", Toast.LENGTH_SHORT).show();
                    data.remove(obj);
                    notifyDataSetChanged();
                    break;
                // The worker threads below set code 5 for MalformedURLException and code 6 for
                // IOException; neither changes the list.
                case 5:
                    Toast.makeText(context, R.string.gobal_url_error, Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Toast.makeText(context, R.string.gobal_intenet_error, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        };
        // Replaces any listener left on a recycled row, so a click acts on the map bound in this
        // call.
        btn_agree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 同意好友请求
                new Thread() {
                    public void run() {
                        // Built on the worker thread and sent at the end whether the request
                        // succeeded or threw one of the two caught exceptions.
                        Message msg = new Message();
                        try {
                            HttpService service = new HttpService();

                            StringBuilder sb_agree = new StringBuilder();
                            // The query is the constant followed by &auid=<the fan's
                            // auid>&token=<cached token>, with the values appended as they are,
                            // without encoding.
                            sb_agree.append(HttpURL.USER_FANS_ACCEPT);
                            sb_agree.append("&auid=");
                            sb_agree.append(obj.get("auid"));
                            sb_agree.append("&token=");
                            sb_agree.append(user.getToken());
                            // The request runs here on the worker thread; its body goes into
                            // msg.obj.
                            String content = service.get(sb_agree.toString());
                            msg.obj = content;
                            msg.what = 0;
                        } catch (MalformedURLException e) {
                            msg.what = 5;
                            e.printStackTrace();
                        } catch (IOException e) {
                            msg.what = 6;
                            e.printStackTrace();
                        }
                        // Hands the result to the row's Handler, which runs it on the thread that
                        // created it, not on this worker.
                        handler.sendMessage(msg);
                    };
                }.start();
            }
        });

        btn_reject.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 拒绝好友请求
                new Thread() {
                    public void run() {
                        Message msg = new Message();
                        try {
                            HttpService service = new HttpService();

                            StringBuilder sb_reject = new StringBuilder();
                            sb_reject.append(HttpURL.USER_FANS_REJECT);
                            sb_reject.append("&auid=");
                            sb_reject.append(obj.get("auid"));
                            sb_reject.append("&token=");
                            sb_reject.append(user.getToken());
                            String content = service.get(sb_reject.toString());
                            msg.obj = content;
                            // Code 1 makes the Handler drop this map from the list, so a rejected
                            // request disappears from the view.
                            msg.what = 1;
                        } catch (MalformedURLException e) {
                            msg.what = 5;
                            e.printStackTrace();
                        } catch (IOException e) {
                            msg.what = 6;
                            e.printStackTrace();
                        }
                        handler.sendMessage(msg);
                    };
                }.start();
            }
        });
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal asks for confirmation first; only the positive button starts the
                // request.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("移除粉丝");
                builder.setMessage("确定移除粉丝？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        new Thread() {
                            public void run() {
                                Message msg = new Message();
                                try {
                                    HttpService service = new HttpService();
                                    StringBuilder sb = new StringBuilder();
                                    sb.append(HttpURL.USER_FANS_REMOVE);
                                    // The query is USER_FANS_REMOVE?auid=<auid>&token=<token>,
                                    // with the token taken from helper at click time, not from the
                                    // cached user.
                                    sb.append("?auid=");
                                    sb.append(obj.get("auid"));
                                    sb.append("&token=");
                                    sb.append(helper.getUser().getToken());
                                    String content = service.get(sb.toString());
                                    msg.obj = content;
                                    msg.what = 2;
                                } catch (MalformedURLException e) {
                                    msg.what = 5;
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    msg.what = 6;
                                    e.printStackTrace();
                                }
                                handler.sendMessage(msg);
                            };
                        }.start();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        // Cancel closes the dialog and sends nothing.
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        TextView request = look.findViewById(R.id.user_listview_request);
        String str = "请求加为好友";
        // "ok" must be present in every map, since equals is called on its value. Both branches
        // set all three buttons because a recycled view may carry the other state.
        if (obj.get("ok").equals("1")) {
            str = "";
            btn_agree.setVisibility(View.GONE);
            btn_reject.setVisibility(View.GONE);
            btn_delete.setVisibility(View.VISIBLE);
        } else {
            btn_agree.setVisibility(View.VISIBLE);
            btn_reject.setVisibility(View.VISIBLE);
            btn_delete.setVisibility(View.GONE);
        }
        // Accepted rows show an empty request line; pending rows show the request text.
        request.setText(str);
        ImageView avatar = look.findViewById(R.id.user_listview_avatar);
        // The avatar is loaded only when "face" exists. Otherwise the image is cleared, so a
        // recycled row does not show another fan's avatar.
        if (obj.containsKey("face")) {
            UrlImageViewHelper.setUrlDrawable(avatar, obj.get("face").toString());
        } else {
            avatar.setImageDrawable(null);
        }
        return convertView;
    }
}
