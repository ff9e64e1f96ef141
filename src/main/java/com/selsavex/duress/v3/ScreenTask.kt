/*
 * Runs one of three jobs chosen by mode, casting its untyped constructor arguments to the types
 * that branch expects. A mismatch throws ClassCastException. Mode 0 draws event history straight
 * into the activity's views, so it must run on the UI thread. Mode 1 sends a mount command, polls
 * up to 45 seconds for the PC's final status, then passes a message to MountActivity on the UI
 * thread. Other modes check both app passwords, build and queue a netwatch policy for the PC, and
 * reset the setup form on the UI thread. Modes other than 0 make network calls, and mode 1 also
 * sleeps, so both belong on a worker thread.
 */
package com.selsavex.duress.v3

import android.os.SystemClock
import forms.SetupFormViews
import java.security.SecureRandom
import java.time.Instant
import java.time.ZoneId
import java.util.regex.Pattern
import org.json.JSONObject
import storage.SharedPrefsStore

// The meaning of the five values depends on mode: 0 = event history, 1 = mount, else = netwatch setup.
class ScreenTask(
    val context: Any?,
    val payload: Any?,
    val secondary: Any?,
    val time: Any?,
    val lookup: Any?,
    val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                val activity = context as EventHistoryActivity
                val data = payload as List<*>?
                if (!activity.isDestroyed) {
                    // Nothing is drawn once the activity is destroyed, since the job can arrive
                    // after the screen has closed.
                    activity.heading("СОБЫТИЯ", activity::load)
                    // A null payload marks a failed fetch, and then not even the per-device events
                    // are shown.
                    if (data == null) {
                        activity.line("История недоступна. Проверьте связь.")
                    } else {
                        // secondary is read only when payload is non-null, so in that case it must
                        // be a list of (device name, V3Event) pairs.
                        val remote = secondary as ArrayList<*>
                        if (data.isEmpty() && remote.isEmpty()) {
                            activity.line("Событий пока нет")
                        }
                        // time is force-unwrapped wherever a timestamp is formatted, so a null
                        // throws once any remote event has updatedAt or any local entry exists.
                        val instant = time as Instant?
                        if (remote.isNotEmpty()) {
                            activity.label("ПО УСТРОЙСТВАМ · ПОСЛЕДНИЕ")
                            for (stored in remote) {
                                val item = stored as Pair<*, *>
                                val deviceName = item.first as String
                                val event = item.second as V3Event
                                // Unknown kinds fall back to the generic command label.
                                val kind = when (event.kind) {
                                    "duress" -> "Duress"
                                    "veracrypt_dismount" -> "VeraCrypt"
                                    "netwatch" -> "Режим «нет сети»"
                                    "mount" -> "Монтаж тома"
                                    else -> "Команда"
                                }
                                val trigger = AppDefaults.triggerLabel(event.source)
                                // An empty trigger label drops the parenthesised suffix
                                // completely.
                                val sourceSuffix = if (trigger.isEmpty()) "" else " ($trigger)"
                                val updatedAt = event.updatedAt
                                val completedSuffix = if (updatedAt == null) "" else
                                    " · ${ReportFormat.formatTimestamp(updatedAt, instant!!, ZoneId.systemDefault())}"
                                // Order matters: state done with code simulated fails the first
                                // test and lands on NOTE. For example, done with veracrypt_mounted
                                // gives OK, expired gives BAD, and a pending state gives WARN.
                                val level = when {
                                    event.state == "done" && event.code != "simulated" -> GuardLevel.OK
                                    event.state in setOf("error", "expired") -> GuardLevel.BAD
                                    event.state == "done" -> GuardLevel.NOTE
                                    else -> GuardLevel.WARN
                                }
                                // NOTE lines use the fixed colour rather than colorFor.
                                activity.line(
                                    "$deviceName · $kind$sourceSuffix: ${AppDefaults.describeEvent(event)}$completedSuffix",
                                    if (level == GuardLevel.NOTE) -855055 else
                                        AppDefaults.colorFor(level)
                                )
                            }
                            // Reached only when remote events exist but local history is empty,
                            // because the case where both are empty is handled above.
                            if (data.isEmpty()) {
                                activity.line("Сигналов с телефона и часов не было")
                            }
                        }
                        // Local entries follow the per-device block, and this unchecked cast
                        // trusts the payload's element type.
                        for (stored in data as List<HistoryEntry>) {
                            activity.label(
                                if (stored.kind == "netwatch_report") "ЛОКАЛЬНЫЙ ОТЧЁТ · НЕТ СЕТИ" else
                                    "СИГНАЛ · ${AppDefaults.triggerLabel(stored.source)}"
                            )
                            // Each entry's receipt time is formatted relative to the same
                            // reference instant.
                            activity.line(
                                "Получено: ${ReportFormat.formatTimestamp(stored.receivedAt, instant!!, ZoneId.systemDefault())}"
                            )
                            val received = stored.events as ArrayList<*>
                            // An entry with no events shows an unknown-result line and no detail
                            // button.
                            if (received.isEmpty()) {
                                activity.line("Подробные квитанции отсутствуют — результат неизвестен")
                            }
                            for (storedEvent in received) {
                                val event = storedEvent as MonitorEvent
                                val ReportParserDescribeEvent_event_monitorevent =
                                    ReportParser.describeEvent(event)
                                // Matches the remote mapping, except that netwatch_report events
                                // are always NOTE whatever their state.
                                val clientLevel = when {
                                    event.kind == "netwatch_report" -> GuardLevel.NOTE
                                    event.state == "done" && event.code != "simulated" -> GuardLevel.OK
                                    event.state in setOf("error", "expired") -> GuardLevel.BAD
                                    event.state == "done" -> GuardLevel.NOTE
                                    else -> GuardLevel.WARN
                                }
                                // A null deviceId gives "ПК не указан". An id missing from lookup,
                                // or whose name is blank, falls back to the label with the id's
                                // first 8 characters.
                                val deviceName = event.deviceId?.let { id ->
                                    @Suppress("UNCHECKED_CAST")
                                    val name = (lookup as Map<String, String?>)[id]?.takeUnless { it.isBlank() }
                                    name ?: "ПК ${id.take(8)} (нет в списке)"
                                } ?: "ПК не указан"
                                activity.line(
                                    "$deviceName · ${ReportParserDescribeEvent_event_monitorevent}",
                                    if (clientLevel == GuardLevel.NOTE) -855055 else
                                        AppDefaults.colorFor(clientLevel)
                                )
                                activity.line(ReportParser.describeSelfDelete(event))
                                // Each event gets its own button, and the listener captures that
                                // event so the details match the row.
                                activity.content.addView(
                                    activity.ui.button("Квитанции и этапы", false).apply {
                                        setOnClickListener { activity.showReceiptDetails(event) }
                                    }
                                )
                            }
                        }
                    }
                }
            }
            1 -> {
                val config = context as V3Config
                val deviceId = payload as String
                val request = secondary as MountRequest
                // Any exception inside becomes the generic unconfirmed message, including a failed
                // request, a missing event key, a malformed id or an interrupted sleep.
                val result = try {
                    val client = DuressApiClient(config.server, config.token)
                    val accepted = client.mount(deviceId, request.volume, request.letter, request.passwordB64)
                    // require throws IllegalArgumentException, which the catch below turns into
                    // the same unconfirmed message as any other failure.
                    require(accepted.isSuccess)
                    val eventId = JSONObject(accepted.body).getString("event")
                    // The returned id must be exactly 32 lowercase hex characters before it is
                    // used for polling.
                    require(Pattern.compile("[0-9a-f]{32}").matcher(eventId).matches())
                    // elapsedRealtime is monotonic, so changes to the wall clock cannot stretch or
                    // shorten the 45-second window.
                    val deadline = SystemClock.elapsedRealtime() + 45_000L
                    var status: JSONObject? = null
                    // Poll until the PC reports a final state; no status counts once the deadline passes.
                    while (true) {
                        // The deadline is checked before each request, so once time runs out the
                        // loop stops fetching and the result falls to the queued message.
                        if (SystemClock.elapsedRealtime() >= deadline) {
                            status = null
                            break
                        }
                        status = client.getEvent(eventId)
                        // A reply counts only if it echoes this event id, has kind mount and is in
                        // a terminal state. Anything else, null included, keeps polling.
                        if (
                            status != null &&
                            status.optString("id") == eventId &&
                            status.optString("kind") == "mount" &&
                            status.optString("state") in setOf("done", "error", "expired")
                        ) break
                        // At 1.5 seconds per wait, at most about 30 polls fit in 45 seconds, and
                        // fewer when requests are slow.
                        Thread.sleep(1_500)
                    }
                    when {
                        // A done state with any code other than simulated or veracrypt_mounted
                        // falls to the else message.
                        status?.optString("state") == "done" &&
                            status?.optString("code") == "simulated" ->
                            "Имитация: том не подключался"
                        status?.optString("state") == "done" &&
                            status?.optString("code") == "veracrypt_mounted" ->
                            "Том подключён как ${request.letter}:"
                        status?.optString("state") == "error" ->
                            "ПК сообщил об ошибке монтажа. Проверьте пароль, букву и состояние VeraCrypt."
                        status?.optString("state") == "expired" ->
                            "Срок команды истёк, монтаж не подтверждён"
                        else ->
                            "Команда в очереди; монтаж пока не подтверждён ПК. Проверьте состояние перед повторной отправкой."
                    }
                } catch (error: Exception) {
                    "Не удалось подтвердить монтаж. Проверьте состояние ПК перед повторной отправкой."
                }
                val activity = time as MountActivity
                val views = lookup as VolumePickerView
                // finishAttempt touches views, so it is posted to the UI thread, and it receives
                // the message whatever the outcome.
                activity.runOnUiThread {
                    activity.finishAttempt(views, result)
                }
            }
            else -> {
                val activity = context as NetwatchSetupActivity
                val inputs = payload as CleanupInputs
                val config = secondary as V3Config
                val deviceId = time as String
                // The block yields the status text for the form. Validation failures carry their
                // own text through IllegalArgumentException, which require also throws.
                val error = try {
                    val auth = SharedPrefsStore(
                        activity,
                        "duress_v3_auth",
                        "AXM.Duress.V3.Auth"
                    )
                    val mainPassword = inputs.main
                    val duressPassword = inputs.duress
                    // Both passwords must be recognised by the app, the main one as FULL and the
                    // duress one as DECOY. Swapped or unknown passwords are rejected before any
                    // network call.
                    val mainPasswordRole = AppDefaults.detectPasswordRole(auth, mainPassword)
                    val duressPasswordRole = AppDefaults.detectPasswordRole(auth, duressPassword)
                    if (
                        mainPasswordRole != LockMode.FULL ||
                        duressPasswordRole != LockMode.DECOY
                    ) throw IllegalArgumentException("Введите действующие пароли приложения")

                    val client = DuressApiClient(config.server, config.token)
                    val device = client.getDevice(deviceId)
                    // A null device gives empty lists, so it fails the capability check below with
                    // that message.
                    val apps = device?.selections ?: emptyList()
                    val currentMode = device?.capabilities ?: emptyList()

                    if (!currentMode.contains("netwatch")) throw IllegalArgumentException(
                        "ПК пока не поддерживает режим нет сети"
                    )
                    // This message reaches the form through the IllegalArgumentException catch.
                    require(apps.isNotEmpty()) { "Сначала сохраните действия этого ПК" }

                    val seconds = inputs.seconds
                    val appsJson = AppDefaults.appsToJson(apps)
                    // A fresh 16-byte salt and a fresh key pair are generated for every policy.
                    val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
                    val policyMap = AppDefaults.buildPolicyMap(
                        seconds, appsJson, mainPassword, duressPassword, salt, KeyWrapper.INSTANCE.generateKeyPair(SecureRandom())
                    )

                    // This runs before the send, so the source is remembered even when
                    // configureNetwatch fails or throws.
                    NetwatchArmStore.rememberArmedSource(activity, config, deviceId)

                    // Only acceptance of the request is checked here, and the PC's own receipt is
                    // shown later in devices.
                    val accepted = client.configureNetwatch(deviceId, policyMap).isSuccess

                    if (accepted) {
                        "Настройка в очереди. Дождитесь квитанции ПК в устройствах."
                    } else {
                        "Не удалось отправить"
                    }
                } catch (error: IllegalArgumentException) {
                    // Uses the message from the throw site, or a generic prompt when it is null.
                    error.message ?: "Проверьте ввод"
                } catch (error: Exception) {
                    "Не удалось отправить"
                }

                val controlsValue = lookup as SetupFormViews
                // The form is reset on every outcome: the password fields are cleared, save is
                // re-enabled and the status text is set.
                activity.runOnUiThread {
                    controlsValue.noPasswords()
                    controlsValue.saveAction.isEnabled = true
                    controlsValue.deviceStatus.text = error
                }
            }
        }
    }
}
