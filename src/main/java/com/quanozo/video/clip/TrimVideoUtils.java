/*
 * Cuts a time range out of an MP4 by copying samples with mp4parser, without decoding. startTrim
 * moves the start back to a key frame, crops each track to the samples inside the range, writes
 * the new file and measures it again with getVideoTime. Each outcome goes, on the calling thread,
 * to the callback held by the one shared instance. reckonFrameTime uses getVideoTime to fit
 * thumbnail spacing to the video length.
 */
package com.quanozo.video.clip;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Cuts a time range out of an MP4 without re-encoding (mp4parser); the cut starts at a key frame. */
public class TrimVideoUtils {
    public interface TrimFileCallBack {
        void trimCallback(boolean ok, double startSec, double endSec, double duration, File src, File dst);

        void trimError(int code);
    }

    public static final int ERROR_SOURCE = 1, ERROR_RANGE = 2, ERROR_IO = 3;
    private static final TrimVideoUtils instance = new TrimVideoUtils();
    private TrimFileCallBack callBack;

    public static TrimVideoUtils getInstance() {
        return instance;
    }

    public void setTrimCallBack(TrimFileCallBack callBack) {
        this.callBack = callBack;
    }

    /** Duration of the MP4 in ms. */
    public static long getVideoTime(String path) throws IOException {
        if (path == null || !new File(path).isFile()) throw new IOException("no file " + path);
        IsoFile iso = new IsoFile(path);
        try {
            MovieHeaderBox h = iso.getMovieBox().getMovieHeaderBox();
            // The duration is in movie timescale units: 90000 units at a timescale of 600 give
            // 90000 * 1000 / 600 = 150000 ms, truncated by long division.
            return h.getDuration() * 1000 / h.getTimescale();
        } catch (RuntimeException e) {
            throw new IOException(e);
        } finally {
            iso.close();
        }
    }

    /** The time between thumbnails: near frameTime (ms) and dividing the video's length evenly. */
    public double reckonFrameTime(File video, double frameTime) {
        try {
            long d = getVideoTime(video.getAbsolutePath());
            // Rounds the number of thumbnails and spreads them evenly: a 10500 ms video with
            // frameTime 1000 gives round(10.5) = 11 and 10500 / 11 ≈ 954.5 ms. A 300 ms video
            // gives round(0.3) = 0, raised to one thumbnail of 300 ms.
            return d / (double) Math.max(1, Math.round(d / frameTime));
        } catch (IOException e) {
            return frameTime;
        }
    }

    /**
     * Writes [startSec, endSec] of src into dst (its folder is created) and reports to the callback
     * on this thread. Blocks: run it on a worker thread.
     */
    public synchronized void startTrim(boolean isVideo, double startSec, double endSec, File src, File dst) {
        // Read once so every report of this run goes to the same callback, even if setTrimCallBack
        // is called meanwhile.
        TrimFileCallBack cb = callBack;
        if (src == null || !src.isFile()) {
            if (cb != null) cb.trimError(ERROR_SOURCE);
            return;
        }
        if (endSec <= startSec || startSec < 0) {
            if (cb != null) cb.trimError(ERROR_RANGE);
            return;
        }
        double[] range = {startSec, endSec};
        try {
            Movie movie = MovieCreator.build(src.getAbsolutePath());
            List<Track> tracks = movie.getTracks();
            movie.setTracks(new ArrayList<Track>());
            // The first track with key frames decides the start for all tracks, so audio is cut at
            // the same moment as the video.
            for (Track t : tracks)
                if (t.getSyncSamples() != null && t.getSyncSamples().length > 0) {
                    range[0] = syncTime(t, range[0]);
                    break;
                }
            for (Track t : tracks) {
                long scale = t.getTrackMetaData().getTimescale(), time = 0;
                long[] d = t.getSampleDurations();
                int from = -1, to = d.length;
                // from becomes the first sample starting at or after range[0], and to the first
                // starting at or after range[1], else the sample count. With 40-unit samples at
                // timescale 1000 and range [2.0, 3.0], from is 50 and to is 75.
                for (int i = 0; i < d.length; i++) {
                    double s = time / (double) scale;
                    if (from < 0 && s >= range[0]) from = i;
                    if (s >= range[1]) {
                        to = i;
                        break;
                    }
                    time += d[i];
                }
                if (from >= 0 && from < to) movie.addTrack(new CroppedTrack(t, from, to));
            }
            if (movie.getTracks().isEmpty()) {
                if (cb != null) cb.trimError(ERROR_RANGE);
                return;
            }
            File dir = dst.getParentFile();
            if (dir != null) dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(dst)) {
                new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cb != null) cb.trimError(ERROR_IO);
            return;
        }
        double duration;
        try {
            // The reported duration is measured from the written file; only if that cannot be read
            // does it fall back to the range length.
            duration = getVideoTime(dst.getAbsolutePath()) / 1000.0;
        } catch (IOException e) {
            duration = range[1] - range[0];
        }
        // range[0] may be earlier than startSec after being moved back to the key frame.
        if (cb != null) cb.trimCallback(true, range[0], range[1], duration, src, dst);
    }

    /** Time (s) of the last key frame at or before t, so the cut starts on a whole picture. */
    private static double syncTime(Track t, double sec) {
        long scale = t.getTrackMetaData().getTimescale(), time = 0;
        long[] d = t.getSampleDurations(), sync = t.getSyncSamples();
        double best = 0;
        int k = 0;
        // Sync entries are 1-based sample numbers in ascending order, matched against i + 1 while
        // samples are walked, and the walk stops at the first sample starting after sec. With 40
        // ms samples, key frames 1 and 51, and sec 2.5, the result is 2.0.
        for (int i = 0; i < d.length && time / (double) scale <= sec; i++) {
            if (k < sync.length && sync[k] == i + 1) {
                best = time / (double) scale;
                k++;
            }
            time += d[i];
        }
        return best;
    }
}
