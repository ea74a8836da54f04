/*
 * Non-scored activity that shows an image, a video or both, resolving each to a cache file and
 * listing them as media. CourseContentJson discards presentations with neither.
 */
package app.com.xiaeneducation.play.object;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Presentation extends Activitie {
    private String Image;
    private String Video;

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getVideo() {
        return Video;
    }

    public void setVideo(String video) {
        Video = video;
    }

    public File getVideoCashPath(Context context) {
        if (Video == null)
            return null;

        return getCashPath(context, Video);
    }

    /**
     * Unlike the video lookup, the image path has no null check, so call this only when an image
     * is set.
     */
    public File getImageCashPath(Context context) {
        return getCashPath(context, getImage());
    }

    @Override
    public List<String> getMedias() {
        List<String> list = new ArrayList<>();
        if (Video != null)
            list.add(Video);
        if (Image != null)
            list.add(Image);
        return list;
    }
}
