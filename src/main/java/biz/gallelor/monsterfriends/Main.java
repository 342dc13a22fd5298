/*
 * Hosts the game: builds a full-screen layout around the GL view, creates the App controller and
 * fb, and passes lifecycle, key, focus and result events to native code, App and fb. In-app
 * billing runs in stages that share fields. setupNativeID splits the native ID string into the
 * key, the product list and the ad fields. storeSearch creates an IabHelper, then reports prices
 * and ownership to native code and consumes owned consumables. popPurchaseDlg stores the chosen
 * product in nPID, which the purchase callback reads to report and consume the result.
 */
package biz.gallelor.monsterfriends;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import biz.gallelor.game.App;
import biz.gallelor.game.FB;
import biz.gallelor.game.Native;
import biz.gallelor.util.IabHelper;
import biz.gallelor.util.IabResult;
import biz.gallelor.util.Inventory;
import biz.gallelor.util.Purchase;
import biz.gallelor.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * メイン画面
 */
public class Main extends Activity
{
	public static Main main;					// アクティブなインスタンス
	public GLView glView;					// ３Ｄ描画領域
	App app;							// アプリケーション制御クラス

	/**
	 * メイン描画領域（３Ｄ）
	 * @param state Bundle
	 */
	@Override
	public void onCreate(Bundle state)
	{
		super.onCreate(state);

		fb = new FB(state, this);
		
		// バーチャルストア
		setupIAPWithDRM(true);
		
		// 描画コンポーネントの親は相対レイアウトとする
		RelativeLayout layout = new RelativeLayout(getApplicationContext());
		layout.setLayoutParams(
				new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, 
						ViewGroup.LayoutParams.FILL_PARENT));

		// ３Ｄレンダラーを生成
		glView = new GLView(getApplicationContext());
		layout.addView(glView);
		setContentView(layout);

		// main is assigned after glView exists and before App is built.
		main = this;

		// アプリコントロールを生成
		app = new App(this, layout);
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

		setupIAPWithDRM(false);
		app.freeAdMob();
		
