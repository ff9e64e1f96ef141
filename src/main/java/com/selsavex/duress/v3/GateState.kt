/*
 * Checks a signed update feed for the phone app, downloads and verifies the release, and hands it
 * to the Android package installer, with a background job to repeat the check. checkForUpdates
 * serializes runs on one worker thread guarded by the running flag, and runUpdateCheck does all
 * network, verification and session work there. Every step records its outcome as a Russian status
 * string in the "duress_phone_updates" preferences, which also hold the open session id and the
 * expected version, signer and hash. After the installer reports back, finishInstall compares the
 * installed package with those saved values before clearing them.
 */
package com.selsavex.duress.v3

import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.PackageManager
import android.os.Build
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern
import org.json.JSONObject
import crypto.KeyParams
import crypto.ServicesConstraints
import crypto.ServicesRegistrar
import crypto.SignatureBuffer

object GateState {
    /**
     * The one job id that scheduleUpdateJob both schedules and cancels, so there is never more
     * than one periodic check.
     */
    private const val JOB_ID = 360018
    /**
     * 24 hours in milliseconds (86,400,000); a fresh "updated to" status is kept this long instead
     * of being overwritten by a routine "checked at" message.
     */
    private const val STATUS_TTL_MS = 24L * 60L * 60L * 1000L
    /**
     * Set while a check is queued or running; compareAndSet in checkForUpdates turns a second
     * concurrent request into an immediate onDone.
     */
    val running = AtomicBoolean(false)
    val executor = Executors.newSingleThreadExecutor()
    /**
     * True if either the "enabled" or the "auto" flag is set, so turning auto-update on also keeps
     * plain checks on.
     */
    fun isUpdatesEnabled(context: Context): Boolean = context.getSharedPreferences("duress_phone_updates", Context.MODE_PRIVATE).getBoolean("enabled", true) || isAutoUpdateEnabled(context)
    @JvmStatic fun isAutoUpdateEnabled(context: Context): Boolean = context.getSharedPreferences("duress_phone_updates", Context.MODE_PRIVATE).getBoolean("auto", true)

    /**
     * A manual call skips the enabled check; onDone runs exactly once on every path, either inline
     * when the call is skipped or on the worker thread after the check.
     */
    @JvmStatic @JvmOverloads fun checkForUpdates(context: Context, manual: Boolean = false, shouldContinue: () -> Boolean = { true }, onDone: () -> Any? = {}) {
        val app = context.applicationContext
        if (!manual && !isUpdatesEnabled(app)) {
            onDone()
            return
        }
        if (!running.compareAndSet(false, true)) {
            onDone()
            return
        }
        executor.execute {
            try {
                // require failures surface as IllegalArgumentException and get the generic failure
                // status; only UpdateVerificationException puts its own reason into the status.
                runUpdateCheck(app, manual, shouldContinue)
            } catch (e: UpdateVerificationException) {
                setStatus(app, "Обновление отклонено: ${e.message}")
            } catch (e: Throwable) {
                setStatus(app, "Не удалось проверить обновление")
            } finally {
                running.set(false)
                onDone()
            }
        }
    }

