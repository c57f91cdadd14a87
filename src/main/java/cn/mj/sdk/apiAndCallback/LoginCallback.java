package cn.mj.sdk.apiAndCallback;

public interface LoginCallback {
	
	public void callback(int retCode,String username,String pw,String usersession,String authCode, int PtLoginType, int autoCommit, int age);
}
