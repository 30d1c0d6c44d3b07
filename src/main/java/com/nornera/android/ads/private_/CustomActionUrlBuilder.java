package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.util.QueryUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;

public class CustomActionUrlBuilder
{
    public static String buildCustomActionUrl( @NonNull ClickAction actionType, @Nullable Map<String, Object> parameters ) throws UnsupportedEncodingException, JSONException
    {
        // The action becomes the URL host. CustomActionHandler reads it back through
        // ClickAction.fromValue, so the action's string form must be one that fromValue accepts.
        return QueryUtils.buildUrl( "ubee://" + actionType, parameters );
    }
}
