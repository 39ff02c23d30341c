/*
 * Checks that killThreads interrupts a sleeping non-daemon thread and names it, and that
 * initThread gives a thread the system class loader as its context loader.
 */
package welredex.ml.script;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import org.junit.jupiter.api.Test;

class ThreadManagerTest {
    @Test
    void killThreadsInterruptsTheThreadsStillRunning() throws Exception {
        // Lets the test list threads only once the worker is running.
        CountDownLatch started = new CountDownLatch(1);
        // An array so the lambda can record the interrupt.
        boolean[] interrupted = new boolean[1];
        Thread worker = new Thread(() -> {
            started.countDown();
            try {
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                interrupted[0] = true;
            }
        }, "script-worker");
        worker.start();
        started.await();
        assertTrue(ThreadManager.listNonDaemonThreads().contains("script-worker"));
        assertTrue(ThreadManager.hasNonDaemonThread());

        // Set for this call only; cleared in finally so it cannot leak into other tests.
        System.setProperty(ThreadManager.SHUTDOWN_TIMEOUT_PROP, "0");
        try {
            assertTrue(ThreadManager.killThreads().contains("script-worker"));
        } finally {
            System.clearProperty(ThreadManager.SHUTDOWN_TIMEOUT_PROP);
        }
        worker.join(5000);
        assertTrue(interrupted[0]);
        String left = ThreadManager.listNonDaemonThreads();
        // null is accepted as well as a list without the worker.
        assertTrue(left == null || !left.contains("script-worker"));
    }

    @Test
    void initThreadUsesTheSystemClassLoader() throws Exception {
        Thread t = new Thread(() -> ThreadManager.initThread());
        // Cleared first, so the assertion shows that initThread set the loader.
        t.setContextClassLoader(null);
        t.start();
        t.join();
        assertSame(ClassLoader.getSystemClassLoader(), t.getContextClassLoader());
    }
}
