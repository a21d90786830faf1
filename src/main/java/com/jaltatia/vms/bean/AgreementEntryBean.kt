/*
 * Agreement entry with version code, URL and notes, defaulting to zero and empty strings.
 */
package com.jaltatia.vms.bean

data class AgreementEntryBean (val versionCode: Int = 0,
                               val agreementUrl: String = "",
                               val notes: String = "")
