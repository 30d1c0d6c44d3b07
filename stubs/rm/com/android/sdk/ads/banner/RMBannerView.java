// Stand-in for the RevMob SDK's banner view (rm.com.android.sdk.ads.banner.RMBannerView): a plain
// view in one solid colour that reports clicks and records its release.
package rm.com.android.sdk.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import rm.com.android.sdk.RmListener;

public class RMBannerView extends View {
    public boolean released;

    public RMBannerView(Context context, final RmListener.Get listener) {
        super(context);
        setBackgroundColor(Color.rgb(200, 60, 60));
        setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) { listener.onRmAdClicked(); }
        });
    }

    public void hide() { setVisibility(GONE); }
    public void release() { released = true; }
}
