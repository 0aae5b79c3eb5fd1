package com.renronex.manager.certificate;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 验证主机名是否合法
 */
public class HostSSLVerifier implements HostnameVerifier {
    private static final String TAG = HostSSLVerifier.class.getSimpleName();

    /**
     * Public and mutable, so entries added anywhere at runtime affect every later verify call.
     */
    public static List<String> TRUSTED_HOST_ARRAY = new ArrayList<String>();

    static {
        TRUSTED_HOST_ARRAY.add("web.alpha.example");
        TRUSTED_HOST_ARRAY.add("api.alpha.example");
        TRUSTED_HOST_ARRAY.add("stage-api.alpha.example");
        TRUSTED_HOST_ARRAY.add("stage-api.beta.example");
        TRUSTED_HOST_ARRAY.add("api.beta.example");
        TRUSTED_HOST_ARRAY.add("pre-api1.alpha.example");
        TRUSTED_HOST_ARRAY.add("pre-api1.beta.example");
        TRUSTED_HOST_ARRAY.add("social-stage.beta.example");
        TRUSTED_HOST_ARRAY.add("portal.beta.example");
        TRUSTED_HOST_ARRAY.add("QA-API-01.beta.example");

        TRUSTED_HOST_ARRAY.add("gamma.example");
        TRUSTED_HOST_ARRAY.add("beta.example");
        TRUSTED_HOST_ARRAY.add("alpha.example");
        TRUSTED_HOST_ARRAY.add("delta.example");
    }


    /**
     * Accepts a host that exactly matches an entry or is a subdomain of one, e.g.
     * "x.api.beta.example", and whose session certificate is valid for that host.
     * The whole list is scanned even after a match.
     */
    @Override
    public boolean verify(String host, SSLSession sslSession) {
        boolean listed = false;
        Log.i(TAG, " verify https hostname " + host);
        // The host is lowercased before comparison, while the list entries are compared exactly as
        // written.
        String lowerHost = host.toLowerCase();
        for (String trustedHost : TRUSTED_HOST_ARRAY) {
            // the trusted host itself or one of its subdomains
            if (lowerHost.equals(trustedHost) || lowerHost.endsWith("." + trustedHost)) {
                listed = true;
            }
        }
        return listed && HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSession);
    }

}
