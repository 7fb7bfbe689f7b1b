// Stand-in for the file-download library's task id helper (not served): one id per url, folder
// and file name, so asking again for the same download finds the same task.
package util;

public final class TaskIdProvider {
    private TaskIdProvider() {
    }

    public static int create(String url, String dir, String name) {
        return (url + "|" + dir + "|" + name).hashCode();
    }
}
