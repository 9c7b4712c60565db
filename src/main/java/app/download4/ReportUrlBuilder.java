package app.download4;

import com.torbedor.network.URL;

public class ReportUrlBuilder {
    public static final String buildReportUrl(String macAddress) {
        // The result has the form <report URL>?macAddress=<the given MAC address>.
        return URL.URL_APKREPORT_DOWNLOAD_INFO + "?macAddress=" + macAddress;
    }
}
