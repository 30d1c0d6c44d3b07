/*
 * Checks, before ads are requested or shown, that the host app is set up for them and that ad
 * objects and ad layouts are well formed. The setup checks cover the client id, manifest
 * activities, the vibrate permission and notification receivers; most of them only log or report
 * problems, but checkRegistered throws. Each ad check runs validateAd for the fields common to all
 * ads, then applies the rules for its own type. It converts IllegalArgumentException or
 * NullPointerException (any RuntimeException for video) into AdvertisementException. The layout
 * checks find views by id, require some of them to exist, and require each one found to be a
 * TextView or ImageView as fits its role.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.VisibleForTesting;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdManager;
import com.nornera.android.ads.AdReceiver;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.R;
import com.nornera.android.ads.VideoAdActivity;
import com.nornera.android.ads.core.AdsConfig;
import com.nornera.android.ads.core.AdsErrorCodes;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.exception.AdvertisementRequestException;
import com.nornera.android.ads.nativeads.NativeAdViewMapper;
import com.nornera.android.ads.util.LocationSdkChecker;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.private_.UnauthorizedException;
import com.nornera.android.core.private_.UnsupportedSdkVersionException;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.InLocoPrivate;

public final class AdValidator
{
    /**
     * The SDK version check runs before the client id check. A client id that Validator.clientId
     * rejects ends in UnauthorizedException.
     */
    public static void checkRegistered( Context context ) throws UnsupportedSdkVersionException,
            UnauthorizedException
    {
        Validator.sdkVersion();

        if ( !hasValidClientId( context ) )
        {
            throw new UnauthorizedException( "You must register your application for ads before using this service" );
        }
    }

    /**
     * Reads the client id from AdsConfig for this context and returns Validator.clientId's
     * verdict; unlike checkRegistered, nothing is thrown here.
     */
    public static boolean hasValidClientId( Context context )
    {
        return Validator.clientId( AdsConfig.getClientId( context ) );
    }

    /**
     * Never throws. A missing AdActivity is reported with MISSING_ACTIVITY and logged as an error.
     * A missing VideoAdActivity is only logged as a warning, since the message says just video ads
     * are affected.
     */
    public static void checkActivitiesRegistered( Context context )
    {
        // Each activity gets its own try block, so a failure on the first still lets the second be
        // checked.
        try
        {
            Validator.isActivityRegistered( context, AdActivity.class );
        }
        catch ( RuntimeException e )
        {
            AdsErrorCodes.MISSING_ACTIVITY.report();

            DevLogger.e( "Missing required Activity: " + AdActivity.class
                    .getName() + ". Have you declared the AdActivity in your AndroidManifest file?" );
        }

        try
        {
            Validator.isActivityRegistered( context, VideoAdActivity.class );
        }
        catch ( RuntimeException e )
        {

            DevLogger.w( "Missing activity: " + VideoAdActivity.class
                    .getName() + ". Have you declared the activity in your AndroidManifest file? Video ads will not work." );
        }
    }

    /**
     * Uses checkCallingOrSelfPermission, so during an IPC call the calling process holding VIBRATE
     * is also enough; true only when the result is PERMISSION_GRANTED.
     */
    public static boolean hasVibratePermission( Context context )
    {
        return context.checkCallingOrSelfPermission( android.Manifest.permission
                .VIBRATE ) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Without the location SDK this only warns and returns false. With it, both LocationReceiver
     * and AdReceiver must be registered for a true result; a missing RECEIVE_BOOT_COMPLETED
     * permission is logged but does not change the result.
     */
    public static boolean hasNotificationReceivers( Context context )
    {
        if ( LocationSdkChecker.isAvailable() )
        {
            boolean hasLocationReceiver = InLocoPrivate.hasLocationReceiver( context );
            boolean hasAdReceiver = Validator.isReceiverRegistered( context, AdReceiver.class, null );
            if ( !InLocoPrivate.hasBootCompletedPermission( context ) )
            {
                DevLogger.e( "You must enable the RECEIVE_BOOT_COMPLETED permission in your AndroidManifest file" );
            }

            if ( hasLocationReceiver && hasAdReceiver )
            {
                return true;
            }
            else
            {
                // Each missing receiver is logged on its own, so the developer sees both problems
                // at once.
                if ( !hasLocationReceiver )
                {
                    DevLogger.e( "LocationReceiver receiver not found. Did you declare it in your AndroidManifest file?" );
                }
                if ( !hasAdReceiver )
                {
                    DevLogger.e( "AdReceiver receiver not found. Did you declare it in your AndroidManifest file?" );
                }
            }
        }
        else
        {
            DevLogger.w( "In order to use Notification Ads, you have to add the In Loco Location SDK as a dependency as well." );
        }

        return false;
    }

    /**
     * Runs the general manifest checks first, then the ad activity checks, which only log and
     * never throw.
     */
    public static void validateManifest( Context context )
    {
        Validator.manifest( context );
        checkActivitiesRegistered( context );
    }

    /**
     * Requires the common fields from validateAd, content type "native", a non-empty title and at
     * least one usable picture URL.
     */
    public static void validateNativeAd( NativeAdvertisement ad ) throws AdvertisementException
    {
        try
        {
            AdValidator.validateAd( ad );

            if ( !ad.getContentType().equals( "native" ) )
            {
                throw new IllegalArgumentException( "NativeAd AdContentType");
            }

            Validator.notNullNorEmpty( ad.getTitle(), "Native ad title" );

            // Either URL is enough. For example, an invalid icon URL with a valid image URL
            // passes; the check fails only when neither is valid.
            if (!Validator.isValidUrl( ad.getIconUrl() ) && ! Validator.isValidUrl( ad.getImageUrl()))
            {
                throw new IllegalArgumentException("Native ad image or icon.");
            }
        }
        catch ( IllegalArgumentException | NullPointerException e )
        {
            // The original exception is kept as the cause and its toString is appended to the
            // message.
            throw new AdvertisementException( "Invalid native ad validation: " + e.toString(), e );
        }
    }

    /**
     * Beyond the common fields, only content type "notification" and a non-empty title are
     * required.
     */
    public static void validateNotificationAd( NotificationAdvertisement ad ) throws AdvertisementException
    {
        try
        {
            AdValidator.validateAd( ad );

            if ( !ad.getContentType().equals( "notification" ) )
            {
                throw new IllegalArgumentException( "NotificationAd AdContentType");
            }

            Validator.notNullNorEmpty( ad.getTitle(), "Ad title" );

        }
        catch ( IllegalArgumentException | NullPointerException e )
        {
            throw new AdvertisementException( "Invalid notification ad validation: " + e.toString(), e );
        }
    }

    /**
     * Beyond the common fields, display ads need content type "display", non-empty markup and a
     * size.
     */
    public static void validateDisplayAd( DisplayAdvertisement ad ) throws AdvertisementException
    {
        try
        {
            AdValidator.validateAd( ad );

            if ( !ad.getContentType().equals( "display" ) )
            {
                throw new IllegalArgumentException( "DisplayAd AdContentType");
            }

            Validator.notNullNorEmpty( ad.getMarkup(), "DisplayAd html" );
            Validator.notNull( ad.getSize(), "Ad size" );

        }
        catch ( IllegalArgumentException | NullPointerException e )
        {
            throw new AdvertisementException( "Invalid display ad validation: " + e.toString(), e );
        }
    }

    /**
     * Requires VideoAdActivity to be declared, plus a size, a valid video URL and a skip time.
     * Optional parts (pre-roll and post-roll markup, the banner) are checked only when present.
     * The context is used only for the activity lookup.
     */
    public static void validateVideoAd( Context context, VideoAdvertisement ad ) throws AdvertisementException
    {
        try
        {
            AdValidator.validateAd( ad );

            if ( !ad.getContentType().equals( "video" ) )
            {
                throw new IllegalArgumentException( "VideoAd AdContentType");
            }

            Validator.isActivityRegistered( context, VideoAdActivity.class );
            Validator.notNull( ad.getSize(), "Ad size" );
            Validator.isValidUrl( ad.getVideoUrl(), "VideoAd video url" );
            Validator.notNull( ad.getTimeToSkip(), "VideoAd time to skip" );

            // Markup may be absent, but if it is given it must not be an empty string.
            if ( ad.getPreRollMarkup() != null )
            {
                Validator.notEmpty( ad.getPreRollMarkup(), "VideoAd pre roll markup" );
            }

            if ( ad.getPostRollMarkup() != null )
            {
                Validator.notEmpty( ad.getPostRollMarkup(), "VideoAd post roll markup" );
            }

            NativeAdContent banner = ad.getVideoBanner();
            // The banner is optional; when it is present, its icon URL and its three text fields
            // are all checked.
            if ( banner != null )
            {
                Validator.isValidUrl( banner.getIconUrl(), "VideoAd banner icon url" );
                Validator.notNullNorEmpty( banner.getCallToAction(), "VideoAd banner call to action" );
                Validator.notNullNorEmpty( banner.getDescription(), "VideoAd banner description" );
                Validator.notNullNorEmpty( banner.getTitle(), "VideoAd banner title" );
            }

            Validator.notNull(ad.getVideoDuration(), "VideoAd video duration");
            // Zero is rejected as well as negative values; for example, a duration of 0 passes the
            // null check above and then fails here.
            if ( ad.getVideoDuration() <= 0 )
            {
                throw new IllegalArgumentException( "Video duration must be greater than zero" );
            }
        }
        catch ( RuntimeException e )
        {
            // Unlike the other ad validators, this catches every RuntimeException, so failures
            // from the activity lookup are also turned into AdvertisementException.
            throw new AdvertisementException( "Invalid video ad validation: " + e.toString(), e );
        }
    }

    /**
     * Checks the fields every ad type needs: campaign id, three URLs that must be both non-empty
     * and valid, ad unit type and content type. Each type-specific validator calls this first. It
     * wraps nothing itself, so callers convert whatever it throws.
     */
    @VisibleForTesting
    public static void validateAd( Advertisement ad )
    {
        Validator.notNull( ad, "Ad" );
        Validator.notNullNorEmpty( ad.getCampaignId(), "Ad id" );
        Validator.notNullNorEmpty( ad.getViewabilityUrl(), "Ad viewability url" );
        Validator.isValidUrl( ad.getViewabilityUrl(), "Ad viewability url" );
        Validator.notNullNorEmpty( ad.getClickUrl(), "Ad register click url" );
        Validator.isValidUrl( ad.getClickUrl(), "Ad register click url" );
        Validator.notNullNorEmpty( ad.getBackToApplicationUrl(), "Ad back to application url" );
        Validator.isValidUrl( ad.getBackToApplicationUrl(), "Ad back to application url" );
        Validator.notNull( ad.getAdType(), "Ad unit type" );
        Validator.notNull( ad.getContentType(), "Ad content type" );

    }

    /**
     * Native views must also pass validateNativeAdView, display views need nothing more, and any
     * other type is rejected. A null view or a null type ends up as a failure, because calling
     * getType or isNative on null throws NullPointerException, which is caught below.
     */
    public static void validateAdView( AdView adView ) throws AdvertisementException
    {
        try
        {
            Validator.notNull( adView, "Advertisement View" );
            Validator.notNull( adView.getType(), "AdType");

            if ( adView.getType().isNative() )
            {
                validateNativeAdView( adView );
            }
            else if ( !adView.getType().isDisplay() )
            {
                throw new IllegalArgumentException( "Invalid advertisement type received");
            }
        }
        catch ( IllegalArgumentException | NullPointerException e )
        {
            // Failures here become AdvertisementRequestException, the same as in
            // validateAdManager.
            throw new AdvertisementRequestException( "Advertisement request has failed: " + e.toString(), e );
        }
    }

    /**
     * Accepts only display or native types. A null manager makes the getType call throw
     * NullPointerException, which is wrapped like the other failures.
     */
    public static void validateAdManager( AdManager adManager ) throws AdvertisementException
    {
        try
        {
            Validator.notNull( adManager.getType(), "AdType");

            if ( !adManager.getType().isDisplay() && ! adManager.getType().isNative() )
            {
                throw new IllegalArgumentException( "Invalid advertisement type received");
            }
        }
        catch ( IllegalArgumentException | NullPointerException e )
        {
            throw new AdvertisementRequestException( "Advertisement request has failed: " + e.toString(), e );
        }
    }

    /**
     * Checks a native layout using the SDK's fixed ids. A title view and an image or icon view
     * must exist, and each of the seven known ids that is present must be a TextView or ImageView
     * to fit its role. validateNativeAdViewMapped applies the same rules with ids taken from a
     * NativeAdViewMapper.
     */
    static void validateNativeAdView( View view ) throws AdvertisementException
    {
        try
        {
            // required ones
            if ( view.findViewById( R.id.ilm_title ) == null )
            {
                throw new IllegalArgumentException( "'Title' is required" );
            }

            // One of the two is enough; for example, a layout that has only ilm_icon passes.
            if ( view.findViewById( R.id.ilm_image ) == null && view.findViewById( R.id.ilm_icon ) == null )
            {
                throw new IllegalArgumentException( "'Image' or 'Icon' is required" );
            }

            // view checks
            checkTextViewType( view.findViewById( R.id.ilm_call_to_action ),
                    "'Call to Action' must extend from TextView" );
            checkTextViewType( view.findViewById( R.id.ilm_title ), "'Title' must be a TextView" );
            checkTextViewType( view.findViewById( R.id.ilm_description ), "'Description' must be a TextView" );
            checkTextViewType( view.findViewById( R.id.ilm_highlight ), "'Highlight' must be a TextView" );
            checkTextViewType( view.findViewById( R.id.ilm_expiration ), "'Expiration' must be a TextView" );
            checkImageViewType( view.findViewById( R.id.ilm_image ), "'Image' must be a ImageView" );
            checkImageViewType( view.findViewById( R.id.ilm_icon ), "'Icon' must be a ImageView" );

        }
        catch ( IllegalArgumentException | NullPointerException e )
        {
            throw new AdvertisementException( "Invalid Native AdView: " + e.toString(), e );
        }
    }

    /**
     * Same rules as validateNativeAdView, but every id comes from the mapper, so custom layouts
     * can be checked. A null view or mapper causes a NullPointerException, which is reported as
     * AdvertisementException.
     */
    public static void validateNativeAdViewMapped( View view, NativeAdViewMapper viewMapper ) throws AdvertisementException
    {
        try
        {
            // required ones
            if ( view.findViewById( viewMapper.getTitleId() ) == null )
            {
                throw new IllegalArgumentException( "'Title' is required" );
            }

            if ( view.findViewById( viewMapper.getImageId() ) == null && view.findViewById( viewMapper.getIconId() ) == null )
            {
                throw new IllegalArgumentException( "'Image' or 'Icon' is required" );
            }

            // view checks
            checkTextViewType( view.findViewById( viewMapper.getCallToActionId() ),
                    "'Call to Action' must extend from TextView" );
            checkTextViewType( view.findViewById( viewMapper.getTitleId() ), "'Title' must be a TextView" );
            checkTextViewType( view.findViewById( viewMapper.getDescriptionId() ), "'Description' must be a TextView" );
            checkTextViewType( view.findViewById( viewMapper.getDescriptionId() ), "'Highlight' must be a TextView" );
            checkTextViewType( view.findViewById( viewMapper.getExpirationTextId() ), "'Expiration' must be a TextView" );
            checkImageViewType( view.findViewById( viewMapper.getImageId() ), "'Image' must be a ImageView" );
            checkImageViewType( view.findViewById( viewMapper.getIconId() ), "'Icon' must be a ImageView" );

        }
        catch ( IllegalArgumentException | NullPointerException e )
        {
            throw new AdvertisementException( "Invalid Native Ad View: " + e.toString(), e );
        }
    }

    /**
     * A missing view passes, so presence is enforced only by the required checks above. A found
     * view of the wrong type throws, for example "Invalid image view type.'Icon' must be a
     * ImageView must be a subclass of android.widget.ImageView".
     */
    private static void checkImageViewType( View view, String error )
    {
        if ( view != null )
        {
            if ( !( view instanceof ImageView ) )
            {
                throw new IllegalArgumentException( "Invalid image view type." + error + " must be a subclass of "
                        + ImageView.class.getCanonicalName() );
            }
        }
    }

    /**
     * TextView counterpart of checkImageViewType. Subclasses such as Button pass, because the test
     * is instanceof.
     */
    private static void checkTextViewType( View view, String error )
    {
        if ( view != null )
        {
            if ( !( view instanceof TextView ) )
            {
                throw new IllegalArgumentException( "Invalid text view type." + error + " must be a subclass of "
                        + TextView.class.getCanonicalName() );
            }
        }
    }
}
