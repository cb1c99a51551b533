/*
 * Turns a request failure into a user-facing message from string resources. Timeouts are checked
 * first, then server errors (including auth failures), then network errors, and the first match
 * wins. Server errors are mapped by HTTP status code, and anything unmatched or without a response
 * gets the generic message.
 */
package com.dortavio.construction_AP.error;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dortavio.construction_AP.R;

public class VolleyErrorHelper {

    /**
     * Returns appropriate message which is to be displayed to the user
     * against the specified error object.
     */
    public static String getMessage(Exception error, Context context) {
        // The order of these checks decides which message wins if an error could match more than
        // one.
        if (error instanceof TimeoutError) {
            return context.getResources().getString(R.string.error_message_timeout);
        } else if (isServerProblem(error)) {
            return handleServerError(error, context);
        } else if (isNetworkProblem(error)) {
            return context.getResources().getString(R.string.error_message_connection);
        }
        return context.getResources().getString(R.string.error_message_generic);
    }

    /**
     * Determines whether the error is related to network
     */
    static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError);
    }


    /**
     * Determines whether the error is related to server
     */
    static boolean isServerProblem(Object error) {
        // Auth failures are treated as server errors, so a 401 or 403 response gets its specific
        // message rather than the generic one.
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Handles the server error by mapping the response status code to a stock message.
     */
    static String handleServerError(Exception err, Context context) {
        // The cast holds because getMessage calls this only after isServerProblem has matched a
        // Volley error type.
        VolleyError error = (VolleyError) err;

        NetworkResponse response = error.networkResponse;

        // With no response there is no status code, so the generic message is used.
        if (response != null) {
            // For example, status 409 gives error_message_409, while 502 matches no case and falls
            // through to the generic message.
            switch (response.statusCode) {
                case 404:
                    return context.getResources().getString(R.string.error_message_404);
                case 500:
                    return context.getResources().getString(R.string.error_message_500);
                case 400:
                    return context.getResources().getString(R.string.error_message_400);
                case 401:
                    return context.getResources().getString(R.string.error_message_401);
                case 403:
                    return context.getResources().getString(R.string.error_message_403);
                case 409:
                    return context.getResources().getString(R.string.error_message_409);
            }
            return context.getResources().getString(R.string.error_message_generic);
        }

        return context.getResources().getString(R.string.error_message_generic);
    }
}
