/*
 * Static helpers for a duress-password app. They hash and verify a main and a duress password,
 * lock the screen through device-admin rights, keep short status strings in SharedPreferences, and
 * build signed JSON requests. They also parse raw HTTP and DNS replies and turn state and trigger
 * codes into Russian UI text. Password checks run through deriveKey and constantTimeEquals.
 * Signing runs through canonicalJson and canonicalHash. Status text is shared by saveStatus,
 * appendStatus, lastStatus and lastSignalText through one preferences file holding the keys "last"
 * and "at".
 */
package com.selsavex.duress.v3;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selsavex.duress.DuressDeviceAdminReceiver;
import com.selsavex.duress.VolumeTriggerService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;
import api.ApiSettings;
import apiclient.CallQueue;
import callbacks.Task;
import collections.ByteEncoding;
import collections.Collections2;
import collections.EmptyListHolder;
import collections.ListUtils;
import collections.Lists;
import collections.MapBuilders;
import collections.SingleList;
import compat.FileText;
import common.RangeUtil;
import compat.RadixCheck;
import compat.TaskWaiter;
import converters.ResultConverter;
import core.ErrorBox;
import core.KeyValue;
import dialog.AlertBuilder;
import dialog.AlertParams;
import errors.UnknownStateException;
import matching.RegexMatch;
import ranges.IndexIterator;
import ranges.IndexRange;
import refs.IntHolder;
import app.release.ResponseMapper;
import results.ResultTasks;
import sequences.IteratorSequences;
import storage.SharedPrefsStore;
import tasks.TaskHandle;
import text.GroupValues;
import text.RegionMatcher;
import text.StringSearch;
import text.TextCharsets;
import wear.SendMessageCall;
import wear.WearMessageClient;
import kotlin.jvm.functions.Function0;

/**
 * Holds only static members and is abstract, so it is used without ever being instantiated.
 */
public abstract class AppDefaults {
    /**
     * Created once when the class initializes; initGuard exists only to trigger that
     * initialization.
     */
    public static final ArmingGuard guard = new ArmingGuard();

    // Returns the offset just past a DNS name, following label lengths and compression pointers.
    public static final int skipDnsName(int offset, byte[] data) {
        // Labels are walked in wire order. Example: bytes 3,'w','w','w',0 starting at offset 0
        // jump to offset 4, see the zero terminator and return 5.
        while(true) {
            byte length = data[offset];
            int len = length & 0xFF;
            if (len == 0) {
               return offset + 1;
            } else if ((length & 0xC0) == 192) {
               return offset + 2;
            } else if ((length & 0xC0) != 0) {
               throw new IllegalArgumentException("Failed requirement.".toString());
            } else {
               offset += len + 1;
            }
        }
     }
 
     /**
      * Reads a big-endian unsigned 16-bit value; masking with 255 stops sign extension, so bytes
      * 0x01,0xBB give 443.
      */
     public static final int readUint16(int offset, byte[] data) {
        return (data[offset] & 255) << 8 | data[offset + 1] & 255;
     }

     /**
      * The regex allows one to five digits only, so signs, spaces and null are rejected before
      * parsing. "00080" passes and yields 80, while "70000" and "0" pass the regex but fail the
      * range check.
      */
     public static int parsePort(String text) {
      if (text != null && text.matches("[0-9]{1,5}")) {
          int port = Integer.parseInt(text);
          if (port >= 1 && port <= 65535) {
              return port;
          } else {
              throw new IllegalArgumentException("Порт должен быть от 1 до 65535".toString());
          }
      } else {
          throw new IllegalArgumentException("Укажите номер порта из настроек Android".toString());
      }
     }

     /**
      * Stores the latest lock outcome text, which tryLockScreen writes on every attempt; this is
      * the same preferences file whose "lock_after_intent" flag lockReadiness reads.
      */
     public static void saveLastLockResult(Context context, String message) {
         SharedPreferences prefs = context.getSharedPreferences("duress_phone_security", Context.MODE_PRIVATE);
         prefs.edit().putString("last_lock_result", message).apply();
     }

