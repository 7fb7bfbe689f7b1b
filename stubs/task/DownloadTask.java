// Stand-in for the file-download library's task (not served): what to fetch and where to put it.
package task;

import util.TaskIdProvider;

public class DownloadTask {
    /** Progress of one download, called on the library's download thread. */
    public interface Listener {
        void onStart();

        void onProgress(int progress);

        void onPause();

        void onCompleted();

        void onError(String error);

        void onProgressAsByte(long bytes);
    }

    public final String url;
    public final String dir;
    public final String name;
    public final int id;

    DownloadTask(String url, String dir, String name) {
        this.url = url;
        this.dir = dir;
        this.name = name;
        this.id = TaskIdProvider.create(url, dir, name);
    }

    public static class Builder {
        private String url;
        private final String dir;
        private final String name;

        public Builder(String url, String dir, String name) {
            this.url = url;
            this.dir = dir;
            this.name = name;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public DownloadTask build() {
            return new DownloadTask(url, dir, name);
        }
    }
}
