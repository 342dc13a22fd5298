/*
 * Declares the boundary to the native library loaded as "game". The first group is called from
 * Java to drive the engine, and the methods ending in CB hand the results of asynchronous Java
 * work back to it. Loading the library in the static initializer puts it in place before any of
 * these methods can be called.
 */
package biz.gallelor.game;

public class Native {
	static {
		System.loadLibrary("game");
	}
	
    public static native void nativeInit(String apkFilePath, String ioPath);
    
    public static native void nativeFree();

    public static native void nativePause();
    
    public static native void nativeResume();
    
    public static native void nativeBackKey();

    public static native void nativeKey(int event, float x, float y);
	
    public static native void nativeMultiKey(int action, int count, int[] arrId, float[] arrX, float[] arrY);
    
    public static native void nativeWindowFocusChanged(int hasFocus);
    
    public static native void nativeResize(int w, int h);
    
    public static native void nativeRender();
    
    public static native void nativeTextFieldCB(byte[] text);
    
    /**
     * Receives the response body from Net, or null when the request failed.
     */
    public static native void nativeNetCB(byte[] result);
    
    public static native void nativeSearchCB(byte[] prices, Object[] purchases);
    
    public static native String nativePurchaseCheck(String id, String receipt);
    
    public static native boolean nativePurchaseCB(int token, String id, String name, Object purchase);
 
    public static native String nativeID();
    
    public static native void nativeTapjoyEarned(int amount);
    
    /**
     * FB calls this with 1 when the session reaches OPENED.
     */
    public static native void nativeFBLoginCB(int status);
    
    /**
     * All three arguments are null when there is no open session or no user came back.
     */
    public static native void nativeFBFindMeCB(byte[] id, byte[] name, byte[] email);

    /**
     * loopStatus 0 begins a list with the count, 1 carries one entry, 2 ends it.
     */
    public static native void nativeFBFindFriendsCB(int loopStatus, byte[] key, byte[] val);
    
    /**
     * Follows the same loopStatus protocol as nativeFBFindFriendsCB, with each entry carrying one
     * recipient id.
     */
    public static native void nativeFBInviteFriendsCB(int loopStatus, byte[] fid);
    
    /**
     * 1 means a post id came back; 0 means an error, a cancel or no id.
     */
    public static native void nativeFBPublishCB(int status);
    
    /**
     * state is 0 for document start, 1 for document end, 2 for a start tag, 3 for an end tag and 4
     * for text.
     */
    public static native void nativeXMLParserCB(int state, byte[] name, byte[] text);
}
