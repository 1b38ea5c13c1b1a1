/*
 * Runs one of many small deferred actions on a target object, with the action chosen by an integer
 * kind and the target's type depending on that kind. Most branches cast the target and call one or
 * two of its methods. A few carry more logic: loading emoji font metadata and reporting it to a
 * callback, sending process pause and stop lifecycle events, recreating an activity with a
 * reflective relaunch on older API levels, and draining a serial executor one item per run. Case
 * 19 builds new Task instances of its own and hands them to an executor. Any throwable, checked or
 * not, leaves run unchanged through sneakyThrow, because Runnable.run declares no exceptions.
 */
package tasks;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Trace;
import android.provider.FontsContract;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import compat.FontFiles;
import compat.MetadataCallback;
import compat.MetadataReader;
import compat.TraceNames;

import emoji.FontRequestLoader;

import fonts.FontInfo;

import fragments.Page;
import fragments.PageManager;

import shared.EmojiMetadata;
import shared.ObserverOwner;

import support.Checks;

import typefaces.TypefaceFactory;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

// Runnable that performs one of several actions on its target, selected by kind.
public final class Task implements Runnable {

    /**
     * Selects the branch in run: 0 to 27 map to explicit cases, and every other value, negatives
     * included, falls to the default branch.
     */
    public final int kind;
    /**
     * Cast inside run to the type its kind expects; a mismatched type surfaces as a
     * ClassCastException thrown out of run.
     */
    public final Object target;

    public Task(int kindArg, Object targetArg) {
        this.kind = kindArg;
        this.target = targetArg;
    }

    /**
     * Works on a FontRequestLoader: fetches the font, builds a Typeface, maps the font file and
     * parses its metadata, then reports success or failure to the loader's callback under
     * loader.lock and calls cleanup on both paths.
     */
    private void loadEmojiMetadata() {
        FontRequestLoader loader = (FontRequestLoader) target;
        synchronized (loader.lock) {
            // A callback that is already null means nobody is waiting for the result, so the fetch
            // is skipped entirely and cleanup is not called.
            if (loader.callback == null) {
                return;
            }
        }
        // Everything from here on, including the non-OK result check and the file-open check, is
        // caught below and routed to onFailed, so the callback hears exactly one outcome.
        try {
            FontInfo fontInfo = loader.fetchFont();
            int resultCode = fontInfo.resultCode;
            if (resultCode == FontsContract.Columns.RESULT_CODE_FONT_UNAVAILABLE) {
                synchronized (loader.lock) {
                }
            }
            // Any code other than RESULT_CODE_OK, including FONT_UNAVAILABLE, ends as an exception
            // whose message carries the numeric code.
            if (resultCode != FontsContract.Columns.RESULT_CODE_OK) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }
            EmojiMetadata metadata;
            try {
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                Context context = loader.context;
                // createFromFontInfo takes an array, so the single fetched font is wrapped in a
                // one-element array.
                FontInfo[] fonts = new FontInfo[]{fontInfo};
                Trace.beginSection(TraceNames.of("TypefaceCompat.createFromFontInfo"));
                Typeface typeface;
                try {
                    typeface = TypefaceFactory.impl.createFromFontInfo(context, fonts, Typeface.NORMAL);
                } finally {
                    Trace.endSection();
                }
                // Both the mapped buffer and the typeface must exist, since EmojiMetadata needs
                // the typeface and MetadataReader parses the buffer.
                MappedByteBuffer buffer = FontFiles.mapFile(loader.context, fontInfo.uri);
                if (buffer == null || typeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create");
                    metadata = new EmojiMetadata(typeface, MetadataReader.read(buffer));
                } finally {
                    Trace.endSection();
                }
            } finally {
                Trace.endSection();
            }
            // The callback is re-read under the lock rather than cached from the start, because it
            // may have been cleared while the font was loading; a null callback just drops the
            // result.
            synchronized (loader.lock) {
                MetadataCallback callback = loader.callback;
                if (callback != null) {
                    callback.onLoaded(metadata);
                }
            }
            // Runs only after onLoaded returns; if onLoaded throws, the catch below calls onFailed
            // and cleanup instead.
            loader.cleanup();
        } catch (Throwable error) {
            // Failure is delivered with the same locking and null check as success.
            synchronized (loader.lock) {
                MetadataCallback callback = loader.callback;
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
            loader.cleanup();
        }
    }

