package xyz.fensatec.microservices.surface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Scanner;

import org.junit.Test;

/**
 * The shutdown hook runs only when a JVM ends, so each test runs a service in a child JVM and
 * reads what it printed.
 */
public class AbstractTiffanyApplicationTest {

    /** Its start throws when the first arg is "start"; its shutdown prints and then throws. */
    public static class Failing extends AbstractTiffanyApplication {
        public static void main(String[] args) {
            run(args, Failing.class, null);
        }

        @Override
        public void start(final String[] args) throws Exception {
            if ("start".equals(args[0])) {
                throw new Exception("start failed");
            }
        }

        @Override
        public void shutdown() throws Exception {
            System.out.println("stopped");
            throw new Exception("shutdown failed");
        }
    }

    /** Runs mainClass in a child JVM, checks that it exits 0 and returns its output. */
    private static String runJvm(String mainClass, String... args) throws Exception {
        String[] command = new String[4 + args.length];
        command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = mainClass;
        System.arraycopy(args, 0, command, 4, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new Scanner(process.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    @Test
    public void startsThenStopsOnceWhenTheJvmEnds() throws Exception {
        String out = runJvm("xyz.fensatec.microservices.example.ExampleApplication", "a", "b");
        int started = out.indexOf("started with [a, b]");
        assertTrue(out, started >= 0 && started < out.indexOf("stopped"));
        assertEquals(out, out.indexOf("stopped"), out.lastIndexOf("stopped"));
    }

    @Test
    public void failedStartIsLoggedAndNeverShutDown() throws Exception {
        String out = runJvm(Failing.class.getName(), "start");
        assertTrue(out, out.contains("Can't run application"));
        assertFalse(out, out.contains("stopped"));
    }

    @Test
    public void failedShutdownIsNotRethrown() throws Exception {
        String out = runJvm(Failing.class.getName(), "run");
        assertTrue(out, out.contains("stopped"));
        assertFalse(out, out.contains("Exception in thread \"ShutdownHook\""));
    }
}
