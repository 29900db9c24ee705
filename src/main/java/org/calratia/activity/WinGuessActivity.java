/*
 * Shows a coin win and refreshes the stored coin balance in the background. onCreate displays the
 * amount passed under data and sets the button to close. A thread then fetches the user's coin
 * count and writes it back through SharedHelper. showText switches the button between stepping to
 * the next datalist content and closing, and share captures the window as a bitmap and sends it
 * through WeiXinFun.
 */
package org.calratia.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.calratia.R;
import org.calratia.bean.BUser;
import org.calratia.http.HttpService;
import org.calratia.http.HttpURL;
import org.calratia.utils.SharedHelper;
import org.calratia.wxapi.WeiXinFun;

public class WinGuessActivity extends Activity {


	TextView showtext;
	Button close_next;
	JSONArray datalist;
	/**
	 * showText checks len, and start is the index of the next datalist entry to show.
	 */
	int len,start = 0;
	SharedHelper helper;
	BUser user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.win_guess);
		showtext = (TextView) findViewById(R.id.money);
		close_next = (Button) findViewById(R.id.close_next);
		
		String data = getIntent().getExtras().getString("data");
		showtext.setText("中奖 " + data+" 钱币");
		close_next.setText("关闭");
		close_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close(v);
			}
		});
		
		
		
		helper = new SharedHelper(this);
		user = helper.getUser();
		// 重新加载一下金币
		new Thread(){
			public void run() {
				try {
					String coincontent= new HttpService().get(HttpURL.COIN_MINE+"?token="+user.getToken());
					JSONObject coinobj = new JSONObject(coincontent);
					user.setCoin(coinobj.getString("count"));
					helper.putUser(user);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
		
	}

	/**
	 * When len is above 0 the button becomes next and shows datalist entry start; otherwise it
	 * closes. start grows after each call, so each next tap moves on by one entry.
	 */
	public void showText(String text) {
		if (len > 0) {
			close_next.setText("下一步");
			close_next.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						String text = datalist.getJSONObject(start).getString("content");
						showText(text);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}else{
			close_next.setText("关闭");
			close_next.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					close(v);
				}
			});
		}
		showtext.setText(text);
		start++;
	}
	public void close(View view){
		finish();
	}
	public void share(View view){
		WeiXinFun wxf = new WeiXinFun(this);
		Bitmap bit = shot();
		System.out.println(bit);
		wxf.sendImage(bit);
		// Resets the background that shot() changed for the capture.
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * Lays the decor view out at the full display size, sets the master colour as its background
	 * and builds the bitmap from its drawing cache.
	 */
	private Bitmap shot(){
		View view = getWindow().getDecorView();
		Display display = getWindowManager().getDefaultDisplay();
		view.layout(0, 0, display.getWidth(), display.getHeight());
		view.setDrawingCacheEnabled(true);
		view.setBackgroundColor(getResources().getColor(R.color.master_color));
		Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache());    
		return bmp;
	}
}
