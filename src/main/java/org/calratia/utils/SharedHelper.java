/*
 * Wraps named SharedPreferences files. get reads the whole map and casts the value; put stores a
 * string and commits synchronously. Named helpers fix the file: basic_data holds the user as
 * Java-serialized bytes in Base64, and guid_data, db_data, userinfo and msgcount hold plain
 * strings. Counters are stored as decimal strings, so every value written through this class is a
 * String.
 */
package org.calratia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import org.calratia.bean.BUser;

public class SharedHelper {
    Context activity;

    public SharedHelper(Context activity) {
        this.activity = activity;
    }
    
    /**
     * Reads "version" from userinfo. A missing key or an unparsable value is logged and gives 0;
     * "1.5" gives 1.5.
     */
    public double getVersion(){
        double version = 0;
        try {
            version = Double.parseDouble(get("userinfo", "version").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * BUser is serialized to bytes and Base64-encoded under basic_data/user. BUser must be
     * Serializable; any failure is logged and nothing is stored.
     */
    public void putUser(BUser user) {
        ByteArrayOutputStream bos;
        try {
            bos = new ByteArrayOutputStream();// 字节数组输出流
            ObjectOutputStream oos = new ObjectOutputStream(bos);// 对象输出流
            oos.writeObject(user);// 将对象放到流中
            String usercode = new String(Base64.encode(bos.toByteArray(),
                    Base64.DEFAULT));
            put("basic_data", "user", usercode);
            oos.close();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses putUser. Any failure, including no stored user, is logged and returns null.
     */
    public BUser getUser() {
        BUser user = null;
        try {
            byte[] bytes = Base64.decode((String) get("basic_data", "user"),
                    Base64.DEFAULT);
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);// 字节数组输入流
            ObjectInputStream ois = new ObjectInputStream(bis);// 对象输入流
            user = (BUser) (ois.readObject());// 将流中的对象读取出来并且强制转型
            ois.close();
            bis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    public void putGuid(String key, String val) {
        put("guid_data", key, val);
    }

    public String getGuid(String key) {
        return get("guid_data", key);
    }

    public void putDB(String key, String val) {
        put("db_data", key, val);
    }

    public String getDB(String key) {
        return get("db_data", key);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String prefer, String key) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(
                prefer, Context.MODE_PRIVATE);
        Map<String, ?> map = sharedPreferences.getAll();
        return (T) map.get(key);
    }

    public SharedPreferences.Editor getEditor(String prefer) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(
                prefer, Context.MODE_PRIVATE);
        return sharedPreferences.edit();
    }

    public void put(String prefer, String key, String val) {
        // commit blocks until the write is done, which is why readers on other threads see the
        // value right after put returns.
        getEditor(prefer).putString(key, val).commit();
    }

    public void putUserData(String key, String val) {
        put("userinfo", key, val);
    }

    public void putMsgCount(String key, long value) {
        put("msgcount", key, String.valueOf(value));
    }

    public long getMsgCount(String key) {
        String cou_str = get("msgcount", key);
        // A missing counter counts as 0; a stored "4" gives 4.
        return cou_str == null ? 0 : Long.parseLong(cou_str);
    }
}
