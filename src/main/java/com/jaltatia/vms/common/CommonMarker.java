/*
 * Empty interface with no methods, usable only as a type marker.
 */
package com.jaltatia.vms.common;

public interface CommonMarker {
}
