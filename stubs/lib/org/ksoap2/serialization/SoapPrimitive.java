// Stand-in for ksoap2's SoapPrimitive, written for this app's calls: the text of a simple element
// of the answer.
package org.ksoap2.serialization;

public class SoapPrimitive {

	private final String value;

	public SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
