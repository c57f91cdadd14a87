/*
 * One instance per file path holds the account list. getUsers parses the file's JSON array of name
 * and pwd objects. saveUser and deleteUser load that list, edit it in memory and hand it to write,
 * which replaces the whole file. The public methods lock on the instance, so two edits through it
 * cannot interleave. A read or parse failure is only printed, and the caller gets whatever
 * accounts were read before it.
 */
package cn.mj.sdk.util;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import cn.mj.sdk.entry.UserInfo;

/**
 * The saved accounts (name and password), newest first, kept as a JSON array in one file
 * (callers pass &lt;app files dir&gt;/Android/data/qianxi/USER.DAT).
 */
public class UserFileUtil {

    private static UserFileUtil instance;

    private final File file;

    private UserFileUtil(String path) {
        this.file = new File(path);
    }

    public static synchronized UserFileUtil getInstance(String path) {
        // Paths are compared after File normalises them. A different path replaces the held
        // instance, while anyone still holding the old one keeps its own file and lock.
        if (instance == null || !instance.file.getPath().equals(new File(path).getPath())) {
            instance = new UserFileUtil(path);
        }
        return instance;
    }

    /** The saved accounts, newest first; empty when there are none. */
    public synchronized ArrayList<UserInfo> getUsers() {
        ArrayList<UserInfo> users = new ArrayList<UserInfo>();
        if (!file.exists()) {
            return users;
        }
        try {
            JSONArray array = new JSONArray(FileUtil.readText(file));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // An entry without name or pwd throws here, so the list ends with the entries
                // before it.
                users.add(new UserInfo(item.getString("name"), item.getString("pwd")));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return users;
    }

    /** Puts the account first; an account with the same name is replaced. */
    public synchronized void saveUser(UserInfo user) {
        ArrayList<UserInfo> users = getUsers();
        // Drops every entry of that name before inserting at the front: saving b into [a, b, c]
        // gives [b, a, c].
        removeByName(users, user.getUserName());
        users.add(0, user);
        write(users);
    }

    public synchronized void deleteUser(UserInfo user, Context context) {
        ArrayList<UserInfo> users = getUsers();
        if (removeByName(users, user.getUserName())) {
            write(users);
        }
    }

    private static boolean removeByName(ArrayList<UserInfo> users, String name) {
        boolean removed = false;
        // Walks backwards so a removal does not shift the next unchecked element.
        for (int i = users.size() - 1; i >= 0; i--) {
            if (users.get(i).getUserName().equals(name)) {
                users.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    private void write(ArrayList<UserInfo> users) {
        try {
            JSONArray array = new JSONArray();
            for (UserInfo info : users) {
                JSONObject item = new JSONObject();
                item.put("name", info.getUserName());
                item.put("pwd", info.getUserPassword());
                array.put(item);
            }
            FileUtil.writeText(file, array.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
