/*
 * Drives a push-to-talk screen that either streams live microphone audio to selected network
 * speakers or records a clip of up to SECS_RECORD seconds, plays it back locally and then sends
 * it. An integer state in speakState moves between the STATE_ constants as onPressDown,
 * onReleaseSpeak, stopSpeaking and cancelRecording are called, and each call acts only on the
 * states it lists. Broadcasts are set up through the task manager first, and only on success is
 * the NBSAudioSender pointed at the returned audio server. Local playback streams the sender's
 * buffered frames into an AudioTrack whose position callbacks, posted on the main looper, count
 * the remaining seconds down. Sent clips are written to a per-project history list capped at
 * HISTORY_CACHE_COUNT entries.
 */
package com.jaltatia.vms.ui.speak

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.device.helper.NbsNetworkManage
import app.device.helper.getProjectHistories
import app.device.helper.saveHistories
import app.device.helper.isSuccessCode
import app.device.helper.NetworkSpeakerCache
import app.manage.task.getTaskManager as createTaskManager
import app.viewmodel.AppEventViewModel
import com.jaltatia.vms.R
import com.jaltatia.vms.app.VMSApplication
import com.jaltatia.vms.bean.NBSHistory
import com.jaltatia.vms.util.AudioSenderCallback
import com.jaltatia.vms.util.NBSAudioSender
import com.jaltatia.vms.util.network.getErrorMessage
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.math.ceil
import com.jaltatia.foundation.Logger

/**
 * Registers itself as the AudioTrack position listener so that playback progress and the end of
 * playback feed back into the same state machine.
 */
class NbsSpeakViewModel : AppEventViewModel(), AudioTrack.OnPlaybackPositionUpdateListener {

    companion object {
        private const val SECS_RECORD = 60

        private const val STATE_IDLE = 0
        private const val STATE_READY = 1
        private const val STATE_PLAY = 2
        private const val STATE_RECORDING = 3
        private const val STATE_RECORD_FINISHED = 4
        private const val STATE_LISTEN = 5

        private const val HISTORY_CACHE_COUNT = 20
    }

