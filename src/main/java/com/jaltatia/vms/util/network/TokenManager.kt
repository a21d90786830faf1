package com.jaltatia.vms.util.network

import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 * The cookie store of the shared OkHttp client (CookieJarImpl reads and fills it). The login token
 * of a private server is put here as a cookie for the server's HTTPS URL (VMSAppContext
 * .setPrivateToken), so every NBS request to that server carries it. Cookies are kept per host and
 * per name: a newer cookie of the same name replaces the older one. Kept in memory; the token is
 * stored again at each login.
 */
class TokenManager private constructor() {

    private val cookies = HashMap<String, LinkedHashMap<String, Cookie>>()

    @Synchronized
    fun saveToken(url: HttpUrl, cookie: Cookie) {
        val hostCookies = cookies.getOrPut(url.host) { LinkedHashMap() }
        hostCookies[cookie.name] = cookie
    }

    /**
     * Drops every cookie kept for the URL's host.
     */
    @Synchronized
    fun removeToken(url: HttpUrl) {
        cookies.remove(url.host)
    }

    /**
     * The unexpired cookies that match the URL (domain, path, secure flag); expired ones are
     * dropped on the way.
     */
    @Synchronized
    fun get(url: HttpUrl): List<Cookie> {
        val hostCookies = cookies[url.host] ?: return emptyList()
        val now = System.currentTimeMillis()
        hostCookies.values.removeAll { it.expiresAt < now }
        return hostCookies.values.filter { it.matches(url) }
    }

    companion object {
        private val INSTANCE = TokenManager()

        @JvmStatic
        fun getInstance(): TokenManager = INSTANCE
    }
}
