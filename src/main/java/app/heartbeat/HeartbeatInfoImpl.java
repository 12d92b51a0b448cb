package app.heartbeat;

import android.content.Context;

import c5.q_2;
import c5.w_2;

import app.heartbeat.e_2;
import app.heartbeat.f_2;
import app.heartbeat.g_2;

import f6.b_2;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Heartbeat info backed by lazily supplied storage, with a single background thread for its work.
 */
public class HeartbeatInfoImpl implements f_2 {
    private static final ThreadFactory THREAD_FACTORY = runnable -> HeartbeatInfoImpl.newHeartbeatThread(runnable);
    private final Set<e_2> heartbeatProviders;
    private final Executor executor;
    private b_2<g_2> storageProvider;

    private HeartbeatInfoImpl(final Context context, Set<e_2> set) {
        // With zero core threads and an unbounded queue, the executor never starts more than one
        // thread, so queued work runs one task at a time; that idle thread ends after 30 seconds.
        this(new w_2(() -> HeartbeatInfoImpl.createStorage(context)), set, new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue(), THREAD_FACTORY));
    }

    /**
     * Package-visible so the storage provider and executor can be supplied directly instead of the
     * defaults.
     */
    HeartbeatInfoImpl(b_2<g_2> storageProvider, Set<e_2> set, Executor executor) {
        this.storageProvider = storageProvider;
        this.heartbeatProviders = set;
        this.executor = executor;
    }

    public static c5.d_2<f_2> component() {
        return c5.d_2.c(f_2.class).b(q_2.i(Context.class)).b(q_2.j(e_2.class)).f(component -> HeartbeatInfoImpl.create(component)).d();
    }

    private static f_2 create(c5.e_2 container) {
        return new HeartbeatInfoImpl(container.a(Context.class), container.b(e_2.class));
    }

    private static g_2 createStorage(Context context) {
        return g_2.a(context);
    }

    private static Thread newHeartbeatThread(Runnable runnable) {
        return new Thread(runnable, "heartbeat-information-executor");
    }

    @Override
    public a_2 a(String appName) {
        // Both checks use the same timestamp so they judge one instant.
        long timeMillis = System.currentTimeMillis();
        // Both storage calls run before any branch, so neither one is skipped.
        boolean userAgentNeedsUpdate = storageProvider.get().d(appName, timeMillis);
        boolean globalNeedsUpdate = storageProvider.get().c(timeMillis);
        // Both flags gives COMBINED, global alone GLOBAL, per-app alone SDK, neither NONE; the
        // combined case must be tested first.
        if (userAgentNeedsUpdate && globalNeedsUpdate) {
            return a_2.COMBINED;
        }
        if (globalNeedsUpdate) {
            return a_2.GLOBAL;
        }
        if (userAgentNeedsUpdate) {
            return a_2.SDK;
        }
        return a_2.NONE;
    }
}
