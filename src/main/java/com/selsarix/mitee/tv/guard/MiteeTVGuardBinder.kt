/*
 * Binds this app to a separate guard system app's service over AIDL and answers configuration
 * questions from that app's manifest meta-data. initGuardBinding starts a bind and registers a
 * package-install receiver. The connection callback stores the GuardService proxy in guardService,
 * links a death recipient, announces the app as fronted and reports the DID. Binder death, a guard
 * install or replace broadcast, and onAppFronted with no proxy all lead back to bindGuardService,
 * which also resets the audio quality from guard meta-data. Every remote call goes through the
 * shared guardService field and yields null or false when it is unset or the call throws.
 */
package com.selsarix.mitee.tv.guard

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder
import android.os.Process
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log

import com.selsarix.miitee.aidl.GuardService
import com.selsarix.mitee.config.AppInfo
import com.selsarix.mitee.http.utils.ThreadUtils
import com.selsarix.mitee.tv.MiteeTVApp
import com.selsarix.mitee.tv.did.DeviceIdProvider
import com.selsarix.mitee.tv.utils.DeviceTypeChecker
import com.selsarix.mitee.tv.utils.SystemUtils
import com.selsarix.mitee.user.AppContextProvider

import java.io.BufferedReader
import java.io.InputStreamReader

/** 守护 System App 的绑定与接口。 */
class MiteeTVGuardBinder {
    /**
     * All state lives in the companion, so there is one connection, one receiver and one proxy per
     * process, shared by every caller.
     */
    companion object {
        private val TAG = "MiteeTV"

        /** 守护系统应用包名。 */
        private const val GUARD_PACKAGE = "com.selsarix.miitee.guard"

        /** 守护系统 Service 的 Action，绑定入口。 */
        private const val GUARD_SERVICE_ACTION = "miitee.action.guard.tv.service"

        /**
         * This is a single instance, so the object passed to bindService is the same one that
         * unbindService releases in onBindingDied.
         */
        private val serviceConnection: ServiceConnection = object : ServiceConnection {
            /** 处理Service Connected 相关逻辑。 *
                @param name 组件名。 *
                @param binder 守护服务的 Binder。 *
                @return 无返回值，通过控制流完成状态更新或副作用执行。 */
            override fun onServiceConnected(name: ComponentName, binder: IBinder) {
                Log.d(TAG, "++ bind GuardService onServiceConnected : $name")

                // asInterface wraps the raw binder in the GuardService proxy. From here on, every
                // other member reads this field to decide whether the guard is reachable.
                guardService = GuardService.Stub.asInterface(binder)
                try {
                    // linkToDeath throws RemoteException if the guard process is already gone. The
                    // catch below then skips the fronted notice and the DID report, while
                    // guardService stays set until a disconnect callback clears it.
                    binder.linkToDeath(deathRecipient, 0)
                    // 绑定成功后通知守护侧应用已到前台。
                    Log.d(TAG, "call onMiteeAppFronted")
                    guardService?.onMiteeAppFronted()

                    // 上报 DID 给守护侧。
                    val did = DeviceIdProvider.obtainDid()
                    // An empty DID is not sent. This block repeats what reportDid does.
                    if (!TextUtils.isEmpty(did)) {
                        val params = hashMapOf<String, String>()
                        params["did"] = did
                        // The reply map is ignored here; only the delivery matters.
                        requestGuardData(params)
                    }
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }

            /** 处理Service Disconnected 相关逻辑。 *
                @param name 组件名。 *
                @return 无返回值，通过控制流完成状态更新或副作用执行。 */
            override fun onServiceDisconnected(name: ComponentName) {
                // Only the proxy is cleared and the binding stays registered, so the system
                // reconnects through onServiceConnected if the guard service comes back.
                Log.d(TAG, "-- bind GuardService onServiceDisconnected : $name")
                // 连接断开后清空代理对象。
                guardService = null
            }

            /** 处理Binding Died 相关逻辑。 *
                @param name 组件名。 *
                @return 无返回值，通过控制流完成状态更新或副作用执行。 */
            override fun onBindingDied(name: ComponentName) {
                Log.d(TAG, "-- bind GuardService onBindingDied : $name")
                // 绑定失败后清空代理对象。
                guardService = null
                // The dead binding is released and nothing is rebound here. A new connection waits
                // for onAppFronted, the install receiver or the death recipient.
                AppContextProvider.appContext.unbindService(this)
            }
        }

        /**
         * Fires when the guard process dies after linkToDeath succeeded, and only delegates to
         * onBinderDied.
         */
        private val deathRecipient: IBinder.DeathRecipient = IBinder.DeathRecipient {
            onBinderDied()
        }

        /** Handles Binder Died: rebinds after a delay. *
            @return Unit *
            @see MiteeTVGuardBinder */
        private fun onBinderDied() {
            Log.d(TAG, "bind GuardService death callback binderDied")
            // The rebind is deferred through ThreadUtils.runDelayed with 3000 as the delay
            // argument. rebindGuard then runs the full bindGuardService path, including the
            // install check and the audio-quality reset.
            ThreadUtils.runDelayed(3000, this::rebindGuard)
        }

        /** Handles Rebind Guard. *
            @return Unit *
            @see MiteeTVGuardBinder */
        private fun rebindGuard() {
            bindGuardService()
        }

        /**
         * Registered only by registerInstallReceiver on the application context, so it reacts to
         * guard installs and updates for the life of the process.
         */
        private val installReceiver: BroadcastReceiver = object : BroadcastReceiver() {
            /** 处理接收。 *
                @param context 上下文对象，用于资源访问与系统服务调用。 *
                @param intent 包安装/替换广播。 *
                @return 无返回值，通过控制流完成状态更新或副作用执行。 */
            override fun onReceive(context: Context, intent: Intent) {
                if (Intent.ACTION_PACKAGE_ADDED == intent.action || Intent.ACTION_PACKAGE_REPLACED == intent.action) {
                    val pkg = intent.dataString
                    Log.d(TAG, "appInstallerReceiver onReceive: ${intent.action}, pkg=$pkg")
                    var realPkg = ""
                    // 去掉 "package:" 前缀
                    if (pkg != null && pkg.length > 8) {
                        // The data string has the form "package:<name>", and "package:" is 8
                        // characters, so "package:com.selsarix.miitee.guard" becomes
                        // "com.selsarix.miitee.guard". Strings of 8 characters or fewer are kept
                        // whole.
                        realPkg = pkg.substring(8)
                        Log.d(TAG, "real pkg=$realPkg")
                    } else {
                        // A null data string yields an empty name, which never matches
                        // GUARD_PACKAGE.
                        realPkg = pkg ?: ""
                    }
                    // 守护应用安装/替换后延迟绑定。
                    if (GUARD_PACKAGE == realPkg) {
                        Log.d(TAG, "receive guard app installed, start delay bind.")
                        // this@Companion is needed because a bare this here is the
                        // BroadcastReceiver. The bind is delayed by the same 3000 argument used
                        // after binder death.
                        ThreadUtils.runDelayed(3000, this@Companion::bindGuardService)
                    }
                }
            }
        }

        /**
         * Non-null only between onServiceConnected and a disconnect or binding-died callback.
         * Writes are private to the companion.
         */
        var guardService: GuardService? = null
            private set

        /** 处理注册Install Receiver 相关逻辑。 *
            @return 无返回值，通过控制流完成状态更新或副作用执行。 */
        private fun registerInstallReceiver() {
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_PACKAGE_ADDED)
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED)
            // Package added and replaced broadcasts carry a package: URI, so without this scheme
            // the filter would not match them.
            filter.addDataScheme("package")
            AppContextProvider.appContext.registerReceiver(installReceiver, filter)
        }

