// Stand-in for the app's Go kernel, bound by gomobile (not in this repository): it runs for as long as
// the kernel would, until its thread is interrupted, and cannot start without arguments.
package mobile;

public abstract class Mobile {
    private Mobile() {
    }

    public static void startKernel(String args) throws Exception {
        if (args == null || args.trim().isEmpty()) {
            throw new Exception("kernel cannot start: no arguments");
        }
        try {
            Thread.sleep(Long.MAX_VALUE);
        } catch (InterruptedException e) {
            // Interrupted: the kernel ends.
        }
    }
}
