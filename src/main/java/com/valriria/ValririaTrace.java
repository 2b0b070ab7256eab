/*
 * Reports an install-style event to an HTTP endpoint. send checks that both ids are non-empty and
 * that a network is active, then starts a worker thread that fetches the Google advertising id. If
 * an id is obtained, it posts the two ids plus that advertising id as a form body through
 * post_getRCode. post_getRCode returns a two-element array of the response code as text and the
 * concatenated response body; send parses only the code and logs success when it is 200. No state
 * is shared between calls, and every call opens its own thread and connection.
 */
package com.valriria;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class ValririaTrace
{
    public static void send(final Context context, final String gameId, final String applyId)
    {
        // Empty ids end the call before any thread or network work is started.
        if(gameId.isEmpty() || applyId.isEmpty())
        {
            Log.w("ValririaTrace", "Please enter your id.");
            return;
        }
        // Checked on the calling thread, so an offline device gets a warning and no thread is
        // created.
        if(!connectable(context))
        {
            Log.w("ValririaTrace", "Connection error.");
            return;
        }
        // The advertising id lookup and the HTTP post both block, so they run on a new thread;
        // send returns at once and reports its outcome only through the log.
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Stays empty when the lookup throws, which routes to the failure log below.
                String uuid = "";
                try
                {
                    // Try getting advertising id.(Google).
                    uuid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                }
                catch(NoClassDefFoundError e)
                {
                    // Error.
                    Log.w("ValririaTrace", "Class Not Found : com.google.android.gms.ads.identifier.AdvertisingIdClient.");
                }
                catch(Exception e)
                {
                    // Error.
                    if(e.getMessage() != null)
                        Log.w("ValririaTrace", e.getMessage());
                    else
                        e.printStackTrace();
                }
                // An empty id means no request is sent at all.
                if(!uuid.isEmpty())
                {
                    // Get success.
                    String[] result = post_getRCode("http://www.analytics.example/portal/analysis/openreturn/", "GAME_ID=" + gameId + "&APPLY_ID=" + applyId + "&UUID=" + uuid);
                    // HTTP response code.
                    int rCode = Integer.parseInt(result[0]);
                    // post_getRCode always returns a numeric string, so parseInt does not throw
                    // here: the HTTP code, -1001 on timeout, or 0 when another failure happens
                    // before a response code is read.
                    if(rCode != 200)
                        // Upload error.
                        Log.w("ValririaTrace", "Connection error.");
                    else
                        // Upload success.
                        Log.i("ValririaTrace", "Connection success");
                }
                else
                    // Get fail.
                    Log.w("ValririaTrace", "Fail to get advertising id.");
            }
        });
        thread.start();
    }

    /**
     * True only when an active network exists and reports itself connected; getActiveNetworkInfo
     * yields null when there is no network.
     */
    private static boolean connectable(Context context)
    {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Posts data as a form body to url and returns {response code as text, response body}, with
     * the code left at 0 or set to -1001 when the exchange fails.
     */
    private static String[] post_getRCode(String url, String data)
    {
        HttpURLConnection conn = null;
        int resCode = 0;
        String gets = "";
        BufferedReader br = null;
        // Marks a connect or read timeout, keeping it distinct from 0, which remains when another
        // exception occurs before a response code arrives.
        int errorCode = -1001;
        try
        {
            URL object = new URL(url);
            // Open connection.
            conn = (HttpURLConnection) object.openConnection();
            conn.setConnectTimeout(30000 /* milliseconds */);
            conn.setReadTimeout(30000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Content-Length must count encoded bytes, not characters: for
            // GAME_ID=a&APPLY_ID=b&UUID=c that is 27 bytes.
            byte[] output = data.getBytes("UTF-8");
            conn.setRequestProperty("Content-Length", String.valueOf(output.length));
            conn.connect();
            
            // Post data.
            OutputStream os = conn.getOutputStream();
            DataOutputStream bwr = new DataOutputStream(os);
            bwr.write(output);
            bwr.flush();
            // Closing the stream finishes the request body; getResponseCode then waits for the
            // server's reply.
            bwr.close();
            
            // Get response code.
            resCode = conn.getResponseCode();
            // getInputStream throws for error status codes such as 404, so the catch reads the
            // body from getErrorStream instead.
            try
            {
                // Get response message.(Success)
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = "";
                // Lines are joined with no separator, so line breaks in the body are lost.
                while((line=br.readLine()) != null)
                    gets += line;
                br.close();
            }
            catch(Exception e)
            {
                // Get response message.(Fail)
                br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                String line = "";
                while((line=br.readLine()) != null)
                    gets += line;
                br.close();
            }
        }
        catch(SocketTimeoutException e)
        {
            // Connection timeout.
            resCode = errorCode;
        }
        catch(Exception e)
        {
            // Error.
            if(e.getMessage() != null)
                Log.w("ValririaTrace", e.getMessage());
            else
                e.printStackTrace();
        }
        finally
        {
            // Close connection.
            if(br != null)
            {
                // Covers exceptions that skipped the explicit close; closing an already closed
                // BufferedReader has no effect.
                try
                {
                    br.close();
                }
                catch(Exception e) {}
            }
            // Releases the connection whether or not the request succeeded.
            if(conn != null)
                conn.disconnect();
        }
        // Response code and body.
        return new String[]{String.valueOf(resCode), gets};
    }
}
