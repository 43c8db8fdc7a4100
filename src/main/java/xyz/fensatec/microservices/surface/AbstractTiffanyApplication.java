/*
 * Starts a subclass and ties its shutdown to JVM exit. run reflectively creates an instance of the
 * given class, stores it in the static application field, calls start with the command-line
 * arguments, and only after start returns registers a shutdown hook that calls shutdown on that
 * stored instance. An exception from creation or start is logged, and the hook is then not
 * registered.
 */
package xyz.fensatec.microservices.surface;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * main object.
 */
public abstract class AbstractTiffanyApplication {
    private final static Logger LOG = Logger.getLogger(AbstractTiffanyApplication.class.getName());
    /**
     * Shared between run and the hook, which reads it only when the JVM exits.
     */
    protected static AbstractTiffanyApplication application;

    protected static <T extends AbstractTiffanyApplication> void run(String[] args, Class<T> clazz, final String home) {
        LOG.log(Level.INFO, "Main Method Args : " + Arrays.toString(args));
        try {
            // Needs an accessible no-argument constructor; a failure here goes to the catch below.
            application = clazz.newInstance();
            if (application != null) {
                LOG.log(Level.INFO, "Start invoke application's start method");
                application.start(args);
                LOG.log(Level.INFO, "Start invoke application's registerShutdownHook method");
                registerShutdownHook();
            }
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Can't run application", e);
        }
    }

    protected static void registerShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            private volatile boolean hasShutdown = false;
            private
            AtomicInteger shutdownTimes = new AtomicInteger(0);

            @Override
            public void run() {
                // Locking the Runnable plus the hasShutdown flag means that if run executes again,
                // shutdown is not called again; later calls only log the incremented count.
                synchronized (this) {
                    LOG.info("++++++++++++++++++++++++++++++++++++++++++++++#####");
                    LOG.info("shutdown hook was invoked, " + this.shutdownTimes.incrementAndGet());
                    if (!hasShutdown) {
                        hasShutdown = true;
                        long beginTime = System.currentTimeMillis();
                        if (application != null) {
                            try {
                                // Exceptions are logged, not rethrown, so the timing log still prints.
                                application.shutdown();
                            } catch (Exception e) {
                                LOG.log(Level.SEVERE, "Can't shutdown application", e);
                            }
                        }
                        // Measured even when shutdown threw, since the exception was caught above.
                        long consumingTimeTotal = (System.currentTimeMillis() - beginTime);
                        LOG.info("shutdown hook over, consuming time total(ms): " + consumingTimeTotal);
                    }
                    LOG.info("++++++++++++++++++++++++++++++++++++++++++++++*****");
                }
            }
        }, "ShutdownHook"));
    }

    /**
     * An exception thrown here means no shutdown hook gets registered.
     */
    public abstract void start(final String[] args) throws Exception;

    public abstract void shutdown() throws Exception;
}
