/*
 * Splash screen that prepares local storage and checks for an app update before moving on.
 * onCreate creates the SQLite tables once, reads the installed versionCode and starts a worker
 * thread that downloads a version file and compares versions. The handler then offers the update
 * dialog, shows a retry dialog on network failure, or calls comein to open GuidActivity.
 */
package org.calratia.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.calratia.R;
import org.calratia.http.HttpService;
import org.calratia.utils.CalratiaUpdateFile;
import org.calratia.utils.SharedHelper;
import org.calratia.utils.VersionUtil;

public class StartActivity extends SuperActivity {
	SharedHelper helper;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The version string from the file goes into the download path, and data holds the
			// release notes shown in the dialog.
			case 0:
				Bundle bundle = msg.getData();
				String version = bundle.getString("version");
				String downurl = "http://downloads.example/version/app"+ version+".apk";
				UpdateCalratia(downurl, version, bundle.getString("data"));
				break;
			case 3:
				comein();
				break;
			case 1:
				Toast.makeText(StartActivity.this,R.string.gobal_url_error , Toast.LENGTH_SHORT).show();
				break;
			case 2:
				AlertDialog.Builder build = new AlertDialog.Builder(
						StartActivity.this);
				build.setTitle("消息提示");
				build.setIcon(R.drawable.logo_tips);
				build.setMessage("网络不稳定！");
				build.setNegativeButton("退出",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
				build.setPositiveButton("重试",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// recreate reruns onCreate, so the table check and the version
								// request start again.
								StartActivity.this.recreate();
							}
						});
				build.show();
				break;
			// Code 3 and any unlisted code both go to comein, while code 1 only shows a toast.
			default:
				comein();
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.start);
		helper = new SharedHelper(this);
		// A missing or false init flag means the tables were never made. createDB sets the flag to
		// true afterwards, so later starts skip this step.
		if(helper.getDB("init") == null || helper.getDB("init").equals("false")){
			System.out.println("创建表开始");
			createDB();
		}
		// Stays 1 if the package lookup fails, so any published version above 1 still counts as
		// newer.
		int old_version = 1;
		try {
			PackageInfo infor = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			old_version = infor.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		final int old_ver = old_version;
		new Thread() {

			public void run() {
				Message msg = new Message();
				try {
					// 将开始时间保存下来
					long sdate = new Date().getTime();
					String content = new HttpService()
							.get("http://downloads.example/version/version.txt");
					// The file is split on &: the part before it is the version and the part after
					// it the notes. If a newer version has no part after &, reading ctlist[1]
					// throws and the generic catch sends code 3, which skips the update.
					String[] ctlist = content.split("&");
					String versioninfo = ctlist[0].trim();
					String[] newver = VersionUtil.parseVersion2(versioninfo);
					// Only the first field returned by VersionUtil.parseVersion2 is compared, as a
					// base-10 integer, against versionCode.
					int new_version = Integer.parseInt(StringUtils
							.trim(newver[0]), 10);
					System.out.println(newver[0] + "--" + newver[1]);
					System.out.println(new_version + "--" + old_ver);
					if (new_version > old_ver) {
						Bundle bundle = new Bundle();
						bundle.putString("version", versioninfo);
						bundle.putString("data", ctlist[1].trim());
						msg.setData(bundle);
						msg.what = 0;
					} else {
						// 获取结束时间
						long edate = new Date().getTime();
						// Keeps the splash visible. A check that took 500 ms sleeps a further 3000
						// ms, about 3.5 s in all, while one taking 2000 ms or more moves on at
						// once.
						if (edate - sdate < 2000) {
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						msg.what = 3;
					}
				} catch (MalformedURLException e) {
					msg.what = 1;
					e.printStackTrace();
				} catch (IOException e) {
					msg.what = 2;
					e.printStackTrace();
				} catch (Exception e) {
					msg.what = 3;
					e.printStackTrace();
				}

				StartActivity.this.handler.sendMessage(msg);
			}

		}.start();
	}
	/**
	 * finish() takes the splash off the back stack, so pressing back on the guide screen does not
	 * return here.
	 */
	public void comein(){
		Intent intent = new Intent(StartActivity.this,GuidActivity.class);
		startActivity(intent);
		finish();
	}
	public void UpdateCalratia(final String path, final String version,String msg) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Each | in the notes becomes a line break, so a|b shows as two lines.
			builder.setMessage("检测到有新版本 " + version+ ":\r\n" + msg.replace("|", "\r\n"));
			builder.setTitle("程序更新提示");
			builder.setIcon(R.drawable.logo_tips);
			builder.setPositiveButton("升级",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							ProgressDialog pd = new ProgressDialog(
									StartActivity.this);
							pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							pd.setTitle("程序升级中");
							pd.setMessage("正在下载最新版的钱大人,请等候…");
							pd.setIcon(R.drawable.logo_tips);
							pd.setProgress(100);
							pd.setIndeterminate(false);
							pd.setCancelable(true);
							pd.show();
							// CalratiaUpdateFile gets the dialog and the download path. On this
							// branch the splash does not call comein.
							new CalratiaUpdateFile(pd,StartActivity.this).execute(path);
						}
					});

			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							comein();
						}
					});
			builder.create().show();
		} catch (Exception e) {
			new AlertDialog.Builder(this).setMessage(
					"升级提示:" + e.getMessage()).setNegativeButton(
					"确认", null);
		}

	}
	public void createDB(){
		// Runs only when the init flag is unset or false, since create table fails on a table that
		// already exists.
		SQLiteDatabase db = this.openOrCreateDatabase("calratia.db",Context.MODE_PRIVATE,null);
		String message = "create table message(id INTEGER PRIMARY KEY AUTOINCREMENT,type VARCHAR,msgid INTEGER,read BOOLEAN,time VARCHAR,content TEXT,avatar Text,name VARCHAR,userid VARCHAR)";
		db.execSQL(message);
		String msgcount = "create table msgcount(mcid INTEGER PRIMARY KEY AUTOINCREMENT,count INTEGER,type VARCHAR,userid VARCHAR)";
		db.execSQL(msgcount);
		db.close();		
		helper.putDB("init", "true");
	}
}
