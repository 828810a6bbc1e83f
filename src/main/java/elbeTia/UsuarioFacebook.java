/*
 * Copies a Facebook Graph user into plain string fields, starting from all-empty values. Along the
 * way it rewrites the birthday and extracts the city name.
 */
package elbeTia;

import com.facebook.model.GraphUser;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class UsuarioFacebook {

	public String nombre;
	public String apellidos;
	public String nombre2;
	public String nombreCompleto;
	public String id;
	public String link;
	public String usuario;
	public String cumpleanos;
	public String ciudad;
	public String email;
	public String genero;
	public String token;

	
	public UsuarioFacebook() {
		nombre="";
		apellidos="";
		nombre2="";
		nombreCompleto="";
		id="";
		link="";
		usuario="";
		cumpleanos="";
		ciudad="";
		email="";
		genero="";
		token="";
	}
	
	public void setUsuario(GraphUser u) {

		nombre= u.getFirstName();
		apellidos= u.getLastName();
		nombre2 =u.getMiddleName();
		nombreCompleto=u.getName();
		// A missing last name becomes "...", and any literal "null" inside either name is removed,
		// so "nullAna" ends as "Ana".
		if(nombre==null)
			nombre="";
		if(apellidos==null)
			apellidos="...";

		nombre = nombre.replace("null", "");
		apellidos = apellidos.replace("null", "");

		id= u.getId();
		link=u.getLink();
		usuario= u.getUsername();
		SimpleDateFormat formato_fecha = new SimpleDateFormat("MM/dd/yyyy");
		// A birthday such as 03/15/1990 is rewritten day-first as 15/03/1990 with a time appended.
		// If it cannot be parsed, the original text is kept.
		cumpleanos= u.getBirthday();
		if(cumpleanos!=null){
			try{
				Date fecha=formato_fecha.parse(cumpleanos);
				formato_fecha = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
				cumpleanos=formato_fecha.format(fecha);

			}catch(Exception e){
				e.printStackTrace();

			}
		}


		JSONObject localidad;
		// If the location is absent or not a JSON object, the error is logged and ciudad keeps its
		// previous value.
		try {
			localidad = (JSONObject) u.getProperty("location");
			ciudad= localidad.optString("name");

		} catch (Exception e1) {
			e1.printStackTrace();

		}

		email= (String) u.getProperty("email");
		genero= (String) u.getProperty("gender");


	}
}
