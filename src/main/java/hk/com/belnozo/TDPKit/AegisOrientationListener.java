/*
 * Watches device rotation and posts an OrientationChange event to the AegisGLView only when the
 * device settles in one of four named orientations that differs from the last one posted.
 * Listening starts in the constructor; disable and enable pause and resume it.
 */
package hk.com.belnozo.TDPKit;

import android.hardware.SensorManager;
import android.view.OrientationEventListener;

/**
 * 偵聽並回傳手機方向
 * 
 */
public class AegisOrientationListener {
	/** 構造並Enable listener */
	public AegisOrientationListener() {
		orientationListener.enable();
	}

	/** 停止偵聽 */
	public void disable() {
		orientationListener.disable();
	}

	/** 恢復偵聽 */
	public void enable() {
		orientationListener.enable();
	}

	private String lastOrientation;
	private OrientationEventListener orientationListener = new OrientationEventListener(
			TDPKitHelper.getActivity(),
			SensorManager.SENSOR_DELAY_UI // repeating sensor event delay rate here
	) {

		@Override
		public void onOrientationChanged(int orientation) {
			if (orientation == ORIENTATION_UNKNOWN) {
				return;
			}
			String tmpOrientation = "";
			// Angles 351 through 9 count as portrait. Within 10 to 350, only the open bands 81–99,
			// 171–189 and 261–279 get a name, so an angle of 45 or 100 leaves the string empty and
			// posts nothing.
			if (orientation <= 350 && orientation >= 10) {
				if (orientation > 80 && orientation < 100) {
					tmpOrientation = "leftLandscape";
				} else if (orientation > 170 && orientation < 190) {
					tmpOrientation = "reversePortrait";
				} else if (orientation > 260 && orientation < 280) {
					tmpOrientation = "rightLandscape";
				}
			} else {
				tmpOrientation = "portrait";
			}

			// lastOrientation starts as null, so the first named orientation is always posted;
			// after that, the same name seen twice in a row posts only once.
			if(tmpOrientation.length() > 0 && tmpOrientation != lastOrientation){
				AegisOrientationChangeEvent event = new AegisOrientationChangeEvent();
				event.type = 12;
				event.eventName = "OrientationChange";
				event.orientation = tmpOrientation;
				TDPKitManager.getInstance().getTDPKitView().getAegisGLView().PostEvent(event);
				lastOrientation = tmpOrientation;
			}
		}
	};
}