    fun runUpdateCheck(
        context: Context,
        manual: Boolean,
        shouldContinue: () -> Boolean,
    ) {
        if (SignalDeliveryService.isPending()) {
            setStatus(context, "Проверка отложена до завершения сигнала")
            return
        }
        // Signing certificates are requested here because getSignerHashes compares them with the
        // feed and the downloaded archive later.
        val installed = context.packageManager.getPackageInfo(context.packageName, if (Build.VERSION.SDK_INT >= 28) PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES)
        val installedCode = if (Build.VERSION.SDK_INT >= 28) installed.longVersionCode else installed.versionCode.toLong()
        val prefs = context.getSharedPreferences("duress_phone_updates", Context.MODE_PRIVATE)
        val existingSession = prefs.getInt("session", -1)
        // With no stored id the lookup uses -1, which matches no session, so session is null.
        val session = context.packageManager.packageInstaller.getSessionInfo(existingSession)
        val sessionAge = System.currentTimeMillis() - prefs.getLong("session_at", 0L)
        // A recent install session is still waiting for its result
        if (session != null && sessionAge < 30L * 60L * 1000L) return
        // A session older than 30 minutes is treated as stale: it is abandoned and its keys
        // cleared so a new install can start.
        session?.let { runCatching { context.packageManager.packageInstaller.abandonSession(existingSession) } }
        prefs.edit().remove("session").remove("confirmation").apply()
        val connection = openConnection("https://updates.example/duress/updates/admin/phone.json")
        val body = try {
            require(connection.responseCode == 200)
            connection.inputStream.use { input ->
                val output = ByteArrayOutputStream()
                val chunk = ByteArray(1024)
                while (true) {
                    val read = input.read(chunk)
                    if (read < 0) break
                    // Caps the feed at 8192 bytes while reading: with 8000 bytes buffered and a
                    // 1024-byte read, 9024 exceeds the cap and the read fails.
                    require(output.size() + read <= 8192)
                    output.write(chunk, 0, read)
                }
                output.toString("UTF-8")
            }
        } finally { connection.disconnect() }
        require(body.length <= 8192)
        val json = JSONObject(body)
        // The feed must contain exactly these six keys; an extra or missing key rejects it.
        require(json.keys().asSequence().toSet() == setOf("version_code", "version", "sha256", "url", "certificate_sha256", "signature"))
        // Accepts integer codes 1 to 999999999; "0", a leading zero or a decimal such as 5.0 fail
        // the pattern.
        require((json.get("version_code") as? Number)?.let { number -> Pattern.compile("[1-9][0-9]{0,8}").matcher(number.toString()).matches() } == true)
        // The URL is not free: for version_code 42 it must be exactly the releases path ending in
        // phone-42.apk.
        require(json.getString("url") == "https://updates.example/duress/updates/admin/releases/phone-${json.getLong("version_code")}.apk")
        val latestCode = json.getLong("version_code")
        val latestVersion = json.getString("version")
        val latestSha = json.getString("sha256")
        val certificateSha = json.getString("certificate_sha256")
        val signature = json.getString("signature")
        val downloadUrl = json.getString("url")
        // Requires three numeric parts, so "3.16.2" passes and "3.16" does not.
        require(Pattern.compile("[0-9]{1,4}\\.[0-9]{1,4}\\.[0-9]{1,4}").matcher(latestVersion).matches())
        require(Pattern.compile("[0-9a-f]{64}").matcher(latestSha).matches())
        require(Pattern.compile("[0-9a-f]{64}").matcher(certificateSha).matches())
        // The signature must decode to 64 bytes.
        require(Base64.getDecoder().decode(signature).size == 64)
        // Rebuilds the signed bytes as a tag line plus compact JSON with keys in alphabetical
        // order; the signature covers this exact text, so changing key order, spacing or escaping
        // breaks verification.
        val message = buildString {
            append("EXAMPLE_DURESS_PHONE_UPDATE_V1")
            append('\n')
            append("{\"certificate_sha256\":\"")
            append(certificateSha)
            append("\",\"sha256\":\"")
            append(latestSha)
            append("\",\"url\":\"")
            append(downloadUrl)
            append("\",\"version\":\"")
            append(latestVersion)
            append("\",\"version_code\":")
            append(latestCode)
            append('}')
        }.toByteArray(Charsets.UTF_8)
        // Ed25519 check of the feed against the built-in public key
        val verified = try {
            // Any exception while decoding or verifying turns into verified = false rather than
            // escaping.
            val publicKey = Base64.getDecoder().decode("GwaO1Nlb8+PDwv6rFDrt2MHWvHorGIldx3172UUtbP0=")
            val signatureBytes = Base64.getDecoder().decode(signature)
            require(publicKey.size == 32 && signatureBytes.size == 64)
            val buffer = SignatureBuffer()
            val key = KeyParams(2, publicKey)
            ServicesRegistrar.servicesConstraints.get() as ServicesConstraints
            buffer.reset()
            buffer.write(message, 0, message.size)
            buffer.verifySignature(key, signatureBytes)
        } catch (e: Exception) {
            false
        }
        if (!verified) throw UpdateVerificationException("подпись ленты обновлений не сошлась")
        val autoInstall = !manual && isAutoUpdateEnabled(context)
        // Same build failed to install less than 24 hours ago.
        val failedSameBuild = prefs.getString("failed_sha", null) == latestSha && (System.currentTimeMillis() - prefs.getLong("failed_at", 0L)) < 24L * 60L * 60L * 1000L
        val wantsInstall = manual || isAutoUpdateEnabled(context)
        val canInstall = context.packageManager.canRequestPackageInstalls()
        // Branches are tried in order: with installed 49, feed 50, a non-manual run and auto off,
        // wantsInstall is false and the result is OFFER; the failure back-off only blocks
        // non-manual runs.
        val state = when {
            latestCode <= installedCode -> UpdateState.CURRENT
            !wantsInstall -> UpdateState.OFFER
            !canInstall -> UpdateState.NEED_PERMISSION
            !manual && failedSameBuild -> UpdateState.WAIT_AFTER_FAILURE
            else -> UpdateState.INSTALL
        }
        if (state == UpdateState.CURRENT) {
            // Leaves the status alone if it still shows the "updated to 3.16.2" message from
            // within STATUS_TTL_MS, so the success notice is not replaced straight away.
            if (!(getStatus(context) == "Обновлено до 3.16.2" && System.currentTimeMillis() - prefs.getLong("at", 0L) < STATUS_TTL_MS)) {
                val time = SimpleDateFormat("HH:mm", Locale.ROOT).format(Date())
                setStatus(
                    context,
                    "Версия 3.16.2 · проверено в $time",
                )
            }
            return
        }
        // The feed's certificate must be the installed app's only signer; a set with several
        // signers never equals this one-element set.
        val signers = getSignerHashes(installed)
        if (signers != setOf(certificateSha)) throw UpdateVerificationException("выпуск подписан другим сертификатом")
        when (state) {
            UpdateState.OFFER -> {
                setStatus(context, "Найдена $latestVersion — установится по кнопке «Обновить»")
                return
            }
            UpdateState.NEED_PERMISSION -> {
                setStatus(context, "Найдена $latestVersion. Разрешите Duress устанавливать обновления в настройках Android.")
                return
            }
            UpdateState.WAIT_AFTER_FAILURE -> {
                // Returns without touching the status, so the previous message stays visible
                // during the back-off.
                return
            }
            else -> Unit
        }
        setStatus(context, "Загрузка проверенного обновления $latestVersion…")
        val file = File(context.filesDir, "phone-update.apk.part")
        try {
            val download = openConnection(downloadUrl)
            try {
                require(download.responseCode == 200)
                val contentLength = download.contentLengthLong
                // A length of -1 means the server sent none and is allowed; otherwise it must be
                // at most 32 MiB (33,554,432 bytes).
                require(contentLength in -1L..32L * 1024 * 1024)
                val digest = MessageDigest.getInstance("SHA-256")
                var total = 0
                download.inputStream.use { input ->
                    FileOutputStream(file).use { output ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            // Polled before every chunk so the caller can stop a long download.
                            require(shouldContinue())
                            val read = input.read(buffer)
                            if (read < 0) break
                            total += read
                            require(total <= 32 * 1024 * 1024)
                            digest.update(buffer, 0, read)
                            output.write(buffer, 0, read)
                        }
                    }
                }
                // An empty download is rejected even before comparing the lowercase hex SHA-256
                // with the signed value.
                if (total <= 0 || digest.digest().joinToString("") { "%02x".format(it) } != latestSha) {
                    throw UpdateVerificationException("файл не совпал с подписанной контрольной суммой")
                }
            } finally {
                download.disconnect()
            }
            val archive = checkNotNull(context.packageManager.getPackageArchiveInfo(file.absolutePath, (if (Build.VERSION.SDK_INT >= 28) PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES) or PackageManager.GET_CONFIGURATIONS)) { "APK invalid" }
            require(!context.packageManager.hasSystemFeature(PackageManager.FEATURE_WATCH)) { "Phone update cannot be installed on a watch" }
            // Passes when reqFeatures is null, since null != false is true.
            require(archive.reqFeatures?.none { feature -> feature.name == PackageManager.FEATURE_WATCH } != false) { "Watch APK cannot update the phone app" }
            // The message lambda throws, so a mismatch raises UpdateVerificationException instead
            // of the usual IllegalArgumentException.
            require(
                archive.packageName == context.packageName &&
                    (if (Build.VERSION.SDK_INT >= 28) archive.longVersionCode else archive.versionCode.toLong()) == latestCode &&
                    archive.versionName == latestVersion,
            ) { throw UpdateVerificationException("файл обновления не совпал с подписанной лентой") }
            // Same throwing-lambda pattern; the archive's signer set must equal the installed one.
            check(getSignerHashes(archive) == getSignerHashes(installed)) { throw UpdateVerificationException("файл обновления подписан другим сертификатом") }
            val installer = context.packageManager.packageInstaller
            // Conditions are checked again because the download may have taken long enough for
            // them to change.
            if (!shouldContinue() || (!manual && !isUpdatesEnabled(context)) || SignalDeliveryService.isPending()) {
                setStatus(context, "Установка отложена")
                return
            }
            val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
                setAppPackageName(context.packageName)
                setSize(file.length())
                // From API 31 the session asks not to require a user confirmation, and from API 34
                // it asks for update ownership.
                if (Build.VERSION.SDK_INT >= 31) setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
                if (Build.VERSION.SDK_INT >= 34) setRequestUpdateOwnership(true)
            }
            val id = installer.createSession(params)
            // Saved before writing so finishInstall can later compare the installed package
            // against these values and runUpdateCheck sees the open session.
            prefs.edit().putBoolean("session_auto", autoInstall).putInt("session", id).putLong("session_at", System.currentTimeMillis()).putString("install_sha", latestSha).putLong("expected_code", latestCode).putString("expected_version", latestVersion).putString("expected_signer", certificateSha).apply()
            try {
                installer.openSession(id).use { session ->
                    session.openWrite("base.apk", 0, file.length()).use { output ->
                        file.inputStream().use { it.copyTo(output) }
                        // fsync flushes the written APK to disk before commit.
                        session.fsync(output)
                    }
                    val intent = Intent(context, PhoneUpdateResult::class.java).setAction("com.selsavex.duress.UPDATE_RESULT")
                    // The session id doubles as the request code, giving each session its own
                    // PendingIntent; FLAG_MUTABLE lets the installer add its result extras.
                    val result = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
                    setStatus(context, "Установка $latestVersion…")
                    require(shouldContinue() && (manual || isUpdatesEnabled(context)))
                    // The pending check and the commit run under one lock on installGate, so code
                    // holding that lock never sees a commit start halfway through.
                    val committed = synchronized(SignalDeliveryService.installGate) {
                        if (SignalDeliveryService.isPending()) {
                            false
                        } else {
                            session.commit(result.intentSender)
                            true
                        }
                    }
                    require(committed)
                }
            } catch (e: Exception) {
                // Clearing "session" stops isInstallInProgress and the next check from waiting on
                // a session that was abandoned.
                runCatching { installer.abandonSession(id) }
                prefs.edit().remove("session").apply()
                throw e
            }
        } finally {
            // The partial file is deleted on every outcome; after a commit the session already
            // holds its own copy.
            file.delete()
        }
    }

    fun openConnection(url: String): HttpURLConnection = (URL(url).openConnection() as HttpURLConnection).apply {
        connectTimeout = 10_000
        readTimeout = 30_000
        // With redirects off, a 3xx response fails the 200 check.
        instanceFollowRedirects = false
        useCaches = false
        // Identity encoding keeps the bytes hashed equal to the bytes served.
        setRequestProperty("Accept-Encoding", "identity")
    }

    @JvmStatic fun isInstallInProgress(context: Context): Boolean {
        val prefs = context.getSharedPreferences("duress_phone_updates", Context.MODE_PRIVATE)
        // Reports true while a check runs or while the stored session id still resolves to a live
        // installer session.
        return running.get() ||
            context.packageManager.packageInstaller
                .getSessionInfo(prefs.getInt("session", -1)) != null
    }

    fun finishInstall(context: Context) {
        val prefs = context.getSharedPreferences("duress_phone_updates", Context.MODE_PRIVATE)
        val expectedCode = prefs.getLong("expected_code", -1L)
        // Values below 1, including the -1 default, mean no install is waiting to be confirmed.
        if (expectedCode < 1L) return
        val installed = context.packageManager.getPackageInfo(
            context.packageName,
            if (Build.VERSION.SDK_INT >= 28) PackageManager.GET_SIGNING_CERTIFICATES
            else PackageManager.GET_SIGNATURES,
        )
        // Hashes the installed base APK; if reading fails the hash is null and the comparison
        // below does not match.
        val installedSha = runCatching {
            File(context.applicationInfo.sourceDir).inputStream().use { input ->
                val digest = MessageDigest.getInstance("SHA-256")
                val chunk = ByteArray(64 * 1024)
                while (true) {
                    val read = input.read(chunk)
                    if (read < 0) break
                    digest.update(chunk, 0, read)
                }
                digest.digest().joinToString("") { "%02x".format(it) }
            }
        }.getOrNull()
        val installedCode =
            if (Build.VERSION.SDK_INT >= 28) installed.longVersionCode
            else installed.versionCode.toLong()
        // All four must match what runUpdateCheck saved, or the install stays unconfirmed and the
        // saved values are kept for a later call.
        if (installedCode != expectedCode ||
            installed.versionName != prefs.getString("expected_version", null) ||
            getSignerHashes(installed) != setOf(prefs.getString("expected_signer", "")) ||
            installedSha != prefs.getString("install_sha", null)
        ) {
            setStatus(
                context,
                "Установка пока не подтверждена. Установлена версия ${installed.versionName}.",
            )
            return
        }
        // Read before the keys are removed below.
        val autoInstall = prefs.getBoolean("session_auto", false)
        prefs.edit()
            .remove("session")
            .remove("session_auto")
            .remove("confirmation")
            .remove("failed_sha")
            .remove("expected_code")
            .remove("expected_version")
            .remove("expected_signer")
            .putString("updated_version", installed.versionName)
            .apply()
        setStatus(context, "Обновлено до ${installed.versionName ?: ""}")
        // After an automatic install, starts another check at once in case a newer build is
        // already published.
        if (autoInstall && isAutoUpdateEnabled(context)) {
            checkForUpdates(context)
        }
    }

    @JvmStatic fun scheduleUpdateJob(context: Context) {
        val scheduler = context.getSystemService(JobScheduler::class.java)
        if (!isUpdatesEnabled(context)) {
            scheduler.cancel(JOB_ID)
            return
        }
        // Runs every 15 minutes with a 5-minute flex window, needs any network and survives
        // reboots.
        val job = JobInfo.Builder(JOB_ID, ComponentName(context, PhoneUpdateJob::class.java))
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setPersisted(true)
            .setPeriodic(15L * 60L * 1000L, 5L * 60L * 1000L)
            .build()
        // Scheduling only when no job with this id is pending avoids resetting an existing
        // schedule on every call.
        if (scheduler.allPendingJobs.none { it.id == JOB_ID }) scheduler.schedule(job)
    }

    /**
     * Lowercase hex, two characters per byte, so a SHA-256 gives 64 characters to match the feed's
     * patterns.
     */
    fun ByteArray.sha256Hex(): String = MessageDigest.getInstance("SHA-256").digest(this).joinToString("") { "%02x".format(it) }

    /**
     * Hashes each signer certificate; returns an empty set when the package info has no signing
     * data.
     */
    fun getSignerHashes(info: PackageInfo): Set<String> {
        val certificates = if (Build.VERSION.SDK_INT >= 28) {
            info.signingInfo?.apkContentsSigners ?: return emptySet()
        } else {
            @Suppress("DEPRECATION") info.signatures ?: return emptySet()
        }
        return certificates.map { it.toByteArray().sha256Hex() }.toSet()
    }

    @JvmStatic fun setStatus(context: Context, text: String) {
        context.getSharedPreferences("duress_phone_updates", Context.MODE_PRIVATE).edit().putString("status", text).putLong("at", System.currentTimeMillis()).apply()
    }

    @JvmStatic fun getStatus(context: Context): String {
        val stored = context.getSharedPreferences("duress_phone_updates", Context.MODE_PRIVATE).getString("status", null)
        // With no stored status, shows a default that depends on the auto-update flag.
        return stored ?: if (isAutoUpdateEnabled(context)) "Автообновление включено" else "Версия 3.16.2 · ещё не проверялось"
    }
}
