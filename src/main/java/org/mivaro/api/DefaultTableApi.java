/*
 * Builds the base URLs the app uses to reach its API. A production server and an analytics server
 * are picked from the Server enum, and their protocol, subdomain and domain are joined into
 * strings once, when the class is initialised. A system property read at that same moment replaces
 * the host part of both API URLs, while the public URL always comes from the production server.
 */
package org.mivaro.api;

/**
 * The default information needed to find the core TABLE API
 */
public final class DefaultTableApi {
    /**
     * valueOf must match a constant name exactly; a misspelt name would throw
     * IllegalArgumentException during class initialisation.
     */
    public static final Server productionServer = Server.valueOf("PRODUCTION");
    public static final Server analyticsServer = Server.valueOf("TABLE_ANALYTICS");
    /**
     * When set (e.g. http://127.0.0.1:8080), every API call goes to that host instead, such as the
     * stand-in server in stubs/org/mivaro/stubserver.
     */
    private static final String apiBase = System.getProperty("mivaro.api.base");
    /**
     * The override replaces only protocol and host; "/api/v2" is appended in both cases, so any
     * path already in the property ends up in front of it.
     */
    public static final String productionApiUrl = (apiBase != null ? apiBase : productionServer.getProtocol() + "://" + productionServer.getSubdomain() + "." + productionServer.getDomain()) + "/api/v2";
    /**
     * Unlike the production URL, no subdomain is put in front of the domain here, and the version
     * path is "/api/v1".
     */
    public static final String analyticsApiUrl = (apiBase != null ? apiBase : analyticsServer.getProtocol() + "://" + analyticsServer.getDomain()) + "/api/v1";
    /**
     * Ignores the override property and always puts the fixed "public" subdomain in front of the
     * production domain.
     */
    public static final String publicUrl = productionServer.getProtocol() + "://public." + productionServer.getDomain();

    /**
     * Holds only static values, so no instances are made.
     */
    private DefaultTableApi() {

    }

    /**
     * Each constant fixes its protocol, domain and subdomain when it is declared.
     */
    public enum Server {
        STAGING("https", "stage-host.example", "api"),
        QA1("http", "qa1.qa-host.example", "api"),
        PRODUCTION("https", "main-host.example", "api"),
        CRASHTEST("https", "qa-host.example", "api"),
        TABLE_ANALYTICS("https", "analytics.main-host.example", "api");

        private String protocol;
        private String domain;
        private String subdomain;
        private boolean active;

        Server(String protocol, String domain, String subdomain) {
            this.protocol = protocol;
            this.domain = domain;
            this.subdomain = subdomain;
            this.active = false;
        }

        public final String getDomain() {
            return domain;
        }

        public final String getProtocol() {
            return protocol;
        }

        public final String getSubdomain() {
            return subdomain;
        }
    }
}
