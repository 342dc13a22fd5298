/*
 * Renders through a GL surface with an 8-bit-per-channel RGBA config and no depth or stencil
 * buffer, and sends each touch event to native code twice: first as one action code with the first
 * pointer's position, then as a batch of pointers that leaves out a lifted finger. Touches are
 * ignored until touchReady is set.
 */
package biz.gallelor.monsterfriends;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import biz.gallelor.game.Native;

/**
 * OpenGL 領域
 */
class GLView extends GLSurfaceView 
{
	/**
	 * 構築
	 * @param context コンテキスト
	 */
	public GLView(Context context)
	{
		super(context);

		// カラーバッファ32ビットにして、8ビットの書き込みを可能にしておく。
		// メモリは若干余分に必要だが、ジャギーを抑えることができる。
		super.setEGLConfigChooser(8, 8, 8, 8, 0, 0);	// R8G8B8A8
		super.getHolder().setFormat(PixelFormat.RGBA_8888);

		// ３Ｄレンダラーの登録
		super.setRenderer(new Render(context));
	}

	/**
	 * タッチ処理
	 * @param mv モーションイベント 
	 * @return 処理完了を返す
	 */
	@Override
	public boolean onTouchEvent(MotionEvent mv)
	{
		// Events arriving before touchReady is set are consumed without reaching native code.
		if (!touchReady)
			return true;

		int st;

		//
		// モーションイベントをネイティブ側に送る
		//
		switch (mv.getAction() & MotionEvent.ACTION_MASK)
		{
		// DOWN, MOVE and UP become codes 0, 1 and 2; any other action is passed on as its raw
		// getAction() value, pointer bits included.
		case MotionEvent.ACTION_DOWN:
			st = 0; break;
		case MotionEvent.ACTION_MOVE: 
			st = 1; break;
		case MotionEvent.ACTION_UP:
			st = 2; break;
		default:
			st = mv.getAction(); 
		}
		Native.nativeKey(st, mv.getX(), mv.getY());

		//
		// マルチポインタをネイティブ側に一括送信
		//	（上げられた指は除外する）
		//
		int selUp = 0x00ff;
		int num = mv.getPointerCount();

		switch (mv.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
					// For up and cancel actions the index held in the action bits is left out of
					// the batch; for other actions selUp keeps 0x00ff.
					selUp = (mv.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) 
							>> MotionEvent.ACTION_POINTER_ID_SHIFT;	// 上げられた指を除外する
		}

		int n = 0;
		// The arrays are fields reused by every event, and the loop stops once MAX_POINTER entries
		// are filled, so n never exceeds 20.
		for (int i=0;i<num;i++) {
			if (i == selUp)
				continue;
			pointerIds [  n] = mv.getPointerId(i);
			pointerX   [n] = mv.getX(i);
			pointerY   [n] = mv.getY(i);
			if (++n == MAX_POINTER)
				break;
		}
		Native.nativeMultiKey(st, n, pointerIds, pointerX, pointerY);
		return true;
	}

	public boolean touchReady = false;
	final int MAX_POINTER = 20;
	int []pointerIds = new int [MAX_POINTER];
	float[]pointerX  = new float[MAX_POINTER];
	float[]pointerY  = new float[MAX_POINTER];
}
