/*
 * Lazily builds one shared OkHttpClient with 30-second timeouts, the JSON error-code interceptor
 * and the TokenManager-backed cookie jar. It also offers a TLS socket factory whose trust manager
 * defers every check to the platform's default trust manager. The client getter uses
 * double-checked locking on a volatile field, so concurrent first callers end up sharing a single
 * client.
 */
package com.jaltatia.vms.util.network

import android.annotation.SuppressLint
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import com.jaltatia.foundation.Logger

/**
 * 单例模式的 OkHttp 客户端
 */
object OkHttpUtil {
    /**
     * Volatile so a client published inside the lock is seen fully built by threads that read it
     * outside the lock.
     */
    @Volatile
    private var okHttpClient: OkHttpClient? = null

    @SuppressLint("CustomX509TrustManager")
    class TrustAllManager : X509TrustManager {
        /**
         * Passing a null KeyStore makes the factory use the system's default trusted certificates;
         * first() throws if no X509 manager is offered.
         */
        private val delegate: X509TrustManager =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).run {
                init(null as KeyStore?)
                trustManagers.filterIsInstance<X509TrustManager>().first()
            }

        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
            delegate.checkClientTrusted(chain, authType)
        }

        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
            delegate.checkServerTrusted(chain, authType)
        }

        override fun getAcceptedIssuers(): Array<X509Certificate?> {
            // Copies the delegate's issuers into an array with nullable elements to match this
            // override's signature.
            return arrayOf<X509Certificate?>(*delegate.acceptedIssuers)
        }
    }

    /**
     * 自定义SSLSocketFactory, 使用系统默认的证书验证
     */
    fun createSslSocketFactory(): SSLSocketFactory? {
        // Stays null if any TLS setup step throws; the error is logged and callers must handle a
        // null factory.
        var sslSocketFactory: SSLSocketFactory? = null
        try {
            val sc = SSLContext.getInstance("TLS")
            sc.init(null, arrayOf<TrustManager>(TrustAllManager()), SecureRandom())
            sslSocketFactory = sc.socketFactory
        } catch (e: java.lang.Exception) {
            Logger.e("SSLSocket Error", e.message)
        }
        return sslSocketFactory
    }

    /**
     * 获取实例
     */
    val client: OkHttpClient
        get() {
            if (okHttpClient == null) {
                synchronized(OkHttpUtil::class.java) {
                    if (okHttpClient == null) {
                        okHttpClient = OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .addInterceptor(ErrorCodeInterceptor())
                            .cookieJar(CookieJarImpl())
                            .build()
                    }
                }
            }
            return okHttpClient!!
        }
}
