/*
 * Builds form parameters for each remote operation and hands them to one of two shared
 * AsyncHttpExecute instances, which send the request and report the outcome to the caller's
 * TextHttpResponseHandler. App-server calls take their addresses from ZHYJConfig and go through
 * the executor built with true. Token, cloud-account, intercom and lapp calls use fixed addresses,
 * some with a %s placeholder, and go through the executor built with false. Most methods read
 * login, session or cloud-token values from SharePrefsUtils at the moment of the call, so those
 * values must be stored first. Every method returns at once, and any result arrives only through
 * the handler.
 */
package com.hikvision.zhyjsdk.asynchttp.impl;

import android.os.Build;

import com.hikvision.zhyjsdk.ZHYJCallInfo;
import com.hikvision.zhyjsdk.ZHYJConfig;
import com.hikvision.zhyjsdk.asynchttp.core.AsyncHttpExecute;
import com.hikvision.zhyjsdk.asynchttp.interfaces.IHttpBussiness;
import com.hikvision.zhyjsdk.bean.VisitorInfo;
import com.hikvision.zhyjsdk.utils.LogUtils;
import com.hikvision.zhyjsdk.utils.SharePrefsUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

/**
 * 网络异步请求，具体业务实现
 */
public class HttpBussiness implements IHttpBussiness{
	/**
	 * Sent as the mimeType parameter on the ZHYJConfig-addressed app-server requests.
	 */
	private static final String JSON = "json" ;
	
	/**
	 * Created once when the class loads and returned by getInstance, so every caller shares this
	 * one object without any locking.
	 */
	private static final IHttpBussiness httpBussiness = new HttpBussiness();
	/**
	 * Shared executor built with true; only the methods whose addresses come from ZHYJConfig send
	 * through it.
	 */
	private static final AsyncHttpExecute asyncInstance = new AsyncHttpExecute(true) ;
	/**
	 * Shared executor built with false; the token, cloud-account, lapp and intercom methods send
	 * through it.
	 */
	private static final AsyncHttpExecute asyncInstanceNoSignature = new AsyncHttpExecute(false);
	
	/**
	 * Updates both executors one after the other. Changing only one would leave the two groups of
	 * endpoints holding different values.
	 */
	public static void setAuthorization(String authorization) {
		asyncInstanceNoSignature.setAuthorization(authorization);
		asyncInstance.setAuthorization(authorization);
	}

	/**
	 * Callers see only the IHttpBussiness type, so the static helpers here are reached through the
	 * class, not this instance.
	 */
	public static IHttpBussiness getInstance(){
		return httpBussiness ;
	}
	

	/*****************************************************************************************
	 * 服务器中转接口
	 ****************************************************************************************/
	@Override
	public void getAuthorizationToken(String client_id,  //申请 token 认证
			String client_secret, TextHttpResponseHandler handler) {
		// Client-credentials request: the caller's id and secret go with a fixed grant_type of
		// client_credentials and an empty scope.
		RequestParams requestParams = new RequestParams();
		requestParams.put("client_id", client_id);
		requestParams.put("client_secret", client_secret);
		requestParams.put("grant_type", "client_credentials");
		requestParams.put("scope", "");
		asyncInstanceNoSignature.execute("https://api.hik-cloud.com/oauth/token", requestParams, handler);
	}

	/**
	 * No parameters are built; this is the only method that uses get instead of execute.
	 */
	@Override
	public void getEZAppkeyAndToken( // 获取云眼的appkey和token
			TextHttpResponseHandler handler) {
		asyncInstanceNoSignature.get("https://api.hik-cloud.com/v1/ezviz/account/info", handler);
	}
	
	
	/*****************************************************************************************
	 * ZHYJ app server 接口
	 ****************************************************************************************/
	