     /**
      * Writes the text and the current wall-clock time together, so lastSignalText always formats
      * the time of the text it shows.
      */
     public static void saveStatus(Context context, String text) {
      SharedPreferences prefs = context.getSharedPreferences("duress_v3_status", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString("last", text);
      editor.putLong("at", System.currentTimeMillis());
      editor.apply();
    }

    /**
     * Returns a hash, not JSON text: the array of app, profile and categories objects goes through
     * canonicalHash, so the same selections in the same list order always give the same string.
     */
    public static String appsToJson(List<ScopeSelection> list) throws JSONException {
      JSONArray array = new JSONArray();
      for (ScopeSelection item : list) {
        array.put(new JSONObject()
            .put("app", item.app)
            .put("profile", item.profile)
            .put("categories", new JSONArray(item.categories)));
      }
      return AppDefaults.canonicalHash(array);
    }

    /**
     * Sends the encoded feedback to the given node on the "/axm/duress/result" path and waits up
     * to three seconds for the send task. A null or blank node id skips sending, and every failure
     * is swallowed, so callers never see an error.
     */
    public static void postResult(Context context, String tomb, WatchFeedback feedback) {
      if (tomb != null && !StringSearch.isBlank(tomb)) {
          try {
              ApiClient wearable = new WearMessageClient(context, ApiSettings.DEFAULT);
              String data = feedback.encode();
              Charset charset = TextCharsets.TEXT;
              byte[] bytes = data.getBytes(charset);
              CallQueue queue;
              // The call is built on the client's queue and enqueued before being turned into a
              // task, so TaskWaiter.await below waits on a request that is already submitted.
              SendMessageCall request = new SendMessageCall(queue = wearable.queue, tomb, "/axm/duress/result", bytes);
              queue.enqueue(request);
              TaskHandle task = ResultTasks.toTask(request, new ResultConverter(3));
              TimeUnit unit = TimeUnit.SECONDS;
              Integer result = (Integer) TaskWaiter.await(task, 3L);
          } catch (Throwable th) {
          }
      }
    }

    /**
     * Both passwords need at least four characters and must differ. Otherwise they would derive
     * the same key and detectPasswordRole could not tell them apart.
     */
    public static void storePasswords(SharedPrefsStore store, String main, String duress) {
      if (main.length() < 4 || duress.length() < 4) {
          throw new IllegalArgumentException("Пароль слишком короткий".toString());
      }
      if (main.equals(duress)) {
          throw new IllegalArgumentException("Пароли должны различаться".toString());
      }
      // A fresh 16-byte salt is drawn on every call, and both hashes are rewritten with it. Any
      // earlier full or decoy hash therefore stops matching once this runs.
      byte[] salt = new byte[16];
      new SecureRandom().nextBytes(salt);
      Base64.Encoder encoder = Base64.getEncoder();
      String saltB64 = encoder.encodeToString(salt);
      store.put("duress.v3.salt", saltB64);
      store.put("duress.v3.full", AppDefaults.deriveKey(main, salt));
      store.put("duress.v3.decoy", AppDefaults.deriveKey(duress, salt));
    }

     /**
      * Builds the confirmation dialog for deleting a destroyed PC's record. The password field,
      * the confirmation checkbox and the warning text sit in one padded column; the submit
      * listener gets the field, the checkbox, the config, the device id and the follow-up task.
      */
     public static void showDeleteConfirm(AuthGatedActivity activity, V3Config config, String deviceId, Function0 task) {
      ViewFactory ui = new ViewFactory(activity);
      EditText password = ui.passwordField("Основной пароль приложения");
      // Disabling state saving and setting autofill importance 8 (no, excluding descendants) keeps
      // the typed password out of saved view state and autofill services.
      password.setSaveEnabled(false);
      password.setImportantForAutofill(8);
      CheckBox confirm = new CheckBox(activity);
      confirm.setText("Подтверждаю: ПК уничтожен или Duress полностью удалён с него");
      confirm.setTextColor(-855055);
      LinearLayout box = ui.column();
      box.setPadding(ui.dp(20), ui.dp(8), ui.dp(20), ui.dp(8));
      box.addView(ViewFactory.textWithDefaults(ui,
              "Права ПК будут отозваны. Duress с ПК это не удаляет: агент без сети продолжит принимать СТАРЫЕ пароли.",
              12.0f, 0, 12));
      box.addView(confirm);
      box.addView(password);
      AlertBuilder b = new AlertBuilder(activity);
      AlertParams p = (AlertParams) b.params;
      p.title = "Удалить запись об уничтоженном ПК?";
      p.message = "ПК: ".concat(deviceId);
      p.view = box;
      // The cancel listener is given the password field as well, along with mode 0.
      b.negative("Отмена", new DialogClickListener(password, 0));
      b.positive("Подтверждаю — удалить запись", new SubmitClickListener(password, confirm, activity, deviceId, config, task));
      b.show();
    }

    /**
     * Maps trigger codes to short Russian labels for the UI. Null becomes an empty string, and any
     * unknown code is shown unchanged.
     */
    public static String triggerLabel(String trigger) {
      if (trigger == null) {
        return "";
      }
      switch (trigger) {
        case "volume_up":
          return "громкость +";
        case "button":
          return "кнопка";
        case "volume_down":
          return "громкость −";
        case "unbind_timeout":
          return "отвязка без ответа";
        case "phone":
          return "телефон";
        case "watch":
          return "часы";
        case "unbind_denied":
          return "запрет отвязки";
        default:
          return trigger;
      }
    }

     /**
      * Checks run in a fixed priority: disabled preference, then missing device-admin feature,
      * then no screen lock credential, then inactive admin. The first failing check decides the
      * state, so a device with both no credential and no admin reports NO_CREDENTIAL.
      */
     public static LockState lockReadiness(Context context, boolean force) {
        // The preference defaults to true, so locking is on until the user turns it off; force
        // skips only this preference, not the platform checks.
        boolean enabled = force || context.getSharedPreferences("duress_phone_security", Context.MODE_PRIVATE).getBoolean("lock_after_intent", true);
        boolean admissionSupported = context.getPackageManager().hasSystemFeature("android.software.device_admin");
        boolean deviceSecure = isDeviceSecure(context);
        boolean adminActive = isAdminActive(context);
        if (!enabled) {
            return LockState.DISABLED;
        }
        if (!admissionSupported) {
            return LockState.UNSUPPORTED;
        }
        if (!deviceSecure) {
            return LockState.NO_CREDENTIAL;
        }
        if (!adminActive) {
            return LockState.NEED_ADMIN;
        }
        return LockState.READY;
    }

     /**
      * Translates an event state, plus its code for "done" and "error", into Russian status text;
      * any unlisted state is returned unchanged.
      */
     public static String describeEvent(V3Event event) {
      String state = event.state;
      // The case constants are the String hashCode of each state name; the equals check inside
      // each case keeps another string that happens to share a hash from matching.
      switch (state.hashCode()) {
          case -1897185151:
              if (state.equals("started")) return "выполняется";
              break;
          case -1309235419:
              if (state.equals("expired")) return "просрочено: ПК не забрал";
              break;
          case -682587753:
              if (state.equals("pending")) return "ждёт ПК";
              break;
          case -242327420:
              if (state.equals("delivered")) return "получено ПК";
              break;
          case 3089282:
              if (state.equals("done")) {
                  // A "done" event with code "simulated" is labelled as a simulation so it is not
                  // mistaken for a real run.
                  return Objects.equals(event.code, "simulated")
                          ? "выполнено (имитация)"
                          : "выполнено";
              }
              break;
          case 96784904:
              if (state.equals("error")) {
                  String reason = event.code;
                  String codeText = "";
                  if (reason != null) {
                      // Known error codes get a readable suffix after " · ", an unknown code is
                      // appended raw, and a null code leaves just "ошибка".
                      codeText = switch (reason) {
                          case "simulated" -> " · имитация";
                          case "veracrypt_dismount_requested" -> " · команда размонтирования выполнена";
                          case "veracrypt_dismount_failed" -> " · размонтирование не завершено; том может быть занят";
                          case "veracrypt_timeout" -> " · VeraCrypt не ответил вовремя; проверьте тома";
                          case "veracrypt_unavailable" -> " · VeraCrypt больше не найден";
                          case "veracrypt_untrusted" -> " · не подтверждена подпись VeraCrypt";
                          case "receipt_unavailable" -> " · нет журнала квитанций";
                          case "command_replayed" -> " · повтор отклонён";
                          case "action_failed" -> " · действие не выполнено";
                          default -> " · " + reason;
                      };
                  }
                  return "ошибка" + codeText;
              }
              break;
      }

      return state;
    }

    /**
     * A diagnostic lease is a JSON file holding "until", on the elapsed-realtime clock, and
     * "boot", the boot count. Any read, parse or lookup failure counts as an invalid lease.
     */
    public static boolean isDiagnosticLeaseValid(VolumeTriggerService service) {
        Object valid;
        try {
            File f = new File(service.getFilesDir(), "volume-diagnostic-lease.json");
            String content = FileText.read(f);
            JSONObject lease = new JSONObject(content);
            // elapsedRealtime restarts at every boot, so "until" means something only within the
            // boot in which it was written.
            long remainingMs = lease.getLong("until") - SystemClock.elapsedRealtime();
            // Matching the stored boot count against Settings.Global "boot_count" rejects a lease
            // written before a reboot, even when the clock values happen to line up.
            boolean boot = lease.getInt("boot") == Settings.Global.getInt(service.getContentResolver(), "boot_count", -1);
            // The lease must still have between 1 ms and 90 seconds left. Example: until equal to
            // now plus 30000 is valid, until equal to now is not, and now plus 120000 is too far
            // ahead and is refused.
            valid = Boolean.valueOf(boot && 1L <= remainingMs && remainingMs < 90001L);
        } catch (Throwable t) {
             valid = new ErrorBox(t);
        }
        return (Boolean) (valid instanceof ErrorBox ? Boolean.FALSE : valid);
    }

     /**
      * Reads the current "last" text and stores it with the new part joined by " · ". Through
      * saveStatus this also resets the "at" timestamp, so the shown time is that of the newest
      * part.
      */
     public static void appendStatus(Context context, String part) {
      SharedPreferences prefs = context.getSharedPreferences("duress_v3_status", Context.MODE_PRIVATE);
      saveStatus(context, prefs.getString("last", "") + " · " + part);
    }

     /**
      * Classifies a typed password as the main one (FULL), the duress one (DECOY) or neither. A
      * missing salt or hash, or a salt that fails Base64 decoding, gives NONE instead of an
      * exception.
      */
     public static LockMode detectPasswordRole(SharedPrefsStore store, String password) {
      String saltString = store.get("duress.v3.salt");
      if (saltString == null) {
          return LockMode.NONE;
      }
      Base64.Decoder decoder = Base64.getDecoder();
      Object saltObj;
      try {
          saltObj = decoder.decode(saltString);
      } catch (Throwable t) {
          saltObj = new ErrorBox(t);
      }
      byte[] salt = (byte[]) (saltObj instanceof ErrorBox ? null : saltObj);
      if (salt == null) {
          return LockMode.NONE;
      }
      String fullStored = store.get("duress.v3.full");
      if (fullStored == null) {
          return LockMode.NONE;
      }
      String decoyStored = store.get("duress.v3.decoy");
      if (decoyStored == null) {
          return LockMode.NONE;
      }
      // Derivation and both comparisons always run before any branch. The work done is therefore
      // the same whichever stored hash matches.
      String derived = deriveKey(password, salt);
      boolean matchFull = constantTimeEquals(derived, fullStored);
      boolean matchDecoy = constantTimeEquals(derived, decoyStored);
      // FULL is checked first. storePasswords requires the two passwords to differ, so both
      // matching would need equal derived keys.
      if (matchFull) {
          return LockMode.FULL;
      }
      if (matchDecoy) {
          return LockMode.DECOY;
      }
      return LockMode.NONE;
    }

    /**
     * Adds a signed "auth" object to a JSON body for one of two owner endpoints. Every check
     * throws IllegalArgumentException, so nothing is signed unless all checks pass. The signer is
     * handed the exact bytes of the message built below and must return a 64-byte signature.
     */
    public static String signOwnerRequest(String path, String body, String kid, String nonce, long sentAt, FunctionAdapter sign) throws JSONException {
      // The key id must be exactly 16 lowercase hex characters; uppercase or a shorter id fails.
      if (!Pattern.compile("[0-9a-f]{16}").matcher(kid).matches()) {
          throw new IllegalArgumentException("Failed requirement.".toString());
      } else {
          JSONObject data = new JSONObject(body);
          // Only "/mount" and "/netwatch" may be signed, and the path is part of the signed text,
          // so a signature for one path does not cover the other.
          List allowed = Collections2.listOf(new String[]{"/mount", "/netwatch"});
          if (!allowed.contains(path)) {
              throw new IllegalArgumentException("Failed requirement.".toString());
          } else if (Pattern.compile("[0-9a-f]{32}").matcher(nonce).matches() && sentAt >= 0) {
              // A body that already carries "auth" is refused. Otherwise an old auth object would
              // be hashed into the new signature and then overwritten.
              if (data.has("auth")) {
                  throw new IllegalArgumentException("Failed requirement.".toString());
              } else {
                  String hash = canonicalHash(data);
                  // The signed text is the version tag, path, send time, nonce and canonical body
                  // hash, each on its own line. The hash is taken over the body before "auth" is
                  // added, and any change to this layout changes the signed bytes.
                  String msg = "AXM-OWNER-1\n" + path + "\n" + sentAt + "\n" + nonce + "\n" + hash;
                  byte[] signBytes = msg.getBytes(TextCharsets.TEXT);
                  byte[] signature = (byte[]) sign.invoke(signBytes);
                  // A 64-byte length is required before the signature is encoded base64url into
                  // the auth object.
                  if (signature.length != 64) {
                      throw new IllegalArgumentException("Failed requirement.".toString());
                  } else {
                      data.put(
                              "auth",
                              new JSONObject()
                                      .put("kid", kid)
                                      .put("nonce", nonce)
                                      .put("sent_at", sentAt)
                                      .put("signature", AxmTokenCodec.base64Url(signature)));
                      return data.toString();
                  }
              }
          } else {
              throw new IllegalArgumentException("Failed requirement.".toString());
          }
      }
    }

     /**
      * Builds the ordered policy map for a PC agent. It holds the Argon2 verifiers for both
      * passwords, the journal public key, the private key wrapped under the main password, and the
      * KDF parameters needed to recompute them. All three derivations share the one given salt.
      */
     public static LinkedHashMap buildPolicyMap(
              int thresholdSeconds,
              String scopeRef,
              String mainPassword,
              String duressPassword,
              byte[] salt,
              Keypair keypair
      ) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

      // The accepted range is 60 to 604800 seconds, from one minute to one week inclusive; the
      // message text does not match that range.
      if (60 > thresholdSeconds || thresholdSeconds >= 604801) {
          throw new IllegalArgumentException("threshold must be positive".toString());
      }
      // Both passwords must be non-empty and must differ, or the two verifiers would be identical.
      if (mainPassword.length() <= 0 || duressPassword.length() <= 0) {
          throw new IllegalArgumentException("passwords required".toString());
      }
      if (mainPassword.equals(duressPassword)) {
          throw new IllegalArgumentException("main and duress must differ".toString());
      }

      Argon2Kdf kdf = Argon2Kdf.INSTANCE;
      byte[] mainPwBytes = mainPassword.getBytes(TextCharsets.TEXT);
      // The arguments 3, 4 and 65536 are the same values written below as t, p and m. Changing
      // them here without changing kdfParams would make the stored parameters describe different
      // hashes.
      byte[] mainVerifier = kdf.hash(mainPwBytes, salt, 3, 4, 65536);

      byte[] duressPwBytes = duressPassword.getBytes(TextCharsets.TEXT);
      byte[] duressVerifier = kdf.hash(duressPwBytes, salt, 3, 4, 65536);

      // The main password is encoded again into its own array for the key-wrap call instead of
      // reusing mainPwBytes.
      byte[] mainPwBytesForWrap = mainPassword.getBytes(TextCharsets.TEXT);
      // The journal private key is encrypted with a key derived from the main password, using the
      // same salt and Argon2 parameters, so only the main password can unwrap it.
      byte[] wrappedPriv = KeyWrapper.encrypt$default(
              KeyWrapper.INSTANCE,
              keypair.privateRaw,
              mainPwBytesForWrap,
              salt,
              3,
              4,
              65536,
              null,
              64,
              null);

      Integer iterations = 3;
      Integer parallelism = 4;
      Integer memoryKib = 65536;
      String saltB64 = Base64.getEncoder().encodeToString(salt);
      String mainVB64 = Base64.getEncoder().encodeToString(mainVerifier);
      String duressVB64 = Base64.getEncoder().encodeToString(duressVerifier);
      String journalPubB64 = Base64.getEncoder().encodeToString(keypair.publicRaw);
      String wrappedPrivB64 = Base64.getEncoder().encodeToString(wrappedPriv);
      Map kdfParams = MapBuilders.mapOf(new KeyValue[] {
              new KeyValue("t", iterations),
              new KeyValue("p", parallelism),
              new KeyValue("m", memoryKib)
      });

      // These entries set the map's key order. action_mode is fixed to "cleanup" and
      // leave_tombstone to true.
      KeyValue[] entries = new KeyValue[] {
          new KeyValue("enabled", Boolean.TRUE),
          new KeyValue("threshold_seconds", thresholdSeconds),
          new KeyValue("scope_ref", scopeRef),
          new KeyValue("action_mode", "cleanup"),
          new KeyValue("leave_tombstone", Boolean.TRUE),
          new KeyValue("salt", saltB64),
          new KeyValue("main_verifier", mainVB64),
          new KeyValue("duress_verifier", duressVB64),
          new KeyValue("journal_pubkey", journalPubB64),
          new KeyValue("journal_wrapped_privkey", wrappedPrivB64),
          new KeyValue("kdf_params", kdfParams)
      };

      // LinkedHashMap keeps the insertion order of the entries above; the initial capacity is
      // derived from the entry count.
      LinkedHashMap map = new LinkedHashMap(MapBuilders.capacityFor(entries.length));
      MapBuilders.putAll(entries, map);
      return map;
    }

