/*
 * Shared background executor plus helpers for running work on the Android main thread. Every
 * background task goes through one static pool, and results are handed back to the UI through the
 * static main-looper Handler.
 */
package cn.cyrono.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <p>thread pool util.</p>
 */
public class ExecutorUtil {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = 1;
    private static final int KEEP_ALIVE_SECONDS = 30;
    private static final int QUEUE_CAPACITY = 128;

    /**
     * Core and maximum size are both 1, so tasks run one at a time in submission order. The queue
     * holds at most 128 waiting tasks; once it is full, execute and submit throw
     * RejectedExecutionException under the default rejection policy.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(QUEUE_CAPACITY));
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static <T> Future<T> submit(Callable<T> callable) {
        return executor.submit(callable);
    }

    /**
     * execute a task with thread pool.
     *
     * @param runnable callable abstraction of a task
     */
    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        Thread currentThread = Thread.currentThread();
        Thread mainThread = Looper.getMainLooper().getThread();
        boolean sameThread = currentThread == mainThread;
        // Runs inline when already on the main thread, so it happens before the caller continues;
        // otherwise the runnable is queued on the main looper and runs later.
        if (sameThread) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * 在线程池中将 runnable 投递到主线程执行
     *
     * @param runnable runnable
     */
    public static void runThenPost(final Runnable runnable) {
        // The post happens only after every earlier task in the one-thread pool has finished, so
        // the runnable reaches the main thread after previously queued background work.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(runnable);
            }
        });
    }
}
