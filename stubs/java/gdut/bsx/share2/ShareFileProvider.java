// Stand-in for the file provider that serves Share2's "<package>.fileprovider" authority (a FileProvider class of its own, so it can sit beside the app's).
package gdut.bsx.share2;

public class ShareFileProvider extends androidx.core.content.FileProvider {
}
