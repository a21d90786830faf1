package app.device.helper

/**
 * 由 [ProjectSelection] 实现的标记接口。
 */
interface ProjectSource
