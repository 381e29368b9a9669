package events;

import com.taldaro.viewer.flyin.FlyInParams;
import com.taldaro.viewer.video.NamedValue;

import java.util.List;

/**
 * Fly-in panel events: reference images, the video panel and the notes over them.
 */
public class FlyinEvents {

    /**
     * animate is true unless a caller asks to open without the animation (restoring state).
     */
    public static class FlyinOpenImageEvent {
        public String[] imageUrls;
        public boolean animate = true;

        public FlyinOpenImageEvent(String[] imageUrls) {
            this.imageUrls = imageUrls;
        }

        public FlyinOpenImageEvent(String[] imageUrls, boolean animate) {
            this.imageUrls = imageUrls;
            this.animate = animate;
        }
    }

    public static class FlyinCloseImageEvent {
    }

    /**
     * A video to show in the panel. A new video starts at 0 with the animation; one rebuilt from
     * saved FlyInParams (playing, source type, position, duration, path) resumes there without it.
     */
    public static class FlyinOpenVideoEvent {
        public String path;
        public int sourceType;
        public List<NamedValue> subtitles;
        public long position;
        public long duration;
        public boolean autoPlay;
        public boolean animate = true;

        public FlyinOpenVideoEvent(String path, int sourceType) {
            this.path = path;
            this.sourceType = sourceType;
        }

        public FlyinOpenVideoEvent(String path, List<NamedValue> subtitles, int sourceType) {
            this.path = path;
            this.subtitles = subtitles;
            this.sourceType = sourceType;
        }

        public FlyinOpenVideoEvent(FlyInParams params) {
            this.path = params.title;
            this.sourceType = params.pageIndex;
            this.position = params.startTime;
            this.duration = params.endTime;
            this.autoPlay = params.visible;
            this.animate = false;
        }
    }

    public static class FlyinCloseVideoEvent {
        public boolean animate = true;

        public FlyinCloseVideoEvent() {
        }

        public FlyinCloseVideoEvent(boolean animate) {
            this.animate = animate;
        }
    }

    public static class FlyinScriptChangedEvent {
        public boolean expanded;
    }

    public static class NoteDismissedEvent {
    }

    public static class CloseClicked {
    }

    public static class FullscreenClicked {
    }

    public static class VideoCompleted {
    }

    public static class KeepReadingVideoFullscreen {
    }

}
