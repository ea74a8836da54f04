/*
 * Base record for one lesson activity, holding an id and a type string, plus static helpers that
 * map a media path to a file in the app cache directory and clear that directory. Subclasses
 * override getMedias to list their media paths; this base returns null.
 */
package app.com.xiaeneducation.play.object;

import android.content.Context;

import com.quanozo.util.FileTools;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class Activitie implements Serializable {
    //    Vocabulary Category
    //    Presentation
    //    Single Choice
    //    Multiple Choice
    //    Spelling
    //    Order The Word
    //    Word Search
    //    Speaking
    private String rid;
    private String type;

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Only the last path segment is kept, so "a/b/clip.mp4" maps to <cacheDir>/clip.mp4; two paths
     * ending in the same file name share one cache file.
     */
    public static File getCashPath(Context context, String path) {
        String[] arr = path.split("/");
        String videoName = arr[arr.length - 1];
        File parent = context.getCacheDir();
        return new File(parent.getAbsolutePath() + "/" + videoName);
    }

    public static void ClearCash(Context context) {
        FileTools.deleteFile(context.getCacheDir().getPath());
    }

    public List<String> getMedias() {
        return null;
    }
}
