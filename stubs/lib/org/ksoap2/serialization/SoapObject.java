// Stand-in for ksoap2's SoapObject, written for this app's calls: an element with a namespace, a
// name and its properties (child elements) in order.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	private final String namespace;
	private final String name;
	private final List<String> nombres = new ArrayList<String>();
	private final List<Object> valores = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		nombres.add(name);
		valores.add(value);
		return this;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public int getPropertyCount() {
		return valores.size();
	}

	public String getPropertyName(int i) {
		return nombres.get(i);
	}

	public Object getProperty(int i) {
		return valores.get(i);
	}
}
