/*
 * Downloads one attachment over HTTP in the background, sending the stored cookie, and saves it in
 * the app's files directory under the cleaned name plus the extension. A file already at that path
 * is replaced. Afterwards, on the main thread, the saved path is registered with
 * DocumentDownloader as a temporary file. The DownloadCallback is then given the file name and
 * directory, whether or not the download succeeded.
 */
package com.fentafen.athome.util;

import android.os.AsyncTask;

import com.fentafen.athome.MobileApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.repository.DocumentDownloader;

public class AttachmentDownloader extends AsyncTask<String, String, Boolean>
{

	private String url;
	private String filesDir;
	private String cookie;
	private String fileName;
	private String extension;
	private String sourceLabel;
	private String sourceId;
	private String filePath;
	private DownloadCallback callback;

	
	public AttachmentDownloader(String url, String fName, String srcLbl, String srcid, String cke, DownloadCallback cb, String fext) {
		this.url = url;
		// The target directory is resolved once, when the task is built.
		filesDir = MobileApplication.getAppContext().getFilesDir().toString();
		fileName = fName;
		sourceLabel = srcLbl;
		sourceId = srcid;
		cookie = cke;

		callback = cb;
		extension = fext;
		
	}


	 /**
	  * Method to copy the file from input stream to output stream (ouputFile)
	 * @param inputStream
	 * @param outputFile
	 */
	private void copyStream(InputStream inputStream, File outputFile){
	
		try (FileOutputStream fileOutputStream = new FileOutputStream(outputFile)){
			int chunk = 0;
			byte[] buff = new byte[1024];
			// read returns -1 at the end of the stream, and only the bytes actually read are
			// written, so the last partial buffer adds no extra bytes.
			while((chunk = inputStream.read(buff)) != -1){
				fileOutputStream.write(buff, 0, chunk);
			}
		}
		catch(Exception e){
			AnalyticsHelper.INSTANCE.info("Attachment Downloader",e.toString());
			// Rethrowing makes the catch in doInBackground run, and that catch deletes the partly
			// written file.
			throw new RuntimeException(e);
		}
		
	}



	@Override
	protected Boolean doInBackground(String... params)
	{

		boolean fileDeleted = false;
		boolean newFileCreated = false;
		
		try
		{

		    HttpURLConnection httpConn = (HttpURLConnection) new URL(url).openConnection();
			httpConn.setRequestProperty("Cookie", cookie);
			
		    int responseCode = httpConn.getResponseCode();
		 
		    // always check HTTP response code first
		    if (responseCode == HttpURLConnection.HTTP_OK) {

		        String contentType = httpConn.getContentType();
		        int contentLength = httpConn.getContentLength();
		 
		    	//Clean filename
		    	fileName = fileName.replaceAll("[-+^\\/\\/:*?\"<>|]*","");
		    	fileName = fileName + "." + extension;
							        
		        System.out.println("Content-Type = " + contentType);
		        System.out.println("Content-Length = " + contentLength);
		        System.out.println("fileName = " + fileName);

		        // opens input stream from the HTTP connection
		        try (InputStream inputStream = httpConn.getInputStream()) {
		        
		        filePath = filesDir + File.separator + fileName;
		        File saveFile = new File(filePath);
		    	
		    	// Any old file is deleted and a fresh one created; failures here are only logged,
		    	// and copyStream still writes to the path through a new FileOutputStream.
		    	if(saveFile.exists()){
		    		fileDeleted = saveFile.delete();
		    	}
		    	if(!fileDeleted){
		    		AnalyticsHelper.INSTANCE.info( "RemoveFile", "Unable to delete");
		    	}

		    	newFileCreated = saveFile.createNewFile();
		    	if(!newFileCreated){
		    		AnalyticsHelper.INSTANCE.info( "CreateNewFile", "Unable to create");
		    		
		    	}
		        copyStream(inputStream, saveFile);
		        
		        return true;
		        } finally {
		        	httpConn.disconnect();
		        }
		    } 
		    else {
		        AnalyticsHelper.INSTANCE.warning("AttachDwnLdr", "No file to download. Server replied HTTP code: " + responseCode);
				httpConn.disconnect();
		    }

		}
		catch (Exception e)
		{
			AnalyticsHelper.INSTANCE.logException(e);
			// A download that broke off leaves no partial file for the caller to open.
			if(filePath != null){
				new File(filePath).delete();
			}
		}

		// Reached after any non-200 response or any exception.
		return false;

	}

	@Override
	protected void onPostExecute(Boolean isFileDownloaded)
	{
		super.onPostExecute(isFileDownloaded);
		// filePath is set only after a 200 response, so a failed connection registers no temp
		// file. The callback gets no success flag and runs either way; if no 200 reply came,
		// fileName is still uncleaned.
		if(filePath != null){
			DocumentDownloader.INSTANCE.addTempFile(filePath);
		}	
		callback.onDownloadFinished(fileName, filesDir);
		
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

}
