/*
 * Holds a class-name string used as a dialog fragment tag.
 */
package app.device.helper

val simpleTag: String = NbsNetworkManage::class.java.simpleName
