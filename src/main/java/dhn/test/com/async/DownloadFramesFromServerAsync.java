package dhn.test.com.async;

/**
 * DashActivity keeps a field of this type; the frames come from the bundled zip, so nothing
 * downloads them.
 */
public class DownloadFramesFromServerAsync {
}
