package biz.gallelor.game;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.gallelor.monsterfriends.Main;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;

/**
 * Application controls beside the game view: the AdMob banner and the text field. The engine
 * reaches it through Main.main.app; messages run on the handler's thread, as in FB.
 */
public class App
{
	/**
	 * Tag 3 is the only one handleMessage acts on; any other tag sent through sendMessage is
	 * dropped.
	 */
	private static final int		APP_TEXTFIELD	= 3;
	
	/** True while the text field and its soft keyboard are open. */
	public boolean					keyboard		= false;
	Main							main;
	RelativeLayout					layout;
	AdView							adView;
	EditText						textField;
	AppHandler						appHandler;
	
	public App(Main main, RelativeLayout layout)
	{
		// Handler() binds to the Looper of the thread that builds App, so that thread must have a
		// Looper, and every message, including opening the text field, runs there.
		appHandler = new AppHandler(this);
		
		this.main = main;
		this.layout = layout;
		
		// The banner sits at the bottom of the layout, over the game view.
		adView = new AdView(main);
		adView.setAdUnitId(main.admobCPC);
		adView.setAdSize(AdSize.BANNER);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addView(adView, params);
		adView.loadAd(new AdRequest.Builder().build());
	}
	
	public void pauseAdMob(boolean pause)
	{
		if ( pause )
			adView.pause();
		else
			adView.resume();
	}
	
	public void freeAdMob()
	{
		adView.destroy();
	}
	
	/**
	 * Opens the text field with the soft keyboard; a String sets its text, null keeps the text it
	 * has. When the player is done the text goes to native and the field closes.
	 */
	void openTextField(Object obj)
	{
		// The field is built once and then reused, so later opens keep whatever the player typed
		// unless a String replaces it.
		if ( null == textField )
		{
			textField = new EditText(main);
			textField.setSingleLine();
			textField.setImeOptions(EditorInfo.IME_ACTION_DONE);
			textField.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					// Any other action returns false so the editor still handles it by default.
					if ( actionId != EditorInfo.IME_ACTION_DONE )
						return false;
					// The flag is cleared and the keyboard hidden before the text goes to native,
					// so the engine sees the field as closed when the callback runs.
					keyboard = false;
					inputMethod().hideSoftInputFromWindow(textField.getWindowToken(), 0);
					textField.setVisibility(View.GONE);
					// getBytes() with no argument encodes in the platform's default charset.
					Native.nativeTextFieldCB(textField.getText().toString().getBytes());
					return true;
				}
			});
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layout.addView(textField, params);
		}
		// Null or any non-String object leaves the current text as it is.
		if ( obj instanceof String )
			textField.setText((String) obj);
		textField.setVisibility(View.VISIBLE);
		textField.requestFocus();
		keyboard = true;
		inputMethod().showSoftInput(textField, InputMethodManager.SHOW_IMPLICIT);
	}
	
	InputMethodManager inputMethod()
	{
		return (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	public void sendMessage(int tag, Object obj)
	{
		Message msg = new Message();
		msg.what = tag;
		msg.obj = obj;
		// This may be called from any thread; the work always runs on the handler's thread.
		appHandler.sendMessage(msg);
	}
	
	public void handleMessage(Message msg)
	{
		switch ( msg.what )
		{
		case APP_TEXTFIELD:
			openTextField(msg.obj);
			break;
		}
	}
	
	/**
	 * Holds App weakly so queued messages do not keep it alive; messages arriving after it is
	 * collected are dropped.
	 */
	static class AppHandler extends Handler
	{
		WeakReference<App> handler;
		
		AppHandler(App h)
		{
			handler = new WeakReference<App>(h);
		}
		@Override
		public void handleMessage(Message msg)
		{
			App app = handler.get();
			// A message that arrives after App has been collected does nothing.
			if ( app != null )
				app.handleMessage(msg);
		}
	}
}
