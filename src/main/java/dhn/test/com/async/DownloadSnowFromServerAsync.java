package dhn.test.com.async;

/**
 * DashActivity keeps a field of this type; nothing starts it.
 */
public class DownloadSnowFromServerAsync {
}