	@Override
	public void getCardNumberList( // 获取房间卡号列表
			String roomId, 		
			TextHttpResponseHandler handler) {
		// The phone and sessionID values are read from stored preferences on each call, so they
		// reflect the most recent login.
		RequestParams requestParams = new RequestParams();
		requestParams.put("mimeType", JSON);
		requestParams.put("phone", SharePrefsUtils.getUsername());
		requestParams.put("sessionID", SharePrefsUtils.getSessionID());
		requestParams.put("roomId", roomId);
		final String CARD_NUMBER_ADDRESS = ZHYJConfig.getInstance().getCardNumAddress();
		// The logged line joins the address and the encoded parameters, including the sessionID,
		// into one query-style string.
		LogUtils.deBug("url="+CARD_NUMBER_ADDRESS+"?"+requestParams.toString());
		asyncInstance.execute(CARD_NUMBER_ADDRESS, requestParams, handler);
	}
	
	

	/*****************************************************************************************
	 * hikcloud 接口	
	 ****************************************************************************************/
	
	@Override
	public void addSubAccountPermission( // 访客子账号添加访客设置的门禁设备的访问权限
			List<String> deviceSerialList, TextHttpResponseHandler handler) {
		// Both the master access token and the sub-account id come from stored preferences, not
		// from the caller.
		RequestParams params = new RequestParams();
		params.put("accessToken", SharePrefsUtils.getEZAccessToken());
		params.put("accountId", SharePrefsUtils.getEZSubAccountId());
		// The permission statement is JSON assembled by hand. For ["A","B"] the result is
		// {"Permission": "GET,DevCtrl", "Resource": ["dev:A","dev:B"]}, and for ["A"] it is the
		// same with only "dev:A".
		StringBuffer statement = new StringBuffer();
		statement.append("{\"Permission\": \"GET,DevCtrl\", \"Resource\": [\"dev:");
		// With two or more serials, every element except the last is followed by the separator
		// that starts the next "dev:" entry. The last element closes the array and object, and the
		// break stops the loop there.
		if (deviceSerialList.size()>1) {
			for(int i = 0; i< deviceSerialList.size(); i++) {
				if (i == deviceSerialList.size()-1) {
					statement.append(deviceSerialList.get(i)+"\"]}");
					break;
				}
				statement.append(deviceSerialList.get(i)+"\",\"dev:");
			}
		} else {
			// Reached for lists of size 0 or 1. An empty list makes get(0) throw
			// IndexOutOfBoundsException before any request is sent, so at least one serial is
			// required.
			statement.append(deviceSerialList.get(0)+"\"]}");
		}
		params.put("statement", statement.toString());
		LogUtils.deBug("url=https://%s/api/lapp/ram/statement/add");
		// The address is passed with its %s placeholder; AsyncHttpExecute fills in the configured
		// server.
		asyncInstanceNoSignature.execute("https://%s/api/lapp/ram/statement/add", params, handler);
	}
	
	/**
	 * Permission removal takes a single device serial rather than a built statement, so revoking
	 * several devices needs one call per serial.
	 */
	@Override
	public void removeSubAccountPermission( // 访客子账号删除访客设置的门禁设备的访问权限
			String deviceSerial, TextHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("accessToken", SharePrefsUtils.getEZAccessToken());
		params.put("accountId", SharePrefsUtils.getEZSubAccountId());
		params.put("deviceSerial", deviceSerial);
		LogUtils.deBug("url=https://%s/api/lapp/ram/statement/delete");
		asyncInstanceNoSignature.execute("https://%s/api/lapp/ram/statement/delete", params, handler);
	}
	
	/**
	 * The new sub-account's name and password come from the caller, while the master access token
	 * is read from stored preferences.
	 */
	@Override// 通过云眼平台创建访客子账号
	public void createEZSubAccount(String account, 
			String password, TextHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("accessToken", SharePrefsUtils.getEZAccessToken());
		params.put("accountName", account);
		params.put("password", password);
		LogUtils.deBug("url=https://%s/api/lapp/ram/account/create");
		asyncInstanceNoSignature.execute("https://%s/api/lapp/ram/account/create", params, handler);
	}
	
