/*
 * Builds full endpoint addresses from a server IP and port kept in shared preferences. Each getter
 * first calls hasConfigAddress, which reloads both values from SharePrefsUtils into the fields,
 * then fills the matching ZHYJConstants.URL template with String.format. If either value is
 * missing or empty the getter returns null, so callers must check the result before using it.
 */
package com.hikvision.zhyjsdk;

import android.text.TextUtils;

import com.hikvision.zhyjsdk.utils.SharePrefsUtils;

public class ZHYJConfig {
    /**
     * Single eager instance; the private constructor stops other code from creating more.
     */
    private static final ZHYJConfig ourInstance = new ZHYJConfig();

    public static ZHYJConfig getInstance() {
        return ourInstance;
    }

    private ZHYJConfig() {
    }

    /**
     * These hold useful values only right after hasConfigAddress refreshes them, and each getter
     * reads them within that same call.
     */
    private String serverIP;
    private String port;

    /**
     * Rereads preferences on every call, so a changed IP or port takes effect on the next getter
     * call.
     */
    private boolean hasConfigAddress() {
        this.serverIP = SharePrefsUtils.getServerIp();
        this.port = SharePrefsUtils.getServerPort();
        return serverIP != null && port != null && !TextUtils.isEmpty(serverIP) && !TextUtils.isEmpty(port);
    }

    public String getCardNumAddress() {
        if (hasConfigAddress()) {
            // The first %s receives serverIP and the second receives port, so IP A and port 443
            // put A:443 right after the scheme.
            return String.format(ZHYJConstants.URL.CardNumber, serverIP, port);
        }
        return null;
    }

    public String getSendDeviceTokenAddress() {
        if (hasConfigAddress()) {
            return String.format(ZHYJConstants.URL.sendDeviceToken, serverIP, port);
        }
        return null;
    }

    public String getOutdoorSNAddress() {
        if (hasConfigAddress()) {
            return String.format(ZHYJConstants.URL.getOutdoorSN, serverIP, port);
        }
        return null;
    }

    public String getAddSNTo8710Address() {
        if (hasConfigAddress()) {
            return String.format(ZHYJConstants.URL.addSNTo8710, serverIP, port);
        }
        return null;
    }

    public String getDeleteSNOn8710Address() {
        if (hasConfigAddress()) {
            return String.format(ZHYJConstants.URL.delSNOn8710, serverIP, port);
        }
        return null;
    }

    public String getVisitorListAddress() {
        if (hasConfigAddress()) {
            return String.format(ZHYJConstants.URL.getVisitorList, serverIP, port);
        }
        return null;
    }

    public String getVisitorAppointmentAddress() {
        if (hasConfigAddress()) {
            return String.format(ZHYJConstants.URL.visitorAppointment, serverIP, port);
        }
        return null;
    }

    public String getCancelVisitorAppointmentAddress() {
        if (hasConfigAddress()) {
            return String.format(ZHYJConstants.URL.cancelVisitorAppointment, serverIP, port);
        }
        return null;
    }

    public String getIdentityListAddress() {
        if (hasConfigAddress()) {
            return String.format(ZHYJConstants.URL.getIdentityList, serverIP, port);
        }
        return null;
    }

    public String getHistoryVisitorAddress() {
        if (hasConfigAddress()) {
            return String.format(ZHYJConstants.URL.getHistoryVisitor, serverIP, port);
        }
        return null;
    }
}
