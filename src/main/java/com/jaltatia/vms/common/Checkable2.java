/*
 * Declares no members, so implementing it only adds a type.
 */
package com.jaltatia.vms.common;

public interface Checkable2 {

}
