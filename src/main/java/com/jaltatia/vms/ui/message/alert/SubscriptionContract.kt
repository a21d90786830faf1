/*
 * Declares an empty interface that ProjectSubscriptionViewModel implements.
 */
package com.jaltatia.vms.ui.message.alert

interface SubscriptionContract {
}