    // Serializes JSON with sorted object keys so that signatures are stable.
    public static String canonicalJson(Object value) {
      // Both Java null and JSONObject.NULL are written as the literal null.
      if (value == null || value.equals(JSONObject.NULL)) {
          return "null";
      }

      // Object keys are copied into a list whatever their count and then sorted. Example: keys b
      // and a are emitted as a then b, so the same content always gives the same text whatever the
      // insertion order.
      if (value instanceof JSONObject jsonObject) {
          Iterator<String> keys = jsonObject.keys();
          Iterator keyIterator = IteratorSequences.of(keys).iterator();
          List keyList;
          if (!keyIterator.hasNext()) {
              keyList = EmptyListHolder.INSTANCE;
          } else {
              Object first = keyIterator.next();
              if (!keyIterator.hasNext()) {
                  keyList = SingleList.of(first);
              } else {
                  ArrayList list = new ArrayList<>();
                  list.add(first);
                  while (keyIterator.hasNext()) {
                      list.add(keyIterator.next());
                  }
                  keyList = list;
              }
          }
          // Each sorted key is rendered by JsonMapper mode 0 over this object and joined with
          // commas inside braces.
          return ListUtils.joinToString(ListUtils.sorted(keyList), ",", "{", "}", new JsonMapper(0, value), 24);
      } else if (value instanceof JSONArray jsonArray) {
          // Array elements keep their index order, from 0 up to but not including the length; only
          // object keys are reordered.
          IndexRange indices = RangeUtil.until(0, jsonArray.length());
          return ListUtils.joinToString(indices, ",", "[", "]", new JsonMapper(1, value), 24);
      } else if (value instanceof String text) {
          // JSONObject.quote can escape a forward slash as "\/"; the replace turns it back to "/",
          // so the same string always has one written form.
          String quoted = JSONObject.quote(text);
          return RegionMatcher.replace(quoted, "\\/", "/");
      } else if (value instanceof Boolean || value instanceof Integer || value instanceof Long) {
          return value.toString();
      } else {
          throw new IllegalArgumentException("Unsupported signed value".toString());
      }
  }

