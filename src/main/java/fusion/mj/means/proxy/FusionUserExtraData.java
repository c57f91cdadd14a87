/*
 * Mutable holder of one role's data. Each field has a plain getter and setter with no checks;
 * numbers start at 0, and the strings and spare map start at null until set.
 */
package fusion.mj.means.proxy;

import java.util.HashMap;

/**
 * The game's role data, handed to SdkCenterManger.submitRoleData. dataType 3, 4 and 8 send it to the
 * server (role data upload).
 */
public class FusionUserExtraData {

    /**
     * Any int is accepted here; what each value means is decided where the object is read.
     */
    private int dataType;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private String serverId;
    private String serverName;
    private int vip;
    /**
     * remainCoinNum and power are long, so values past Integer.MAX_VALUE fit; roleLevel and vip
     * are int.
     */
    private long remainCoinNum;
    private String partyId;
    private String partyName;
    private long power;
    /**
     * Extra values of any type, keyed by string.
     */
    private HashMap<String, Object> spare;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public long getRemainCoinNum() {
        return remainCoinNum;
    }

    public void setRemainCoinNum(long remainCoinNum) {
        this.remainCoinNum = remainCoinNum;
    }

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public long getPower() {
        return power;
    }

    public void setPower(long power) {
        this.power = power;
    }

    /**
     * Returns the stored map itself, so edits through it show in this object.
     */
    public HashMap<String, Object> getSpare() {
        return spare;
    }

    /**
     * Keeps the caller's map, not a copy, so later changes by the caller show here.
     */
    public void setSpare(HashMap<String, Object> spare) {
        this.spare = spare;
    }
}
