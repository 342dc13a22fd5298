/*
 * Parses XML with a pull parser and streams each event to native code through nativeXMLParserCB.
 * The URL variant fetches and parses on a new thread, while the String variant parses on the
 * caller's thread. Both use run, which walks events until the document ends. Errors are only
 * logged, so native code then sees a stream that stops early with no END_DOCUMENT call.
 */
package biz.gallelor.game;

import android.util.Log;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParser {

	public static void parser(final String strURL, final int timeout){
		new Thread() {
			public void run() {
				XmlPullParser parser;
				try {
					XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					parser = factory.newPullParser();
					
                    URL url = new URL( strURL );
                    InputStream is = null;
                    if ( timeout != 0 ) {
                        URLConnection urlc = url.openConnection();
                        // The timeout is in milliseconds, as URLConnection.setConnectTimeout
                        // expects.
                        urlc.setConnectTimeout(timeout );
                        is = urlc.getInputStream();
                    }
                    // The input is decoded as UTF-8 whatever the response headers say.
                    parser.setInput( is, "utf-8" );

					XMLParser.run(parser);
					// run catches its own exceptions, so this close is reached even when parsing
					// failed partway.
					if ( is != null ) is.close();
				} catch (Exception e) {
					Log.e("XMLParser", "parser(final String strURL, final int timeout) exception");
				}
			}
		}
		.start();
	}
	

	public static void parser(String data){
		XmlPullParser parser;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory
					.newInstance();
			parser = factory.newPullParser();
			// Runs synchronously, so every callback reaches native code before this method
			// returns.
			parser.setInput( new StringReader ( data ) );
			run(parser);
		} catch (Exception e) {
			Log.e("XMLParser", "parser(final String data) exception");
		}
	}


    private static void run(XmlPullParser parser)
	{
        try
		{
            // Holds the name of the latest start tag so TEXT events carry it. After an end tag it
            // still holds the last opened name, so in "<a>x</a>y" the text y is tagged with a.
            byte[] beforeName = null;
			int event = parser.getEventType();
			while ( true )
			{
                switch (event)
				{
                    case XmlPullParser.START_DOCUMENT:
                        // XmlPullParser event codes are passed through unchanged as the state
                        // argument.
                        Native.nativeXMLParserCB(XmlPullParser.START_DOCUMENT, null, null);
                        break;
                        
                    case XmlPullParser.END_DOCUMENT:
                        Native.nativeXMLParserCB(XmlPullParser.END_DOCUMENT, null, null);
                        // END_DOCUMENT is the only normal exit from the loop.
                        return;
                        
                    case XmlPullParser.START_TAG:
                        beforeName = parser.getName().getBytes();
                        Native.nativeXMLParserCB(XmlPullParser.START_TAG, beforeName, null);
                        break;
                        
                    case XmlPullParser.TEXT:
                        Native.nativeXMLParserCB(XmlPullParser.TEXT, beforeName, parser.getText().getBytes());
                        break;
                        
                    case XmlPullParser.END_TAG:
                        Native.nativeXMLParserCB(XmlPullParser.END_TAG, parser.getName().getBytes(),null);
                        break;
                        
                    // Any other event type sends nothing.
                    default:
                        break;
				}
				event = parser.next();
			}
			
		}
		catch (Exception e)
		{
			Log.e("XMLParser", "run(XmlPullParser parser)  exception");
		}
	}

}
