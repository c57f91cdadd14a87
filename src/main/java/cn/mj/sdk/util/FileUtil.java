/*
 * Saves the last account as a JSON object with "name" and "pwd", and saves the init reply as raw
 * text, both UTF-8 in the app files dir. The save methods print IO and JSON errors instead of
 * throwing them. getUserInfo returns null when the account file is missing, unreadable or
 * malformed.
 */
package cn.mj.sdk.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.mj.sdk.apiAndCallback.Constants;
import cn.mj.sdk.entry.UserInfo;

/**
 * The last account (ZM.DAT, Constants.ACCOUNT_PASSWORD_FILE), the local fallback for auto login,
 * and the last init reply, both in the app files dir.
 */
public class FileUtil {

    private static final String INIT_DATA_FILE = "INIT.DAT";

    private static File accountFile(Context context) {
        // The path is built by string concatenation rather than new File(parent, child), so
        // ACCOUNT_PASSWORD_FILE must begin with a separator to land inside the files dir.
        return new File(context.getFilesDir() + Constants.ACCOUNT_PASSWORD_FILE);
    }

    /** The last saved account, or null when there is none. */
    public static UserInfo getUserInfo(Context context) {
        File file = accountFile(context);
        // A file without "name" or "pwd" makes getString throw JSONException, which also ends in
        // null.
        if (!file.exists()) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(readText(file));
            return new UserInfo(object.getString("name"), object.getString("pwd"));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveUserInfo(Context context, String name, String pwd) {
        try {
            JSONObject object = new JSONObject();
            object.put("name", name);
            object.put("pwd", pwd);
            writeText(accountFile(context), object.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void saveInitData(Context context, String json) {
        try {
            // Each save replaces the previous reply entirely.
            writeText(new File(context.getFilesDir(), INIT_DATA_FILE), json);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static void writeText(File file, String text) throws IOException {
        // mkdirs creates the parent folder if needed. Files.write with no options creates the file
        // or truncates an existing one, so the old content is never appended to.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
