/*
 * Holds a device id with its activation status as an integer code.
 */
package com.jaltatia.vms.bean

class ActivateStatusInfo(
     val activateStatus : Int ,
      val deviceId :String
)