    /**
     * Compares UTF-8-style encoded bytes. A length mismatch returns at once; equal lengths are
     * compared in full without an early exit.
     */
    public static boolean constantTimeEquals(String left, String right) {
        byte[] a = left.getBytes(TextCharsets.TEXT);
        byte[] b = right.getBytes(TextCharsets.TEXT);
        int result = 0;
        if (a.length != b.length) {
            return false;
        }
        // Each byte XOR is ORed into result, so one differing byte anywhere leaves it non-zero.
        // Example: "ab" against "ac" gives 'b'^'c' = 1, and the method returns false.
        for (int i = 0; i < a.length; i++) {
            result |= a[i] ^ b[i];
        }
        return result == 0;
    }

    /**
     * The null branch covers getString returning null, which can happen if the stored value itself
     * is null despite the "" default.
     */
    public static String lastStatus(Context context) {
      SharedPreferences prefs = context.getSharedPreferences("duress_v3_status", Context.MODE_PRIVATE);
      String last = prefs.getString("last", "");
      if (last == null) {
          return "";
      }
      return last;
    }

    /**
     * Decodes an HTTP chunked body: each chunk is a hex size line ending in CRLF, then that many
     * bytes, then CRLF, until a zero-size chunk. Example: "4\r\nWiki\r\n0\r\n\r\n" yields "Wiki".
     */
    public static byte[] decodeChunked(byte[] raw) {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      int position = 0;

      while (true) {
          byte[] separator = "\r\n".getBytes(TextCharsets.TEXT);
          // A size line with no CRLF after it means truncated input and throws.
          int lineEnd = indexOfBytes(position, raw, separator);
          if (lineEnd < 0) {
              throw new IllegalArgumentException("Failed requirement.".toString());
          }
          String rawHeader = new String(raw, position, lineEnd - position, TextCharsets.HEADERS);
          // Chunk extensions after ';' and surrounding spaces are dropped before the size is
          // parsed, so "1a;x=y" reads as 26.
          String headerValue = StringSearch.trim(StringSearch.substringBefore(rawHeader, ';')).toString();
          String hexLength = headerValue;

          RadixCheck.check(16);
          // A non-hex size makes parseInt throw NumberFormatException, which propagates to the
          // caller.
          int chunkLength = Integer.parseInt(hexLength, 16);
          position = lineEnd + "\r\n".length();
          if (chunkLength == 0) {
              break;
          }
          // Stops a size line from claiming more bytes than the input holds; without it,
          // output.write would read past the array.
          if (position + chunkLength > raw.length) {
              throw new IllegalArgumentException("Failed requirement.".toString());
          }
          output.write(raw, position, chunkLength);
          // Skips the chunk data plus its trailing CRLF. Those two bytes are skipped without being
          // checked.
          position += chunkLength + "\r\n".length();
      }

      byte[] decoded = output.toByteArray();
      return decoded;
    }

