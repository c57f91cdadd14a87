/*
 * Mutable order holder: every field is public and set by the caller, and nothing here checks the
 * values.
 */
package cn.mj.sdk.entry;

/**
 * 游戏下单时传入的订单信息
 */
public class QianxiPayInfo {

    public String cpOrderId;
    public String productId;
    public String productName;
    public String serverId;
    public String roleId;
    public String roleName;
    public String extra;
    // 金额, 单位: 分
    public int amount;
}
