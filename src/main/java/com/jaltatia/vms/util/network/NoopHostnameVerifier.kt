/*
 * Checks hostnames by handing each call to HttpsURLConnection's default verifier and returning
 * exactly its verdict.
 */
package com.jaltatia.vms.util.network

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

internal object NoopHostnameVerifier : HostnameVerifier {
    override fun verify(s: String?, sslSession: SSLSession?): Boolean {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession)
    }
}