        /** 绑定守护服务，并按守护配置设置音质。 *
            @return 无返回值，通过控制流完成状态更新或副作用执行。 */
        private fun bindGuardService() {
            val isInstalled = isGuardInstalled
            Log.d(
                TAG,
                "call start bind guard service, isGuardExist=$isInstalled guardService=$guardService"
            )
            // When the guard is absent, no bind is attempted and the connection callbacks never
            // fire. guardService then stays null and every remote query falls back to null or
            // false.
            if (isInstalled) {
                // channel is only logged; nothing else reads it.
                val channel = getMetaDataValue(
                    AppContextProvider.appContext,
                    GUARD_PACKAGE,
                    "guard_channel"
                )
                Log.d(TAG, "get guard_channel=$channel")

                // setPackage makes the intent explicit, limiting the bind to the guard app's
                // service that handles this action.
                val intent = Intent().also {
                    it.setPackage(GUARD_PACKAGE)
                    it.action = GUARD_SERVICE_ACTION
                }
                try {
                    // BIND_AUTO_CREATE 允许系统在必要时自动拉起守护服务进程。
                    AppContextProvider.appContext
                        .bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
                } catch (e: Exception) {
                    // Exceptions from bindService, such as a SecurityException, are logged and
                    // swallowed. The audio-quality step below still runs.
                    Log.d(TAG, "bind guard service error : $e")
                }
            }

            // 默认音质为 2，守护配置可改为 MUSIC(3) 或 SPEECH(1)。
            AppInfo.setAudioQuality(2)
            // Runs whether or not the guard is installed. Without the guard, getMetaDataValue
            // catches NameNotFoundException and returns null, so quality stays at the default set
            // above. Any unrecognised string leaves that default too.
            val audioQuality = getGuardConfig(AppContextProvider.appContext, "trtc_audio_quality")
            Log.d(MiteeTVApp.logTag, "get guard config trtc_audio_quality=$audioQuality")
            if (audioQuality != null) {
                if ("TRTC_AUDIO_QUALITY_MUSIC" == audioQuality) {
                    AppInfo.setAudioQuality(3)
                } else if ("TRTC_AUDIO_QUALITY_SPEECH" == audioQuality) {
                    AppInfo.setAudioQuality(1)
                }
            }
        }


