package com.hikvision.zhyjsdk.asynchttp.interfaces;

import com.hikvision.zhyjsdk.ZHYJCallInfo;
import com.hikvision.zhyjsdk.bean.VisitorInfo;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

/**
 * Every call is asynchronous and returns nothing. The server's reply arrives as text through the
 * given TextHttpResponseHandler, so callers must handle both success and failure there.
 */
public interface IHttpBussiness {
    /**
     * 访客登记
     * @param info
     * @param handler
     */
    void addVisitorAppointment(VisitorInfo info, TextHttpResponseHandler handler);

    /**
     * 注销访客
     * @param info
     * @param handler
     */
    void cancelVisitorAppointment(VisitorInfo info, TextHttpResponseHandler handler);

    /**
     * 取消授权用户
     * @param account
     * @param resultHandler
     */
    void removeSubAccountPermission(String account, TextHttpResponseHandler resultHandler);


    /**
     * 授权用户
     * @param accounts
     * @param resultHandler
     */
    void addSubAccountPermission(List<String> accounts, TextHttpResponseHandler resultHandler);

    /**
     * 获取访客列表
     * @param pageIndex
     * @param pageSize
     * @param handler
     */
    void getVisitorList(int pageIndex, int pageSize, TextHttpResponseHandler handler);

    /**
     * 获取历史访客列表
     * @param handler
     */
    void getHistoryVisitor(TextHttpResponseHandler handler);

    /**
     * 获取访客身份类型
     * @param handler
     */
    void getIdentityList(TextHttpResponseHandler handler);

    /**
     * 获取口令用户列表
     * @param visitorSysCode
     * @param handler
     */
    void getCardNumberList(String visitorSysCode, TextHttpResponseHandler handler);

    /**
     * 获取EZ appkey和token
     * @param handler
     */
    void getEZAppkeyAndToken(TextHttpResponseHandler handler);

    /**
     * 创建海康互联子账号
     * @param appkey
     * @param description
     * @param handler
     */
    void createEZSubAccount(String appkey, String description, TextHttpResponseHandler handler);

    /**
     * 获取海康互联子账号token
     * @param handler
     */
    void getEZSubAccountToken(TextHttpResponseHandler handler);

    /**
     * 发送TokenID
     * @param handler
     */
    void sendDeviceToken(TextHttpResponseHandler handler);

    void getOutdoorSN(String employee,TextHttpResponseHandler handler);

    /**
     * The udid is passed alongside the call info rather than inside it.
     */
    void callOperation(ZHYJCallInfo info, String udid, TextHttpResponseHandler handler);

    void getCallInfo(String employee, TextHttpResponseHandler handler);

    void getCallStatus(String orderID, TextHttpResponseHandler handler);



    /**
     * Each of these calls takes the appKey as an explicit argument.
     */
    void getAuthorizationToken(String appKey, String deaviceID, TextHttpResponseHandler handler);

    void addDeviceTo8710(String appKey, String organizationID, TextHttpResponseHandler handler);

    void unLock(String appKey, String outDoorDeviceSN, TextHttpResponseHandler handler);

    void deleteDeviceOn8710(String appKey, String outDoorDeviceSN, TextHttpResponseHandler handler);

    void getSubAccountInfo(String account, TextHttpResponseHandler handler);
}
