/*
 * Bridges OkHttp cookie handling to the shared TokenManager: each response cookie is saved against
 * its URL, and requests receive what the store returns for theirs.
 */
package com.jaltatia.vms.util.network

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class CookieJarImpl : CookieJar {
    private val cookieStore: TokenManager = TokenManager.getInstance()

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        if (cookies.isNotEmpty()) {
            for (cookie: Cookie in cookies) {
                cookieStore.saveToken(url, cookie)
            }
        }
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        return cookieStore.get(url)
    }
}
