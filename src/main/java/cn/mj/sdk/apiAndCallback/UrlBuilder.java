/*
 * An eagerly created singleton that holds one base URL per service type. All of them are empty
 * until init parses a JSON string. Callers choose a base with a TYPE_ constant, then build either
 * a path URL (base, a slash, then the action) or a query URL (base?ct=...&ac=...). Before init,
 * every builder works from an empty base, so getUrl(TYPE_GIFT, "list") returns "/list".
 */
package cn.mj.sdk.apiAndCallback;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlBuilder {
	public static final int TYPE_ZF=0;  //充值
	public static final int TYPE_USER = 1; // 登录接口域名
	public static final int TYPE_HB = 2;  //红包
	public static final int TYPE_RHA=3;   //惊喜回归
	public static final int TYPE_PFA=4;   //平台活动
	public static final int TYPE_PFP=5;   //平台特权
	public static final int TYPE_PFL=6;   //充值列表
	public static final int TYPE_NOTICE_X=7;   //修仙
	public static final int TYPE_NOTICE_Y=8;   //妖道
	public static final int TYPE_STRATEGY=9;    //攻略api
	public static final int TYPE_GIFT=10;    //礼包api
	public static final int TYPE_HOT=11;    //我的热聊api
    public static final int TYPE_VIP=12;    //vip客服
    public static final int TYPE_MSG=13;    //消息列表
    public static final int TYPE_COUPON=14;    //我的优惠卷

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static UrlBuilder _instance=new UrlBuilder();
    private String zf="";
    private String user="";
    private String hb="";
    private String rha="";
    private String pfa="";
    private String pfp="";
    private String pfl="";
    private String notice_x="";
    private String notice_y="";
    private String strategy="";
    private String gift = "";
    private String hot="";
    private String vip="";
    private String msg="";
    private String coupon="";
    
    public static UrlBuilder getInstance(){
    	return _instance;
    }

    /*初始化全局域名*/
	public void init(String temps) {
        if (TextUtils.isEmpty(temps)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(temps);
			zf = object.optString("zf", "");
			user = object.optString("user", "");
			hb = object.optString("hb", "");
			rha = object.optString("rha", "");
			pfa = object.optString("pfa", "");
			pfp = object.optString("pfp", "");
			pfl = object.optString("pfl", "");
			notice_x = object.optString("notice_x", "");
			notice_y = object.optString("notice_y", "");
			strategy = object.optString("strategy", "");
			gift = object.optString("gift", "");
			hot = object.optString("hot", "");
            // These three JSON keys differ from the field names: "vip_kefu", "msg_list" and
            // "coupon".
            vip= object.optString("vip_kefu", "");
            msg= object.optString("msg_list", "");
            coupon= object.optString("coupon", "");
        } catch (JSONException e) {
            e.printStackTrace();
		}
	}
	
	/*获取一个有效的api接口*/
	public String getUrl(int domainType,String act){
		StringBuffer sbf=getBaseUrl(domainType);
		if(!sbf.toString().endsWith("/"))
			sbf.append("/");
		sbf.append(act);
		return sbf.toString();
	}
	
	/**
	 * Resolves the type to its base URL, then builds the ct/ac query form.
	 */
	public String getUrl(int domainType,String ct,String ac) {
		return getUrl(getBaseUrl(domainType).toString(), ct, ac);
	}
	
	public String getUrl(String baseUrl, String ct, String ac) {
		return getUrlStringBuffer(baseUrl, ct, ac).toString();
	}
	
	/**
	 * "?" and "&" are always appended, even when a part is empty. ct "user" with an empty ac gives
	 * "base?ct=user&", and both empty gives "base?&". A mutable buffer is returned so callers can
	 * append more parameters.
	 */
	public StringBuffer getUrlStringBuffer(String baseUrl, String ct, String ac) {
        StringBuffer sb = new StringBuffer(baseUrl);
		sb.append("?");
		if (!TextUtils.isEmpty(ct)) 
			sb.append("ct=").append(ct);
		sb.append("&");
		if (!TextUtils.isEmpty(ac)) 
			sb.append("ac=").append(ac);
		return sb;
	}
	
	/**
	 * An unknown type yields an empty buffer instead of an error. Each call returns a new buffer,
	 * so changing it never touches the stored field.
	 */
	public StringBuffer getBaseUrl(int domianType){
		StringBuffer sb;
		switch (domianType) {
		case TYPE_ZF:
			sb=new StringBuffer(zf);
			break;
		case TYPE_USER:
			sb=new StringBuffer(user);
			break;
		case TYPE_HB:
			sb = new StringBuffer(hb);
			break;
		case TYPE_RHA:
			sb= new StringBuffer(rha);
			break;
		case TYPE_PFA:
			sb=new StringBuffer(pfa);
			break;
		case TYPE_PFP:
			sb=new StringBuffer(pfp);
			break;
		case TYPE_PFL:
            sb = new StringBuffer(pfl);
			break;
		case TYPE_NOTICE_X:
            sb = new StringBuffer(notice_x);
			break;
		case TYPE_NOTICE_Y:
			sb = new StringBuffer(notice_y);
			break;
		case TYPE_STRATEGY:
            sb = new StringBuffer(strategy);
			break;
		case TYPE_GIFT:
			sb = new StringBuffer(gift);
			break;
		case TYPE_HOT:
			sb = new StringBuffer(hot);
			break;
		case TYPE_VIP:
			sb = new StringBuffer(vip);
			break;
		case TYPE_MSG:
			sb = new StringBuffer(msg);
			break;
        case TYPE_COUPON:
            sb = new StringBuffer(coupon);
            break;
		default:
			sb=new StringBuffer();
		}
		return sb;
	}

	/**
	 * Returns notice_y for true and notice_x for false. This is the same value getBaseUrl gives
	 * for TYPE_NOTICE_Y or TYPE_NOTICE_X, but as a String.
	 */
	public String getNotice(boolean isYS) {
		if(isYS){
			return notice_y;
		}
		return notice_x;
	}
}