    /**
     * Hashes the canonicalJson text with SHA-256 and renders the 32 digest bytes through
     * ByteEncoding.joinBytes. Checked exceptions are rethrown unwrapped.
     */
    public static String canonicalHash(Object value) {
      try {
          MessageDigest digest = MessageDigest.getInstance("SHA-256");
          String canonical = canonicalJson(value);

          byte[] digestBytes = canonical.getBytes(TextCharsets.TEXT);
          byte[] hashed = digest.digest(digestBytes);

          return ByteEncoding.joinBytes(hashed, new ResponseMapper(3));
      } catch (Throwable t) {
          throw sneakyThrow(t);
      }
    }

    /**
     * True only if the event id is 32 lowercase hex characters and the reply body echoes that id
     * with kind "netwatch_config", state "done" and code "netwatch_config_applied". optString
     * returns "" for a missing field, so an absent field never matches.
     */
    public static boolean isNetwatchConfigApplied(String eventId, JSONObject body) {
      Pattern pattern = Pattern.compile("[0-9a-f]{32}");

      return pattern.matcher(eventId).matches() && (Objects.equals(body.optString("id"), eventId) && Objects.equals(body.optString("kind"), "netwatch_config") && Objects.equals(body.optString("state"), "done") && Objects.equals(body.optString("code"), "netwatch_config_applied"));
    }