	/**
	 * accountId is the stored sub-account id, as in the permission methods.
	 */
	@Override // 获取云眼子账号AccessToken
	public void getEZSubAccountToken(TextHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("accessToken", SharePrefsUtils.getEZAccessToken());
		params.put("accountId", SharePrefsUtils.getEZSubAccountId());
		LogUtils.deBug("url=https://%s/api/lapp/ram/token/get");
		asyncInstanceNoSignature.execute("https://%s/api/lapp/ram/token/get", params, handler);
	}
	
	/**
	 * Uses the token passed in, not the stored master token, so the account looked up is the one
	 * that token belongs to.
	 */
	@Override
	public void getSubAccountInfo( String ezVisitAccessToken, //通过云眼平台获取访客子账号信息
			TextHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("accessToken", ezVisitAccessToken);
		LogUtils.deBug("url=https://%s/api/lapp/ram/account/get");
		asyncInstanceNoSignature.execute("https://%s/api/lapp/ram/account/get", params, handler);
	}
	
	/**
	 * Registers the stored device token. tokenID and oldToken are both read from the same
	 * preference, so the two parameters always carry equal values.
	 */
	@Override
	public void sendDeviceToken(TextHttpResponseHandler handler) { 
		RequestParams requestParams = new RequestParams();
		requestParams.put("mimeType", JSON);
		requestParams.put("phone", SharePrefsUtils.getUsername());
		requestParams.put("sessionID", SharePrefsUtils.getSessionID());
		requestParams.put("tokenID", SharePrefsUtils.getDeviceToken());
		// String.contains is case-sensitive. A BRAND of "HUAWEI" sends phoneType 2, while "Huawei"
		// or any other brand sends 0.
		if (Build.BRAND.contains("HUAWEI")) {
			requestParams.put("phoneType", 2);
		} else {
			requestParams.put("phoneType", 0);
		}
		requestParams.put("oldToken", SharePrefsUtils.getDeviceToken());
		final String SEND_DEVICE_TOKEN_ADDRESS = ZHYJConfig.getInstance().getSendDeviceTokenAddress();
		LogUtils.deBug("url="	+SEND_DEVICE_TOKEN_ADDRESS	+"?" + requestParams.toString());
		asyncInstance.execute(SEND_DEVICE_TOKEN_ADDRESS, requestParams, handler);
	}
	
	
	
	
	/*****************************************************************************************
	 * 视频对讲相关接口
	 ****************************************************************************************/
	
	@Override// 获取可视对讲设备通话状态
	public void getCallStatus(String deviceSerial, TextHttpResponseHandler handler) {
		// Only the device serial is sent. Unlike getCallInfo, no accessToken parameter is added
		// here.
		RequestParams params = new RequestParams();
		params.put("deviceSerial", deviceSerial);
		LogUtils.deBug("url=https://api.hik-cloud.com/api/v1/community/visualintercom/actions/getVideoIntercomCallStatus?"+params.toString());
		asyncInstanceNoSignature.execute("https://api.hik-cloud.com/api/v1/community/visualintercom/actions/getVideoIntercomCallStatus", params, handler);
	}
	
	@Override// 获取可视对讲设备通话信息
	/*
	 * get首次呼叫可视对讲设备信息
     * @param deviceSerial 设备序列号
	 * */
	public void getCallInfo(String deviceSerial, final TextHttpResponseHandler handler) {
		// Adds the stored cloud access token beside the serial. The handler is declared final, but
		// it is only passed through to execute.
		RequestParams params = new RequestParams();
		params.put("deviceSerial", deviceSerial);
		params.put("accessToken", SharePrefsUtils.getEZAccessToken());
		LogUtils.deBug("url=https://api.hik-cloud.com/api/v1/community/visualintercom/actions/dialing/get");
		asyncInstanceNoSignature.execute("https://api.hik-cloud.com/api/v1/community/visualintercom/actions/dialing/get"
				, params, handler);
	}

