/*
 * Holds the constants shared across the SDK: call operation and message type values, endpoint
 * templates, key names under Login, call states, local error codes and texts, password levels,
 * BleResult codes and remote unlock values. Templates in URL carry two %s placeholders for IP and
 * port. Most IBuildingTransparentURL paths are complete, except those built on EZ_API_path.
 * Nothing here holds state.
 */
package com.hikvision.zhyjsdk;

public final class ZHYJConstants {
    /**
     * Every value here is a String, including the numeric-looking ones, so they match only through
     * String.equals and never against an int.
     */
    public static final String CALL_ANSWER = "answer";
    public static final String CALL_REFUSE = "reject";
    public static final String CALL_OVER = "hangUp";
    public static final String CALL_BUSY = "6";
    public static final String CALL_RING_TIMEOUT = "4";
    public static final String MESSAGE_CALL_IN = "10062";
    public static final String MESSAGE_HANG_UP = "10063";
    public static final String MESSAGE_AlREADY_ANSWER = "10064";


    /**
     * Each template has two %s placeholders; String.format fills the first with the server IP and
     * the second with the port, as ZHYJConfig does.
     */
    public static final class URL {
        public final static String LOGIN_ADDRESS = "https://%s:%s/msp/mobile/loginForC";
        public final static String CardNumber = "https://%s:%s/msp/mobile/getPersonCardList";
        public final static String getOutdoorSN = "https://%s:%s/msp/mobile/getOutdoorByUnitCode";
        public final static String addSNTo8710 = "https://%s:%s/msp/mobile/addOutdoor";
        public final static String delSNOn8710 = "https://%s:%s/msp/mobile/delOutdoor";
        public final static String sendDeviceToken = "https://%s:%s/msp/mobile/sendDeviceToken";
        public final static String getVisitorList = "https://%s:%s/msp/mobile/getVisitorList";
        public final static String visitorAppointment = "https://%s:%s/msp/mobile/visitorAppoint";
        public final static String cancelVisitorAppointment = "https://%s:%s/msp/mobile/cancelVisitorAppoint";
        public final static String getIdentityList = "https://%s:%s/msp/mobile/getIdentityList";
        public final static String getHistoryVisitor = "https://%s:%s/msp/mobile/getHistoryVisitor";
        private static final String https="https://";
        private static final String common_msp_path = https+"%s:%s/msp/mobile/";
    }

    /**
     * Declared without public, so only code in this package sees these key names; interface fields
     * are implicitly public static final.
     */
    static interface Login {
        static interface Params {
             String NAME = "name";
             String PHONE = "phone";
             String PERSONNAME = "personName";
             String PERSON_PHOTO = "photo";
             String ROOM_ADDR = "roomAdress";
             String USER_ID = "userId";
             String USER_AUTHORITY = "userAuthority";
            String SESSION_ID = "sessionID";
            String EZVIZTOKEN = "ezvizToken";
             String APPKEY = "appKey";

            String VERSIONCONTROL = "version";
            String VERSIONCONTROL_SUBSYSTEMCODE = "subSystemCode";
            String CAPTCHA = "captcha";
            String CAPTCHAKEY = "captchaKey";

            String EZACCESSTOKEN = "accessToken";
            String RESULT = "result";
        }

         String DESCRIPTION = "Description";
         String PARAMS = "Params";
         String STATUS = "Status";
    }


    /**
     * Unlike URL, most entries here are complete addresses. The five built on EZ_API_path keep its
     * single %s and must be formatted with a host first.
     */
    public static  interface IBuildingTransparentURL {
       String get_Authorization_path="https://api.hik-cloud.com/oauth/token";
        String EZ_API_path = "https://%s/api/lapp/ram/";
        String EZ_path = "https://api.hik-cloud.com/api/v1/community/visualintercom/actions/";
        String EZ_APPKEY_path = "https://api.hik-cloud.com/v1/ezviz/account/info";
         /**
          * Constant concatenation happens at compile time, so getOutdoorDeviceList is EZ_path
          * followed by "list", and changing EZ_path changes every path below it.
          */
         String getOutdoorDeviceList  = EZ_path + "list";
         String setAudioConfig  = EZ_path + "audio/config";
         String getAudioConfig  = EZ_path + "audio/config/get";
         String setDefenceConfig  = EZ_path + "defence/config";
         String getDefenceConfig  = EZ_path + "defence/config/get";
         String formatStorage  = EZ_path + "storage/format";
         String getStorageStatus  = EZ_path + "storage/status";
         String getUnLock  = EZ_path + "remoteControl";
         String getCallInfo  = EZ_path + "dialing/get";
         String getCallStatus  = EZ_path + "getVideoIntercomCallStatus";
         String callOperation  = EZ_path + "sendVideoIntercomCallSignal";
         String appLogin  = EZ_path + "info/login";
         /**
          * Formatting with host H gives the scheme, then H, then /api/lapp/ram/account/create.
          */
         String createSubAccount = EZ_API_path + "account/create";
         String getSubAccountInfo = EZ_API_path + "account/get";
         String addSubAccountPermission = EZ_API_path + "statement/add";
         String removeSubAccountPermission = EZ_API_path + "statement/delete";
         String getEZSubAccountToken  = EZ_API_path + "token/get";
    }

    public static interface CallStatus {
         String RING = "ring";
         String ONCALL = "onCall";
         String IDLE = "idle";
    }

    /**
     * Codes run from 0 to 7 without gaps; SERVER_CONNECT_ERROR is 0, the same as an int field
     * never assigned.
     */
    public interface LocalErrorCode {
        int SERVER_CONNECT_ERROR = 0;
        int USERNAME_NULL = 1;
        int PASSWORD_NULL = 2;
        int INTERNET_CONNECT_ERROR = 3;
        int JSON_ERROR = 4;
        int STOP_VOICE_TALK_ERROR=5;
        int STOP_VOICE_TALK_ERROR_FOR_DEVICE_HANGUP_FIRST=6;
        int CODE_NULL_ERROR = 7;
    }

    /**
     * These texts pair with LocalErrorCode only by matching names; nothing here links the two.
     */
    public interface LocalErrorMessage {
         String SERVER_CONNECT_ERROR = "服务器连接失败";
         String USERNAME_NULL = "用户名为空";
         String PASSWORD_NULL = "密码为空";
         String INTERNET_CONNECT_ERROR = "网络连接失败";
         String JSON_ERROR = "JSON解析失败";
         String LOGIN_ERROR = "登录失败";
    }

    /**
     * Ordered from -1 to 2, so a larger value means a higher level and levels compare with < and
     * >.
     */
    public interface PswdLevel {
        int DANGEROUS = -1;
        int LOW = 0;
        int MID = 1;
        int HIGH = 2;
    }

    /**
     * Values jump from 5 to 98 and 99, so they cannot serve directly as array indexes.
     */
    public interface BleResult {
         int BleNoPermission = 1;
         int BleOpenDoorCardNOOverdue = 2;
         int BleOpenDoorSuccess = 3;
         int BleOpenDoorDataError = 4;
         int BleDeviceNoDataBack = 5;
         int BlePhoneNoDataBack = 98;
         int BleOpenDoorFail = 99;
    }

    /**
     * The two unlock values take different forms: a digit string and a word.
     */
    public static final String REMOTE_UNLOCK_MONITOR = "1";
    public static final String REMOTE_UNLOCK_COMMUNICATE = "open";
}