    /**
     * Removal is strictly ordered. First the id format and the checkbox are checked, then the main
     * password (the duress password is refused), then remote revocation through stateMapper. The
     * local record is removed only after revocation succeeds.
     */
    public static RemoveOutcome removeDevice(SharedPrefsStore store, String password, String deviceId, boolean confirmed, StateMapper stateMapper, SaveAction remover) {
      boolean idValid = Pattern.compile("[0-9a-f]{32}").matcher(deviceId).matches();
      if (!idValid || !confirmed) {
          return RemoveOutcome.REFUSED;
      }

      if (AppDefaults.detectPasswordRole(store, password) != LockMode.FULL) {
          return RemoveOutcome.REFUSED;
      }

      Object status;
      try {
          // An exception from the revoke call is boxed and then treated as false below, so it
          // reports REMOTE_FAILED rather than propagating.
          status = (Boolean) stateMapper.invoke(deviceId);
      } catch (Throwable t) {
          status = new ErrorBox(t);
      }

      Object fallback = Boolean.FALSE;
      Object result = status instanceof ErrorBox ? fallback : status;
      boolean revoked = ((Boolean) result).booleanValue();

      if (!revoked) {
          return RemoveOutcome.REMOTE_FAILED;
      }

      // If the local removal throws after a successful remote revoke, the result is LOCAL_FAILED,
      // so the caller can tell that the PC was already revoked.
      try {
          remover.invoke(deviceId);
          return RemoveOutcome.REMOVED;
      } catch (Exception ignored) {
          return RemoveOutcome.LOCAL_FAILED;
      }
    }

     /**
      * The arithmetic treats both times as seconds. A future lastSeenAt is clamped to zero
      * elapsed, which reads as online.
      */
     public static String describeLastSeen(Long lastSeenAt, long currentTime) {
      if (lastSeenAt == null) {
          return "ни разу не выходил на связь";
      } else {
          long elapsed = currentTime - lastSeenAt;
          if (elapsed < 0) {
             elapsed = 0;
          }

          // Under 150 s counts as online. Example: 200 s shows "3 мин", 7200 s shows "2 ч" and
          // 172800 s shows "2 дн"; the divisions round down.
          return elapsed < 150
              ? "на связи"
              : elapsed < 3600
                  ? "был " + elapsed / 60 + " мин назад"
                  : elapsed < 86400
                      ? "не на связи · " + elapsed / 3600 + " ч"
                      : "не на связи · " + elapsed / 86400 + " дн";
      }
  }

    /**
     * Reads a named array of strings from the JSON. A null object or a missing or non-array field
     * gives the shared empty list, and errors inside the loop are rethrown unchecked.
     */
    public static final List optStringList(String name, JSONObject json) {
      try {
          JSONArray jsonArray;
          if (json != null && (jsonArray = json.optJSONArray(name)) != null) {
              IndexRange range = RangeUtil.until(0, jsonArray.length());
              List<String> result = new ArrayList<>(Lists.sizeOrDefault(range));

              Iterator iterator = range.iterator();
              while (((IndexIterator) iterator).hasMore) {
                  result.add(jsonArray.getString(((IndexIterator) iterator).nextIndex()));
              }

              return result;
          } else {
              return EmptyListHolder.INSTANCE;
          }
      } catch (Throwable t) {
          throw sneakyThrow(t);
      }
    }

    /**
     * Calling this static method forces class initialization, which constructs guard; getClass
     * just touches the field.
     */
    public static void initGuard() {
        guard.getClass();
    }

     /**
      * Reports whether this app's DuressDeviceAdminReceiver is an active device admin. A missing
      * DevicePolicyManager gives false, and so does any exception.
      */
     public static boolean isAdminActive(Context context) {
      Object active;
      try {
          Object dpmObj = context.getSystemService("device_policy");
          DevicePolicyManager dpm = (DevicePolicyManager) (dpmObj instanceof DevicePolicyManager ? dpmObj : null);
          active = dpm != null && dpm.isAdminActive(new ComponentName(context, DuressDeviceAdminReceiver.class));
      } catch (Throwable t) {
          active = new ErrorBox(t);
      }

      return (Boolean) (active instanceof ErrorBox ? Boolean.FALSE : active);
    }

    /**
     * True only when the keyguard service exists and reports a PIN, pattern or password set;
     * lockNow can require credentials only in that case.
     */
    public static boolean isDeviceSecure(Context context) {
      KeyguardManager keyguardManager;
      Object keyguardService = context.getSystemService("keyguard");
      keyguardManager = keyguardService instanceof KeyguardManager ? (KeyguardManager)keyguardService : null;

      return keyguardManager != null && keyguardManager.isDeviceSecure();
    }

