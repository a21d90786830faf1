/*
 * Pager device type that adds nothing to the shared NBSDevice fields.
 */
package com.jaltatia.vms.bean

class PagerDevice : NBSDevice()
