/*
 * Decides and performs what happens when an ad is clicked. It tries a deep link first, then a
 * notification view, then an in-app browser screen, and finally any external handler for the ad
 * URL. One private routine, performClick, serves both the real click and the side-effect-free
 * canClick check, so the two walk the same branches. The handler keeps the ad, its click URLs and
 * the last URL it opened, and saveState and restoreState carry all three across a Bundle.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.core.AdClickUrls;
import com.nornera.android.ads.notification.NotificationFragment;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.profile.IntentResolver;
import com.nornera.android.core.util.IntentUtils;
import com.nornera.android.core.util.Validator;

public class AdClickHandler
{
    /**
     * A single shared factory, set once in the static block below; getFactory hands the same
     * instance to every caller.
     */
    private static ClickHandlerFactory factory;
    private static final String TAG = LogTags.getTag(AdClickHandler.class);

    static
    {
        factory = new ClickHandlerFactory();
    }

    @NonNull
    private AdClickUrls clickUrls;

    @NonNull
    private Advertisement ad;

    private String lastOpenedUrl;

    public static ClickHandlerFactory getFactory()
    {
        return factory;
    }

    @VisibleForTesting
    protected AdClickHandler(
            @NonNull Advertisement ad, @NonNull AdClickUrls clickUrls)
    {
        this.ad = ad;
        this.clickUrls = clickUrls;
    }

    public boolean click(Context context)
    {
        return this.performClick(context, true);
    }

    /**
     * Dry run on a throwaway handler: the same branches are evaluated but nothing is opened, and
     * the handler is discarded.
     */
    public static boolean canClick(
            Context context,
            Advertisement ad,
            AdClickUrls clickUrls)
    {
        return new AdClickHandler(ad, clickUrls).performClick(context, false);
    }

    // When executeOpen is false, only checks whether the click could be performed
    private boolean performClick(Context context, boolean executeOpen)
    {
        if (executeOpen)
        {
            DevLogger.i("Performing ad click action");
        }

        // A deep link takes priority over every other target, but only when something on the
        // device can handle it; otherwise control falls through to the regular content branches
        // below.
        if (clickUrls.getDeepLink() != null && canHandleUrl(
                context, clickUrls.getDeepLink()))
        {
            // In check mode this branch does not return here and instead reaches the final return
            // true at the end of the method.
            if (executeOpen)
            {
                openUrl(context, clickUrls.getDeepLink());
                return true;
            }
        }
        else
        {
            if (clickUrls.getDeepLink() != null && executeOpen)
            {
                DevLogger.i("No activity found to handle the deeplink '" +
                        clickUrls.getDeepLink() + "'. Regular content will be shown.");
            }

            // Notification ads are reported clickable in both modes, whatever their URLs hold; the
            // cast depends on the ad type string matching the subclass.
            if (ad.getAdType().equals("notification"))
            {

                NotificationAdvertisement notificationAd =
                        (NotificationAdvertisement) ad;
                if (executeOpen)
                {
                    boolean hasMarkup =
                            !Validator.isNullOrEmpty(notificationAd.getMarkup());

                    // With markup present, the notification is rendered from its own content;
                    // without it, its HTML URL is loaded in the browser screen instead.
                    if (hasMarkup)
                    {
                        AdActivity.startActivity(
                                context,
                                NotificationFragment
                                        .createDescriptor(notificationAd)
                                        .createLaunchParams());
                    }
                    else
                    {
                        AdActivity.startActivity(
                                context,
                                BrowserFragment
                                        .createUrlDescriptor(
                                                notificationAd.getHtmlUrl())
                                        .createLaunchParams());
                    }
                    lastOpenedUrl = "notification://" + ad.getCreativeId();
                }

                return true;
            }
            else if (Validator.isValidUrl(clickUrls.getUrl()) &&
                    !ad.isUseExternalBrowser() &&
                    IntentResolver.canOpenInternally(context, clickUrls.getUrl()))
            {
                // The in-app browser is chosen only for a valid URL, on an ad that does not ask
                // for an external browser, when the resolver says the URL opens internally. This
                // path records the URL locally without copying it into clickUrls.
                if (executeOpen)
                {
                    AdActivity.startActivity(context,
                            BrowserFragment.createDescriptor(
                                    clickUrls.getUrl(), ad).createLaunchParams());
                    lastOpenedUrl = clickUrls.getUrl();
                    return true;
                }
            }
            else if (canHandleUrl(context, clickUrls.getUrl()))
            {
                // Reached when the URL is invalid, the ad prefers an external browser or internal
                // opening is impossible, yet some activity or custom action can still take the
                // URL.
                if (executeOpen)
                {
                    openUrl(context, clickUrls.getUrl());
                    return true;
                }
            }
            else
            {
                if (executeOpen)
                {
                    DevLogger.i("Click not performed. No activity found to handle " +
                                    "the ad url: '" + clickUrls.getUrl() + "'");
                }
                // The method's only false result: no deep link, notification or URL target is
                // usable.
                return false;
            }
        }

        // Reached only in check mode, by the deep link, in-app browser and external handler
        // branches, each of which returns earlier when opening.
        return true;
    }

    private boolean canHandleUrl(Context context, String url)
    {
        // A URL counts as handleable if a view intent resolves to an activity or the custom action
        // handler accepts it.
        return IntentResolver.canResolveUrl(
                context, url) || CustomActionHandler.canHandleCustomAction(context, url);
    }

    /**
     * Custom actions win over a generic view intent. The URL is mirrored into clickUrls so the
     * saved clickUrls carries it too.
     */
    private void openUrl(Context context, String url)
    {
        if (CustomActionHandler.canHandleCustomAction(context, url))
        {
            CustomActionHandler.openCustomAction(context, url);
        }
        else
        {
            context.startActivity(IntentUtils.createViewIntent(context, url));
        }
        lastOpenedUrl = url;
        clickUrls.setLastOpenedUrl(lastOpenedUrl);
    }

    public void saveState(@NonNull Bundle outState)
    {
        // These keys must match the ones restoreState reads; the ad and click URLs are stored as
        // Serializable objects.
        outState.putSerializable("adClickUrl", clickUrls);
        outState.putSerializable("ad", ad);
        outState.putString("lastOpenUrl", lastOpenedUrl);
    }

    /**
     * A null bundle, a missing key or a null stored object keeps the current value. The last URL
     * is applied after clickUrls is restored, so it lands on the restored object.
     */
    public void restoreState(@Nullable Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey("ad"))
            {
                Advertisement ad = (Advertisement) savedInstanceState
                        .getSerializable("ad");
                if (ad != null)
                {
                    this.ad = ad;
                }
            }

            if (savedInstanceState.containsKey("adClickUrl"))
            {
                AdClickUrls clickUrls = (AdClickUrls) savedInstanceState
                        .getSerializable("adClickUrl");
                if (clickUrls != null)
                {
                    this.clickUrls = clickUrls;
                }
            }

            if (savedInstanceState.containsKey("lastOpenUrl"))
            {
                // A present key always overwrites the field, even when its stored value is null,
                // and that value is then pushed into the current clickUrls.
                this.lastOpenedUrl = savedInstanceState.getString(
                        "lastOpenUrl");
                clickUrls.setLastOpenedUrl(lastOpenedUrl);
            }
        }
    }

    @Nullable
    public String getLastOpenedUrl()
    {
        return lastOpenedUrl;
    }

    public static class ClickHandlerFactory
    {
        public AdClickHandler create(Advertisement ad, AdClickUrls clickUrls)
        {
            return new AdClickHandler(ad, clickUrls);
        }
    }
}
