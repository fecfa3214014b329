package hk.com.belnozo.TDPKit.AVPlayerFrameController;

import android.hardware.Camera;

import hk.com.belnozo.TDPKit.AegisLog;

import java.util.List;

/**
 * Preview settings for the camera mode of AVPlayerFrameController.
 */
public class CameraUtils {
	private static final String TAG = "TDPKit_CameraUtils";

	/**
	 * Takes the supported preview size equal to width x height, else the one closest in area.
	 */
	public static void choosePreviewSize(Camera.Parameters parms, int width, int height) {
		List<Camera.Size> sizes = parms.getSupportedPreviewSizes();
		if (sizes == null || sizes.isEmpty()) {
			return;
		}
		Camera.Size best = null;
		long bestDistance = Long.MAX_VALUE;
		for (Camera.Size size : sizes) {
			long distance = Math.abs((long) size.width * size.height - (long) width * height);
			if (size.width == width && size.height == height) {
				distance = -1;
			}
			if (distance < bestDistance) {
				best = size;
				bestDistance = distance;
			}
		}
		AegisLog.d(TAG, "preview size " + best.width + "x" + best.height);
		parms.setPreviewSize(best.width, best.height);
	}

	/**
	 * desiredThousandFps is fps times 1000. A fixed range at that rate is taken when offered,
	 * else the first range containing it; otherwise the camera keeps its own range.
	 */
	public static void chooseFixedPreviewFps(Camera.Parameters parms, int desiredThousandFps) {
		List<int[]> ranges = parms.getSupportedPreviewFpsRange();
		if (ranges == null) {
			return;
		}
		int[] chosen = null;
		for (int[] range : ranges) {
			if (range[0] == desiredThousandFps && range[1] == desiredThousandFps) {
				chosen = range;
				break;
			}
			if (chosen == null && range[0] <= desiredThousandFps && desiredThousandFps <= range[1]) {
				chosen = range;
			}
		}
		if (chosen != null) {
			parms.setPreviewFpsRange(chosen[0], chosen[1]);
		}
	}
}
