package com.zenretec.ads.implementation.network;

import com.zenretec.ads.utilities.Debug;
import com.zenretec.ads.utilities.Log;
import com.zenretec.ads.utilities.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Used to send requests to the server.
 * 
 */
public class ServerRequest
{
	/**
	 * Milliseconds, so 60000 is one minute, used as the connect timeout.
	 */
	private static final int DEFAULT_TIMEOUT = 60000;
		
	private static final String DEFAULT_HTTP_METHOD = "GET";

	protected static final String kPAAdParamCategory = "category";

	protected static final String kPAAdParamTimestamp = "timestamp";

	protected static final String kPAAdRequestParamAdNetwork = "ad_network";

	protected static final String kPAAdRequestParamType = "type";

	protected static final String kPAAdRequestParamRequestId = "request_id";
	
	private PAAdServerAPIManager manager;

	private ServerRequestListener listener;

	private Map<String, Object> params;

	private String userAgent;

	private String httpMethod;

	private int timeout;

	private int responseCode;
		
	private byte[] responseData;
	
	private Exception thrownException;

	private RequestAsyncTask asyncTask;

	private String baseURL;
	
	private HttpURLConnection connection;
	

	
	/**
	 * Constructor
	 * 
	 * @param manager - server API manager that owns this request.
	 * @param baseURL - base url of the request.
	 * 
	 * @throws IllegalArgumentException if provided arguments are null.
	 */
	public ServerRequest(PAAdServerAPIManager manager, String baseURL) 
	{
		if(manager == null)
		{
			throw new IllegalArgumentException("Manager is null");
		}
		if(baseURL == null)
		{
			throw new IllegalArgumentException("Base url is null");
		}
		
		this.manager = manager;
		this.baseURL = baseURL;
		// Fixed at construction, so a later change in the manager's user agent does not reach this
		// request.
		this.userAgent = getUserAgent();
		this.httpMethod = DEFAULT_HTTP_METHOD;
		this.timeout = DEFAULT_TIMEOUT;
	}

	/**
	 * Adds multiple params to the request.<br/>
	 * 
	 * @param params - params to add.
	 */
	public void addParams(Map<String, Object> params)
	{
		Debug.assertNotNull(params, "params");
		if(params != null)
		{
			for(Map.Entry<String, Object> e : params.entrySet())
			{
				String key = e.getKey();
				Object value = e.getValue();
				addParam(key, value);
			}
		}
	}

	/**
	 * Adds one param to the request.<br/>
	 * 
	 * @param key - param key.
	 * @param value - param value.
	 */
	public void addParam(String key, Object value)
	{
		if(params == null)
		{
			params = new HashMap<String, Object>();
		}

		Debug.assertNotNull(key, "key");
		Debug.assertNotNull(value, "value");
		// Null keys or values are dropped after the debug assertion, so release builds ignore them
		// silently.
		if ((key != null) && (value != null))
		{
			params.put(key, value);
		}
	}

	/**
	 * Returns the set listener.
	 * 
	 * @return the listener object.
	 */
	public ServerRequestListener getListener()
	{
		return listener;
	}

