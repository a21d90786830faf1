/*
 * Global selection of the current project and region, kept as four strings in AppSettings under
 * the application context. Each getter reads storage on every access and falls back to "" when a
 * key is unset, so there is no in-memory copy that could go stale. The save functions write single
 * keys, clearSelection writes "" to all four, and isSelectionEmpty looks only at the project id
 * and name.
 */
package app.device.helper

import com.jaltatia.vms.app.AppSettings
import com.jaltatia.vms.app.VMSApplication

/**
 * 项目选择状态管理，提供全局单例方式访问当前项目与区域的ID和名称。
 */
object ProjectSelection : ProjectSource {

    val projectId: String
        get() = AppSettings.getString(
            VMSApplication.instance.applicationContext,
            "sp_selected_projectId", ""
        )

    val projectName: String
        get() = AppSettings.getString(
            VMSApplication.instance.applicationContext,
            "sp_selected_project_name", ""
        )

    val regionId: String
        get() = AppSettings.getString(
            VMSApplication.instance.applicationContext,
            "sp_chosen_region_id", ""
        )

    val regionName: String
        get() = AppSettings.getString(
            VMSApplication.instance.applicationContext,
            "sp_chosen_region_name", ""
        )

    /**
     * 判断当前项目ID是否与传入项目ID不同
     * @return first 为 true 表示不同，second 为当前项目ID
     */
    fun checkProjectChanged(oldProjectId: String): Pair<Boolean, String> {
        // The stored id is read once, so the returned id is the one that was compared; for
        // example, old "A" and stored "B" give (true, "B").
        val current = projectId
        return Pair(oldProjectId != current, current)
    }

    fun saveProjectId(projectId: String) {
        AppSettings.putString(
            VMSApplication.instance.applicationContext,
            "sp_selected_projectId", projectId
        )
    }

    fun saveProjectName(projectName: String) {
        AppSettings.putString(
            VMSApplication.instance.applicationContext,
            "sp_selected_project_name", projectName
        )
    }

    fun saveRegionId(regionId: String) {
        AppSettings.putString(
            VMSApplication.instance.applicationContext,
            "sp_chosen_region_id", regionId
        )
    }

    fun saveRegionName(regionName: String) {
        AppSettings.putString(
            VMSApplication.instance.applicationContext,
            "sp_chosen_region_name", regionName
        )
    }

    /**
     * Region values are ignored, and a saved id without a name still counts as empty.
     */
    fun isSelectionEmpty(): Boolean = projectId.isEmpty() || projectName.isEmpty()

    fun clearSelection() {
        // Keys are overwritten with "" rather than removed, which the getters' "" default makes
        // look the same to readers.
        saveProjectId("")
        saveProjectName("")
        saveRegionId("")
        saveRegionName("")
    }
}
