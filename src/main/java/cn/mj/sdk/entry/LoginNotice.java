/*
 * Read-only holder of a login notice's id, title and content. InitResult.parseJson fills it, using
 * 0 or empty strings for missing keys.
 */
package cn.mj.sdk.entry;

/**
 * 登录须知 (初始化返回的 login_notice)
 */
public class LoginNotice {

    private int id;
    private String title;
    private String content;

    public LoginNotice(int id, String title, String content) {
        this.id = id;
        this.title = title;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
