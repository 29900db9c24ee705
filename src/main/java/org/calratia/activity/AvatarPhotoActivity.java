/*
 * Crops and uploads a photo whose file path arrives in the "filepath" extra, then saves it as the
 * account avatar. onCreate starts a Crop at once into the cache file "cropped" with a 200x200
 * limit. onActivityResult uploads the crop on a worker thread, the same way as the gallery flow,
 * or sends code 4 when the crop did not return OK. Each handler code opens SettingActivity, except
 * when parsing the save reply throws, and finish runs after all of them. Only a success state from
 * the avatar-save call writes the updated BUser through SharedHelper.
 */
package org.calratia.activity;

import android.app.Activity;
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

public class AvatarPhotoActivity extends Activity {
	SharedHelper helper;
	BUser user;
	static final int PHOTO_CODE = 100;
	ProgressDialog prodialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = new SharedHelper(this);
		user = helper.getUser();
		
		// Needs the "filepath" extra that the camera screen puts on its intent.
		Bundle bundle = this.getIntent().getExtras();
		String path = bundle.getString("filepath");
		
		File file = new File(path);
		
		System.out.println("开始裁剪图片");
		
		Uri inputUri = Uri.fromFile(file);
		Uri outputUri = Uri.fromFile(new File(getCacheDir(),"cropped"));
		Crop crop = new Crop(inputUri);
		crop.withMaxSize(200, 200);
		crop.output(outputUri).start(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println(requestCode + "||||||||||" + resultCode + "------------|||" + data);
		if(requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK){
			prodialog = ProgressDialog.show(this, "", "");
			
			// The cropped file is decoded and shrunk to at most 200x200 before upload.
			Uri filepath = Crop.getOutput(data);
			
			Bitmap nbit = BitmapFactory.decodeFile(filepath.getPath());
			// 压缩图片大小
			File file = BitmapUtil.small(this, nbit, 200, 200);
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("app", "qdrimage/");
			map.put("file", file);
			new Thread(){
				public void run() {
					Message msg = new Message();
					
					try {
						HttpService service = new HttpService();
						String content = service.post("http://image.avatar-host.example/image!upload.action", map);
						// A blank upload reply means the image server stored nothing, reported as
						// code 3.
						if(content.trim().length() > 0){
							// 获取图片URL
							String faceurl = "http://image.avatar-host.example/"+content;
							
							// 图片数据
							Bitmap bit = HttpUtil.getBitmap(faceurl);
							String face = BitmapUtil.bitmapToBase64(bit);
							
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
						msg.what = 1;
						e.printStackTrace();
					} catch (IOException e) {
						msg.what = 2;
						e.printStackTrace();
					}
					
					handler.sendMessage(msg);
				};
			}.start();
			
		}else{
			// Code 4 has no case of its own and falls to default, which just returns to settings.
			handler.sendEmptyMessage(4);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The dialog exists only if a crop succeeded, so code 4 can arrive while it is still
			// null.
			if(prodialog != null){
				prodialog.dismiss();
			}
			
			switch (msg.what) {
			case 0: // 保存头像
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					String state = obj.getString("state");
					
					if(state.equals(StateConfig.STATE_10000)){
						helper.putUser(user);
						
						Intent intent = new Intent(AvatarPhotoActivity.this, SettingActivity.class);
						startActivity(intent);
					}else{
						Toast.makeText(AvatarPhotoActivity.this, StateConfig.STATE_MSG.get(state), Toast.LENGTH_SHORT).show();
						
						Intent intent = new Intent(AvatarPhotoActivity.this, SettingActivity.class);
						startActivity(intent);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1: // URL地址错误
				Toast.makeText(AvatarPhotoActivity.this, R.string.gobal_url_error, Toast.LENGTH_SHORT).show();
				Intent intent1 = new Intent(AvatarPhotoActivity.this, SettingActivity.class);
				startActivity(intent1);
				break;
			case 2: // 网络错误
				Toast.makeText(AvatarPhotoActivity.this, R.string.gobal_intenet_error, Toast.LENGTH_SHORT).show();
				Intent intent2 = new Intent(AvatarPhotoActivity.this, SettingActivity.class);
				startActivity(intent2);
				break;
			case 3: // 上传服务器失败
				Toast.makeText(AvatarPhotoActivity.this, "上传头像失败！", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(AvatarPhotoActivity.this, SettingActivity.class);
				startActivity(intent);
				break;
			default:
				Intent intentd = new Intent(AvatarPhotoActivity.this, SettingActivity.class);
				startActivity(intentd);
				break;
			}
			
			// Runs for every code, so this screen never stays open after a result.
			finish();
		}
	};
}
