package cn.mj.sdk.entry;

/**
 * 游戏角色数据 (CallbackResultService.roleData 的类型; 角色信息由 SdkCenterManger.submitRoleData 上报)
 */
public class RoleData {
}
