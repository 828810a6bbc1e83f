// Stand-in for ksoap2's SoapSerializationEnvelope, written for this app's calls: writes a SoapObject
// request as SOAP 1.1 XML and reads the answer's result element back.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/**
	 * .NET (ASMX) style: the method element declares its namespace as the default one, so the
	 * parameters are in it too. Otherwise the method is prefixed and the parameters carry no
	 * namespace.
	 */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The first property of the answer element (its result), or null if it has none. */
	public Object getResponse() {
		SoapObject respuesta = (SoapObject) bodyIn;
		return respuesta.getPropertyCount() > 0 ? respuesta.getProperty(0) : null;
	}

	@Override
	public void write(OutputStream out) throws IOException {
		SoapObject peticion = (SoapObject) bodyOut;
		Writer w = new OutputStreamWriter(out, "UTF-8");
		w.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		w.write("<soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>");
		if (dotNet) {
			w.write("<" + peticion.getName() + " xmlns=\"" + escapar(peticion.getNamespace()) + "\">");
		} else {
			w.write("<n0:" + peticion.getName() + " xmlns:n0=\"" + escapar(peticion.getNamespace()) + "\">");
		}
		for (int i = 0; i < peticion.getPropertyCount(); i++) {
			String nombre = peticion.getPropertyName(i);
			Object valor = peticion.getProperty(i);
			w.write("<" + nombre + ">" + (valor == null ? "" : escapar(valor.toString())) + "</" + nombre + ">");
		}
		w.write(dotNet ? "</" + peticion.getName() + ">" : "</n0:" + peticion.getName() + ">");
		w.write("</soap:Body></soap:Envelope>");
		w.flush();
	}

	@Override
	public void parse(InputStream in) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			doc = f.newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new IOException("respuesta SOAP no válida: " + e.getMessage());
		}
		Element body = (Element) doc.getElementsByTagNameNS(ENV, "Body").item(0);
		if (body == null) {
			throw new IOException("respuesta SOAP sin Body");
		}
		Element contenido = primerHijo(body);
		if (contenido == null) {
			throw new IOException("respuesta SOAP con el Body vacío");
		}
		if ("Fault".equals(contenido.getLocalName()) && ENV.equals(contenido.getNamespaceURI())) {
			Element codigo = hijo(contenido, "faultcode");
			Element texto = hijo(contenido, "faultstring");
			throw new IOException("SOAP Fault " + (codigo != null ? codigo.getTextContent() : "") + ": "
					+ (texto != null ? texto.getTextContent() : ""));
		}
		bodyIn = leer(contenido);
	}

	/** An element with child elements becomes a SoapObject, one with only text a SoapPrimitive. */
	private Object leer(Element e) {
		if (primerHijo(e) == null) {
			return new SoapPrimitive(e.getTextContent());
		}
		SoapObject o = new SoapObject(e.getNamespaceURI(), e.getLocalName());
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				o.addProperty(n.getLocalName(), leer((Element) n));
			}
		}
		return o;
	}

	private static Element primerHijo(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Element hijo(Element e, String nombre) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && nombre.equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escapar(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
