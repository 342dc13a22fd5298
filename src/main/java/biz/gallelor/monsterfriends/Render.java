/*
 * Bridges a GLSurfaceView to native game code: on surface creation it finds the installed APK path
 * and the app's files directory, passes both to native initialization, then sets the view's
 * touchReady flag. Later resizes and every frame draw are forwarded straight to native calls.
 */
package biz.gallelor.monsterfriends;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;

import biz.gallelor.game.Native;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class Render implements GLSurfaceView.Renderer
{
	private Context context;
	public Render(Context context)
	{
		this.context = context;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		PackageManager packMgmr = context.getPackageManager();
        ApplicationInfo applicationInfo;


        try
        {
            // A missing package is rethrown as a RuntimeException, halting startup.
            String packageName = Main.main.getApplication().getPackageName();
            applicationInfo = packMgmr.getApplicationInfo( packageName, 0 );
        }
        catch( PackageManager.NameNotFoundException e )
        {
            e.printStackTrace();
            throw new RuntimeException( "Unable to locate assets, aborting..." );
        }
        // sourceDir is the APK's file path.
        String apkFilePath = applicationInfo.sourceDir;
        String ioPath = context.getFilesDir().getAbsolutePath();

        Native.nativeInit(apkFilePath,ioPath);
        // Raised only after nativeInit returns.
        Main.main.glView.touchReady = true;
	}
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) 
	{	
		Native.nativeResize(w, h);
	}
	@Override
	public void onDrawFrame(GL10 gl) 
	{

		Native.nativeRender();	
	}
}
