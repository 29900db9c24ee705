/*
 * doInBackground writes the file while advancing pd. On success it calls Down_Ok, which runs on
 * its own thread: it clears the "isover" guid flag, checks the package and signatures, then opens
 * the system installer on a file URI. On failure it returns the exception, and onPostExecute turns
 * that into a toast.
 */
package org.calratia.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

/**
 * Downloads the APK at the first parameter into calratia/ on external storage and reports percent
 * progress to pd. It then installs the file only if it matches the installed app. A failed
 * download closes pd and tells the user.
 */
public class CalratiaUpdateFile extends AsyncTask<Object, Object, Object> {
    ProgressDialog pd;
    Activity context;

    public CalratiaUpdateFile(ProgressDialog pd, Activity context) {
        this.pd = pd;
        this.context = context;
    }

    /**
     * Set when the object is built, with a trailing slash. The APK always lands at path +
     * "calratia.apk", the same file Down_Ok checks and installs.
     */
    String path = Environment.getExternalStorageDirectory().getPath() + "/calratia/";

    @Override
    protected Object doInBackground(Object... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        try {
            // Only the first parameter is used; its toString must be a full URL.
            URL url = new URL(sUrl[0].toString());
            URLConnection connection = url.openConnection();

            // 如果不设置此项，Content-Length会获取不到值
            connection.setRequestProperty("Accept-Encoding", "identity");

            connection.connect();
            // 一个字节流，可以接收到信息的总大小（单位是字节）
            int fileLength = connection.getContentLength();
            String len = connection.getHeaderField("Content-Length");
            System.out.println(len + "====>");

            // The body is read through a second connection from openStream; the first connection
            // only supplies the length.
            input = new BufferedInputStream(url.openStream());

            File file = new File(path);
            file.mkdirs();
            file.setReadable(true);
            output = new FileOutputStream(new File(file.getPath() + "/calratia.apk"));
            byte data[] = new byte[4096];
            long total = 0;
            int slen;
            while ((slen = input.read(data)) != -1) {
                total += slen;
                // 百分比计算
                pd.setProgress((int) (total * 100 / fileLength));
                output.write(data, 0, slen);
            }

            output.flush();
            output.close();
            input.close();
            pd.cancel();
            // Called on the background thread after the streams are closed and the dialog is
            // dismissed.
            Down_Ok();
        } catch (Exception e) {
            e.printStackTrace();
            // 下载或写文件失败：关掉流和进度框，由 onPostExecute 告诉用户
            try {
                if (output != null) output.close();
                if (input != null) input.close();
            } catch (Exception closing) {
                closing.printStackTrace();
            }
            pd.cancel();
            // The returned exception is what onPostExecute checks. A null result on success shows
            // no toast.
            return e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof Exception) {
            Toast.makeText(context, "下载更新失败，请稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on a new thread, so the preferences write, the package checks and startActivity all run
     * off the caller's thread. FLAG_ACTIVITY_NEW_TASK lets the installer start from that context.
     */
    public void Down_Ok() {
        new Thread() {
            @Override
            public void run() {
                // 结束更新状态
                new SharedHelper(context).putGuid("isover", "false");
                // 安装包需与当前应用同包名、同签名
                if (!matchesInstalledPackage(path + "calratia.apk")) {
                    return;
                }
                // 安装apk文件
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setDataAndType(Uri.parse("file://" + path + "calratia.apk"),
                        "application/vnd.android.package-archive");
                context.startActivity(i);
            }
        }.start();

    }

    /**
     * Returns true only when the archive parses, has at least one signature, has the app's own
     * package name, and has signatures equal to the installed app's. A missing installed package
     * gives false.
     */
    private boolean matchesInstalledPackage(String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Compares element by element, so the count and order of signatures must match too.
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
