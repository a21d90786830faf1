package com.jaltatia.vms.ui.preview;

/**
 * Type of PreviewLayout's stateHolder field, which the layout declares and does not use yet.
 */
class PreviewStateHolder {
}
