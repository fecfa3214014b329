/*
 * Bridges a native caller to the Android image store. execAction checks for an activity,
 * dispatches on the map's "action" entry and answers at once with a one-entry result map. For
 * SavePhoto it starts a background task that inserts the file into MediaStore. When that task
 * ends, its description string is queued onto the GL view's thread and passed to native onResult,
 * together with the pointer given at construction and the caller's randomKey.
 */
package hk.com.belnozo.TDPKit.util;

import android.os.AsyncTask;
import android.provider.MediaStore;

import hk.com.belnozo.TDPKit.AegisLog;
import hk.com.belnozo.TDPKit.TDPKitHelper;
import hk.com.belnozo.TDPKit.TDPKitManager;

import java.util.HashMap;
import java.util.Map;

public class SaveToPhotoAlbum {
	private static final String TAG = "TDPKit_SaveToPhotoAlbum";
	/**
	 * Outcome of the latest execAction; each call replaces it.
	 */
	private ExecResult execResult;
	/**
	 * Handed back unchanged as the first argument of every onResult call.
	 */
	private long nativePtr;
	
	public SaveToPhotoAlbum(long nativePtr) 
	{
		this.nativePtr = nativePtr;
		AegisLog.d(TAG, "SaveToPhotoAlbum created : nativePtr ::" +this.nativePtr);
		execResult = new ExecResult();
	}

	/**
	 * Logs every request entry before dispatch, so unknown or missing actions still show up in the
	 * log.
	 */
	private void dump(Map<String, String> params) 
	{
		for (Map.Entry<String, String> entry : params.entrySet()) {
			AegisLog.d(TAG, "---> key-value : " +entry.getKey() + "==>" +entry.getValue());
		}
	}


	/**
	 * @brief native result callback
	 */
	private native void onResult(long ptr, String randomKey, String result);

	/**
	 * @brief execute action internal
	 * @return ExecResult in Java
	 */
	private ExecResult execActionInternal(Map<String, String> params)
	{
		// A missing or unrecognised action gets this freshly constructed result, which execAction
		// maps through its flag and desc.
		ExecResult er = new ExecResult();
		
		dump(params);

		String action = params.get("action");
		if (action == null){
			return er;
		}
		
		// Exact, case-sensitive match: "savephoto" falls through to the default result.
		if (action.equals("SavePhoto")){
			return savePhoto(params);
		}
		else if (action.equals("SaveVideo")){
			return saveVideo(params);
		}
		
		return er;
	}

	
	/**
	 * Returns false and delivers nothing if result is null or empty or there is no activity or GL
	 * view; otherwise returns true as soon as onResult is queued, before it runs.
	 */
	private boolean fireOnResult(final String randomKey, final String result)
	{	
		AegisLog.d(TAG, "onResult called: randomKey:"+randomKey + " result-> "+result);
		
		if (result == null){
			return false;
		}
		if (result.isEmpty()){
			return false;
		}
		if (TDPKitHelper.getActivity() == null){
			return false;
		}
		if (TDPKitManager.getInstance().getTDPKitView().getAegisGLView() == null){
			return false;
		}

		// deliver the result on the GL thread
		TDPKitManager.getInstance().getTDPKitView().getAegisGLView().queueEvent(new Runnable() {
            @Override
            public void run() {
            	onResult(nativePtr, randomKey, result);                               
            }
        });
		
		return true;
	}
	

	/**
	 * @brief Exec save photo action
	 * @return ExecResult in Java
	 */
	private ExecResult savePhoto(Map<String, String> params)
	{
		AegisLog.d(TAG, "-->SaveToPhotoAlbum::savePhoto");
		
		ExecResult er = new ExecResult();
		
		// save to photo asyncTask
		String randomKey = params.get("randomKey");
		// A non-empty randomKey is required because it is the only tag linking the later onResult
		// to this request; without it no task starts.
		if (randomKey == null){
			return er;
		}
		if (randomKey.isEmpty()){
			return er;
		}
		String file = params.get("file");
		if (file == null){
			return er;
		}

		SavePhotoAsyncTask task = new SavePhotoAsyncTask(randomKey);
    	task.execute(file);
    	
    	// Success here only means the task was started; the real outcome arrives later via
    	// onResult as "success" or "errFile".
    	er.result = true;
    	er.desc = "success";
		
		return er;

	}

	
	/** save photo Async task */
    private class SavePhotoAsyncTask extends AsyncTask<String, Void, ExecResult> {
    	/**
    	 * Each task keeps its own key, so overlapping saves report under separate keys.
    	 */
    	private String randomKey = null;
    	
    	public SavePhotoAsyncTask(String randomKey){
    		AegisLog.d(TAG, "SavePhotoAsyncTask::randomKey : " +randomKey);
    		this.randomKey = randomKey;
    	}
    	
        @Override
        protected ExecResult doInBackground(String... params) {
        	ExecResult er = new ExecResult();
        	// Only the first argument is read; savePhoto passes exactly one path.
        	String file = params[0];
        	AegisLog.d(TAG, "SavePhotoAsyncTask::doInBackground : " +file);
        	try{
        		MediaStore.Images.Media.insertImage(TDPKitHelper.getActivity().getContentResolver(), file, "foo", "bar");
        		
        		er.result = true;
        		er.desc = "success";
        	}
        	catch (Exception e) {
        		// Any failure from the insert, including a bad path, leaves the result flag as
        		// constructed and reports "errFile".
        		er.desc = "errFile";
        		e.printStackTrace();
			}
        	
			return er;
        }

        @Override
        protected void onPostExecute(ExecResult result) {
        	AegisLog.d(TAG, "SavePhotoAsyncTask::onPostExecute : " +result.desc);

        	// Runs on the UI thread and forwards desc rather than the flag, so native code
        	// receives "success" or "errFile".
        	fireOnResult(randomKey, result.desc);
        	
        	return;
        }
  }
	

	/**
	 * @brief Exec save video action
	 * @return ExecResult in Java
	 */
	private ExecResult saveVideo(Map<String, String> params)
	{
		AegisLog.d(TAG, "-->SaveToPhotoAlbum::saveVideo");
		
		ExecResult er = new ExecResult();
		
		return er;
	}	

	
	/**
	 * Action entrance.
	 * @return Result map:  {"result":"error"}, {"result":"success"}
	 *              or {"result":<error description>}
	 * 
	 *   --- params ---> {
	 *   	['action']="SavePhoto",    // SavePhoto, SaveVideo
	 *      [file] = test.png,
	 *      ['randomKey'] = 2342353453453,    // unique number
	 *       ....
	 *   }
	 */
	public Map<String, String> execAction(Map<String, String> params)
	{
		AegisLog.d(TAG, "SaveToPhotoAlbum::execAction");
		
		Map<String, String> ret = new HashMap<String, String>();
		 
		ret.put("result", "error");
		
		if (TDPKitHelper.getActivity() == null){
			return ret;
		}
		
		execResult.reset();
		execResult = execActionInternal(params);
		
		// Example: SavePhoto with randomKey "42" and a file gives {"result":"success"}; without
		// randomKey the value is the desc of a fresh ExecResult.
		ret.put("result", execResult.result ? "success" : execResult.desc);
		
		return ret;
	}
	
	
}
