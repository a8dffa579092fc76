package app.heartbeat;

import android.content.Context;
import android.util.Base64;
import android.util.Base64OutputStream;

import androidx.core.os.UserManagerCompat;

import a4.AppSetup;
import b5.Provider;
import c4.BackgroundExecutor;
import d4.Component;
import d4.ComponentContainer;
import d4.Dependency;
import d4.Qualified;
import k5.UserAgentProvider;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/** Stores heart beats and builds the heart beats header from them. */
public class HeartBeatController implements HeartBeatHeaderSource, HeartBeatCheckSource {

  private final Provider<HeartBeatStore> storeProvider;
  private final Set<HeartBeatChecker> heartBeatCheckers;
  private final Executor executor;
  private final Provider<UserAgentProvider> userAgentProvider;
  private final Context context;

  /**
   * Creates a HeartBeatController
   *
   * @param context An application context.
   * @param persistenceKey A persistence key for storing the heart beats.
   * @param heartBeatCheckers The registered heart beat checkers.
   * @param userAgentProvider Provides the user agent.
   * @param executor Executor for the background work.
   */
  private HeartBeatController(
      Context context,
      String persistenceKey,
      Set<HeartBeatChecker> heartBeatCheckers,
      Provider<UserAgentProvider> userAgentProvider,
      Executor executor) {

    // Each get() on this provider builds a new HeartBeatStore for the persistence key.
    this(() -> createStore(context, persistenceKey), heartBeatCheckers, executor, userAgentProvider, context);
  }

  /**
   * Returns component for HeartBeatController.
   */
  public static Component<HeartBeatController> getComponent() {
    // The executor is qualified with BackgroundExecutor so the container supplies that specific
    // executor rather than any Executor binding.
    Qualified<Executor> background =
        Qualified.qualified(BackgroundExecutor.class, Executor.class);
    return Component.builder(
            HeartBeatController.class, HeartBeatHeaderSource.class, HeartBeatCheckSource.class)
        .add(Dependency.required(Context.class))
        .add(Dependency.required(AppSetup.class))
        .add(Dependency.setOf(HeartBeatChecker.class))
        .add(Dependency.optionalProvider(UserAgentProvider.class))
        .add(Dependency.required(background))
        .factory(container -> HeartBeatController.createInstance(background, container))
        .build();
  }

  private static HeartBeatController createInstance(
      Qualified<Executor> backgroundExecutor,
      ComponentContainer container) {
    return new HeartBeatController(
        container.get(Context.class),
        container.get(AppSetup.class).getPersistenceKey(),
        container.setOf(HeartBeatChecker.class),
        container.getProvider(UserAgentProvider.class),
        container.get(backgroundExecutor));
  }


  HeartBeatController(
      Provider<HeartBeatStore> storeProvider,
      Set<HeartBeatChecker> heartBeatCheckers,
      Executor executor,
      Provider<UserAgentProvider> userAgentProvider,
      Context context) {
    this.storeProvider = storeProvider;
    this.heartBeatCheckers = heartBeatCheckers;
    this.executor = executor;
    this.userAgentProvider = userAgentProvider;
    this.context = context;
  }

  private static HeartBeatStore createStore(Context context, String persistenceKey) {
    return new HeartBeatStore(context, persistenceKey);
  }

  @Override
  public Task<String> getHeartBeatsHeader() {
    // Credential-protected storage is not readable before the user first unlocks the device. In
    // that case an empty header is returned and the store is never touched.
    if (!UserManagerCompat.isUserUnlocked(this.context)) {
      return Tasks.forResult("");
    }
    return Tasks.call(this.executor, () -> this.buildHeartBeatPayload());
  }

  @Override
  public synchronized CheckResult checkHeartBeat(String persistenceKey) {
    long now = System.currentTimeMillis();
    var heartBeatStore = this.storeProvider.get();
    if (heartBeatStore.shouldCheck(now)) {
        heartBeatStore.markChecked();
        return CheckResult.GLOBAL;
    } else {
        return CheckResult.NONE;
    }
  }

    /**
     * Records a heart beat in the background, if any heart beat checkers are registered and the
     * user is unlocked.
     */
  public Task<Void> flushHeartBeats() {
    // With no registered checkers nothing is recorded, and the task completes immediately with
    // null.
    if (heartBeatCheckers.size() <= 0) {
      return Tasks.forResult(null);
    }
    if (!UserManagerCompat.isUserUnlocked(this.context)) {
      return Tasks.forResult(null);
    }
    return Tasks.call(this.executor, () -> this.recordHeartBeat());
  }
  private Void recordHeartBeat() throws Exception {
    // This shares a lock with buildHeartBeatPayload, so a new heart beat cannot land between
    // getRecords and clear and then be wiped unsent.
    synchronized (this) {
        UserAgentProvider agentProvider = userAgentProvider.get();
        if (agentProvider == null) {
          return null;
        }
        this.storeProvider
                .get()
                .addHeartBeat(System.currentTimeMillis(), agentProvider.getUserAgent());
        return null;
    }
  }

  private String buildHeartBeatPayload() throws Exception {
    synchronized (this) {
      /* Retrieve the HeartBeatStore and pull all of the stored heart beat items. These will then
        * be added to the heart beats payload.
        */
      var heartBeatStore = storeProvider.get();
      // Records are read and then cleared under one lock, so each stored heart beat goes into at
      // most one header. An empty store yields an empty "heartbeats" array, not an empty string.
      List<HeartBeatRecord> storedHeartBeats = heartBeatStore.getRecords();

      // clear all of the items from the store.
      heartBeatStore.clear();

      // populate the string response with all of the heart beat items from storage.
      JSONArray heartBeats = new JSONArray();
      for (int i = 0; i < storedHeartBeats.size(); i++) {
        HeartBeatRecord heartBeat = storedHeartBeats.get(i);
        JSONObject heartBeatObject = new JSONObject();
        heartBeatObject.put("agent", heartBeat.getAgent());
        heartBeatObject.put(
            "dates", new JSONArray(heartBeat.getDates()));
        heartBeats.put(heartBeatObject);
      }

      // Compose the JSONObject, gzip it and encode it as URL-safe Base64.
      JSONObject heartBeatResultsJson = new JSONObject();
      heartBeatResultsJson.put("heartbeats", heartBeats);

      // The format version is sent as the string "2", not as a number.
      heartBeatResultsJson.put("version", "2");

      final String result;
      var stream = new ByteArrayOutputStream();
      // The chain is JSON bytes, then gzip, then URL-safe unpadded Base64 on one line, then the
      // buffer. Try-with-resources closes zipStream first, writing the gzip trailer, and then
      // gzipStream, flushing the final Base64 characters.
      try (var gzipStream = new Base64OutputStream(stream, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
           var zipStream = new GZIPOutputStream(gzipStream)) {
          zipStream.write(heartBeatResultsJson.toString().getBytes("UTF-8"));
      }
      // This must run after the streams close, or the trailer and last characters would be
      // missing. Base64 output is ASCII, so decoding it as UTF-8 is exact.
      result = stream.toString("UTF-8");
      return result;
    }
  }
}
