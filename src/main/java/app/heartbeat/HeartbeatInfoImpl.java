/*
 * Reports which heartbeat kinds are due for a named app, as a heartbeat component that the
 * Firebase component system builds. component() declares a required Context and a set of
 * HeartBeatConsumer; its factory calls create(), which pulls both from the container and calls the
 * private constructor. That constructor wraps storage lookup in a Lazy, so the storage singleton
 * is only fetched when getHeartBeatCode first needs it. It also builds a single-thread executor.
 * The package-private constructor accepts any storage provider and executor.
 */
package app.heartbeat;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;
import com.google.firebase.inject.Provider;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HeartbeatInfoImpl implements HeartBeatInfo {
    /**
     * Gives every executor thread the fixed name heartbeat-information-executor.
     */
    private static final ThreadFactory THREAD_FACTORY = runnable -> HeartbeatInfoImpl.newHeartbeatThread(runnable);
    private final Set<HeartBeatConsumer> heartbeatProviders;
    private final Executor executor;
    private Provider<HeartBeatInfoStorage> storageProvider;

    private HeartbeatInfoImpl(final Context context, Set<HeartBeatConsumer> set) {
        // With zero core threads, an unbounded queue and a maximum of one thread, the pool runs at
        // most one worker at a time and queues extra work behind it. The worker ends after 30 idle
        // seconds.
        this(new Lazy<>(() -> HeartbeatInfoImpl.createStorage(context)), set, new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue(), THREAD_FACTORY));
    }

    HeartbeatInfoImpl(Provider<HeartBeatInfoStorage> storageProvider, Set<HeartBeatConsumer> set, Executor executor) {
        this.storageProvider = storageProvider;
        this.heartbeatProviders = set;
        this.executor = executor;
    }

    public static Component<HeartBeatInfo> component() {
        return Component.builder(HeartBeatInfo.class).add(Dependency.required(Context.class)).add(Dependency.setOf(HeartBeatConsumer.class)).factory(component -> HeartbeatInfoImpl.create(component)).build();
    }

    private static HeartBeatInfo create(ComponentContainer container) {
        return new HeartbeatInfoImpl(container.get(Context.class), container.setOf(HeartBeatConsumer.class));
    }

    private static HeartBeatInfoStorage createStorage(Context context) {
        return HeartBeatInfoStorage.getInstance(context);
    }

    private static Thread newHeartbeatThread(Runnable runnable) {
        return new Thread(runnable, "heartbeat-information-executor");
    }

    @Override
    public HeartBeat getHeartBeatCode(String appName) {
        long timeMillis = System.currentTimeMillis();
        // Both checks get the same timeMillis, so they judge the same instant.
        boolean userAgentNeedsUpdate = storageProvider.get().shouldSendSdkHeartBeat(appName, timeMillis);
        boolean globalNeedsUpdate = storageProvider.get().shouldSendGlobalHeartBeat(timeMillis);
        // Order matters: both due gives COMBINED, only global gives GLOBAL, only this app's SDK
        // gives SDK, and neither gives NONE.
        if (userAgentNeedsUpdate && globalNeedsUpdate) {
            return HeartBeat.COMBINED;
        }
        if (globalNeedsUpdate) {
            return HeartBeat.GLOBAL;
        }
        if (userAgentNeedsUpdate) {
            return HeartBeat.SDK;
        }
        return HeartBeat.NONE;
    }
}
