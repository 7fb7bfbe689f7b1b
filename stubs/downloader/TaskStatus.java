// Stand-in for the file-download library's task status (the library is not served).
package downloader;

public enum TaskStatus { QUEUED, RUNNING, PAUSED, COMPLETED, FAILED, UNKNOWN }
