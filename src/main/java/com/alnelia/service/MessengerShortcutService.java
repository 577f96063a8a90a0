/*
 * Shows a small draggable overlay over other apps while a locked app is on top, and hides it
 * otherwise. A Timer thread polls every 500 ms through isInForeground (or the static
 * appOnForeground flag) and posts attach or detach work to a main-thread Handler, which calls
 * addIt or removeIt. The isAttached flag is shared by these paths and mirrors whether the view is
 * currently added to the WindowManager. Tapping the overlay opens MainActivity, and dragging moves
 * it by rewriting its window layout params. onCreate must build the view, handler and coordinates
 * before the timer starts, and onDestroy cancels the timer before detaching the view.
 */
package com.alnelia.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.velraren.whatsappsmiley.DatabaseHandler;
import com.velraren.whatsappsmiley.MainActivity;
import com.velraren.whatsappsmiley.SettingPreferenceActivity;
import com.alnelia.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MessengerShortcutService extends Service {
	private static final int INDEX_FACEBOOK = 0;
	private static final int INDEX_MESSENGER = 1;

	// Period of checking for the focused app
	private static final long PERIOD = 500;

	// The size of the Mean Filter
	private static final int FILTER_LENGTH = 50;

	private static final long POINTER_UP_THRESHOLD = 500;

	// Size of the overlay view in dp
	private static final float VIEW_SIZE_DP = 48;

	/**
	 * When true, the polling task shows the overlay without checking the top task; being static,
	 * it is shared across instances.
	 */
	public static boolean appOnForeground = false;

	private WindowManager wm;
	private View child;
	private float[][][] fbMeanFilter;
	/**
	 * Row 0 or 1, then column 0 for x and column 1 for y, in pixels; filled in onCreate from
	 * preferences.
	 */
	private int[][] fbCoords;
	private Timer timer;
	private DisplayMetrics metrics;
	private int width, height;

	/**
	 * Set only after a successful addView and cleared only after a successful removeViewImmediate,
	 * so the same view is never added twice.
	 */
	private boolean isAttached;
	private boolean isFacebook;
	private View view;
	private Handler handler;
	private SharedPreferences prefs;

	private static final String KEY_X_FB = "facebook.plus.keyXFB";
	private static final String KEY_Y_FB = "facebook.plus.keyYFB";
	private static final String KEY_X_MSGR = "facebook.plus.keyXMessenger";
	private static final String KEY_Y_MSGR = "facebook.plus.keyYMessenger";
	private final String TAG = "MessengerShortcutService";

	protected long lastDownTime;

	boolean isMoving = false;

	public MessengerShortcutService() {
		fbCoords = new int[2][2];
		fbMeanFilter = new float[2][2][FILTER_LENGTH];
	}

	/**
	 * Only the width field is used here, while the height comes from the parameter. If addView
	 * throws, isAttached stays false, so the next timer tick tries again.
	 */
	private void addIt(int height, boolean isFacebook) {
		if (this.isFacebook != isFacebook)
			removeIt();
		this.isFacebook = isFacebook;
		try {
			// The overlay is always placed at the stored Messenger position
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
					fbCoords[INDEX_MESSENGER][0], fbCoords[INDEX_MESSENGER][1],
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
							| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
					PixelFormat.TRANSLUCENT);
			// A top-left origin makes params x and y absolute screen offsets, the same frame as
			// the raw touch coordinates used when dragging.
			params.gravity = Gravity.LEFT | Gravity.TOP;
			wm.addView(view, params);
			isAttached = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the package of the top activity in the most recent running task. The result is true if
	 * app icons are enabled and the database marks that package locked, or if the WhatsApp setting
	 * is enabled and the package is com.whatsapp; an empty task list gives false.
	 */
	public static boolean isInForeground(Context context) {

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

		boolean isLock = false;

		// A new handler is built on every call, which means every polling tick.
		DatabaseHandler db = new DatabaseHandler(context);

		if (!taskInfo.isEmpty()) {
			ComponentName componentInfo = taskInfo.get(0).topActivity;
			String packagename = componentInfo.getPackageName();
			try {
				isLock = SettingPreferenceActivity.getAppsIconEnabled(context) && db.isLocked(packagename);
				// An exception on this line keeps the result of the line above, and an exception
				// on that line leaves false.
				isLock |= SettingPreferenceActivity.getWhatsAppIconEnabled(context) && packagename.equals("com.whatsapp");
			} catch (Exception e) {
			}
		}
		return isLock;
	}

	/**
	 * If removal throws, isAttached stays true and a later call retries.
	 */
	private void removeIt() {
		if (!isAttached)
			return;
		try {
			wm.removeViewImmediate(view);
			isAttached = false;
		} catch (Exception e) {
		}
	}

	/**
	 * Recursively drops background drawable callbacks and empties each ViewGroup. AdapterView is
	 * skipped because its removeAllViews throws.
	 */
	private void unbindDrawables(View viewToUnbind) {
		if (viewToUnbind.getBackground() != null) {
			viewToUnbind.getBackground().setCallback(null);
		}
		if (viewToUnbind instanceof ViewGroup
				&& !(viewToUnbind instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) viewToUnbind).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) viewToUnbind).getChildAt(i));
			}
			((ViewGroup) viewToUnbind).removeAllViews();
		}

	}

	protected int getIndex() {
		return isFacebook ? INDEX_FACEBOOK : INDEX_MESSENGER;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		view = View.inflate(this, R.layout.layout_overlay, null);
		child = view.findViewById(R.id.img_overlay);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// FLAG_ACTIVITY_NEW_TASK is required because a Service context has no task to
				// launch into.
				Intent intent = new Intent(MessengerShortcutService.this,
						MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		view.setOnTouchListener(new View.OnTouchListener() {
			// These values persist across the events of one gesture, from ACTION_DOWN through
			// ACTION_MOVE.
			float initialX, initialY, initialTouchX, initialTouchY;

			@Override
			public boolean onTouch(View view, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					WindowManager.LayoutParams lParams = (WindowManager.LayoutParams) MessengerShortcutService.this.view
							.getLayoutParams();

					initialX = lParams.x;
					initialY = lParams.y;
					initialTouchX = event.getRawX();
					initialTouchY = event.getRawY();
					// This compares the values just stored, so it is always true: every
					// ACTION_DOWN returns false and the view's own click handling sees the press.
					if (initialTouchX == event.getRawX()
							&& initialTouchY == event.getRawY())
						return false;
					break;
				case MotionEvent.ACTION_UP:
					Log.e(TAG, "Action Up" + isMoving);
					// An up event at the exact down position returns false so the press counts as
					// a tap; after a drag it falls through to return true.
					if (initialTouchX == event.getRawX()
							&& initialTouchY == event.getRawY())
						return false;
					break;
				case MotionEvent.ACTION_MOVE:
					isMoving = true;
					WindowManager.LayoutParams params = (WindowManager.LayoutParams) MessengerShortcutService.this.view
							.getLayoutParams();
					// Example: a down at raw (100,200) with the window at (30,1500), then a move
					// to (130,180), gives deltas (30,-20) and a window position of (60,1480).
					int deltaX = (int) (event.getRawX() - initialTouchX);
					int deltaY = (int) (event.getRawY() - initialTouchY);

					params.x = (int) (initialX + deltaX);
					params.y = (int) (initialY + deltaY);
					MessengerShortcutService.this.view.setLayoutParams(params);
					wm.updateViewLayout(MessengerShortcutService.this.view,
							params);

					break;
				}
				return true;
			}
		});

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		metrics = getResources().getDisplayMetrics();

		// 48 dp times the density, so 96 px square at density 2.0.
		height = (int) (metrics.density * VIEW_SIZE_DP);

		width = (int) (metrics.density * VIEW_SIZE_DP);

		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		// Defaults are screen fractions: on a 1080x1920 screen, the Messenger entry defaults to
		// x=(int)(1080*0.1875)=202 and y=(int)(1920*0.8825)=1694.
		fbCoords[INDEX_FACEBOOK][0] = prefs.getInt(KEY_X_FB,
				(int) (metrics.widthPixels * 0.606200));
		fbCoords[INDEX_FACEBOOK][1] = prefs.getInt(KEY_Y_FB,
				(int) (metrics.density * 10));
		fbCoords[INDEX_MESSENGER][0] = prefs.getInt(KEY_X_MSGR,
				(int) (metrics.widthPixels * 0.187500));
		fbCoords[INDEX_MESSENGER][1] = prefs.getInt(KEY_Y_MSGR,
				(int) (metrics.heightPixels * 0.882500));

		// Shows the overlay while a locked app is on top and hides it otherwise
		TimerTask updateTask = new TimerTask() {
			@Override
			public void run() {

				// This runs on the Timer thread, so the WindowManager work is posted to the
				// main-thread handler, and postAtFrontOfQueue puts it ahead of pending messages.
				if (appOnForeground || isInForeground(getBaseContext())) {
					try {
						handler.postAtFrontOfQueue(new Runnable() {

							@Override
							public void run() {
								// isAttached is rechecked on the main thread, where it changes,
								// because the state may differ from when the tick ran.
								if (!isAttached) {
									addIt(height, true);
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				} else {
					try {
						handler.postAtFrontOfQueue(new Runnable() {

							@Override
							public void run() {
								if (isAttached) {
									removeIt();
								}
							}
						});
					} catch (Exception e) {
						Log.e(TAG, e.toString());
						e.printStackTrace();
					}
				}

			}
		};
		timer = new Timer();
		// The first check runs immediately, then each later one 500 ms after the previous run.
		timer.schedule(updateTask, 0, PERIOD);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling first stops new attach or detach posts before the view is removed and its
		// drawables unbound.
		if (timer != null)
			timer.cancel();
		removeIt();
		unbindDrawables(view);
		handler = null;
		view = null;
		child = null;
		System.gc();
	}

}