        /** 初始化Guard Binding。 *
            @return 无返回值，通过控制流完成状态更新或副作用执行。 */
        fun initGuardBinding() {
            Log.d(TAG, "init bind guard")
            bindGuardService()
            // The receiver is registered after the first bind attempt, so a guard installed later
            // triggers its own delayed bind.
            registerInstallReceiver()
        }

        /** 判断Unsupported。 *
            @return 条件是否满足或状态是否成立。 */
        val isUnsupported: Boolean
            /** 判断Unsupported。 *
                @see MiteeTVGuardBinder */
            get() = false


        /** 获取Guard 信息。 *
            @return 守护服务返回的信息，未连接或失败时为 null。 */
        val guardInfo: String?
            /** 获取Guard 信息。 *
                @see MiteeTVGuardBinder */
            get() {
                try {
                    // status is a remote call. A RemoteException or any other exception lands in
                    // the catch and yields null, the same result as having no connection.
                    return guardService?.status
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return null
            }

        /** 判断是否Guard Ready。 *
            @return 条件是否满足或状态是否成立。 */
        val isGuardReady: Boolean
            /** 判断是否Guard Ready。 *
                @see MiteeTVGuardBinder */
            get() {
                try {
                    // True only when connected and the guard itself reports ready; a failed remote
                    // call reads as not ready.
                    if (guardService != null && guardService!!.isReady) {
                        return true
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return false
            }

        /** 判断是否Guard Service Connected。 *
            @return 条件是否满足或状态是否成立。 */
        val isGuardServiceConnected: Boolean
            /** 判断是否Guard Service Connected。 *
                @see MiteeTVGuardBinder */
            get() {
                // This reflects only the stored proxy, not a live check. It can stay true after
                // the guard dies, until onServiceDisconnected or onBindingDied clears the field.
                return guardService != null
            }

        /** 判断是否Guard Installed。 *
            @return 条件是否满足或状态是否成立。 */
        val isGuardInstalled: Boolean
            /** 判断是否Guard Installed。 *
                @see MiteeTVGuardBinder */
            get() = try {
                // getPackageInfo throws NameNotFoundException when the guard is absent, and the
                // catch turns that into false.
                val packageInfo = AppContextProvider.appContext.packageManager.getPackageInfo(
                    GUARD_PACKAGE,
                    0
                )
                val uid = packageInfo?.applicationInfo?.uid
                Log.d(
                    TAG,
                    "query guard exist, pkgInfo=$packageInfo, uid=$uid, system_uid=${Process.SYSTEM_UID}, ver=${packageInfo?.versionName}"
                )
                // There are two ways to count as installed: the guard runs under the system uid,
                // or the package exists and SystemUtils.isSystemApp() returns true. Failing both
                // means no bind ever happens.
                if (packageInfo != null && packageInfo.applicationInfo.uid == Process.SYSTEM_UID) {
                    true
                } else {
                    (packageInfo != null && SystemUtils.isSystemApp())
                }
            } catch (e: java.lang.Exception) {
                false
            }

        /** 判断Lite Rooms Mode。 *
            @return 条件是否满足或状态是否成立。 */
        val isLiteRoomsMode: Boolean
            /** 判断Lite Rooms Mode。 *
                @see MiteeTVGuardBinder */
            get() {
                // A missing guard means lite mode. With the guard present, only a
                // miitee_rooms_flag of exactly "lite" does, and a missing flag gives false.
                if (!this.isGuardInstalled) {
                    return true
                }
                try {
                    val meetingTvFlag = getMetaDataValue(
                        AppContextProvider.appContext,
                        GUARD_PACKAGE,
                        "miitee_rooms_flag"
                    )
                    Log.d(TAG, "query guard miitee_rooms_flag=$meetingTvFlag")
                    return "lite" == meetingTvFlag
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return false
            }

        /** 判断是否支持Ble。 *
            @return 条件是否满足或状态是否成立。 */
        val isBleSupported: Boolean
            /** 判断是否支持Ble。 *
                @see MiteeTVGuardBinder */
            get() {
                // TV devices report BLE support without consulting the guard. Elsewhere the
                // guard's support_ble meta-data must read exactly "true"; because getMetaDataValue
                // stringifies values, a boolean true in the manifest also passes.
                if (DeviceTypeChecker.isTvDevice()) {
                    return true
                }
                try {
                    val supportFlag = getMetaDataValue(
                        AppContextProvider.appContext,
                        GUARD_PACKAGE,
                        "support_ble"
                    )
                    Log.d(TAG, "query guard support_ble_flag=$supportFlag")
                    return "true" == supportFlag
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return false// default not support
            }

        /** 判断是否有Need Tv Privacy。 *
            @return 条件是否满足或状态是否成立。 */
        val hasNeedTvPrivacy: Boolean
            /** 判断是否有Need Tv Privacy。 *
                @see MiteeTVGuardBinder */
            get() {
                // With the guard installed, its need_tv_privacy meta-data decides, and a missing
                // entry means false. With no guard, privacy is needed on non-TV devices and not on
                // TV devices.
                if (isGuardInstalled) {
                    try {
                        val info = getMetaDataValue(
                            AppContextProvider.appContext,
                            GUARD_PACKAGE,
                            "need_tv_privacy"
                        )
                        Log.d(TAG, "query guard need_tv_privacy=$info")
                        return "true" == info
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return false
                } else {
                    return !DeviceTypeChecker.isTvDevice()
                }
            }

        /** 处理触发上报AppFronted。 *
            @return 无返回值，通过控制流完成状态更新或副作用执行。 */
        fun onAppFronted() {
            Log.d(TAG, "onMiteeAppFronted, guardService=$guardService")
            // With no proxy, the app binds instead. onServiceConnected then sends
            // onMiteeAppFronted itself, so the notice still arrives once the connection is up.
            if (guardService == null) {
                bindGuardService()
            } else {
                try {
                    guardService?.onMiteeAppFronted()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /** 处理请求Guard Data。 *
            @param params 业务参数或请求参数对象。 *
            @return 守护服务返回的数据，未连接或失败时为 null。 */
        fun requestGuardData(params: Map<String, String>): Map<String, String>? {
            try {
                // The AIDL result is cast unchecked to Map<String, String>. A null proxy, a null
                // reply and a thrown exception all return null, so callers cannot tell them apart.
                @Suppress("UNCHECKED_CAST")
                return guardService?.sendData(params) as Map<String, String>?
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /** 处理上报Did。 *
            @param did Did 参数，输入值 *
            @return 无返回值，通过控制流完成状态更新或副作用执行。 */
        fun reportDid(did: String?) {
            if (!TextUtils.isEmpty(did)) {
                val params = hashMapOf<String, String>()
                // isEmpty has already excluded null, so the !! cannot throw here.
                params["did"] = did!!
                requestGuardData(params)
            }
        }

        /** 获取守护应用版本名。 *
            @return 版本名，未安装或失败时为 null。 */
        fun guardVerName(): String? {
            // The install check runs first, so a guard that fails it returns null even if the
            // package exists.
            if (isGuardInstalled) {
                try {
                    return AppContextProvider.appContext.packageManager.getPackageInfo(
                        GUARD_PACKAGE,
                        0
                    )?.versionName
                } catch (e: Exception) {
                }
            }
            return null
        }

        /** 读取守护应用的 Raw Resource。 *
            @param name 资源名参数，用于定位目标资源。 *
            @return 资源文本，找不到或失败时为空串。 */
        fun readRawResource(name: String): String {
            try {
                // Resources are read through a context created for the guard package, and raw
                // entries are looked up by name at runtime.
                val packageContext =
                    AppContextProvider.appContext.createPackageContext(
                        GUARD_PACKAGE,
                        Context.CONTEXT_IGNORE_SECURITY
                    )
                val resources = packageContext.resources
                val resId = resources?.getIdentifier(name, "raw", GUARD_PACKAGE)
                Log.d(TAG, "*** getIdentifier R.raw.$name, resId=$resId")
                // getIdentifier returns 0 for an unknown name. Both that and a null resources
                // object yield an empty string.
                if (resId == null || resId == 0) {
                    return ""
                }
                try {
                    val inputStream = packageContext.resources.openRawResource(resId)

                    // use closes the reader even though readText's result is returned from inside
                    // the block; the whole resource is decoded as UTF-8.
                    BufferedReader(
                        InputStreamReader(inputStream, Charsets.UTF_8)
                    ).use { reader ->
                        return reader.readText()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    return ""
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return ""
            }
        }

        /** 读取守护应用的 meta-data 配置。 *
            @param context 上下文参数（查询始终使用应用 Context）。 *
            @param key key 参数，输入值 *
            @return meta-data 值，不存在时为 null。 */
        fun getGuardConfig(context: Context, key: String?): String? {
            return getMetaDataValue(AppContextProvider.appContext, GUARD_PACKAGE, key)
        }

        /** 获取Meta Data 数据。 *
            @param context 上下文对象，用于资源访问与系统服务调用。 *
            @param packageName 目标包名 *
            @param key key 参数，输入值 *
            @return meta-data 值，不存在或包未找到时为 null。 */
        fun getMetaDataValue(context: Context, packageName: String, key: String?): String? {
            try {
                val appInfo = context.packageManager.getApplicationInfo(
                    packageName,
                    PackageManager.GET_META_DATA
                )
                if (appInfo != null) {
                    if (appInfo.metaData != null) {
                        if (appInfo.metaData.containsKey(key)) {
                            // The value is converted with toString, so manifest integers and
                            // booleans come back as text; for example, boolean true becomes
                            // "true". A key mapped to null yields the text "null".
                            return appInfo.metaData[key].toString()
                        }
                    }
                }
            } catch (nameNotFoundException: PackageManager.NameNotFoundException) {
                // Only NameNotFoundException is caught here; other exceptions reach the caller.
                nameNotFoundException.printStackTrace()
            }
            return null
        }

        /** 调用方使用的名字，对应上面已有的成员。 */
        fun bind() = initGuardBinding()

        /**
         * Setting did stores it and immediately sends it to the guard via reportDid. With no
         * connection the send is dropped and not repeated later, because onServiceConnected
         * reports DeviceIdProvider.obtainDid() rather than this field.
         */
        var did: String? = null
            set(value) {
                field = value
                reportDid(value)
            }

        /**
         * This function and the five that follow forward their map unchanged to requestGuardData
         * and return its reply, or null.
         */
        fun sendMap(params: Map<String, String>) = requestGuardData(params)

        fun sendGuardMessage(params: Map<String, String>) = requestGuardData(params)

        fun sendMessage(params: Map<String, String>) = requestGuardData(params)

        fun notifyGuard(params: Map<String, String>) = requestGuardData(params)

        fun invokeGuard(params: Map<String, String>) = requestGuardData(params)

        fun request(params: Map<String, String>) = requestGuardData(params)

        fun getGuardVersion() = guardVerName()

        fun isGuardAvailable() = isGuardReady

        fun getConfig(key: String?) = getGuardConfig(AppContextProvider.appContext, key)

        fun getValue(key: String?) = getGuardConfig(AppContextProvider.appContext, key)

        fun isGuardEnabled() = isGuardInstalled

        /**
         * isUnsupported's getter always returns false, so this is always true.
         */
        fun isMiteeModeSupported() = !isUnsupported

        fun isGuardConnected() = isGuardServiceConnected

        fun isBinded() = isGuardServiceConnected

        /**
         * Both this and getServiceConnection return guardInfo, the guard's status string or null.
         */
        fun getTopActivity() = guardInfo

        fun getServiceConnection() = guardInfo

        /** 待机状态由守护侧回答，与 getAdb/setAdb 同样的请求形式。 */
        fun isInStandbyMode() = "1" == requestGuardData(mapOf("getStandby" to ""))?.get("standby_state")

        /**
         * Sends setStandby with value "0" and returns the guard's reply map, or null without a
         * connection. isInStandbyMode above treats any standby_state other than "1", including no
         * reply, as false.
         */
        fun exitStandbyMode() = requestGuardData(mapOf("setStandby" to "0"))

        /** 判断是否支持Touch Screen。 *
            @return 条件是否满足或状态是否成立。 */
        val isTouchScreenEnabled: Boolean
            /** 判断是否支持Touch Screen。 *
                @see MiteeTVGuardBinder */
            get() {
                // Touch screen counts as disabled when no guard is installed, and when the
                // touch_screen meta-data is missing or is not exactly "true".
                if (isGuardInstalled) {
                    try {
                        val info = getMetaDataValue(
                            AppContextProvider.appContext,
                            GUARD_PACKAGE,
                            "touch_screen"
                        )
                        Log.d(TAG, "query guard touch_screen=$info")
                        return "true" == info
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return false
                    // default is false
                }
                return false
            }
    }
}
