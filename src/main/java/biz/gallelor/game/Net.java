/*
 * Performs one HTTP request per call on a new background thread and hands the raw response body to
 * native code through nativeNetCB. A non-null body selects a POST carrying that body, and a null
 * body selects a GET. On success the callback gets the body; after a caught exception or a missing
 * entity it gets null.
 */
package biz.gallelor.game;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Net
{
	/**
	 * Returns at once; the callback arrives on the worker thread, not on the caller's.
	 */
	public static void netRequest( final String strURL, final String strBody )
	{
		new Thread()
		{
			public void run()
			{
				_netRequest( strURL, strBody );
			}
		}.start();
	}

	public static void _netRequest( final String strURL, final String strBody )
	{
		byte[] body = null;
		HttpEntity responseResultEntity;
		
		// getBytes uses the platform default charset; an empty string still yields a POST with an
		// empty body.
		if ( strBody != null ) body = strBody.getBytes();
		if ( body != null ) {
			HttpClient client = new DefaultHttpClient();
			try {
				HttpPost method = new HttpPost( strURL );
				HttpEntity httpBody = new ByteArrayEntity( body );
				method.setEntity( httpBody );
				HttpParams parms = new BasicHttpParams();
				method.setParams( parms );
				// Caps connection setup at 10000 ms (10 seconds), set on the client's params
				// rather than on the empty parms attached to the request.
				HttpConnectionParams.setConnectionTimeout( client.getParams(), 10000 );
				HttpResponse response = client.execute( method );
				responseResultEntity = response.getEntity();
				if( responseResultEntity != null ) {
					Native.nativeNetCB( EntityUtils.toByteArray( responseResultEntity ) );
					return;
				}
			} catch ( Exception e ) {
			} finally {
				// Runs even when the try block returns early, so the client's connections are shut
				// down in every case.
				client.getConnectionManager().shutdown();
			}
		} else {
			HttpClient client = new DefaultHttpClient();
			try {
				HttpGet request = new HttpGet( strURL );
				HttpResponse response = client.execute( request );
				responseResultEntity = response.getEntity();
				if ( responseResultEntity != null ) {
					Native.nativeNetCB( EntityUtils.toByteArray( responseResultEntity ) );
					return;
				}
			} catch ( Exception e ) {
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
		// Reached after a caught exception or a null entity, so native code still gets a reply,
		// with null.
		Native.nativeNetCB( null );
	}
}