	@Override//远程开锁
	/*
	 * 远程控制
	 * @param
	 * 		deviceSerial: 设备序列号
	 * 		cmd： 设备指令
	 * */
	public void unLock(String deviceSerial, String cmd, TextHttpResponseHandler handler) {
		// The command string is forwarded unchanged; its allowed values are decided by the remote
		// endpoint.
		RequestParams params = new RequestParams();
		params.put("deviceSerial", deviceSerial);
		params.put("cmd", cmd);
		LogUtils.deBug("url=https://api.hik-cloud.com/api/v1/community/visualintercom/actions/remoteControl?" +params.toString());
		asyncInstanceNoSignature.execute("https://api.hik-cloud.com/api/v1/community/visualintercom/actions/remoteControl", 
				params, 
				handler);
	}
	
	@Override// 呼叫操作
    /*
	 *  调用可视对讲设备，发送通话信号
	 * @param 
	 * 			callInfo: 呼叫信息，为空时不发送
	 * 			cmdType： 信令类型
	 * 
	 * */
	public void callOperation(ZHYJCallInfo callInfo, String cmdType ,TextHttpResponseHandler textHandler) {
		// The parameter object is created before the null check. A null callInfo returns with no
		// request and no handler callback, so a caller waiting on the handler hears nothing.
		RequestParams params = new RequestParams();
		if (callInfo == null) {
			return;
		}
		// Sends ten parameters: nine copied from callInfo and the caller's cmdType, so one call
		// record can carry different signal types.
		params.put("deviceSerial", callInfo.getDeviceSN());
		params.put("roomNum", callInfo.getRoomNum());
		params.put("cmdType", cmdType);
		params.put("callId", callInfo.getCallID());
		params.put("periodNumber", callInfo.getPeriodNumber());
		params.put("buildingNumber", callInfo.getBuildingNumber());
		params.put("unitNumber", callInfo.getUnitNumber());
		params.put("floorNumber", callInfo.getFloorNumber());
		params.put("devIndex", callInfo.getDevIndex());
		params.put("unitType", callInfo.getUnitType());
		LogUtils.deBug("url=" + "https://api.hik-cloud.com/api/v1/community/visualintercom/actions/sendVideoIntercomCallSignal?" + params.toString());
		asyncInstanceNoSignature.execute("https://api.hik-cloud.com/api/v1/community/visualintercom/actions/sendVideoIntercomCallSignal", params, textHandler);
	}




	/*****************************************************************************************
	 * 访客相关接口
	 ****************************************************************************************/
	
