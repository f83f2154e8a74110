package it.codebase.byron.mobile.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ConnectionHelper {
	
	public static String LOGGA_CONNECTION = "/ByronWeb/seam/resource/rest/androidNew/logga/";
	
	private DefaultHttpClient client;
	private URI uri =null;
	private String protocol = "http";
	
	public ConnectionHelper(String ip, String port, String root, String module, String service, String contextPath) throws URISyntaxException {
		
		this.client = new DefaultHttpClient();
		
		// con la porta 443 uso https
		if (port.trim().equals("443")) {
			protocol = "https";
		}
		
		this.uri = new URI(protocol + "://" + ip + ":" + port + contextPath + root + "/" + module + "/" + service );
	}
	
	/*	Eccezioni che il metodo connect(); solleva attverso la dichiarazione dei throws;
	
	HttpHostConnectException ::
	Thrown to indicate that a connection to a host could not be made.
	
	ClientProtocolException ::
	A ClientProtocolException or subclass is thrown if the application is using HTTP in an incorrect way, or the server responded in an incorrect way.
	
	IOException ::
	If there is an I/O problem
	
	*/

	public String connect() throws ClientProtocolException, IOException, HttpHostConnectException {
		
		Log.e("connection", uri.toASCIIString());
		
		HttpGet get = new HttpGet(uri);
		
		//http connection parameters
		HttpParams connectionParams = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(connectionParams, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(connectionParams, timeoutSocket);
		
		client = new DefaultHttpClient(connectionParams);

		HttpResponse response = client.execute(get);
		
		
		return generateString(response.getEntity().getContent());
		
	}
	
	public String generateString(InputStream stream) throws IOException {

		InputStreamReader reader = new InputStreamReader( stream );
	
		BufferedReader bufRead = new BufferedReader( reader );
		StringBuilder buffer = new StringBuilder();
		String readLine;
		try {
		while ( (readLine = bufRead.readLine()) != null )
				buffer.append( readLine + "\n" );
		} catch (IOException e) {
			
			e.printStackTrace();
			stream.close();
			throw e;
		}
		
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer.toString();
		}
	
}
