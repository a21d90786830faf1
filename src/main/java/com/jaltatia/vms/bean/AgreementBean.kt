/*
 * Pairs a user agreement entry with a privacy agreement entry, compared by value.
 */
package com.jaltatia.vms.bean

data class AgreementBean(
    val userAgreement: AgreementEntryBean,
    val privacyAgreement: AgreementEntryBean
)
