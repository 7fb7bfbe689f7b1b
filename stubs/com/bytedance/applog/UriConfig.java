// Stand-in for the ByteDance AppLog SDK's UriConfig (not served): the report host.
package com.bytedance.applog;

public class UriConfig {
    private final String domain;

    private UriConfig(String domain) {
        this.domain = domain;
    }

    public static UriConfig createByDomain(String domain, String[] extraDomains) {
        return new UriConfig(domain);
    }

    public String getDomain() {
        return domain;
    }
}
