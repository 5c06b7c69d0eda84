/*
 * Drives caching tasks from inside an Android service: each start intent carries a task id and a
 * command, which are resolved against the shared cache's task list and turned into start or pause
 * calls. Starting a task registers progress and state listeners that forward updates to the
 * notifier, and the first running task puts the service in the foreground. The activeTasks list is
 * shared between startTask and those listeners, and when the last task leaves LOADING the service
 * leaves the foreground and stops itself. A restart with a null intent resumes partly cached tasks
 * once the cache is initialised.
 */
package com.valsafen.android.internal.cachecontrol

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.util.Log
import com.valsafen.android.api.ValsaFenGlobal
import com.valsafen.android.api.cache.Cache
import com.valsafen.android.api.cache.CacheStatus
import com.valsafen.android.api.cache.CachingTask
import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.cache.CacheEventTypes
import com.valsafen.android.api.event.cache.CacheStateChangeEvent
import com.valsafen.android.api.event.cache.task.CachingTaskEventTypes
import com.valsafen.android.api.event.cache.task.CachingTaskProgressEvent
import com.valsafen.android.api.event.cache.task.CachingTaskStateChangeEvent
import com.valsafen.android.internal.cache.CachingTaskImpl
import com.valsafen.android.internal.cache.notifications.CacheNotifier
import com.valsafen.android.internal.cachenotify.DownloadNotifier
import com.valsafen.android.internal.flow.LoggerImpl
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The cache defaults to the shared global instance, and the notifier to a download notifier built
 * from that cache's notification builder.
 */
