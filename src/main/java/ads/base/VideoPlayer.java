package ads.base;

import android.view.ViewGroup;

/**
 * A video ad's player as the api video ads drive it: its view, and playback that follows the
 * screen (play on show, pause when hidden, release when done).
 */
public interface VideoPlayer {
    ViewGroup getContentView();

    void play();

    void pause();

    void release();
}
