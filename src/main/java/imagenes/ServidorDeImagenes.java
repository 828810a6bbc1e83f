/*
 * Uploads image bytes to a SOAP web service and wraps the name it replies with in an Imagen.
 * SubirImagen2 builds the endpoint from the host and port in ApplicationState, shows a toast on
 * the UI thread, cleans the file name, and sends the Base64 bytes with name and extension. The
 * reply codes -1 to -4 become null, and exceptions are rethrown to the caller.
 */
package imagenes;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import elbeTia.Imagen;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ServidorDeImagenes {
	
	private static String url ;
	private static final String namespace = "http://tempuri.org/";
	
	//SUBIR IMAGENES
	private static final String Metodo_GetGeoIP = "SubirImagen2";
	private static final String accionSoap_GetGeoIP = "http://tempuri.org/SubirImagen2";
	public Imagen SubirImagen2(byte[] img,String nombre, String extension, final Activity actividad) throws Exception{
		try {
			// The static url is rebuilt on every call, so a change in ApplicationState's host or
			// port takes effect on the next upload.
			url= "http://"+ApplicationState.strIPImagenes+ ":"+String.valueOf(ApplicationState.numPuertoImagenes)+"/Spotlinker/Service1.asmx";
			// The toast goes through runOnUiThread, which lets this method be called from a worker
			// thread.
			actividad.runOnUiThread(new Runnable() {				
				public void run() {
					Toast toast = Toast.makeText(actividad.getApplicationContext(), actividad.getString(R.string.cargandoImagen),Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);					
					toast.show();
				}
			});
			String s=nombre.replace(" ","");
			s=quitarAcentos(s);
			SoapObject request = new SoapObject(namespace, Metodo_GetGeoIP);
			SoapSerializationEnvelope sobre = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// With dotNet set, ksoap2 writes the request in the form an .asmx service expects.
			sobre.dotNet = true;
			
			request.addProperty("bytesImagen", Base64.encode(img));
			request.addProperty("nombreImagenSinExt", s);
			request.addProperty("extensionImagen", extension);
			sobre.setOutputSoapObject(request);
			HttpTransportSE httpTransport = new HttpTransportSE(url);			
			httpTransport.call(accionSoap_GetGeoIP, sobre);								
			SoapPrimitive resultado = (SoapPrimitive) sobre.getResponse();
			Imagen res=new Imagen();
			res.setNombreImagen(resultado.toString());
			
			String r = resultado.toString();
			// Example: a reply of "foto12.jpg" yields an Imagen named "foto12.jpg", while a reply
			// of "-2" yields null.
			if (r.equals("-1") || r.equals("-2") || r.equals("-3") || r.equals("-4")) {
				res=null;
			}
			
			return res;
		} catch (Exception e) {
			throw e;
		}	
	}
	
	
	
	/**
	 * Only acute-accented vowels are replaced, in both cases. Other characters such as ñ or ü are
	 * left as they are, so "Ándré" becomes "Andre".
	 */
	private String quitarAcentos(String m){
		m= m.replace("á", "a");
		m= m.replace("é", "e");
		m= m.replace("í", "i");
		m= m.replace("ó", "o");
		m= m.replace("ú", "u");
		m= m.replace("Á", "A");
		m= m.replace("É", "E");
		m= m.replace("Í", "I");
		m= m.replace("Ó", "O");
		m= m.replace("Ú", "U");
		
		return m;
		
	}
}