    /**
     * PBKDF2 with HMAC-SHA256, 120000 iterations and a 256-bit output gives 32 bytes, which Base64
     * turns into a 44-character string. storePasswords and detectPasswordRole must use these same
     * settings, or stored hashes stop matching.
     */
    public static String deriveKey(String password, byte[] salt) {
      try {
          PBEKeySpec spec = new PBEKeySpec(
                  password.toCharArray(),
                  salt,
                  120000,
                  256
          );

          SecretKeyFactory factory =
                  SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");

          byte[] key = factory.generateSecret(spec).getEncoded();

          return Base64.getEncoder().encodeToString(key);
      } catch (Throwable t) {
          throw sneakyThrow(t);
      }
    }

    // Returns the first index at or after start where pattern occurs in data, or -1.
    public static int indexOfBytes(int start, byte[] data, byte[] pattern) {
       // last is the highest start index at which the pattern still fits. If the pattern is longer
       // than the data, last is negative and -1 is returned without a scan.
       int last = data.length - pattern.length;
       if (start <= last) {
          search:
          while (true) {
             for (int offset = 0; offset < pattern.length; offset++) {
                if (data[start + offset] != pattern[offset]) {
                   // On a mismatch the start moves on by one and the comparison restarts. Example:
                   // data "ab\r\n" with pattern "\r\n" fails at 0 and 1 and returns 2.
                   if (start != last) {
                      start++;
                      continue search;
                   }
                   return -1;
                }
             }
             return start;
          }
       }
       return -1;
    }

    /**
     * Maps transport codes to display names and returns any unknown code unchanged.
     */
    public static String transportLabel(String s) {
      switch(s) {
      case "lan":
         return "локальная сеть";
      case "dns":
         return "имя";
      case "ip":
         return "прямой IP";
      case "doh":
         return "DoH";
      case "telegram":
         return "Telegram";
      case "sms":
         return "SMS";
      default:
         return s;
      }
   }

    public static String lastSignalText(Context context) {
      SharedPreferences prefs = context.getSharedPreferences("duress_v3_status", Context.MODE_PRIVATE);

      long signalAt = prefs.getLong("at", 0L);
      // A zero "at" time means saveStatus has never run, because it always stores the current
      // time.
      if (signalAt == 0L) {
          return "Сигналов ещё не было";
      } else {
          // The time uses the device's default locale and timezone, with no year, followed by the
          // last status text.
          SimpleDateFormat formatter = new SimpleDateFormat("dd.MM HH:mm:ss", Locale.getDefault());
          String formattedTime = formatter.format(new Date(signalAt));

          String lastEvent = prefs.getString("last", "");
          return formattedTime + " · " + lastEvent;
      }
   }

    /**
     * Builds a detached shell command that runs the reset helper class from an installed APK via
     * app_process. Only the two listed owner package names are accepted.
     */
    public static String buildResetCommand(String apkPath, String owner) {
      if (owner.equals("com.selsavex.duress") || owner.equals("com.selsavex.duress.standard")) {
          // The path must be a /data/app/.../base.apk path made only of the listed characters. A
          // single quote can therefore never appear, which keeps the path intact inside the
          // single-quoted CLASSPATH.
          if (!apkPath.matches("/data/app/[a-zA-Z0-9_~=/+.-]+/base\\.apk")) {
              throw new IllegalArgumentException("installed_apk_required".toString());
          } else {
              // nohup with all three streams redirected and a trailing & lets the helper keep
              // running after the launching shell exits.
              return "CLASSPATH='"
                  + apkPath
                  + "' nohup /system/bin/app_process /system/bin com.selsavex.duress.reset.ResetHelperMain '"
                  + owner
                  + "' >/dev/null 2>&1 </dev/null &";
          }
      } else {
          throw new IllegalArgumentException("fixed_owner_required".toString());
      }
  }

     /**
      * Returns a fixed colour int for each of the four GuardLevel ordinals in declaration order;
      * any other ordinal throws UnknownStateException.
      */
     public static final int colorFor(GuardLevel level) {
      switch (level.ordinal()) {
          case 0:
              return -6422588;
          case 1:
              return -5131342;
          case 2:
              return -2052032;
          case 3:
              return -34696;
          default:
              throw new UnknownStateException();
      }
    }

    /**
     * Locks the screen only when lockReadiness is READY and records a human-readable outcome
     * either way. The return value says whether lockNow was called without an exception.
     */
    public static boolean tryLockScreen(Context context, boolean force) {
      LockState readiness = lockReadiness(context, force);
      // On any non-READY state the state's label is stored as the result, so the UI can show why
      // nothing happened.
      if (readiness != LockState.READY) {
          saveLastLockResult(context, readiness.label);
          return false;
      } else {
          try {
              Object dpmService = context.getSystemService("device_policy");
              DevicePolicyManager dpm = dpmService instanceof DevicePolicyManager ? (DevicePolicyManager)dpmService : null;
              // Runs only after lockReadiness confirmed an active admin; an exception here is
              // stored as a permission failure.
              dpm.lockNow();
              saveLastLockResult(
                context,
                "Android принял блокировку; следующий вход требует кода или пароля экрана"
              );
              return true;
          } catch (Exception exception) {
              saveLastLockResult(
                context,
                "Android не разрешил блокировку. Проверьте разрешение администратора устройства"
              );
              return false;
          }
      }
    }

