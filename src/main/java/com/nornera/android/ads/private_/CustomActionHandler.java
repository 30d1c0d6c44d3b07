package com.nornera.android.ads.private_;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.core.profile.IntentResolver;
import com.nornera.android.core.util.IntentUtils;
import com.nornera.android.core.util.QueryUtils;
import com.nornera.android.core.util.Validator;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class CustomActionHandler
{
    /**
     * Only the action is needed, so no parameter map is filled. A null, unparsable or non-ubee URL
     * gives UNDEFINED.
     */
    @NonNull
    public static ClickAction resolveActionType( @NonNull String url )
    {
        try
        {
            return parseActionUrl( url, null );
        }
        catch ( URISyntaxException e )
        {
            return ClickAction.UNDEFINED;
        }
    }

    public static boolean canHandleCustomAction( @NonNull Context context, @Nullable String url )
    {
        return processCustomAction( context, url, false );
    }

    public static boolean openCustomAction( @NonNull Context context, @Nullable String url )
    {
        return processCustomAction( context, url, true );
    }

    /**
     * Any action other than the three handled ones leaves the switch and returns false. An
     * IllegalArgumentException from the helpers is swallowed the same way.
     */
    private static boolean processCustomAction( @NonNull Context context, @Nullable String url, boolean open )
    {
        try
        {
            Map<String, Object> parameters = new HashMap<>();

            switch ( parseActionUrl( url, parameters ) )
            {
                case PLAY_VIDEO:
                    return playVideo( context, ( String ) parameters.get( "url" ), open );
                case STORE_PICTURE:
                    return storePicture( context, ( String ) parameters.get( "url" ), open );
                case CREATE_CALENDAR_EVENT:
                    return createCalendarEvent( context, CalendarEvent.fromMap( parameters ), open );
            }
        }
        catch ( IllegalArgumentException | URISyntaxException ex )
        {

        }

        return false;
    }

    /**
     * The URL must be valid and some app must resolve the view intent. With open false nothing is
     * started, but the same answer is returned.
     */
    private static boolean playVideo( @NonNull Context context, @Nullable String url, boolean open )
    {
        if ( Validator.isValidUrl( url ) )
        {
            Intent intent = IntentUtils.createViewIntent( context, url );
            if ( IntentResolver.canResolve( context, intent ) )
            {
                if ( open )
                {
                    context.startActivity( intent );
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Needs a valid URL and ImageSaver's permission. When opening, AdActivity is started with the
     * store-image descriptor's launch params, and only if the descriptor says it can launch.
     */
    private static boolean storePicture( @NonNull Context context, @Nullable String url, boolean open )
    {
        if ( Validator.isValidUrl( url ) && ImageSaver.hasPermission( context ) )
        {
            LaunchTarget launchTarget = StoreImageFragment.createDescriptor( url );

            if ( open )
            {
                if ( launchTarget.canLaunch( context ) )
                {
                    AdActivity.startActivity( context, launchTarget.createLaunchParams() );
                    return true;
                }
            }
            else
            {
                return true;
            }
        }

        return false;
    }

    /**
     * The intent is built before the checks but is started only when the event exists, is valid,
     * and a calendar handler is available.
     */
    private static boolean createCalendarEvent( @NonNull Context context, @Nullable CalendarEvent calendarEvent, boolean open )
    {
        Intent intent = CalendarIntentFactory.createIntent( calendarEvent );
        if ( calendarEvent != null && calendarEvent.isValid() && CalendarChecker.hasCalendarIntentHandler( context ) )
        {
            if ( open )
            {
                context.startActivity( intent );
            }

            return true;
        }

        return false;
    }

    private static ClickAction parseActionUrl( @Nullable String url, @Nullable Map<String, Object> parameters ) throws URISyntaxException
    {
        if ( url == null )
        {
            throw new URISyntaxException( "ubee", "The Custom Action url must not be null" );
        }

        URI uri = new URI( url );

        if ( ( uri.getHost() == null ) || uri.getScheme() == null || !"ubee".equals( uri.getScheme() ) )
        {
            throw new URISyntaxException( url, "The Custom Action url must to have host and protocol equals to ubee" );
        }

        if ( parameters != null )
        {
            parameters.clear();
            parameters.putAll( QueryUtils.parseUriQuery( uri ) );
        }

        return ClickAction.fromValue( uri.getHost() );
    }
}
