package events;

import com.taldaro.viewer.video.NamedValue;
import com.taldaro.viewer.view.audio.AudioLoopState;
import com.taldaro.viewer.view.audio.AudioSavedState;

import java.util.List;

import content.model.ContentItem;

/**
 * Viewer bus events: page jumps, links and the audio panel.
 */
public class Events {

    /**
     * A jump to page; origin is the page the jump starts from (-1 keeps it out of the history)
     * and target is the page jumped to. lockPaging is false unless set before posting.
     */
    public static class PageJumpEvent {
        public int page;
        public int origin;
        public int target;
        public boolean lockPaging;

        public PageJumpEvent(int page, int origin) {
            this.page = page;
            this.origin = origin;
            this.target = page;
        }
    }

    public static class OpenWebLinkEvent {
        public String url;

        public OpenWebLinkEvent(String url) {
            this.url = url;
        }
    }

    public static class PenEvent {
    }

    /**
     * The audio panel's restored state: the source path, whether it was playing, the position,
     * the speed and the loop markers.
     */
    public static class AudioBindEvent {
        public String path;
        public boolean playing;
        public long position;
        public float speed;
        public AudioLoopState loopState;

        public AudioBindEvent(AudioSavedState state) {
            this.path = state.path;
            this.playing = state.isPlayingState;
            this.position = state.position;
            this.speed = state.speed;
            this.loopState = state.toMarkerState();
        }
    }

    /**
     * An audio link was opened; path is the audio file, files and subtitles are the link's file
     * items and subtitle sources when the link has them (null otherwise).
     */
    public static class AudioLinkEvent {
        public String path;
        public List<ContentItem> files;
        public List<NamedValue> subtitles;

        public AudioLinkEvent(String path) {
            this.path = path;
        }

        public AudioLinkEvent(String path, List<ContentItem> files, List<NamedValue> subtitles) {
            this.path = path;
            this.files = files;
            this.subtitles = subtitles;
        }
    }

    public static class AudioViewCloseEvent {
    }

    public static class AudioPlayingCompleted {
        public String path;

        public AudioPlayingCompleted(String path) {
            this.path = path;
        }
    }

    public static class VideoDurationEvent {
        public int duration;

        public VideoDurationEvent(int duration) {
            this.duration = duration;
        }
    }

}
