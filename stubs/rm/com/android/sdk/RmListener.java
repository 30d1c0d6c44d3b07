// Stand-in for the RevMob SDK's listener types (rm.com.android.sdk.RmListener).
package rm.com.android.sdk;

public class RmListener {
    public interface Cache {
        void onRmAdReceived();
        void onRmAdNotReceived(String error);
    }

    public interface Get {
        void onRmAdDisplayed();
        void onRmAdFailed(String error);
        void onRmAdClicked();
    }

    public interface Show extends Get {
        void onRmAdDismissed();
    }

    public interface ShowRewardedVideo extends Show {
        void onRmRewardedVideoCompleted();
    }
}
