/*
 * Runs one of several deferred callbacks, chosen by the integer type set at construction, with the
 * three stored objects cast to that case's argument types. Callers build an instance with the
 * generic constructor, or with the four-argument one for event scheduling, then hand it to
 * whatever runs Runnables; run() does all the work. The cases cover scheduling a transport event
 * through a named backend, storing a session result, messaging work that completes a TaskSignal,
 * forwarding WebView client callbacks over a message channel, updating playback queue state,
 * delivering results or errors to listeners, and releasing an AudioTrack. Case 9 also updates
 * static release bookkeeping in AudioOutput under its lock.
 */
package app.dispatch;

import analytics.EventCollector;

import android.content.Intent;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.lifecycle.k_2;
import androidx.lifecycle.r_2;

import audio.AudioOutput;

import backend.TransportBackend;

import blocking.TaskWaiter;

import callbacks.ReplyCallback;

import channel.Codec;
import channel.Messenger;

import collections.ArgumentLists;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import common.StateBundle;

import core.AppInstance;

import delivery.DeliveryBackend;

import events.EventContext;
import events.EventListener;

import executor.SimpleExecutor;

import ids.IdProvider;
import ids.IdService;

import java.util.concurrent.ExecutorService;
import java.util.logging.Logger;

import lists.ItemList;
import lists.ItemRange;
import lists.ItemSource;

import messages.MessageChannel;

import messaging.ChainStep;
import messaging.ExecutorFactory;
import messaging.FinishStep;
import messaging.TokenRequest;
import messaging.VersionInfo;

import playback.PlaybackPeriod;
import playback.PlaybackSource;

import player.ListenerRelay;
import player.PlayerCore;
import player.PlayerImpl;

import schedule.ScheduleCallback;

import session.RequestHandler;
import session.SessionController;
import session.SessionEntry;
import session.SessionRegistry;
import session.SessionResult;
import session.SessionState;

import source.PeriodKey;

import tasks.PendingTask;
import tasks.TaskSignal;

import transport.TransportContext;
import transport.TransportEvent;

import util.ReleaseCallback;

import webview.BridgeError;
import webview.InstanceManager;
import webview.InstanceRegistry;
import app.webview.ProtocolHelper;
import webview.ReplyHandler;
import webview.WebViewClientBridge;

/**
 * Deferred callback; {@code type} selects the work, the three objects are its arguments.
 */
