/*
 * Menu for choosing the avatar source. local() opens the gallery flow, net() opens
 * SettingEditAvatarActivity, cancel() closes the menu, and photo() starts the camera. The camera
 * writes to abc_photo.jpg in the external storage root. onActivityResult rebuilds that same path
 * and passes it to AvatarPhotoActivity in the "filepath" extra, so both methods must use the same
 * file name.
 */
package org.calratia.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.calratia.R;

public class AvatarSwitchActivity extends Activity {
	static final int PHOTO_CODE = 100;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avatar_switch);
	}
	
	public void local(View v){
		Intent intent = new Intent(this, AvatarLocalActivity.class);
		startActivity(intent);
	}
	
	public void net(View v){
		Intent intent = new Intent(this, SettingEditAvatarActivity.class);
		startActivity(intent);
	}
	
	public void cancel(View v){
		finish();
	}
	
	public void photo(View v){
		String state = Environment.getExternalStorageState();
		System.out.println(state);
		// The camera flow needs mounted external storage; otherwise the user only gets a toast.
		if(state.equals(Environment.MEDIA_MOUNTED)){
			File filepa = Environment.getExternalStorageDirectory();
			File file = new File(filepa.getPath() + "/abc_photo.jpg");
			try {
				// The file is created ahead of time so the camera app has a writable target; a
				// creation failure is only logged.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			file.setReadable(true);
			file.setWritable(true);
			
			Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(file));  
			startActivityForResult(intent, PHOTO_CODE);
		}else{
			Toast.makeText(this, "没有存储卡，请先装载存储卡！", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		File filepa = Environment.getExternalStorageDirectory();
		File file = new File(filepa.getPath() + "/abc_photo.jpg");
		// Any other outcome, including the user cancelling the camera, shows the camera-error
		// toast.
		if(requestCode == PHOTO_CODE && resultCode == RESULT_OK){
			Intent intent = new Intent(AvatarSwitchActivity.this, AvatarPhotoActivity.class);
			intent.putExtra("filepath", file.getPath());
			startActivity(intent);
			
		}else{
			Toast.makeText(AvatarSwitchActivity.this, "拍照出现异常，请查看你的相机是否正确设置！", Toast.LENGTH_SHORT).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