		// すべてのViewを解放する
		View view = getWindow().getDecorView();
		// Walks the whole decor view tree, dropping backgrounds, image drawables and children so
		// the views let go of them before the collector is asked to run.
		recursiveRecycle(view);
		System.gc();
	}

	/**
	 * ＶＩＥＷの下位構造を解放する
	 * @param view
	 */
	public void recursiveRecycle(View view)
	{
		if (view == null)
			return;
		view.setBackgroundDrawable(null);
		if (view instanceof ViewGroup) 
		{
			ViewGroup vg = (ViewGroup)view;
			int count = vg.getChildCount();
			for (int i = 0; i < count; i++) {
				recursiveRecycle(vg.getChildAt(i));
			}
			// AdapterView throws if removeAllViews is called, so its children are only recycled,
			// not detached.
			if (!(view instanceof AdapterView)) {
				vg.removeAllViews();
			}
		}
	       if (view instanceof ImageView) {
	                ImageView vi = (ImageView)view;
	                vi.setImageDrawable(null);
	       }
	}
	
	/**
	 * アプリケーションを終了する（ネイティブの解放後）
	 */
	public void killActivity()
	{
		// Native resources are freed first; the render request and 100 ms sleep give the GL thread
		// time to draw a frame before the activity finishes and the process exits.
		Native.nativeFree();	// リソース解放しておく。
		glView.requestRender();
		try {
			Thread.sleep(100);	// 描画の完了を待つ
		} catch (Exception e) {}
		finish();
		System.exit(0);
	}

	/**
	 * バックキー制御
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns true for every key, so all keys are consumed here. Back goes to native code, and
		// the volume keys change the music stream directly with the system volume UI shown.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			Native.nativeBackKey();
		else
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
					AudioManager audioManager =
						(AudioManager)getSystemService(Context.AUDIO_SERVICE);
					audioManager.adjustStreamVolume(
							AudioManager.STREAM_MUSIC, 
							AudioManager.ADJUST_RAISE, 
							AudioManager.FLAG_SHOW_UI);
			} else
				if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				{
					AudioManager audioManager =
							(AudioManager)getSystemService(Context.AUDIO_SERVICE);

					audioManager.adjustStreamVolume(
								AudioManager.STREAM_MUSIC, 
								AudioManager.ADJUST_LOWER, 
								AudioManager.FLAG_SHOW_UI);
				}

		return true;
	}

	/**
	 * ポーズ制御
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();

		app.pauseAdMob(true);
		Native.nativePause();
	}

	/**
	 * リジューム
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();

		app.pauseAdMob(false);
		Native.nativeResume();
		
		if (app.keyboard) {
			app.sendMessage(3, null);
		}
	}

	/**
	 * 表示フォーカスが変化した
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		Native.nativeWindowFocusChanged(hasFocus ? 1 : 0);
	}

	/**
	 * ネイティブのＩＤを取得
	 */
	void setupNativeID()
	{
		String szID = Native.nativeID();

		// Holds up to 30 newline-separated entries of the native ID string; the last entry needs
		// no trailing newline.
		String []s = new String[30];	// 大きくとっておく
		int n = 0;
		// Splits on each newline, so "a\nb\nc" yields s[0]="a", s[1]="b", s[2]="c" and n=3.
		for (;;)
		{
			int nLF = szID.indexOf('\n');
			if (nLF == -1)
			{
				s[n++] = szID;
				break;
			}
			s[n++] = szID.substring(0, nLF);
			szID = szID.substring(nLF + 1);
		}
		AppID  = s[0];

		linkPID = s[1];

		final int STT_PID = 2;
		final int LEN_PID = 2;
		final int END_PID = 4;
		// Entry 0 is AppID and entry 1 is linkPID, followed by one (product ID, consume flag) pair
		// per product, with the last four entries going to the ad and tapjoy fields. With n = 10
		// entries, nPID = (10 - 2 - 4) / 2 = 2 products.
		final int nPID = (n - STT_PID - END_PID) / LEN_PID;
		PID         = new String [nPID];
		PID_CONSUME = new boolean[nPID];
		PID_PRICE   = new String [nPID];
		PID_HAVE    = new boolean[nPID];

		for (int i=0;i<nPID;i++) {
			PID        [i] = s[STT_PID + LEN_PID * i + 0];
			// Any nonzero integer marks the product as consumable; text that is not a number
			// throws NumberFormatException.
			PID_CONSUME[i] = Integer.parseInt (s[STT_PID + LEN_PID * i + 1]) != 0;
			// Price and ownership keep these placeholder values until the store query fills them
			// in.
			PID_PRICE  [i] = "0";
			PID_HAVE   [i] = false;
		}

		admobCPA  = s[n-END_PID + 0];
		admobCPC  = s[n-END_PID + 1];
		tapjoyID  = s[n-END_PID + 2];
		tapjoyKEY = s[n-END_PID + 3];
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		fb.onSaveInstanceState(outState);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		fb.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		fb.onStop();
	}
	
	public static  FB   fb;

	/**
	 * アクティビティ結果の処理（課金処理を優先する）
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
            // fb gets only results the billing helper did not claim, so results of the purchase
            // flow never reach it.
            fb.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.e("iap", "onActivityResult handled by IABUtil.");
        } 
    }
		
	/**
	 * 課金処理を開始／終了する
	 */
	void setupIAPWithDRM(boolean beg) 
	{
		// Starting only parses the native ID string, because storeSearch creates the helper later;
		// stopping disposes of the helper and drops it.
		if (beg) {
			
			setupNativeID();

		} else {
		
			if (mHelper != null)
				mHelper.dispose();
			mHelper = null;		
		}
		
		
	}
	
	/**
	 * ストアの製品情報を検索する
	 */
	public void storeSearch(String pids)
	{
		// create helper with base64-encoded public key
		if (mHelper != null)
			mHelper.dispose();
		// An earlier helper is disposed of first, so repeated searches keep a single live helper;
		// AppID must already be set by setupNativeID.
		mHelper = new IabHelper(this, AppID);
		
		// enable debug logging (for a production application, you should set this to false)
		mHelper.enableDebugLogging(false);

		// start setup
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					
					ArrayList<String> additionalSkuList = new ArrayList<String>();
					for (int i=0;i<PID.length;i++) {
						additionalSkuList.add(PID[i]);
					}
					// Asks for details of every product in PID; if setup fails, the search ends
					// without any native callback.
					mHelper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);
					
				}
			}
		});
	}

	/**
	 * 商品検索のコールバック
	 */
	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = 	// Listener that's called when we finish querying the items and subscriptions we own
		    new IabHelper.QueryInventoryFinishedListener() {
		        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
					// Is it a failure?
		            if (result.isFailure()) {
						return;
		            }
		            
		            String s = "";          // 商品価格などストアから受信したデータ出力
		            ArrayList<Purchase> consume = new ArrayList<Purchase>();    // 未消費製品の送信先
		            // 商品の価格を取得（取得できない製品があれば中断する）
		            for (int ii=0;ii<PID.length;ii++) {
		            	// If any product is missing from the store result, the whole report is
		            	// aborted with nativeSearchCB(null, null) and prices already read are
		            	// discarded.
		            	SkuDetails sk = inventory.getSkuDetails(PID[ii]);
			            if (sk == null) {
			                Native.nativeSearchCB(null, null);
			                return;
			            }
        				PID_PRICE[ii] = sk.getPrice();
                        // Prices are joined by newlines with none after the last, so two products
                        // priced 0.99 and 1.99 give "0.99\n1.99".
                        s += PID_PRICE[ii];
                        if (ii < PID.length-1)
                            s += "\n";
        				PID_HAVE[ii] = inventory.hasPurchase(sk.getSku());
        				// Owned consumable purchases are collected both for native code and for
        				// consumption.
        				if (PID_CONSUME[ii] && PID_HAVE[ii])        // 製品を消費する必要があり、ユーザが購入済みの場合
        				    consume.add(
        				            inventory.getPurchase(sk.getSku()));
		            }
		            
		            // p stays null when nothing needs consuming, so native code gets null rather
		            // than an empty array.
		            Purchase[] p = null;
		            int n = consume.size();
		            if (n > 0) {
		                p = new Purchase[n];
    		            for (int i=0;i<n;i++)
    		                p[i] = consume.get(i);
		            }
		            
		            Native.nativeSearchCB(s.getBytes(), p);
		            // Consumption is requested only after native code has seen the purchases.
		            mHelper.consumeAsync(consume, mConsumeMultiFinishedListener);
		        }
		    };
		    
			IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener()
	        {
                public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
        	}
		};

		/**
		 * Opens the store purchase flow only for a consumable or a product not yet owned; an owned
		 * non-consumable is reported to native code with status -1 and no purchase.
		 */
		public void popPurchaseDlg(String pid)
		{
			for (int i = 0; i < PID.length; i++) {
				if (pid.equals(PID[i])) {
					// mPurchaseFinishedListener later reads PID[nPID], so nPID must point at the
					// product whose flow is launched here.
					nPID = i;
					break;	// found
				}
			}

			// 単品のダイアログを表示
			if (PID_CONSUME[nPID] || !PID_HAVE[nPID])	// 消費型または未購入ならば表示
	            mHelper.launchPurchaseFlow(this, PID[nPID], 10001,
	            		mPurchaseFinishedListener, Native.nativePurchaseCheck(PID[nPID], AppID));
	        else
	            Native.nativePurchaseCB(-1, pid, AppID, null);
	        
	}
		
		
	/**
	 * 商品の支払い完了のコールバック
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
	        {
	            // Success is passed as 1 and failure as 0; the purchase is consumed only when
	            // native code returns true.
	            if (Native.nativePurchaseCB(result.isSuccess() ? 1 : 0, PID[nPID], AppID, purchase))
	                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	        }
	};
	    
	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	    public void onConsumeFinished(Purchase purchase, IabResult result) {
	    }
	};
	
	// The helper object (Billing）
	IabHelper mHelper;
	/**
	 * Billing key taken from the first entry of the native ID string.
	 */
	String AppID;
	/**
	 * Index into PID of the product whose purchase flow was last started.
	 */
	int 	nPID;
	String[]PID;
	boolean[]PID_CONSUME;
	public String 	admobCPA;
	public String 	admobCPC;
	public String 	tapjoyID;
	public String 	tapjoyKEY;
	
	 /**
	  * Set by the inventory query to each product's store price text and whether it is owned,
	  * indexed the same way as PID.
	  */
	 String []PID_PRICE;
	 boolean []PID_HAVE;
	 public String linkPID;
}