public final class CallbackRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int type;
    /**
     * Only the four-argument constructor sets this; type 0 reads it, so a type 0 task built with
     * the generic constructor has no callback to report to.
     */
    private ScheduleCallback callback;
    /**
     * The objects must match the casts of the case that num selects, since run() casts them
     * unchecked and a mismatch surfaces as ClassCastException when the task runs; for example,
     * type 7 expects a ListenerRelay, a Pair of Integer and PeriodKey, and a ProtocolHelper.
     */
    public CallbackRunnable(Object f, Object s, Object t, int num) {
        this.type = num;
        this.first = f;
        this.second = s;
        this.third = t;
    }
    /**
     * Always builds a type 0 task from the scheduler, context and event; the callback is told how
     * scheduling ended.
     */
    public CallbackRunnable(EventScheduler scheduler, TransportContext context, ScheduleCallback callback, TransportEvent event) {
        this.type = 0;
        this.first = scheduler;
        this.second = context;
        this.third = event;
        this.callback = callback;
    }
    @Override
    public final void run() {
        // Values 0 through 10 have their own cases; every other value, such as 11 or -1, falls to
        // the default branch and is treated as a result delivery.
        switch (this.type) {
            case 0: {
                EventScheduler scheduler = (EventScheduler) this.first;
                TransportContext context = (TransportContext) this.second;
                // These reads happen before the try, so a null context ends run() with
                // NullPointerException instead of reaching the callback.
                String backname = context.backendName;
                TransportEvent event = (TransportEvent) this.third;
                // getClass() here and in later cases is called only to throw NullPointerException
                // early when the value is null.
                scheduler.getClass();
                Logger logger = EventScheduler.LOGGER;
                // Every failure here, including a missing backend, ends in a logged warning and
                // reaches the callback; no exception leaves run().
                try {
                    TransportBackend backend = scheduler.backendRegistry.get(backname);
                    if (backend == null) {
                        String message = "Transport backend '" + backname + "' is not registered";
                        logger.warning(message);
                        callback.onSchedule(new IllegalArgumentException(message));

                    } else {
                        // A registered backend that is not a DeliveryBackend fails this cast; the
                        // ClassCastException is caught below and passed to the callback.
                        TransportEvent decorated = ((DeliveryBackend) backend).decorate(event);
                        scheduler.guard.run(new ScheduleTask(scheduler, context, decorated, 0));
                        // Success is reported only after guard.run returned without throwing; an
                        // exception from it skips this line and reaches the callback through the
                        // catch.
                        callback.onSchedule(null);
                    }
                } catch (Exception e) {
                    logger.warning("Error scheduling event " + e.getMessage());
                    callback.onSchedule(e);
                }
                break;
            }
            case 1: {
                RequestHandler handler = (RequestHandler) this.first;
                String req = (String) this.second;
                SessionEntry entry = (SessionEntry) this.third;
                // The request id is recorded on the state even when the entry carries no result.
                SessionState state = (SessionState) handler.owner.state;
                SessionController controller = state.controller;
                state.requestId = req;
                SessionResult result = entry.getResult();
                if (result != null) {
                    SessionRegistry registry = controller.registry;
                    int key = entry.getKey();
                    // Only a non-null result is stored, under the entry's key, and only then is
                    // the controller marked dirty; refresh runs in both cases.
                    registry.store.entries.put(key, result);
                    controller.dirty = true;
                }
                controller.refresh();
                break;
            }
            case 2: {
                FirebaseMessagingService service = (FirebaseMessagingService) this.first;
                Intent intent = (Intent) this.second;
                TaskSignal signal = (TaskSignal) this.third;
                try {
                    service.b(intent);
                } finally {
                    // The signal is completed in finally so waiters are released even when the
                    // call throws; that exception still propagates out of run().
                    signal.complete(null);
                }
                break;
            }
            case 3: {
                FirebaseMessaging messaging = (FirebaseMessaging) this.first;
                TaskSignal signal = (TaskSignal) this.second;
                TokenRequest request = (TokenRequest) this.third;
                messaging.getClass();
                try {
                    PendingTask task;
                    ComponentHolder holder = messaging.d;
                    boolean available = holder.isAvailable();
                    // Because && short-circuits, the metadata version is read only when the holder
                    // is available; otherwise, or with a version below 261200000, the rpc branch
                    // runs and is also given the availability flag.
                    if (available && ((VersionInfo) holder.metadata).getVersion() >= 261200000) {
                        ExecutorService executor = ExecutorFactory.newExecutor();
                        task = ((IdService) (IdProvider) holder.idProvider).fetch()
                                .thenAsync(executor, new ChainStep(holder, executor, 0))
                                .thenAsync(executor, new FinishStep(holder, 0));
                    } else {
                        StateBundle rpc = (StateBundle) holder.rpc;
                        rpc.getClass();
                        Bundle bundle = new Bundle();
                        bundle.putString("delete", "1");
                        task = rpc.send(VersionInfo.idOf((AppInstance) rpc.source), bundle, available).thenApply(new SimpleExecutor(0), new k_2(rpc));
                    }
                    // The code after this runs only if await returns normally; an exception from
                    // it or from either branch's chain goes to signal.fail instead.
                    TaskWaiter.await(task);
                    FirebaseMessaging.e(messaging.b).l(messaging.f(), VersionInfo.idOf(messaging.a_3));
                    // The signal completes before the final call, so a caller waiting on it may
                    // continue while that call is still running.
                    signal.complete(null);
                    messaging.i(request.value, true);
                } catch (Exception e) {
                    signal.fail(e);
                }
                break;
            }
            case 4: {
                WebViewClientBridge client = (WebViewClientBridge) this.first;
                WebView webView = (WebView) this.second;
                ClientCertRequest cert = (ClientCertRequest) this.third;
                InstanceManager manager = client.api;
                ReplyCallback callback = new ReplyCallback(6);
                manager.getClass();
                webView.getClass();
                cert.getClass();
                ComponentHolder components = manager.components;
                components.getClass();
                // Only clients found in the instance registry are forwarded; for an unregistered
                // client no message is sent and the reply callback is never used.
                if (!((InstanceRegistry) components.instanceRegistry).contains(client)) {
                    new BridgeError("missing-instance-error", "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.", "");
                } else {
                    Messenger messenger = (Messenger) components.messenger;
                    Codec codec = components.getCodec();
                    MessageChannel channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest", codec, 3);
                    // Arguments go out as a three-element list in the order client, WebView,
                    // certificate request.
                    channel.send(ArgumentLists.listOf(client, webView, cert), new ReplyHandler(14, callback));
                }
                break;
            }
            case 5: {
                WebViewClientBridge client = (WebViewClientBridge) this.first;
                WebView webView = (WebView) this.second;
                WebResourceRequest cert = (WebResourceRequest) this.third;
                InstanceManager manager = client.api;
                ReplyCallback callback = new ReplyCallback(6);
                manager.getClass();
                webView.getClass();
                cert.getClass();
                ComponentHolder components = manager.components;
                components.getClass();
                // Same flow as the certificate case, but for the requestLoading callback with a
                // WebResourceRequest as third argument and reply handler kind 15.
                if (!((InstanceRegistry) components.instanceRegistry).contains(client)) {
                    new BridgeError("missing-instance-error", "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.", "");
                } else {
                    Messenger messenger = (Messenger) components.messenger;
                    Codec codec = components.getCodec();
                    MessageChannel channel = new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", codec, 3);
                    channel.send(ArgumentLists.listOf(client, webView, cert), new ReplyHandler(15, callback));
                }
                break;
            }
            case 6: {
                PlayerCore core = (PlayerCore) this.first;
                ItemSource source = (ItemSource) this.second;
                PeriodKey key = (PeriodKey) this.third;
                EventCollector collector = core.collector;
                ItemRange items = source.getItems();
                StateBundle state = collector.state;
                PlaybackSource player = collector.player;
                player.getClass();
                state.getClass();
                // The queue is always replaced with a copy of the source items, even when that
                // list is empty.
                state.queue = ItemList.copyOf(items);
                // With items [a, b], current becomes a and selected becomes key; with no items
                // both keep their previous values and key may be null, since it is only checked
                // inside this branch.
                if (!items.isEmpty()) {
                    state.current = (PeriodKey) items.get(0);
                    key.getClass();
                    state.selected = key;
                }
                // An active period already set is kept; only a null one is resolved from the
                // player, queue, current item and state.source.
                if (((PeriodKey) state.active) == null) {
                    state.active = StateBundle.resolve(player, (ItemList) state.queue, (PeriodKey) state.current, (PlaybackPeriod) state.source);
                }
                // Refresh runs last so it sees the queue and selection written above.
                state.refresh(((PlayerImpl) player).snapshot());
                break;
            }
            case 7: {
                ListenerRelay relay = (ListenerRelay) this.first;
                Pair pair = (Pair) this.second;
                ProtocolHelper helper = (ProtocolHelper) this.third;
                // The Pair must hold an Integer first and a PeriodKey second; these become the
                // index and key passed to the owner's listener.
                relay.owner.listener.onResult((Integer) pair.first, (PeriodKey) pair.second, helper);
                break;
            }
            case 8: {
                ListenerRelay relay = (ListenerRelay) this.first;
                Pair pair = (Pair) this.second;
                Exception error = (Exception) this.third;
                // Same unpacking as case 7, but the error is forwarded instead of a result.
                relay.owner.listener.onError((Integer) pair.first, (PeriodKey) pair.second, error);
                break;
            }
            case 9: {
                AudioTrack audioTrack = (AudioTrack) this.first;
                Handler looperHandler = (Handler) this.second;
                ReleaseCallback handler = (ReleaseCallback) this.third;
                try {
                    // Flush and release sit in try so the callback post and count bookkeeping
                    // below happen even if either throws; such an exception still leaves run().
                    audioTrack.flush();
                    audioTrack.release();
                } finally {
                    // The callback is posted only while the handler's looper thread is alive;
                    // otherwise it is dropped.
                    if (looperHandler.getLooper().getThread().isAlive()) {
                        looperHandler.post(new r_2(23, handler));
                    }
                    // The shared release executor is shut down once no release is pending.
                    synchronized (AudioOutput.releaseLock) {
                        // With a count of 2 this leaves 1 and the executor keeps running; only the
                        // run that brings the count to 0 shuts it down and clears the field.
                        int remaining = AudioOutput.pendingReleaseCount - 1;
                        AudioOutput.pendingReleaseCount = remaining;
                        if (remaining == 0) {
                            ExecutorService executorService = AudioOutput.releaseExecutor;
                            executorService.getClass();
                            executorService.shutdown();
                            AudioOutput.releaseExecutor = null;
                        }
                    }
                }
                break;
            }
            case 10: {
                EventContext context = (EventContext) this.first;
                Object listener = this.second;
                Exception e = (Exception) this.third;
                EventListener eventListener = (EventListener) listener;
                // Index and key come from the EventContext here, not from a Pair as in case 8.
                eventListener.onError(context.index, context.key, e);
                break;
            }
            default: {
                EventContext context = (EventContext) this.first;
                Object listener = this.second;
                ProtocolHelper helper = (ProtocolHelper) this.third;
                EventListener eventListener = (EventListener) listener;
                // Reached by every type outside 0 to 10; third must be a ProtocolHelper, or the
                // cast fails.
                eventListener.onResult(context.index, context.key, helper);
                break;
            }
        }
    }

}
