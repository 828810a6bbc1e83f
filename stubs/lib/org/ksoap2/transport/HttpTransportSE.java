// Stand-in for ksoap2's HttpTransportSE, written for this app's calls: posts a SOAP 1.1 envelope
// over HTTP (HttpURLConnection) and reads the answer into the same envelope.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;

public class HttpTransportSE {

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			OutputStream out = con.getOutputStream();
			envelope.write(out);
			out.close();
			int codigo = con.getResponseCode();
			// SOAP 1.1 answers a fault with status 500 and the Fault in the body
			InputStream in = codigo >= 400 ? con.getErrorStream() : con.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + codigo + " sin respuesta SOAP");
			}
			try {
				envelope.parse(in);
			} finally {
				in.close();
			}
			if (codigo >= 300) {
				throw new IOException("HTTP " + codigo);
			}
		} finally {
			con.disconnect();
		}
	}
}
