/*
 * Lets the user pick an image from the system content picker, crop it, upload it and save it as
 * the account avatar. onCreate launches the picker with IMAGE_CODE. Its result starts a Crop into
 * the cache file "cropped", and the crop result decodes that file, shrinks it with
 * BitmapUtil.small and uploads it on a worker thread. The upload reply is a relative path appended
 * to the image host; the worker downloads that image into the BUser as Base64, posts the URL and
 * token to USER_AVATAR_SAVE, and passes a result code to the handler, which saves the user only on
 * a success state.
 */
package org.calratia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;
import org.calratia.R;
import org.calratia.bean.BUser;
import org.calratia.http.HttpService;
import org.calratia.http.HttpURL;
import org.calratia.http.StateConfig;
import org.calratia.utils.BitmapUtil;
import org.calratia.utils.HttpUtil;
import org.calratia.utils.SharedHelper;

public class AvatarLocalActivity extends SuperActivity {
	SharedHelper helper;
	BUser user;
	ProgressDialog prodialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		helper = new SharedHelper(this);
		user = helper.getUser();
		
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, IMAGE_CODE);
		
	}
	
	/**
	 * Request code for the picker launched in onCreate, matched in onActivityResult.
	 */
	int IMAGE_CODE = 1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println(requestCode + "---------" + resultCode);
		// Three outcomes: a finished crop is uploaded, a finished pick is sent to cropping, and
		// any other result (cancel or failure) finishes the activity.
		if(requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK){
			
			prodialog = ProgressDialog.show(this, "", "");
			Uri filepath = Crop.getOutput(data);
			
			// 获取保存的图片文件
			Bitmap bit = BitmapFactory.decodeFile(filepath.getPath());
			// 压缩图片大小
			File nfile = BitmapUtil.small(this, bit, 200, 200);
			// 后台上传图片
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("app", "qdrimage/");
			map.put("file", nfile);
			
			// 返回URL用户提交save
			new Thread(){
				public void run() {
					Message msg = new Message();
					
					try {
						HttpService service = new HttpService();
						// 上传图片
						String content = service.post("http://image.avatar-host.example/image!upload.action", map);
						System.out.println(content + ":--------------------");
						// An empty or blank upload reply counts as an upload failure (code 3).
						if(content.trim().length() > 0){
							// 获取图片URL
							String faceurl = "http://image.avatar-host.example/"+content;
							
							// 图片数据
							Bitmap bit = HttpUtil.getBitmap(faceurl);
							String face = BitmapUtil.bitmapToBase64(bit);
							
							// The downloaded avatar is kept in memory here and saved only once the
							// server accepts the new URL.
							user.setFace(face);
							
							Map<String, String> newmap = new HashMap<String, String>();
							newmap.put("face", faceurl);
							newmap.put("token", user.getToken());
							content = service.postForm(HttpURL.USER_AVATAR_SAVE, newmap);
							msg.what = 0;
							msg.obj = content;
							System.out.println(content);
						}else{
							msg.what = 3;
							System.out.println(content);
						}
					} catch (ClientProtocolException e) {
						// ClientProtocolException extends IOException, so it must be caught first
						// to get its own code 1.
						msg.what = 1;
						e.printStackTrace();
					} catch (IOException e) {
						msg.what = 2;
						e.printStackTrace();
					}
					
					handler.sendMessage(msg);
				};
			}.start();
			
		}else if(requestCode == IMAGE_CODE && resultCode == RESULT_OK){
			// The crop goes to a fixed cache file with a 200x200 limit and comes back to this
			// method with Crop.REQUEST_CROP.
			Uri outputUri = Uri.fromFile(new File(getCacheDir(),"cropped"));
			Crop crop = new Crop(data.getData());
			crop.withMaxSize(200, 200);
			crop.output(outputUri).start(this);
		}else if(requestCode == IMAGE_CODE && resultCode == RESULT_CANCELED){
			finish();
		}else{
			finish();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			prodialog.dismiss();
			
			switch (msg.what) {
			// On a success state the updated user is stored and settings reopen; other states only
			// show the mapped message.
			case 0: // 保存头像
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					String state = obj.getString("state");
					
					if(state.equals(StateConfig.STATE_10000)){
						helper.putUser(user);
						
						Intent intent = new Intent(AvatarLocalActivity.this, SettingActivity.class);
						startActivity(intent);
						finish();
					}else{
						Toast.makeText(AvatarLocalActivity.this, StateConfig.STATE_MSG.get(state), Toast.LENGTH_SHORT).show();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The activity finishes after code 0 whether or not the save succeeded or the
				// reply parsed.
				finish();
				break;
			case 1: // URL地址错误
				Toast.makeText(AvatarLocalActivity.this, R.string.gobal_url_error, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 2: // 网络错误
				Toast.makeText(AvatarLocalActivity.this, R.string.gobal_intenet_error, Toast.LENGTH_SHORT).show();
				finish();
				break;
			// An upload failure still returns the user to the settings screen.
			case 3: // 上传服务器失败
				Toast.makeText(AvatarLocalActivity.this, "上传头像失败！", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(AvatarLocalActivity.this, SettingActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}
	};
}