internal class CachingService(
    val service: Service,
    context: Context,
    private val cache: Cache = ValsaFenGlobal.getSharedInstance(context).cache,
    private val notifier: CacheNotifier = DownloadNotifier(context, cache.notificationBuilder)
) {
    /**
     * Tasks currently loading under this service. It is a copy-on-write list because listener
     * callbacks remove entries while startTask adds them, and whether it is empty decides when the
     * service enters and leaves the foreground.
     */
    private val activeTasks: MutableList<CachingTask> = CopyOnWriteArrayList()
    /**
     * Handles each delivery of a start intent: a null intent means the system restarted the
     * service, otherwise the taskId and cacheCommand extras select the task and the action.
     */
    fun onStartCommand(intent: Intent?): Int {
        if (intent == null) {
            startWhenCacheReady()
        } else {
            val taskId = intent.getStringExtra("taskId")
            if (taskId == null || taskId.isEmpty()) {
                if (LoggerImpl.isTagEnabled("THEO_Cache")) {
                    Log.e("THEO_Cache", "onStartCommand called for service without task Id")
                    LoggerImpl.dispatchLog(6, "THEO_Cache", "onStartCommand called for service without task Id")
                }
            }
            // Looks the id up in the cache's task list; an unknown id is only logged and no
            // command runs.
            val impl = cache.tasks.getTaskById(taskId) as CachingTaskImpl?
            if (impl == null) {
                if (LoggerImpl.isTagEnabled("THEO_Cache")) {
                    val message = "onStartCommand called for service with taskId = $taskId but task was not found"
                    Log.e("THEO_Cache", message)
                    LoggerImpl.dispatchLog(6, "THEO_Cache", message)
                }
            } else {
                val command = intent.getStringExtra("cacheCommand")
                handleCommand(impl, command)
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which delivers
        // a null intent and so leads to startWhenCacheReady.
        return Service.START_STICKY
    }

    fun handleCommand(task: CachingTaskImpl, command: String?) {
        // Both notification ids are generated once per task, on the first command it receives, and
        // are reused afterwards so later updates replace the same notifications.
        if (!task.notificationIdsInitialized()) {
            val downloadNotificationId = notifier.generateNotificationId()
            val progressNotificationId = notifier.generateNotificationId()
            task.initializeNotificationIds(downloadNotificationId, progressNotificationId)
        }
        // Only "start" and "pause" act; a start is ignored unless the task is IDLE or ERROR, and
        // any other command only sets up the notification ids.
        if (command == "start") {
            if (isStartable(task.status)) {
                startTask(task)
            }
        } else if (command == "pause") {
            task.pauseInternal()
        }
    }

    /**
     * Listeners are attached before startInternal, so any state change raised during the start is
     * already observed.
     */
    fun startTask(task: CachingTaskImpl) {
        val onTaskProgress = EventListener<CachingTaskProgressEvent> { notifier.onProgress(task) }
        val onTaskStateChange: EventListener<CachingTaskStateChangeEvent> = object : EventListener<CachingTaskStateChangeEvent> {
            override fun handleEvent(event: CachingTaskStateChangeEvent) {
                notifier.onTaskStatusChange(task)
                // Any status other than LOADING ends this run: both listeners detach, the progress
                // notification is cleared and the task stops counting as active; while still
                // LOADING only the status notification is cleared.
                if (task.status !== CachingTaskStatus.LOADING) {
                    task.removeEventListener(CachingTaskEventTypes.CACHING_TASK_PROGRESS, onTaskProgress)
                    task.removeEventListener(CachingTaskEventTypes.CACHING_TASK_STATE_CHANGE, this)
                    activeTasks.remove(task)
                    notifier.clearProgressNotification(task)
                    // The service stays in the foreground while another task is still loading.
                    if (activeTasks.isEmpty()) {
                        // Passing true also removes the foreground notification.
                        service.stopForeground(true)
                        service.stopSelf()
                    }
                } else {
                    notifier.clearStatusNotification(task)
                }
            }
        }

        // start the foreground notification
        if (activeTasks.isEmpty()) {
            // Only the first active task makes the service foreground, using its progress
            // notification id; if the id or the notification is null the service stays in the
            // background. Later tasks only post their progress.
            val notificationId = task.progressNotificationId
            if (notificationId != null) {
                val id = notificationId.toInt()
                val notification = notifier.createProgressNotification(task)
                if (notification != null) {
                    // From Android 14 on, the data-sync foreground service type is passed
                    // explicitly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        service.startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
                    } else {
                        service.startForeground(id, notification)
                    }
                }
            }
        } else {
            notifier.onProgress(task)
        }
        activeTasks.add(task)
        task.addEventListener(CachingTaskEventTypes.CACHING_TASK_PROGRESS, onTaskProgress)
        task.addEventListener(CachingTaskEventTypes.CACHING_TASK_STATE_CHANGE, onTaskStateChange)
        task.startInternal()
    }

    fun pauseTask(task: CachingTaskImpl) {
        task.pauseInternal()
    }

    /**
     * predicate to determine whether or not a CachingTask can be started
     */
    fun isStartable(status: CachingTaskStatus): Boolean {
        // Example: IDLE or ERROR gives true, LOADING gives false.
        return status === CachingTaskStatus.IDLE || status === CachingTaskStatus.ERROR
    }

    /**
     * called when the service is launched with a null intent;
     * in this case, we just try to resume all the unfinished tasks.
     */
    fun startWhenCacheReady() {
        // need to wait until the cache is initialized...
        if (cache.status !== CacheStatus.INITIALISED) {
            // The listener removes itself after the first change that reaches INITIALISED, so
            // tasks are resumed at most once per call.
            cache.addEventListener(
                CacheEventTypes.CACHE_STATE_CHANGE,
                object : EventListener<CacheStateChangeEvent> {
                    override fun handleEvent(event: CacheStateChangeEvent) {
                        if (cache.status === CacheStatus.INITIALISED) {
                            startResumableTasks()
                            cache.removeEventListener(CacheEventTypes.CACHE_STATE_CHANGE, this)
                        }
                    }
                })
        } else {
            startResumableTasks()
        }
    }

    /**
     * start all resumable tasks, which are IDLE or ERROR with some progress recorded (percentageCached > 0);
     */
    fun startResumableTasks() {
        // Matching tasks are collected first and started only after the scan ends. Example: an
        // ERROR task at 40% cached is restarted, an IDLE task at 0% is not.
        val resumable: MutableList<CachingTask> = ArrayList()
        val allTasks = cache.tasks
        for (task in allTasks) {
            val status = task.status
            if (isStartable(status) && task.percentageCached > 0.0) {
                resumable.add(task)
            }
        }
        for (task in resumable) {
            task.start()
        }
    }
}