    @Override
    public final void run() {
        // Checked exceptions thrown by the branches, such as InterruptedException from
        // awaitTermination or join, reach the catch below and are rethrown unwrapped.
        try {
            switch (kind) {
                case 0:
                    ((PendingWork) target).flush();
                    return;
                case 1: {
                    // The counters and flags belong to the owner and are read and written here
                    // without a lock, so this branch relies on running on the same thread that
                    // updates them.
                    ProcessLifecycleOwner owner = (ProcessLifecycleOwner) target;
                    LifecycleRegistry lifecycle = owner.registry;
                    // ON_PAUSE is sent only while nothing is resumed, and pauseSent records it.
                    if (owner.resumedCounter == 0) {
                        owner.pauseSent = true;
                        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                    }
                    // ON_STOP requires pauseSent, so a stop is never sent before a pause.
                    if (owner.startedCounter == 0 && owner.pauseSent) {
                        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                        owner.stopSent = true;
                    }
                    return;
                }
                case 2:
                    // Cases 2 and 3 both cancel the scope held by their target; they differ only
                    // in the target type.
                    coroutines.Coroutines.cancel(((shared.ScopeOwner) target).scope);
                    return;
                case 3:
                    coroutines.Coroutines.cancel(((shared.ScopedEffect) target).scope);
                    return;
                case 4: {
                    // The pending runnable is cleared only after it returns, so one that throws
                    // stays in holder.pending.
                    component.RunnableHolder holder = (component.RunnableHolder) target;
                    Runnable runnable = holder.pending;
                    if (runnable != null) {
                        runnable.run();
                        holder.pending = null;
                        return;
                    }
                    return;
                }
                case 5:
                    component.ComponentHost.dispatch((component.ComponentHost) target);
                    return;
                case 6: {
                    // All executors are told to stop before any is waited on, so they wind down in
                    // parallel; with three executors the wait is at most about three seconds
                    // rather than three full shutdown-and-waits in a row.
                    ArrayList executors = (ArrayList) target;
                    Iterator it = executors.iterator();
                    while (it.hasNext()) {
                        ((ExecutorService) it.next()).shutdownNow();
                    }
                    Iterator it2 = executors.iterator();
                    while (it2.hasNext()) {
                        ((ExecutorService) it2.next()).awaitTermination(1L, TimeUnit.SECONDS);
                    }
                    return;
                }
                case 7: {
                    // quit stops the looper, and join waits at most 1000 ms for the thread to end,
                    // so a stuck thread does not block this one for longer than that.
                    HandlerThread handlerThread = (HandlerThread) target;
                    handlerThread.quit();
                    handlerThread.join(1000L);
                    return;
                }
                case 8: {
                    // Same one-second bounded shutdown as case 6, for a single executor.
                    ExecutorService executorService = (ExecutorService) target;
                    executorService.shutdownNow();
                    executorService.awaitTermination(1L, TimeUnit.SECONDS);
                    return;
                }
                case 9: {
                    CameraSession session = (CameraSession) target;
                    // Nothing happens when no controller is attached, not even the cache release.
                    if (session.controller != null) {
                        session.detach();
                        cache.ResourceCache resourceCache = session.cache;
                        Set set = session.keys;
                        synchronized (resourceCache.lock) {
                            // A null key set means every entry currently in the cache is released.
                            if (set == null) {
                                set = resourceCache.entries.keySet();
                            }
                            for (Object item : set) {
                                cache.CacheKey key = (cache.CacheKey) item;
                                // Keys no longer present in entries are skipped, so a key set
                                // naming removed entries causes no release call.
                                if (resourceCache.entries.containsKey(key)) {
                                    resourceCache.release(resourceCache.entries.get(key));
                                }
                            }
                        }
                        return;
                    }
                    return;
                }
                case 10:
                    ((render.RenderTask) target).execute();
                    return;
                // Only clears the pending flag, so a later request can schedule another frame.
                case 11:
                    ((render.FrameScheduler) target).framePending = false;
                    return;
                case 12: {
                    control.Controller controller = (control.Controller) target;
                    // The null and 10 arguments are passed through to LaunchBlock unchanged; the
                    // block then runs in EmptyContext.
                    shared.LaunchBlock launchBlock = new shared.LaunchBlock(controller, null, 10);
                    coroutines.Coroutines.launch(coroutinecontext.EmptyContext.INSTANCE, launchBlock);
                    return;
                }
                case 13:
                    loadEmojiMetadata();
                    return;
                case 14: {
                    Runnable runnable = (Runnable) target;
                    // Changes the priority of the thread that runs this task, and it stays changed
                    // after the runnable ends; in Android's scale negative values are favored over
                    // the default of zero.
                    android.os.Process.setThreadPriority(-3);
                    runnable.run();
                    return;
                }
                case 15:
                    camera.CaptureSession captureSession = (camera.CaptureSession) target;
                    // Clearing activeRequest and taking pendingRelease happen under one lock, so a
                    // pending release is handed over and nulled exactly once.
                    synchronized (captureSession.lock) {
                        captureSession.activeRequest = null;
                        camera.Releasable releasable = captureSession.pendingRelease;
                        if (releasable != null) {
                            captureSession.pendingRelease = null;
                            captureSession.release(releasable);
                        }
                    }
                    return;
                case 16: {
                    camera.CameraLoop cameraLoop = (camera.CameraLoop) target;
                    cameraLoop.update();
                    return;
                }
                case 17: {
                    Activity activity = (Activity) target;
                    // A finishing activity is left alone and is not recreated.
                    if (activity.isFinishing()) {
                        return;
                    }
                    android.os.Handler handler = recreate.ActivityRestarter.mainHandler;
                    Method method = recreate.ActivityRestarter.relaunchMethod;
                    // From API 28 on, the platform recreate is used directly with no reflection.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        activity.recreate();
                        return;
                    }
                    // Falls back to plain recreate when neither stop method was found, or when on
                    // API 26 or 27 the relaunch method was not found.
                    if ((recreate.ActivityRestarter.stopMethodLegacy == null && recreate.ActivityRestarter.stopMethod == null) || (method == null && (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1))) {
                        activity.recreate();
                        return;
                    }
                    try {
                        // Token and main-thread objects are read by reflection; if either is null,
                        // the code drops to the plain recreate below.
                        Object token = recreate.ActivityRestarter.tokenField.get(activity);
                        if (token != null) {
                            Object mainThread = recreate.ActivityRestarter.mainThreadField.get(activity);
                            if (mainThread != null) {
                                Application application = activity.getApplication();
                                recreate.RecreationCallbacks callbacks = new recreate.RecreationCallbacks(activity);
                                // The callbacks are registered before the relaunch so that they
                                // see the lifecycle of the recreated activity.
                                application.registerActivityLifecycleCallbacks(callbacks);
                                // Posted to the main handler, so it runs after the current message
                                // and not inside this call.
                                handler.post(new actions.PostedAction(7, callbacks, token));
                                boolean useRelaunch = Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1;
                                try {
                                    if (useRelaunch) {
                                        // On API 26 and 27 the relaunch goes through the reflected
                                        // method with the token and fixed placeholder arguments;
                                        // other levels reaching here use recreate.
                                        method.invoke(mainThread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                    } else {
                                        activity.recreate();
                                    }
                                } catch (Throwable error) {
                                    // A PostedAction of kind 8 with the application and callbacks
                                    // is posted on failure as well as on success, then the error
                                    // is rethrown to the outer catch.
                                    handler.post(new actions.PostedAction(8, application, callbacks));
                                    throw error;
                                }
                                handler.post(new actions.PostedAction(8, application, callbacks));
                                return;
                            }
                        }
                        activity.recreate();
                        return;
                    } catch (Throwable unused) {
                        // Any reflective or relaunch failure ends in a plain recreate, so the
                        // activity is still recreated one way or the other.
                        activity.recreate();
                        return;
                    }
                }
                case 18:
                    ((io.flutter.plugin.platform.i) target).d(false);
                    return;
                case 19:
                    executors.SerialExecutor serialExecutor = (executors.SerialExecutor) target;
                    Executor executor = serialExecutor.executor;
                    ConcurrentLinkedQueue<Runnable> queue = serialExecutor.queue;
                    AtomicBoolean running = serialExecutor.running;
                    // Only one thread at a time can win this compareAndSet; a losing run returns
                    // at once and leaves the queue for the winner's resubmission.
                    if (running.compareAndSet(false, true)) {
                        try {
                            // An empty queue just returns, and the finally block then finds
                            // nothing to resubmit.
                            Runnable next = queue.poll();
                            if (next != null) {
                                next.run();
                            }
                            return;
                        } finally {
                            // The flag is cleared before the queue is checked, so an item added
                            // during next.run() is not left stranded. Each Task runs at most one
                            // item and then resubmits itself.
                            running.set(false);
                            if (!queue.isEmpty()) {
                                executor.execute(new Task(19, serialExecutor));
                            }
                        }
                    }
                    return;
                case 20: {
                    Page page = (Page) target;
                    PageManager manager = page.childManager;
                    Bundle bundle = page.savedState;
                    // The saved bundle is handed to the child manager and then dropped, so the
                    // same state is not restored twice.
                    manager.stateRestorer.restore(bundle);
                    page.savedState = null;
                    return;
                }
                case 21:
                    fragments.PageHost host = (fragments.PageHost) target;
                    Iterator it3 = host.listeners.iterator();
                    // Checks.verify runs only when host.listeners has at least one element; the
                    // element itself is not used.
                    if (it3.hasNext()) {
                        it3.next();
                        Checks.verify();
                        return;
                    }
                    return;
                case 22:
                    ((updates.PendingUpdate) target).apply();
                    return;
                case 23: {
                    engine.EngineInit engineInit = (engine.EngineInit) target;
                    // Asks the native side to prefetch the default font manager.
                    engineInit.loader.flutterJNI.prefetchDefaultFontManager();
                    return;
                }
                case 24: {
                    observe.ObservationScope observationScope = (observe.ObservationScope) target;
                    observationScope.close();
                    return;
                }
                case 25: {
                    observe.ChangeDispatcher changeDispatcher = (observe.ChangeDispatcher) target;
                    // requested is set before dispatch so that the dispatch call sees the request.
                    changeDispatcher.requested = true;
                    changeDispatcher.dispatch();
                    return;
                }
                case 26: {
                    // A null observer map means nothing to dispose; otherwise each subscription in
                    // it is disposed.
                    collections.ObserverMap observerMap = ((store.Registry) target).observers;
                    if (observerMap != null) {
                        Iterator it4 = observerMap.values().iterator();
                        while (it4.hasNext()) {
                            ((observe.Subscription) it4.next()).dispose();
                        }
                        return;
                    }
                    return;
                }
                case 27: {
                    sync.SyncDispatcher syncDispatcher = (sync.SyncDispatcher) target;
                    syncDispatcher.requested = true;
                    // Same set-then-dispatch order as case 25, on a SyncDispatcher.
                    syncDispatcher.dispatch();
                    return;
                }
                default:
                    // Handles every unlisted kind the same way case 26 handles a Registry, but
                    // reads the observers of an ObserverOwner.
                    collections.ObserverMap ownerObservers = ((ObserverOwner) target).observers;
                    if (ownerObservers != null) {
                        Iterator it5 = ownerObservers.values().iterator();
                        while (it5.hasNext()) {
                            ((observe.Subscription) it5.next()).dispose();
                        }
                        return;
                    }
                    return;
            }
        } catch (Throwable undeclared) {
            // The throw here never completes normally: sneakyThrow always throws, and the throw
            // keyword only satisfies the compiler.
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable passes
        // through unchanged without being wrapped, even when it is a checked exception.
        throw (T) thrown;
    }
}
