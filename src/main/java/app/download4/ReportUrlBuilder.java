package app.download4;

import com.torbedor.network.URL;
import com.torbedor.utils.DeviceInfor;

public class ReportUrlBuilder {
    public static final String buildReportUrl(String macAddress) {
        // The result has the form <report URL>?macAddress=<local MAC address>.
        return URL.URL_APKREPORT_DOWNLOAD_INFO + "?macAddress=" + DeviceInfor.getLocalMacAddress();
    }
}
