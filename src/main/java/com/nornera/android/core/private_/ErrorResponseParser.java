package com.nornera.android.core.private_;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.nornera.android.core.CoreConfig;

/**
 * Base error parser for any generated error by the server.
 */
public final class ErrorResponseParser
{
  private static final String logTag = ErrorResponseParser.class.getSimpleName();

  private final List<ErrorHandler> handlers = new ArrayList<>();

  /**
   * Adds an ErrorHandler to the list of handlers.
   *
   * @param handler The handler to be added.
   */
  public void addHandler(ErrorHandler handler)
  {
    handlers.add(handler);
  }

  /**
   * Parses an error from the received JSONObject.
   *
   * @param response The response to be parsed.
   * @return A CoreException with the parsed error, or null if there are no errors.
   * @throws JSONException If an error occurs while parsing the response, or if the error fields
   *                       don't match the expected ones.
   */
  public CoreException parseError(JSONObject response)
    throws JSONException
  {
    // A response without "errors", or with an empty array, counts as success and yields null.
    if(response.has("errors"))
    {
      JSONArray errors = response.getJSONArray("errors");
      if(CoreConfig.isDebugEnabled())
      {
        Log.d(logTag,
          "Response errors: " + errors);
      }
      if(errors.length() > 0)
      {
        // Errors are checked in order, and the first one a handler throws for stops the loop.
        // Later errors are not dispatched.
        for(int i = 0; i < errors.length(); i++)
        {
          try
          {
            dispatchError(errors.getString(i));
          }
          catch(CoreException e)
          {
            // Attach the original response object to the exception.
            e.setResponse(response);

            return e;
          }
        }
        // If no registered handler raised an exception,
        // simply return a general exception containing the first error.
        return new CoreException("Request error: " + errors.getString(0));
      }
    }
    return null;
  }

  private void dispatchError(String rawError)
    throws CoreException
  {
    // The error string is formatted as "[code]#[message]", strip off the message
    // and get only the error code.
    String cleanedError = rawError.split("#", 2)[0];

    // The first dot-separated part of the code is its parent category.
    String parentCode = new StringTokenizer(cleanedError, ".").nextToken();

    // Every handler that accepts the parent category handles the error.
    for(ErrorHandler handler : handlers)
    {
      // More than one handler may accept the same code. If one throws, the handlers after it never
      // run.
      if(handler.accepts(parentCode))
      {
        handler.handle(cleanedError);
      }
    }
  }
}
