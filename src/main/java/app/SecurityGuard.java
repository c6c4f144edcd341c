/*
 * Stops start-up when the JVM was launched with a debugger or Java agent option. The public
 * enforce reads the runtime's start-up arguments and hands them to the package-visible overload,
 * which throws a SecurityException naming the first forbidden prefix that matches.
 */
package app;

import java.lang.management.ManagementFactory;
import java.util.List;

/** Refuses to run with a debugger or a Java agent attached at start. */
public final class SecurityGuard {
    /**
     * Matched as prefixes, so an argument such as -agentlib:jdwp=transport=dt_socket hits the
     * first entry and -javaagent:x.jar hits the third.
     */
    private static final List<String> FORBIDDEN = List.of("-agentlib:jdwp", "-Xrunjdwp", "-javaagent:", "-agentpath:");

    private SecurityGuard() {
    }

    public static void enforce() {
        enforce(ManagementFactory.getRuntimeMXBean().getInputArguments());
    }

    /**
     * Takes the argument list directly, so it can be called with any list rather than the live
     * JVM's.
     */
    static void enforce(List<String> jvmArguments) {
        for (String argument : jvmArguments) {
            for (String forbidden : FORBIDDEN) {
                if (argument.startsWith(forbidden)) {
                    throw new SecurityException("RaldaNor does not run with a debugger or a Java agent attached ("
                            + forbidden + "). Start it without that option.");
                }
            }
        }
    }
}
