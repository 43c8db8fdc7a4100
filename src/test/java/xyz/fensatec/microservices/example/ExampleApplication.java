package xyz.fensatec.microservices.example;

import java.util.Arrays;

import xyz.fensatec.microservices.surface.AbstractTiffanyApplication;

/**
 * A service as a user writes one. It prints with System.out: a log line from shutdown() may be
 * lost, as the JDK's logging closes its handlers in a shutdown hook of its own.
 */
public class ExampleApplication extends AbstractTiffanyApplication {
    public static void main(String[] args) {
        run(args, ExampleApplication.class, System.getProperty("user.dir"));
    }

    @Override
    public void start(final String[] args) {
        System.out.println("started with " + Arrays.toString(args));
    }

    @Override
    public void shutdown() {
        System.out.println("stopped");
    }
}