	/**
	 * Sets new listener.
	 * 
	 * @param listener - the listener object.
	 */
	public synchronized void setListener(ServerRequestListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Returns the response http code.
	 * 
	 * @return code.
	 */
	public int getResponseCode()
	{
		return responseCode;
	}

	/**
	 * Returns the response data.
	 * 
	 * @return data.
	 */
	public byte[] getResponseData()
	{
		return responseData;
	}

	/**
	 * Returns the request http method.
	 * 
	 * @return GET or POST method.
	 */
	public String getHttpMethod()
	{
		return httpMethod;
	}

	/**
	 * Sets new http method. Must be GET or POST.
	 * 
	 * @param httpMethod - GET or POST method.
	 */
	public void setHttpMethod(String httpMethod)
	{
		boolean valid = (httpMethod != null) && (httpMethod.equals("GET") || httpMethod.equals("POST"));
		Debug.assertion(valid, "Http method is invalid: " + httpMethod);
		// An invalid method keeps the previous one, GET by default.
		if (valid)
		{
			this.httpMethod = httpMethod;
		}
	}

	/**
	 * Sets new connection timeout.
	 * 
	 * @param timeout - timeout value.
	 */
	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	/**
	 * @return  current connection timeout.
	 */
	public int getTimeout()
	{
		return timeout;
	}

	/**
	 * Override this method to prepare the server request to be started.
	 * This method is called before the server request is started.
	 */
	protected void prepare()
	{

	}

	/**
	 * Starts the requests. This method already creates a different thread to avoid ui blocking from main thread.
	 * 
	 */
	public void start()
	{
		asyncTask = new RequestAsyncTask()
		{
			@Override
			protected void doOnSecondaryThread()
			{
				performSyncRequest();
			}

			@Override
			protected void onStart()
			{
				startRequest();
			}

			@Override
			protected void onFinish()
			{
				// A cancel that arrives after the work finished still reports as cancelled, never
				// as finished.
				if (isCancelled())
				{
					cancelRequest();
				}
				else
				{
					finishRequest();
				}
			}

			@Override
			protected void onCancel()
			{
				cancelRequest();
			}
		};
		asyncTask.execute();
	}

	/**
	 * Stops the request, cancels the request.
	 */
	public synchronized void stop()
	{
		// The listener is cleared first so a stopped request reports nothing, not even its own
		// cancellation.
		setListener(null);
		cancel();
	}

	/**
	 * Cancels the request, closes the connection.
	 */
	public synchronized void cancel()
	{
		// Throws NullPointerException if start() was never called, since asyncTask is only created
		// there.
		asyncTask.cancel();
		closeConnection();
	}
	
	public synchronized boolean isCancelled()
	{
		return asyncTask.isCancelled();
	}
	
	protected synchronized void onStart()
	{
		try
		{
			if(listener != null)
			{
				listener.onRequestStart(this);
			}
		}
		catch (Exception e)
		{
			Debug.fail("Exception in request start listener: " + e);
			// A listener that throws on start aborts the request rather than letting it run
			// unobserved.
			cancel();
		}
	}
	
	protected synchronized void onFinish()
	{
		try
		{
			if(listener != null)
			{
				listener.onRequestFinish(this);
			}
		}
		catch (Exception e)
		{
			Debug.fail("Exception in request finish listener: " + e);
		}
		
		// Every terminal callback removes the request from its manager, so each request ends in
		// exactly one of finish, fail or cancel.
		dequeue();
	}
	
	protected synchronized void onFinish(Exception error)
	{
		try
		{
			if(listener != null)
			{
				listener.onRequestFailed(this, error);
			}
		}
		catch (Exception e)
		{
			Debug.fail("Exception in request fail listener: " + e);
		}
		
		dequeue();
	}
	
	protected synchronized void onCancel()
	{
		try
		{
			if(listener != null)
			{
				listener.onRequestCancelled(this);
			}
		}
		catch (Exception e)
		{
			Debug.fail("Exception in request cancel listener: " + e);
		}
		
		dequeue();
	}

	private void performSyncRequest()
	{
		try
		{
			URL url = createUrl(baseURL);
			Log.logDebug("Performing request: %s", url);
			connection = openConnection(url, httpMethod, userAgent, timeout);
			// Cancellation is polled between blocking steps; an early return leaves
			// thrownException null, and onFinish then routes to cancelRequest.
			if (isCancelled())			{ return; }
			
			responseCode = connection.getResponseCode();
			if (isCancelled())			{ return; }
			
			// Any code other than 200, including other 2xx codes and redirects left unfollowed, is
			// treated as a failure.
			if (responseCode != HttpURLConnection.HTTP_OK)
			{
				throw new UnexpectedResponseCodeException(url, responseCode);
			}
			InputStream is = connection.getInputStream();
			// The whole body is buffered in memory; there is no size limit on what the server may
			// return.
			responseData = readResponse(is);
			if (isCancelled())			{ return; }
			
			// Runs on the background thread, so overrides must not touch the UI; an exception
			// thrown here is kept as the request's failure.
			onResponseReceived(responseData);
		}
		catch (Exception e)
		{
			// Kept here and reported later from onFinish so listeners hear of the failure through
			// onRequestFailed, not on this thread.
			thrownException = e;
			if (!isCancelled())
			{
				Log.logException(e, "Unable to perform request");
			}
		}
		finally
		{
			// Always runs, so the connection is released on success, failure and cancellation
			// alike; cancel() may also close it from another thread.
			closeConnection();
		}
	}

	protected void startRequest()
	{
		prepare();
		onStart();
	}

	private void finishRequest()
	{
		if (thrownException != null)
		{
			onFinish(thrownException);
		}
		else
		{
			onFinish();
		}
	}

	private void cancelRequest()
	{
		onCancel();
	}

	protected void onResponseReceived(byte[] responseData) throws Exception
	{

	}

	protected HttpURLConnection openConnection(URL url, String method, String userAgent, int timeout) throws IOException
	{
		if((url == null))
		{
			throw new IllegalArgumentException("Unable to open a connection: url is null");
		}
		if((method == null))
		{
			throw new IllegalArgumentException("Unable to open a connection: http method is null");
		}
		if((userAgent == null))
		{
			throw new IllegalArgumentException("Unable to open a connection: user agent is null");
		}
		
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setUseCaches(true);
		connection.setRequestMethod(method);
		connection.setRequestProperty("User-Agent", userAgent);
		// Only the connect timeout is set; reading the body has no timeout of its own.
		connection.setConnectTimeout(timeout);
		return connection;
	}
	
	private synchronized void closeConnection()
	{
		if (connection != null)
		{
			connection.disconnect();
			connection = null;
		}
	}

	private byte[] readResponse(InputStream is) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int bytesRead = 0;
		while ((bytesRead = is.read(buffer)) != -1)
		{
			bos.write(buffer, 0, bytesRead);
		}
		return bos.toByteArray();
	}

	private URL createUrl(String baseUrl) throws IOException
	{
		URL url;
		if (params != null && params.size() > 0)
		{
			String paramsString = StringUtils.encodeURLParams(params);
			if (baseUrl.endsWith("/"))
			{
				url = new URL(baseUrl + paramsString);
			}
			else
			{
				url = new URL(baseUrl + "/" + paramsString);
			}
		}
		else
		{
			url = new URL(baseUrl);
		}
		return url;
	}

	private String getUserAgent()
	{
		return getManager().getUserAgent();
	}
	
	private void dequeue()
	{
		getManager().removeRequest(this);
	}
	
	private PAAdServerAPIManager getManager()
	{
		return manager;
	}
}
