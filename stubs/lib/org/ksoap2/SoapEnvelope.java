// Stand-in for ksoap2's SoapEnvelope, written for this app's calls (imagenes.ServidorDeImagenes):
// a SOAP 1.1 envelope with the outgoing body and the body read from the answer.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class SoapEnvelope {

	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The request put in the Body. */
	public Object bodyOut;
	/** The answer taken from the Body. */
	public Object bodyIn;

	/** Only SOAP 1.1 (VER11) is written and read. */
	public SoapEnvelope(int version) {
	}

	/** Writes the whole envelope with bodyOut in its Body. */
	public abstract void write(OutputStream out) throws IOException;

	/** Reads an envelope into bodyIn; a Fault in the Body throws an IOException with its text. */
	public abstract void parse(InputStream in) throws IOException;
}