	@Override// 访客预约
	public void addVisitorAppointment(VisitorInfo visitorInfo, TextHttpResponseHandler handler) {
		// Builds exactly the same parameter set as cancelVisitorAppointment; the two methods
		// differ only in the ZHYJConfig address they send to.
		RequestParams requestParams = new RequestParams();
		requestParams.put("sessionID", SharePrefsUtils.getSessionID());
		requestParams.put("visitorID", visitorInfo.getVisitorID());
		requestParams.put("visitorName", visitorInfo.getVisitorName());
		requestParams.put("visitorSex", visitorInfo.getVisitorSex());
		requestParams.put("phoneNumber", visitorInfo.getPhoneNumber());
		requestParams.put("carNumber", visitorInfo.getCarNumber());
		// An identity id of 0 is sent as an empty string. Any other value is sent as its decimal
		// text, so 3 is sent as "3".
		if (visitorInfo.getIdentityID() == 0) {
			requestParams.put("visitorIdentityID", "");
		} else {
			requestParams.put("visitorIdentityID", String.valueOf(visitorInfo.getIdentityID()));
		}
		requestParams.put("isVip", visitorInfo.getIsVip());
		requestParams.put("visitorPopulation", visitorInfo.getPopulation());
		requestParams.put("reason", visitorInfo.getReason());
		requestParams.put("startTime", visitorInfo.getStartTime());
		requestParams.put("endTime", visitorInfo.getEndTime());
		requestParams.put("code", visitorInfo.getVisitorSyscode());
		requestParams.put("registerID", visitorInfo.getRegisterID());
		requestParams.put("credentials", visitorInfo.getCredentials());
		requestParams.put("credentialstype", visitorInfo.getCredentialsType());
		requestParams.put("orderID", visitorInfo.getOrderID());
		// operateType is taken from visitorInfo rather than set here, so the object itself says
		// which operation the server should perform.
		requestParams.put("operateType", visitorInfo.getOperateType());
		requestParams.put("mimeType", JSON);
		final String URL_ADD_APPOINTMENT = ZHYJConfig.getInstance().getVisitorAppointmentAddress();
		LogUtils.deBug("url="		+URL_ADD_APPOINTMENT+"?"+requestParams.toString());
		asyncInstance.execute(URL_ADD_APPOINTMENT, requestParams, handler);
	}

	
	@Override// 取消访客预约
	public void cancelVisitorAppointment(VisitorInfo visitorInfo, TextHttpResponseHandler handler) {
		// Same fields and conversions as addVisitorAppointment, including the 0-to-empty rule for
		// visitorIdentityID, sent to the cancel address.
		RequestParams requestParams = new RequestParams();
		requestParams.put("sessionID", SharePrefsUtils.getSessionID());
		requestParams.put("visitorID", visitorInfo.getVisitorID());
		requestParams.put("visitorName", visitorInfo.getVisitorName());
		requestParams.put("visitorSex", visitorInfo.getVisitorSex());
		requestParams.put("phoneNumber", visitorInfo.getPhoneNumber());
		requestParams.put("carNumber", visitorInfo.getCarNumber());
		if (visitorInfo.getIdentityID() == 0) {
			requestParams.put("visitorIdentityID", "");
		} else {
			requestParams.put("visitorIdentityID", String.valueOf(visitorInfo.getIdentityID()));
		}
		requestParams.put("isVip", visitorInfo.getIsVip());
		requestParams.put("visitorPopulation", visitorInfo.getPopulation());
		requestParams.put("reason", visitorInfo.getReason());
		requestParams.put("startTime", visitorInfo.getStartTime());
		requestParams.put("endTime", visitorInfo.getEndTime());
		requestParams.put("code", visitorInfo.getVisitorSyscode());
		requestParams.put("registerID", visitorInfo.getRegisterID());
		requestParams.put("credentials", visitorInfo.getCredentials());
		requestParams.put("credentialstype", visitorInfo.getCredentialsType());
		requestParams.put("orderID", visitorInfo.getOrderID());
		requestParams.put("operateType", visitorInfo.getOperateType());
		requestParams.put("mimeType", JSON);
		final String URL_CANCEL_APPOINTMENT = ZHYJConfig.getInstance().getCancelVisitorAppointmentAddress();
		LogUtils.deBug("url="		+URL_CANCEL_APPOINTMENT+"?"+requestParams.toString());
		asyncInstance.execute(URL_CANCEL_APPOINTMENT, requestParams, handler);
	}
	
	
	@Override 
	public void getVisitorList(int curPage, int num, TextHttpResponseHandler handler) {
		// curPage and num are passed through without checks, so paging rules such as the first
		// page number are left to the server.
		RequestParams requestParams = new RequestParams();
		requestParams.put("mimeType", JSON);
		requestParams.put("sessionID", SharePrefsUtils.getSessionID());
		requestParams.put("curPage", curPage);
		requestParams.put("numPerPage", num);
		final String URL_VISITOR_LIST = ZHYJConfig.getInstance().getVisitorListAddress();
		LogUtils.deBug("url="		+URL_VISITOR_LIST+"?"+requestParams.toString());
		asyncInstance.execute(URL_VISITOR_LIST, requestParams, handler);
	}
	

