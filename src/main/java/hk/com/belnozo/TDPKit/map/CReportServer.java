/*
 * Sends a location report to a server: it fills client-info query parameters and the %latitude and
 * %longitude placeholders into the URL and body templates, then issues an HTTP POST or GET on an
 * AsyncTask background thread. setClientInfo must be called before sendReport for the client
 * values to appear in the URL. The response code is only logged and the body is never read. After
 * each request, onPostExecute calls the optional OnFinishSendListener on the main thread, even
 * when the request failed.
 */
package hk.com.belnozo.TDPKit.map;

import android.net.Uri;
import android.os.AsyncTask;

import hk.com.belnozo.TDPKit.AegisLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CReportServer {
	public static final String TAG = "TDPKit_ReportServer";

	//if goqoId is available, replace goqoId=  with goqoId=%goqoId and switch http:// to https://
	//if goqoVer is available, replace goqoVer=  with  goqoVer=%goqoVer
	//if goqoModel is available, replace goqoModel=  with goqoModel=%goqoModel 
	//if goqoSessionId is available, replace goqoSessionId=  with goqoSessionId=%goqoSessionId 
	private String mGoqoId;
	private String mGoqoVer;
	private String mGoqoModel;
	private String mGoqoSessionId;
	
	// Each value is URL-encoded, so a model such as "Pixel 8" is sent as "Pixel%208".
	private String fillURLWithClientInfo(String url)
	{
		url = url.contains("goqoId=") && mGoqoId!=null && !mGoqoId.isEmpty() ? url.replace("goqoId=", "goqoId="+Uri.encode(mGoqoId)).replace("http://", "https://") : url;
		// These three are applied whether or not goqoId was, and a URL without the placeholder is
		// returned unchanged.
		url = mGoqoVer!=null && !mGoqoVer.isEmpty() ? url.replace("goqoVer=", "goqoVer="+Uri.encode(mGoqoVer)) : url;
		url = mGoqoModel!=null && !mGoqoModel.isEmpty() ? url.replace("goqoModel=", "goqoModel="+Uri.encode(mGoqoModel)) : url;
		url = mGoqoSessionId!=null && !mGoqoSessionId.isEmpty() ? url.replace("goqoSessionId=", "goqoSessionId="+Uri.encode(mGoqoSessionId)) : url;
		
		return url;
	}
	/**
	 * Bundles the final URL and body so that each task receives them as its single varargs
	 * argument.
	 */
	private  class HttpTaskParams
	{
		String url;
		String postData;
		HttpTaskParams(String  u,String pd){
			url = u;
			postData = pd;
		}
	};
	/**
	 * Returns false for null or empty inputs, although postData may be empty; true means only that
	 * a task was queued, not that the server answered; httpMethod must be exactly "Post" or "Get".
	 */
	public boolean sendReport(String httpMethod, String url, String postData, String lati, String longi){
		if(httpMethod==null || url==null || postData==null || lati==null || longi==null || httpMethod.isEmpty() || url.isEmpty() || lati.isEmpty() || longi.isEmpty())
			return false;
		AegisLog.d(TAG, "sendReport::httpMethod : " + httpMethod);
		AegisLog.d(TAG, "sendReport::reportUrl : " + url);
		AegisLog.d(TAG, "sendReport::postData : " + postData);
		AegisLog.d(TAG, "sendReport::latitude : " + lati);
		AegisLog.d(TAG, "sendReport::longitude : " + longi);
		
		// Client info is filled first, then the coordinates are inserted as given, without URL
		// encoding: "lat=%latitude" with "22.3" becomes "lat=22.3".
		String finalURL = fillURLWithClientInfo(url).replace("%latitude", lati).replace ("%longitude", longi);
		String finalPostData = postData.replace("%latitude", lati).replace("%longitude", longi);

		AegisLog.d(TAG, "sendReport::finalReportUrl : " + finalURL);
		AegisLog.d(TAG, "sendReport::finalPostData : " + finalPostData);
		
		HttpTaskParams params = new HttpTaskParams(finalURL, finalPostData);

		if (httpMethod.equals("Post")) {
			new CHttpPostAsyncTask().execute(params);
			return true;
		}
		else if(httpMethod.equals("Get")){
			new CHttpGetAsyncTask().execute(params);
			return true;
		}

		return false;
	}

	private class CHttpPostAsyncTask extends AsyncTask<HttpTaskParams, Integer, String> {
        protected String doInBackground(HttpTaskParams... params) {
			// The empty result exists only so that onPostExecute runs once the request ends.
			makeHttpPost(params[0].url, params[0].postData);
            return "";
        }

        public void makeHttpPost(String reportUrl, String postData) {

    	    HttpURLConnection urlConnection = null;
    	    try {
    	      URL url = new URL(reportUrl);
    	      urlConnection = (HttpURLConnection) url.openConnection();
        	  urlConnection.setRequestMethod("POST");
        	  // The connection may take up to 10 s to open and each read up to 5 s.
        	  urlConnection.setReadTimeout(5000);
        	  urlConnection.setConnectTimeout(10000);
        	  urlConnection.setDoOutput(true);
        	  
        	  OutputStream os = urlConnection.getOutputStream();
        	  // The body is encoded with the platform default charset.
        	  os.write(postData.getBytes());
        	  os.flush();
        	  os.close();
        	  // Reading the status code completes the request; the response body is not read.
        	  int responseCode = urlConnection.getResponseCode();
        	  
        	  AegisLog.d(TAG, "responseCode" + responseCode);
    	    }
    	    catch (Exception e) {
    	      e.printStackTrace();
			}
    	    finally {
    	      if (urlConnection != null) {
    	        urlConnection.disconnect();
    	      }
    	    }

        }

        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * Runs on the main thread after the background request finishes, whether or not it
         * succeeded.
         */
        protected void onPostExecute(String result) {
        	if (mFinishSendListener != null) {
				mFinishSendListener.onFinishSend(CReportServer.this);
			}
        }
    }
	
	private class CHttpGetAsyncTask extends AsyncTask<HttpTaskParams, Integer, String> {
        protected String doInBackground(HttpTaskParams... params) {
			makeGetRequest(params[0].url);
            return "";
        }

        private void makeGetRequest(String reportUrl) {

    	    HttpURLConnection urlConnection = null;
    	    try {
    	      URL url = new URL(reportUrl);
    	      urlConnection = (HttpURLConnection) url.openConnection();
        	  urlConnection.setRequestMethod("GET");
        	  urlConnection.setReadTimeout(5000);
        	  urlConnection.setConnectTimeout(10000);
        	  
        	  int responseCode = urlConnection.getResponseCode();
        	  AegisLog.d(TAG, "responseCode:" + responseCode);
    	    }
    	    catch (Exception e) {
    	      e.printStackTrace();
			}
    	    finally {
    	      if (urlConnection != null) {
    	        urlConnection.disconnect();
    	      }
    	    }

        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(String result) {
        	if (mFinishSendListener != null) {
				mFinishSendListener.onFinishSend(CReportServer.this);
			}
        }
    }


	/**
	 * A null or empty value leaves its placeholder in the URL unfilled; always returns true.
	 */
	public boolean setClientInfo(String goqoId, String goqoVer, String goqoModel, String goqoSessionId){
		mGoqoId = goqoId;
		mGoqoVer = goqoVer;
		mGoqoModel = goqoModel;
		mGoqoSessionId = goqoSessionId;
		
		return true;
	}

	/**
	 * Only one listener is kept: each set replaces the previous one, and null turns notification
	 * off.
	 */
	private OnFinishSendListener mFinishSendListener = null;

	public interface OnFinishSendListener {
		void onFinishSend(CReportServer sender);
	}

	public void setOnFinishSendListener(OnFinishSendListener listener) {
		mFinishSendListener = listener;
	}

}