    /**
     * Installed only on the listen coroutine; any failure there drops the job and returns to
     * STATE_RECORD_FINISHED, so the recording stays available to replay or send.
     */
    private inner class ListenExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            listenJob?.cancel()
            listenJob = null
            toastMessage.value = VMSApplication.instance.getString(R.string.nbs_listen_fail)
            speakState.value = STATE_RECORD_FINISHED
        }
    }

    /**
     * Every flow reads and writes this state; a null value is never matched by the when branches,
     * so those calls then do nothing.
     */
    private val speakState = MutableLiveData(STATE_IDLE)

    /**
     * Only ever set to 0, when the button is released while idle.
     */
    private val countdown = MutableLiveData<Int>()

    private val speaking = MutableLiveData<Boolean>()
    private val toastMessage = MutableLiveData<String>()
    private val loading = MutableLiveData<Boolean>()
    private val audioLevel = MutableLiveData<Int>()
    private val volume = MutableLiveData<Int>()

    private var listenJob: Job? = null
    private var timerJob: Job? = null

    private val selectedDeviceIds = ArrayList<String>()
    /**
     * Lazy so that speakCallback, declared below it, has been assigned before the apply block
     * first reads it.
     */
    private val speakClientLazy = lazy {
        NBSAudioSender().apply { callback = speakCallback }
    }

    private var audioTrack: AudioTrack? = null

    /**
     * Bytes of the recording not yet played; set from bufferedSize when listening starts and
     * lowered by 8820 on each periodic notification.
     */
    private var audioBytesLeft = 0

    private val speakCallback = object : AudioSenderCallback {

        // A live session in STATE_PLAY goes back to idle, while any other state discards the
        // recording and returns to STATE_READY through cancelRecording.
        override fun onError() {
            speaking.value = false
            loading.value = false
            if (speakState.value != STATE_PLAY) {
                cancelRecording()
            } else {
                resetToIdle()
            }
            toastMessage.value = VMSApplication.instance.getString(R.string.nbs_speak_interruptted)
        }

        override fun onConnected() {
            speaking.value = true
            loading.value = false
        }

        // Saves the pending history, then cancelRecording leaves the screen in STATE_READY for the
        // next clip.
        override fun onSendFinished() {
            VMSApplication.instance.run {
                val failCount = getFailedCount()
                toastMessage.value = if (failCount == 0) {
                    getString(R.string.nbs_send_record_success)
                } else {
                    getString(R.string.nbs_send_record_success_with_fail_dev, failCount)
                }
            }
            saveHistory()
            cancelRecording()
        }

        override fun onSendStarted() {
            saveHistory()
        }
    }

    /**
     * Passed to the AudioTrack listener so position callbacks, and the LiveData writes they make,
     * happen on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private var historyItem = NBSHistory()
    fun getHistoryItem() = historyItem

    /**
     * One-shot flag: saveHistory clears it, so of the onSendStarted and onSendFinished calls only
     * the first persists the item.
     */
    private var historyPendingSave = false

    private val speakRepository = createTaskManager()
    /**
     * The task id is read once and reused for every later volume call.
     */
    private val projectIdLazy = lazy { speakRepository.getTaskId() }

    private fun getProjectId(): String = projectIdLazy.value

    /**
     * In STATE_READY a tap cancels the armed state back to idle; the recording, finished and
     * listen states only show a hint, and idle or live play show nothing.
     */
    fun showHintForState() {
        when (speakState.value) {
            STATE_READY -> speakState.value = STATE_IDLE
            STATE_RECORDING -> {
                toastMessage.value = VMSApplication.instance.getString(R.string.nbs_hint_click_reset)
            }
            STATE_RECORD_FINISHED -> {
                toastMessage.value =
                    VMSApplication.instance.getString(R.string.nbs_hint_click_reset_or_send)
            }
            STATE_LISTEN -> {
                toastMessage.value = VMSApplication.instance.getString(R.string.nbs_hint_click_reset)
            }
        }
    }

    // 44100 Hz, 16-bit mono: 88200 bytes per second
    private fun toSeconds(sizeInByte: Int): Float {
        return sizeInByte / 88200f
    }

    private fun updateAudioLevel() {
        Logger.log("audio", "audioData: $audioBytesLeft")
        // Truncates, so 176400 bytes left shows 2 and 88199 bytes shows 0.
        val secondsLeft = toSeconds(audioBytesLeft).toInt()
        audioLevel.value = secondsLeft
    }

    private fun createAudioTrack(): AudioTrack {
        // The track is given four times the minimum buffer to tolerate gaps between writes from
        // the IO coroutine.
        val bufferSizeInBytes =
            AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val audioTrack = AudioTrack(
            AudioManager.STREAM_MUSIC,
            44100, AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
            4 * bufferSizeInBytes,
            AudioTrack.MODE_STREAM
        )
        audioTrack.setPlaybackPositionUpdateListener(this, mainHandler)
        // The marker is in frames of 2 bytes, so 176400 buffered bytes put it at frame 88200, the
        // end of the clip.
        audioTrack.notificationMarkerPosition = audioBytesLeft / 2  // 按采样点更新
        // 4410 frames is a tenth of a second at 44100 Hz, so the level updates ten times per
        // second of playback.
        audioTrack.positionNotificationPeriod = 4410
        audioTrack.play()
        return audioTrack
    }

    override fun onMarkerReached(p0: AudioTrack?) {
        Logger.log("audio", "onMarkerReached")
        stopAudioTrack(false)
    }

    override fun onPeriodicNotification(p0: AudioTrack?) {
        // one notification period is 4410 frames of 2 bytes each
        audioBytesLeft -= 8820
        updateAudioLevel()
        // Either this check or onMarkerReached may end playback first; stopAudioTrack tolerates
        // the second call because audioTrack is already null.
        if (audioBytesLeft <= 0) {
            stopAudioTrack(false)
        }
    }

    /**
     * keepState is true only from cancelRecording, which sets its own state right after; every
     * other caller lands in STATE_RECORD_FINISHED.
     */
    private fun stopAudioTrack(keepState: Boolean) {
        listenJob?.cancel()
        audioTrack?.apply {
            pause()
            flush()
            release()
        }
        audioTrack = null
        if (!keepState) {
            speakState.value = STATE_RECORD_FINISHED
        }
    }

    fun onPressDown() {
        when (speakState.value) {
            STATE_IDLE -> {
                // Pressing only arms recording; the release in onReleaseSpeak is what starts it.
                speakState.value = STATE_READY
            }
            STATE_PLAY -> {
                toastMessage.value = VMSApplication.instance.getString(R.string.nbs_hint_end_speak)
            }
        }
    }

    fun onReleaseSpeak() {
        when (speakState.value) {
            STATE_IDLE -> {
                countdown.value = 0
            }
            STATE_READY -> {
                speakState.value = STATE_RECORDING
                // setSending(false) makes the sender buffer the clip rather than send it, unlike
                // startSpeaking, which passes true.
                speakClientLazy.value.setSending(false)
                startRecordTimer()
            }
            STATE_PLAY -> {
                // Releasing during a live broadcast ends it, then re-queries the task state.
                restartSpeak(true, false)
            }
            STATE_LISTEN -> {
                stopAudioTrack(false)
            }
            STATE_RECORDING -> {
                val bufferSize = speakClientLazy.value.bufferedSize
                val seconds = toSeconds(bufferSize)
                // A clip of 88200 bytes or less, one second or under, is thrown away, e.g. 88200
                // gives exactly 1.0 and is rejected.
                if (seconds <= 1) {
                    cancelRecording()
                    toastMessage.value =
                        VMSApplication.instance.getString(R.string.nbs_record_time_too_short)
                } else {
                    // The state is changed before the sender stops, matching the order used when
                    // the timer runs out.
                    speakState.value = STATE_RECORD_FINISHED

                    speakClientLazy.value.stop(false)
                    timerJob?.cancel()
                    timerJob = null
                }
            }
            STATE_RECORD_FINISHED -> {
                speakState.value = STATE_LISTEN
                startListen()
            }
        }
    }

    private fun startRecordTimer() {
        // Shows the seconds left, from 60 down to 1, through audioLevel; if not cancelled, it
        // finishes the recording after about 60 seconds.
        timerJob = viewModelScope.launch {
            for (i in SECS_RECORD downTo 1) {
                audioLevel.value = i
                delay(1000)
            }
            speakState.value = STATE_RECORD_FINISHED
            speakClientLazy.value.stop(false)
        }
    }

    private fun resetToIdle() {
        speakState.value = STATE_IDLE
        // Used for live sessions and on send errors in STATE_PLAY.
        speakClientLazy.value.stop(true)
    }

    private fun restartSpeak(resetState: Boolean, checkState: Boolean) {

        // With both flags false nothing is reset and no query is made.
        if (!resetState && !checkState) {
            // nothing should be done
            return
        }

        if (resetState) {
            resetToIdle()
        }

        loading.value = true
        speakRepository.queryTaskState(viewModelScope) {
            loading.value = false
            if (!it.isSuccessCode()) {
                toastMessage.value = getErrorMessage(VMSApplication.instance, it)
            }
        }
    }

    fun getSelectedDeviceNames(): List<String> {
        val list = ArrayList<String>()
        // Rebuilds selectedDeviceIds as a side effect, keeping only devices with a non-blank name,
        // so ids and names line up by index; both broadcast methods send to this list, so it must
        // be called first.
        selectedDeviceIds.clear()
        historyItem.selectedDevices.forEach {
            val device = NetworkSpeakerCache.getValue().getDeviceById(it)
            val deviceName = device.deviceName

            if (deviceName.isNotBlank()) {
                list.add(deviceName)
                selectedDeviceIds.add(it)
            }
        }
        return list
    }

    /**
     * The failure count shown to the user is whatever the task manager's getProgress returns.
     */
    private fun getFailedCount(): Int = speakRepository.getProgress()

    private inline fun handleSpeakError(code: String, failedCount: Int) {
        loading.value = false
        // A success code with failures reports that count; the code -83301 reports every selected
        // device as failed; anything else is shown through getErrorMessage.
        if (code.isSuccessCode() && failedCount > 0) {
            toastMessage.value =
                VMSApplication.instance.getString(R.string.nbs_device_play_fail, failedCount)
        } else if (code == "-83301") {
            toastMessage.value = VMSApplication.instance.getString(
                R.string.nbs_device_play_fail,
                selectedDeviceIds.size
            )
        } else {
            toastMessage.value = getErrorMessage(VMSApplication.instance, code)
        }
    }

    fun getAudioLevel(): LiveData<Int> = audioLevel

    fun getVolumeValue(): Int {
        // Falls back to 0 until fetchVolume or setVolume has stored a confirmed value.
        return volume.value ?: 0
    }

    fun startSpeak() {
        // 播放录音中
        if (speakState.value == STATE_LISTEN) {
            stopAudioTrack(false)
        }
        loading.value = true
        // The clip length is rounded up to whole seconds, e.g. 130000 bytes is about 1.47 s and is
        // sent as 2.
        speakRepository.startBroadcastProcess(
            viewModelScope,
            selectedDeviceIds,
            ceil(toSeconds(speakClientLazy.value.bufferedSize)).toInt(),
            getVolumeValue()
        ) { success, code ->
            val failedCount = getFailedCount()
            if (success && isServerInfoValid()) {
                connectSpeakClient()
                speakClientLazy.value.startOrSend()
            } else {
                handleSpeakError(code, failedCount)
            }
        }
    }

    fun getLoading(): LiveData<Boolean> = loading

    fun startSpeaking() {
        // STATE_PLAY is set before the request, so a failed start has to put the state back to
        // idle, as the else branch does.
        speakState.value = STATE_PLAY
        loading.value = true
        speakRepository.startBroadcastProcess(
            viewModelScope,
            selectedDeviceIds,
            -1,
            getVolumeValue()
        ) { success, code ->
            val failedCount = getFailedCount()
            if (success && isServerInfoValid()) {
                connectSpeakClient()
                speakClientLazy.value.setSending(true)
                if (failedCount > 0) {
                    toastMessage.value =
                        VMSApplication.instance.getString(
                            R.string.nbs_device_play_fail,
                            failedCount
                        )
                }
            } else {
                speakState.value = STATE_IDLE
                handleSpeakError(code, failedCount)
            }
        }
    }

    /**
     * Returns false when the task manager has no real-time mic sample yet.
     */
    fun isServerInfoValid(): Boolean = speakRepository.getRealTimeMicSample()?.isServerInfoInValid()?.not() ?: false

    fun stopSpeaking() {
        when (speakState.value) {
            STATE_PLAY -> {
                resetToIdle()
            }

            // Same as releasing while recording, but without the minimum-length check.
            STATE_RECORDING -> {
                speakState.value = STATE_RECORD_FINISHED
                speakClientLazy.value.stop(false)
                timerJob?.cancel()
                timerJob = null
            }
        }

    }

    fun setVolume(level: Int) {
        if (getProjectId().isEmpty()) return
        // volume is only updated when the server answers with error code "0", so observers see the
        // level the server accepted.
        NbsNetworkManage.updateTaskVolume(viewModelScope, getProjectId().toLong(), level) {
            if (it?.error_code == "0") {
                volume.value = level
            }
        }
    }

    fun fetchVolume() {
        if (getProjectId().isEmpty()) return
        NbsNetworkManage.getTaskStatus(viewModelScope, getProjectId().toLong()) {
            if (it?.error_code == "0") {
                // A missing or non-numeric volume entry leaves the current value unchanged.
                val volume = it.result["volume"] as? Number
                if (volume != null) {
                    this.volume.value = volume.toInt()
                }
            }
        }
    }

    fun getSpeakState(): LiveData<Int> = speakState

    fun getToastMessage(): LiveData<String> = toastMessage

    fun getCountdown(): LiveData<Int> = countdown

    private fun getSpeakClientInstance(): NBSAudioSender {
        return speakClientLazy.value
    }

    fun getVolume(): LiveData<Int> = volume

    fun startListen() {
        listenJob = viewModelScope.launch(ListenExceptionHandler()) {

            // Must be set before createAudioTrack, which derives the end marker from it.
            audioBytesLeft = getSpeakClientInstance().bufferedSize

            audioTrack = createAudioTrack()
            speakState.value = STATE_LISTEN
            updateAudioLevel()
            // Writes go to the IO dispatcher because the blocking AudioTrack writes would
            // otherwise stall the main thread.
            withContext(Dispatchers.IO) {
                val iterator = getSpeakClientInstance().frameQueue.frameIterator ?: return@withContext
                var buffer: ByteArray? = null
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    val remaining = next.audioStream.remaining()
                    // API 21 and later write the ByteBuffer directly; older versions copy each
                    // frame into a reused array, reallocated only when the frame size changes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        audioTrack?.write(
                            next.audioStream,
                            next.audioStream.remaining(),
                            AudioTrack.WRITE_BLOCKING
                        )
                    } else {
                        if (buffer == null || buffer.size != remaining) {
                            buffer = ByteArray(remaining)
                        }
                        next.audioStream.get(buffer)
                        audioTrack?.write(buffer, 0, buffer.size)
                    }
                    // After the write the position sits at the limit; flip rewinds to 0 with the
                    // same limit, so the frame can be played again on the next listen or sent
                    // afterwards.
                    next.audioStream.flip()
                    // Gives the loop a cancellation point, so stopAudioTrack cancelling listenJob
                    // ends the writing.
                    delay(1)
                }
            }
        }
    }

    fun connectSpeakClient() {
        val sample = speakRepository.getRealTimeMicSample()
        if (sample != null) {
            // The port comes as a string and is parsed with toInt.
            getSpeakClientInstance().setServer(sample.audioServerIp, sample.audioServerPort.toInt(), sample.token)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Reads the lazy sender, so one is created here if none was used before, and then
        // released.
        getSpeakClientInstance().release()
    }

    fun setHistory(history: NBSHistory, isPending: Boolean) {
        historyItem = history
        historyPendingSave = isPending
    }

    fun cancelRecording() {
        if (speakState.value == STATE_LISTEN) {
            // keepState true stops playback without the STATE_RECORD_FINISHED write, so the state
            // ends as STATE_READY.
            stopAudioTrack(true)
        }
        speakState.value = STATE_READY
        // stop(true) is used on paths that drop the recording, stop(false) on paths that keep it
        // for listening or sending.
        getSpeakClientInstance().stop(true)
        timerJob?.cancel()
        timerJob = null
    }

    /**
     * Exact complements of each other, including when the state is null, which counts as busy.
     */
    fun isBusy() = speakState.value != STATE_IDLE && speakState.value != STATE_READY
    fun isIdleOrReady() = speakState.value == STATE_IDLE || speakState.value == STATE_READY

    private fun saveHistory(): Boolean {
        if (!historyPendingSave) return false
        historyPendingSave = false
        val histories = getProjectHistories(historyItem.projectId).toMutableList()

        // evict oldest history if the number of reaches max count required
        if (histories.size >= HISTORY_CACHE_COUNT) {
            histories.removeAt(histories.size - 1)
        }
        histories.add(0, historyItem)
        // Succeeds when saveHistories returns a non-negative value.
        return saveHistories(ArrayList(histories)) >= 0
    }

    fun requestWithCallback(callBack: (Boolean, String) -> Unit) {
        loading.value = true
        speakRepository.reqCheckTaskIsSupportExecute(viewModelScope) { query: Boolean, error: String? ->
            loading.value = false
            // A null error reaches the caller as an empty string.
            callBack(query, error ?: "")
        }
    }

    fun requestWithErrorCallback(callBack: (String) -> Unit) {
        loading.value = true
        // Unlike restartSpeak, the raw result code is handed to the caller without showing any
        // toast.
        speakRepository.queryTaskState(viewModelScope) {
            loading.value = false
            callBack(it)
        }
    }
}