	@Override
	public void getIdentityList( // 获取身份列表
			TextHttpResponseHandler handler) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("sessionID", SharePrefsUtils.getSessionID());
		requestParams.put("mimeType", JSON);
		final String IDENTITY_LIST_ADDRESS = ZHYJConfig.getInstance().getIdentityListAddress();
		LogUtils.deBug("url="		+IDENTITY_LIST_ADDRESS+"?"+requestParams.toString());
		asyncInstance.execute(IDENTITY_LIST_ADDRESS, requestParams, handler);
	}
	
	
	@Override
	public void getHistoryVisitor( // 历史访客列表
			TextHttpResponseHandler handler) {
		// Always asks for page 1 with 500 entries, so one call returns at most the first 500
		// history records.
		RequestParams requestParams = new RequestParams();
		requestParams.put("mimeType", JSON);
		requestParams.put("sessionID", SharePrefsUtils.getSessionID());
		requestParams.put("curPage", 1);
		requestParams.put("numPerPage", 500);
		final String HISTORY_VISITOR_ADDRESS = ZHYJConfig.getInstance().getHistoryVisitorAddress();
		LogUtils.deBug("url="		+HISTORY_VISITOR_ADDRESS+"?"+requestParams.toString());
		asyncInstance.execute(HISTORY_VISITOR_ADDRESS, requestParams, handler);
	}
	
	
	/**
	 * 获取总出口门口机设备 设备序列号
	 */
	@Override
	public void getOutdoorSN(String unitCode, TextHttpResponseHandler handler) {
		// The unit code selects which entrance device serial the server returns; the session comes
		// from stored preferences.
		RequestParams requestParams = new RequestParams();
		requestParams.put("mimeType", JSON);
		requestParams.put("sessionID", SharePrefsUtils.getSessionID());
		requestParams.put("unitCode", unitCode);
		final String ADDRESS = ZHYJConfig.getInstance().getOutdoorSNAddress();
 		LogUtils.deBug("url="		+ADDRESS +"?"+requestParams.toString());
		asyncInstance.execute(ADDRESS, requestParams, handler);
	}
	
	
	@Override
	public void addDeviceTo8710( // 向8710平台添加设备
			String unitCode, String deviceSerial, TextHttpResponseHandler handler) {
		// Add and delete share one parameter set of session, unit code and serial, and differ only
		// in the ZHYJConfig address used.
		RequestParams requestParams = new RequestParams();
		requestParams.put("mimeType", JSON);
		requestParams.put("sessionID", SharePrefsUtils.getSessionID());
		requestParams.put("unitCode", unitCode);
		requestParams.put("deviceSerial", deviceSerial);
		final String ADDRESS = ZHYJConfig.getInstance().getAddSNTo8710Address();
		LogUtils.deBug("url="		+ADDRESS +"?"+requestParams.toString());
		asyncInstance.execute(ADDRESS, requestParams, handler);
	}
	
	
	@Override
	public void deleteDeviceOn8710( // 从8710平台删除设备
			String unitCode, String deviceSerial, TextHttpResponseHandler handler) {
		// The parameters match addDeviceTo8710, so a device added with a unit code and serial is
		// removed by passing the same pair.
		RequestParams requestParams = new RequestParams();
		requestParams.put("mimeType", JSON);
		requestParams.put("sessionID", SharePrefsUtils.getSessionID());
		requestParams.put("unitCode", unitCode);
		requestParams.put("deviceSerial", deviceSerial);
		final String ADDRESS = ZHYJConfig.getInstance().getDeleteSNOn8710Address();
		LogUtils.deBug("url="		+ADDRESS +"?"+requestParams.toString());
		asyncInstance.execute(ADDRESS, requestParams, handler);
	}


}
