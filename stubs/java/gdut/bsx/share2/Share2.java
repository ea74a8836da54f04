// Stand-in for gdut.bsx.share2.Share2 (Share2 library): shares one file through the system chooser (ACTION_SEND) as a content URI.
package gdut.bsx.share2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class Share2 {
    private final Builder builder;

    private Share2(Builder builder) {
        this.builder = builder;
    }

    /** A file:// URI is handed on through the app's FileProvider, authority "<package>.fileprovider". */
    public void shareBySystem() {
        Activity activity = builder.activity;
        Uri uri = builder.uri;
        // With no Uri set, this line throws a NullPointerException, because the stub makes no
        // check; the Share2 library checks its parameters first and only logs when the Uri is
        // missing.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(uri.getPath()));
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType(builder.contentType)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, builder.title);
        if (builder.requestCode >= 0)
            activity.startActivityForResult(chooser, builder.requestCode);
        else
            activity.startActivity(chooser);
    }

    public static class Builder {
        private final Activity activity;
        private String contentType = "*/*";
        private Uri uri;
        private String title;
        private int requestCode = -1;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setShareFileUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setOnActivityResult(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
