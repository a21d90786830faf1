/*
 * Holds one device's cloud storage events for one day and derives filtered views of them. deviceId
 * must be set before loadEventsForDate fills the shared events list. filterType then decides which
 * event types pass: 0 passes all, 1 keeps types with bit 1 set, and 2 drops type 2. The filtered
 * events become playback search items, and getAvailableTypeFlags sums up which categories are
 * present.
 */
package com.jaltatia.vms.ui.playback

import com.jaltatia.vms.app.VMSApplication
import com.jaltatia.vms.bean.CloudStorageEvent
import com.jaltatia.vms.bean.PlaybackSearchVideoItemInfo
import com.jaltatia.vms.util.VmsUtils
import com.jaltatia.foundation.DisplayUtils
import java.util.Calendar

class PlaybackEventFilter {
    var deviceId: String = ""
    var filterType = 0
    /**
     * Replaced wholesale by loadEventsForDate and empty until then, so every query returns an
     * empty result or false.
     */
    private var events = ArrayList<CloudStorageEvent>()
    
    fun matchesFilter(eventType: Int): Boolean {
        // With filterType 0, any type found among the loaded events matches.
        return eventType in getFilteredEventTypes(filterType)
    }
    
    fun getFilteredEvents(): ArrayList<CloudStorageEvent> {
        return if (filterType == 0) {
            // Returns the internal list itself, not a copy, so any change the caller makes affects
            // later queries.
            events
        } else {
            ArrayList(
                events.filter { 
                    matchesFilter(it.eventType)
                }
            )
        }
    }
    
    /**
     * t picks which availability check runs, while filterType is the value that gets stored. If no
     * loaded event passes the check, this returns false and the current filterType is kept. Any t
     * other than 1 or 2 always succeeds.
     */
    fun applyFilterType(t: Int, filterType: Int): Boolean {
        if (t == 1) {
            if (!events.any { 
                VmsUtils.isBitSet(it.eventType, t) 
            }) {
                return false
            }
        } else if (t == 2) {
            if (!events.any { 
                VmsUtils.isBitClear(it.eventType, 1) 
            }) {
                return false
            }
        }
        this.filterType = filterType
        return true
    }
    
    fun getFilteredEventTypes(t: Int): IntArray {
        return when (t) {
            1 -> getEventTypes().filter { VmsUtils.isBitSet(it, 1) }.toIntArray()
            // Unlike the other cases, this removes only the single value 2.
            2 -> getEventTypes().filter { it != 2 }.toIntArray()
            else -> getEventTypes().toIntArray()
        }
    }
    
    fun getEventTypes(): List<Int> {
        val list = mutableListOf<Int>()
        // Collects distinct types in first-seen order; e.g. events of types 3, 2, 3 give [3, 2].
        events.forEach { 
            if (it.eventType !in list) {
                list.add(it.eventType)
            }
        }
        return list
    }
    
    fun loadEventsForDate(calendar: Calendar) {
        events = VMSApplication.instance.appContext.cloudStorageGetEventListByTime(
            deviceId, 
            calendar.timeInMillis, 
            DisplayUtils.dateOf(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)), 
            true
        )
    }
    
    fun getAvailableTypeFlags(): IntArray {
        // Only flags[0] is ever written: 3 when both categories are present, 2 or 1 when only one
        // is, and 0 when neither is.
        val flags = IntArray(32)
        val hasLeopardEvent: Boolean
        val hasHuman: Boolean
        
        // While a filter is active, the category outside it is reported as absent.
        if (filterType == 1) {
            hasHuman = false
            hasLeopardEvent = events.any { 
                matchesFilter(it.eventType)
            }
        } else if (filterType == 2) {
            hasLeopardEvent = false
            hasHuman = events.any { 
                matchesFilter(it.eventType)
            }
        } else {
            hasLeopardEvent = events.any { 
                it.eventType in getFilteredEventTypes(1)
            }
            hasHuman = events.any { 
                it.eventType in getFilteredEventTypes(2)
            }
        }
        
        if (hasHuman && hasLeopardEvent) {
            flags[0] = 3
        } else if (hasHuman) {
            flags[0] = 2
        } else if (hasLeopardEvent) {
            flags[0] = 1
        }
        return flags
    }
    
    fun buildSearchVideoItems(): List<PlaybackSearchVideoItemInfo> {
        val result = mutableListOf<PlaybackSearchVideoItemInfo>()
        getFilteredEvents().forEach { event ->
            val info = PlaybackSearchVideoItemInfo()
            // This check holds for every filtered event, since getFilteredEvents already applied
            // the same test.
            if (matchesFilter(event.eventType)) {
                // Type 2 events map to [1], as does every event under filter 1; all others map to
                // [2].
                when {
                    event.eventType == 2 -> {
                        info.setType(intArrayOf(1))
                    }
                    filterType == 1 -> {
                        info.setType(intArrayOf(1))
                    }
                    else -> {
                        info.setType(intArrayOf(2))
                    }
                }
            }
            // Times are divided by 1000 with truncation; e.g. a start of 125500 and a duration of
            // 4000 give 125 and 129.
            info.setStartTime(event.startTimeStamp / 1000)
            info.setEndTime((event.startTimeStamp + event.duration) / 1000)
            result.add(info)
        }
        return result
    }
}
