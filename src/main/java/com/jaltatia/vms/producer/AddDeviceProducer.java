/*
 * Concrete add-device producer that uses everything it inherits from its base unchanged.
 */
package com.jaltatia.vms.producer;

public class AddDeviceProducer extends BaseAddDeviceProducer{

}
