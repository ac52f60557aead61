package dhn.test.ads;

import android.view.ViewGroup;

/**
 * Stand-in for the ad network, which is not part of this build: no banner is ever loaded and an
 * interstitial is "dismissed" at once, so every screen change that waits for one goes straight on.
 */
public class AdNetwork {

    public static void loadBanner(ViewGroup adLayout) {
        // no banners here: the ad layout stays empty
    }

    public static void showInterstitial(Runnable onDismissed) {
        onDismissed.run();
    }
}
