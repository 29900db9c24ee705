/*
 * Binds post maps to the listview_caopan layout and lets the user comment on a post. Each bind
 * fills avatar, name, title and time, rebuilds the trade cells from the JSON text in "record", and
 * gives the nested comment ListView a new CommentAdapter over the post's "review" list. Tapping a
 * row's comment button places an input bar at the bottom of the activity's layout_caopan frame,
 * reusing one already there, and points its send button at that post. Sending posts the comment on
 * a background thread and appends it locally at once. A Handler on the UI thread then reads the
 * reply's state to close the bar or show a message.
 */
package org.calratia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calratia.R;
import org.calratia.bean.BUser;
import org.calratia.http.HttpService;
import org.calratia.http.HttpURL;
import org.calratia.http.StateConfig;
import org.calratia.utils.JSONUtil;
import org.calratia.utils.ListViewUtil;
import org.calratia.utils.SharedHelper;
import org.calratia.utils.UILookup;

public class UserCaopanAdapter extends BaseAdapter {
    List<Map<String, Object>> data;
    LayoutInflater inflater;
    Activity context;

    public UserCaopanAdapter(Activity context, List<Map<String, Object>> data) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.data = data;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // The new Holder is kept only when the view is inflated here; for a recycled view it is
        // replaced by the one stored in the tag.
        Holder holder = new Holder();
        if (convertView == null) {
            // Inflating with the parent but attachToRoot false gives the row the parent's layout
            // params without adding it to the parent.
            convertView = inflater.inflate(R.layout.listview_caopan, parent, false);
            UILookup look = new UILookup(convertView);
            holder.avatar = look.findViewById(R.id.user_listview_avatar);
            holder.name = look.findViewById(R.id.user_listview_name);
            holder.content = look.findViewById(R.id.user_listview_content);
            holder.sublist = look.findViewById(R.id.listview);
            holder.time = look.findViewById(R.id.user_listview_time);
            holder.commentlist = look.findViewById(R.id.comment_list);
            holder.btn_comment = look.findViewById(R.id.comment);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The user is read on each bind and captured by the listeners below, which use its token
        // and username when a comment is sent.
        final BUser user = new SharedHelper(context).getUser();
        final Map<String, Object> obj = data.get(position);
        String faceurl = obj.get("face").toString();
        UrlImageViewHelper.setUrlDrawable(holder.avatar, faceurl);

        final String name_text = obj.get("realName").toString();
        holder.name.setText(name_text);
        holder.content.setText(obj.get("title").toString());


        try {
            JSONUtil jsonutil = new JSONUtil();

            // "record" holds JSON array text and is parsed on each bind. A JSONException is
            // printed, the record cells are cleared and the rest of the row still binds.
            List<Map<String, Object>> subdata = jsonutil.arrToList(new JSONArray(obj.get("record").toString()));
            holder.sublist.removeAllViews();

            for (Map<String, Object> smap : subdata) {
                // Trade cells are inflated anew for each record entry, so a cell without an
                // "income" key keeps the layout's default text and colour rather than a recycled
                // one.
                View subview = inflater.inflate(R.layout.listview_caopan_sublist, null);
                UILookup look = new UILookup(subview);

                TextView name = look.findViewById(R.id.name);
                name.setText(smap.get("name").toString());

                TextView namecode = look.findViewById(R.id.namecode);
                namecode.setText(smap.get("code").toString());

                TextView buyprice = look.findViewById(R.id.price);
                buyprice.setText(smap.get("price").toString());

                TextView income = look.findViewById(R.id.income);

                if (smap.containsKey("income")) {
                    String income_text = smap.get("income").toString();

                    Resources res = context.getResources();
                    income.setText(income_text);
                    income.setTextColor(res.getColor(R.color.white));
                    // "-0.8%" gets green, while "0.8%" and "-0.8" get master_color; the text is
                    // white either way.
                    if (income_text.startsWith("-") && income_text.contains("%")) {
                        income.setBackgroundColor(res.getColor(R.color.green));
                    } else {
                        income.setBackgroundColor(res.getColor(R.color.master_color));
                    }
                }
                holder.sublist.addView(subview);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            // 记录读不出来：不留复用行里上一条的记录
            holder.sublist.removeAllViews();
        }

        holder.time.setText(obj.get("time").toString());

        // "review" must be a mutable List of maps. The send listener below appends to it, so the
        // new comment stays in data and shows again on later binds.
        final List<Map<String, Object>> commentdata = (List<Map<String, Object>>) obj.get("review");

        // A new adapter is made on every bind, so a recycled row never keeps the previous post's
        // comments.
        final CommentAdapter cadapter = new CommentAdapter(context, commentdata);

        holder.commentlist.setAdapter(cadapter);

        ListViewUtil.setListViewHeightBasedOnChildren(holder.commentlist);
        final ListView commentlist = holder.commentlist;

        holder.btn_comment.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("HandlerLeak")
            @Override
            public void onClick(View v) {
                // The hosting activity must contain a FrameLayout with id layout_caopan, or this
                // cast fails.
                final FrameLayout frame = (FrameLayout) context.findViewById(R.id.layout_caopan);
                // An input bar already under the frame is reused; one is inflated only when the
                // lookup returns null.
                LinearLayout input = new UILookup(frame).findViewById(R.id.comment_input);

                if (input == null) {
                    input = (LinearLayout) inflater.inflate(R.layout.comment_input, null);
                }

                // With BOTTOM gravity the bar spans the bottom edge.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM;
                input.setLayoutParams(params);
                // the input bar may already be shown from an earlier click
                if (input.getParent() == null) {
                    frame.addView(input);
                }

                // Copied to a final local so the Handler can reach it.
                final LinearLayout finput = input;
                // Built in onClick on the UI thread, so the Handler binds to the main looper.
                // handleMessage can therefore touch views even though its messages come from the
                // worker thread.
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            String state = new JSONObject(msg.obj.toString()).getString("state");
                            // Only state "10000" closes the bar. Any other state shows its text
                            // from StateConfig.STATE_MSG and leaves the bar open. A failed post
                            // (no reply), or a reply that isn't JSON or lacks "state", shows an
                            // error.
                            if (state.equals(StateConfig.STATE_10000)) {
                                frame.removeView(finput);
                            } else {
                                Toast.makeText(context, StateConfig.STATE_MSG.get(state), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // When the worker sent an empty message, msg.obj is null, the toString
                            // call above throws, and this branch shows the network-error text. A
                            // non-null reply that fails to parse shows the data-error text.
                            Toast.makeText(context, msg.obj == null ? R.string.gobal_intenet_error : R.string.gobal_data_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                Button btn_comment_commit = (Button) input.findViewById(R.id.comment_commit);
                final EditText comment_text = (EditText) input.findViewById(R.id.comment_text);
                // The hint carries the tapped row's realName, so it changes with each post the bar
                // is pointed at.
                comment_text.setHint("评论：" + name_text);

                // Each tap of a comment button sets a new listener on the send button, replacing
                // the old one, so a send always goes to the row tapped last.
                View.OnClickListener l = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is read here, on the UI thread, before the worker thread
                        // starts.
                        final String ctext = comment_text.getText().toString();
                        new Thread() {
                            public void run() {
                                try {
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("token", user.getToken());
                                    map.put("recontent", ctext);
                                    // The post's id ties the comment to its record, and token and
                                    // recontent carry the user and the text.
                                    map.put("recordid", obj.get("id").toString());

                                    String content = new HttpService().postForm(HttpURL.COMMENT_SAVE, map);
                                    Message msg = new Message();
                                    msg.obj = content;

                                    // The reply text travels in msg.obj for the handler to parse.
                                    handler.sendMessage(msg);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // 没有发出去：交给 handler 告诉用户
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        }.start();
                        // The comment is appended right away, without waiting for the reply, under
                        // the keys content and ue.
                        Map<String, Object> one = new HashMap<String, Object>();
                        one.put("content", ctext);
                        one.put("ue", user.getUsername());
                        commentdata.add(one);
                        cadapter.notifyDataSetChanged();
                        // 多了一条评论，重新算列表高度，免得新评论被截掉
                        ListViewUtil.setListViewHeightBasedOnChildren(commentlist);

                        // Closes the soft keyboard after sending, when the input method manager is
                        // active.
                        InputMethodManager imm = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null && imm.isActive()) {
                            imm.hideSoftInputFromWindow(context.getCurrentFocus()
                                    .getWindowToken(), 0);
                        }
                    }
                };
                btn_comment_commit.setOnClickListener(l);
            }
        });

        return convertView;
    }

    /**
     * Per-view cache of the row widgets, found once when the row is inflated.
     */
    static class Holder {
        ImageView avatar;
        TextView name;
        TextView content;
        LinearLayout sublist;
        TextView time;
        ListView commentlist;
        Button btn_comment;
    }
}
