/*
 * Mutable holder of three public strings; nothing here checks them.
 */
package cn.mj.sdk.entry;

/**
 * 游戏初始化 SDK 时传入的参数
 */
public class QianxiinitInfo {

    public String appId;
    public String appKey;
    public String clientSecret;
}
