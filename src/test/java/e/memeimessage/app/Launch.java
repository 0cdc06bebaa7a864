package e.memeimessage.app;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the app as a user would (the manifest's launcher activity, in Robolectric): writes target/launch.png and
 * prints the visible texts. Arguments, all optional: an activity class name and extras (key=value), as
 * `am start -n` takes them; then steps on the screen in front: click:<id or text>, type:<id or hint>=<text>.
 */
public class Launch {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false"); // before Robolectric loads
        System.setProperty("launch.args", String.join("\n", args));
        Result r = JUnitCore.runClasses(LaunchRun.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
