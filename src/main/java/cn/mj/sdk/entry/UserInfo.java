/*
 * Pair of user name and password fixed at construction; with no setters, both are only read back.
 */
package cn.mj.sdk.entry;

/**
 * 本地保存的账号 (用户名 + 密码)
 */
public class UserInfo {

    private String userName;
    private String userPassword;

    public UserInfo(String userName, String userPassword) {
        this.userName = userName;
        this.userPassword = userPassword;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPassword() {
        return userPassword;
    }
}
