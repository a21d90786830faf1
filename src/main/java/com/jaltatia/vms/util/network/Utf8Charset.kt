/*
 * Holds the UTF-8 Charset used as the default when decoding response bodies.
 */
package com.jaltatia.vms.util.network

import java.nio.charset.Charset

internal object Utf8Charset {
    val utf8: Charset =  Charset.forName("UTF-8")
}