    /**
     * Parses a raw HTTP/1.0 or 1.1 response into its status code and body. Any malformed part
     * leads to null rather than an exception.
     */
    public static HttpResponse parseHttpResponse(byte[] response) {
      try {
          byte[] header = "\r\n\r\n".getBytes(TextCharsets.TEXT);
          int separator = indexOfBytes(0, response, header);

          // A separator at index 0 or no separator at all means there is no status line, so the
          // input is rejected.
          if (separator <= 0) {
              throw new IllegalArgumentException("Failed requirement.".toString());
          }
          String headerText = new String(response, 0, separator, TextCharsets.HEADERS);
          // The header block is split on CRLF with a limit of 6, so at most six parts are produced
          // and any further header lines stay joined in the last part.
          List lines = StringSearch.split(headerText, new String[]{"\r\n"}, 6);
          // Group 1 captures the three-digit status; the reason phrase is optional, so "HTTP/1.1
          // 204" also matches.
          Pattern statusPattern = Pattern.compile("HTTP/1\\.[01] (\\d{3})(?: .*)?");
          CharSequence statusLine = (CharSequence) lines.get(0);
          Matcher matcher = statusPattern.matcher(statusLine);
          RegexMatch statusMatch;
          if (!matcher.matches()) {
              statusMatch = null;
          } else {
              statusMatch = new RegexMatch(matcher, statusLine);
          }
          if (statusMatch == null) {
              throw new IllegalArgumentException("status");
          }

          Iterable headerLines = ListUtils.toIterable(lines);
          int capacity = MapBuilders.capacityFor(Lists.sizeOrDefault(headerLines));
          if (capacity < 16) {
              capacity = 16;
          }
          LinkedHashMap<String, String> headers = new LinkedHashMap<>(capacity);
          // Names are trimmed and lowercased with Locale.ROOT so lookups match in any case. A
          // later duplicate header replaces an earlier one, and the status line, which has no
          // colon, is stored under its own text.
          for (String line : (Iterable<String>) headerLines) {
              String key = StringSearch.trim(StringSearch.substringBefore(line, ':')).toString().toLowerCase(Locale.ROOT);
              String value = line;
              int colon = line.indexOf(':', 0);
              if (colon != -1) {
                  value = line.substring(colon + 1, line.length());
              }
              headers.put(key, StringSearch.trim(value).toString());
          }

          // The body starts right after the four-byte CRLFCRLF separator.
          int bodyStart = separator + 4;
          byte[] body = ByteEncoding.copyRange(bodyStart, response.length, response);
          String transferEncoding = headers.get("transfer-encoding");
          // Chunked transfer encoding takes precedence. Content-Length is applied only when
          // "chunked" does not appear, matched case-insensitively, in Transfer-Encoding.
          framing: {
              if (transferEncoding != null) {
                  String lower = transferEncoding.toLowerCase(Locale.ROOT);
                  if (StringSearch.indexOf(lower, "chunked", 0, false) >= 0) {
                      body = decodeChunked(body);
                      break framing;
                  }
              }
              // The body is cut to Content-Length. A negative length or one longer than the
              // received bytes is rejected; a non-numeric value throws and also gives null.
              if (headers.get("content-length") != null) {
                  int length = Integer.parseInt((String) MapBuilders.getValue("content-length", headers));
                  if (length < 0 || length > body.length) {
                      throw new IllegalArgumentException("Failed requirement.".toString());
                  }
                  body = Arrays.copyOf(body, length);
              }
          }

          // groupValues is built lazily and cached on the match object before group 1 is read.
          if ((GroupValues) statusMatch.groupValues == null) {
              statusMatch.groupValues = new GroupValues(statusMatch);
          }
          GroupValues groups = (GroupValues) statusMatch.groupValues;
          String groupValue = groups.get(1);
          return new HttpResponse(Integer.parseInt(groupValue), body);
      } catch (Exception ex) {
          return null;
      }
    }

    /**
     * Extracts IPv4 addresses from a raw DNS reply. The header must be at least 12 bytes, have the
     * QR response bit (0x8000) set and carry RCODE 0. Any failure gives an empty list.
     */
    public static List parseDnsAddresses(byte[] response) {
      try {
          if (response.length >= 12 && (readUint16(2, response) & 0x8000) != 0 && (readUint16(2, response) & 15) == 0) {
              IntHolder offset = new IntHolder();
              offset.value = 12;
              int questions = readUint16(4, response);
  
              // Each question is its name plus four bytes of QTYPE and QCLASS.
              for(int i = 0; i < questions; ++i) {
                 offset.value = skipDnsName(offset.value, response) + 4;
              }
  
              ArrayList result = new ArrayList();
              int answers = readUint16(6, response);
  
              // Each answer is read as name, TYPE, CLASS, a four-byte TTL that is skipped, then
              // RDLENGTH at offset +8. The 10 fixed bytes are passed before the record data.
              for(int i = 0; i < answers; ++i) {
                 offset.value = skipDnsName(offset.value, response);
                 int type = readUint16(offset.value, response);
                 int cls = readUint16(offset.value + 2, response);
                 int length = readUint16(offset.value + 8, response);
                 offset.value += 10;
                 // Rejects record data that would run past the end of the reply.
                 if (offset.value + length > response.length) {
                    throw new IllegalArgumentException("Failed requirement.".toString());
                 }
  
                 // IPv4 A record in the IN class
                 if (type == 1 && cls == 1 && length == 4) {
                    result.add(ListUtils.joinToString(RangeUtil.until(0, 4), ".", null, null, new SaveAction(offset, 1, response), 30));
                 }
  
                 // Every answer's data is skipped whatever its type, so CNAME or AAAA records are
                 // stepped over, not parsed.
                 offset.value += length;
              }
  
              return result;
           } else {
              throw new IllegalArgumentException("Failed requirement.".toString());
           }
       } catch (Exception ex) {
          return EmptyListHolder.INSTANCE;
       }
    }

    /**
     * Rethrows any Throwable, checked or not, without wrapping by casting it to the generic type.
     * It is declared to return RuntimeException so callers can write "throw sneakyThrow(t)" and
     * satisfy the compiler's flow checks.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
