package com.jaltatia.vms.common;

/**
 * Type of PreviewLayout's commonController field, which the layout declares and does not use yet.
 */
public class CommonController {
}
